/*
 * Holds three kinds of state: per-instance sprite animation, a static three-channel sound command
 * queue, and a static tiled-background renderer. An instance tracks a sequence and frame inside a
 * Frame; advanceAnimation moves through the frames by elapsed time and render paints the current
 * one. Sound calls only put commands into per-channel rings of 7 slots. The worker thread started
 * by initialize drains those rings every 40 ms through processCommands, which opens, starts, stops
 * and releases players. initTables must run before loadLayer, which sets up layer 1 and its
 * off-screen cache. drawLayer then redraws only newly exposed tiles into that cache and copies it
 * to the target in one to four pieces.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

import java.io.ByteArrayInputStream;

/*
    Queued commands for the sound channels, tiled background layers and the animation state of a sprite.
 */
final class MediaMixer implements Runnable {
    /**
     * Screen position passed to paintAnimFrame as the drawing origin.
     */
    int originX, originY;
    /**
     * Frame whose animation sequences are played; when null, setLayer leaves no sequence selected.
     */
    Frame layer;
    /**
     * layerIndex selects a sequence inside layer, and a negative value means none; frameIndex is
     * the position within that sequence.
     */
    private int layerIndex, frameIndex;
    /**
     * Passed unchanged as the flags argument of paintAnimFrame.
     */
    int extraFlags;
    private static int noIndex = -1;
    /**
     * accumulator holds time not yet used for frame steps. remainingLoops counts the extra plays
     * after the current one, and a negative value repeats forever; switchSequence stores the
     * repeat count minus one.
     */
    private int accumulator, remainingLoops;
    /**
     * pendingLayer is a palette used only while rendering, with -1 meaning the layer's own
     * palette; markerId other than -1 is passed as the parameter of effect 12 in render.
     */
    private int pendingLayer, markerId;
    /**
     * Set when the last frame is reached with no loops left; switchSequence also checks it so that
     * an unfinished sequence is not restarted.
     */
    private boolean done;

    /**
     * Leaves no frame and no sequence; reset sets done, so advanceAnimation does nothing until a
     * sequence is chosen.
     */
    MediaMixer() {
        reset();
    }

    /**
     * setLayer calls switchSequence with noIndex, so layerIndex stays -1 and nothing draws until
     * setSequence or switchSequence picks a sequence.
     */
    MediaMixer(Frame frame, int x, int y) {
        reset();
        originX = x;
        originY = y;
        setLayer(frame);
    }

    /**
     * Frame duration from the layer times timeScale (66); a frame time of 2 gives 132. Returns 0
     * without a sequence, and advanceAnimation treats 0 as a reason to stop stepping.
     */
    private int getFrameInterval() {
        return layerIndex >= 0 ? layer.getFrameTime(layerIndex, frameIndex) * timeScale : 0;
    }

    /**
     * Time from earlier calls is used up first and elapsed is added afterwards, so each call's
     * elapsed takes effect on the next call. With interval 132 and accumulator 300, two frames
     * advance and 36 stays before elapsed is added.
     */
    final void advanceAnimation(int elapsed) {
        int interval;

        // A zero interval would make the loop below run forever, so it returns before entering it.
        if (done || layerIndex < 0 || (interval = getFrameInterval()) == 0) {
            return;
        }

        while (accumulator >= interval) {
            accumulator -= interval;
            // Moves to the next frame; at the last frame it either restarts the sequence while
            // loops remain or finishes.
            if (frameIndex < layer.getFrameCount(layerIndex) - 1) {
                ++frameIndex;
            } else if (remainingLoops != 0) {
                // a negative loop count repeats forever
                if (remainingLoops > 0) {
                    --remainingLoops;
                }
                frameIndex = 0;
            } else {
                // Finishing leaves frameIndex on the last frame and keeps the leftover time in
                // accumulator.
                done = true;
                break;
            }
            // Each frame can have its own duration, so the interval is read again for the new
            // frame; a zero-length frame stops the stepping.
            if ((interval = getFrameInterval()) == 0) {
                break;
            }
        }

        accumulator += elapsed;
    }

    /**
     * Restores defaults. done is true and layerIndex is -1, so isDone reports true and
     * advanceAnimation and render do nothing until switchSequence runs.
     */
    final void reset() {
        originX = 0;
        originY = 0;
        layerIndex = -1;
        frameIndex = 0;
        layer = null;
        extraFlags = 0;
        accumulator = 0;
        remainingLoops = 1;
        pendingLayer = -1;
        done = true;
        markerId = -1;
    }

    /**
     * Draws only when a sequence is selected. endEffects runs after every draw, including when no
     * effect was begun.
     */
    final void render() {
        if (layerIndex >= 0) {
            if (markerId != -1) {
                GameCanvas.beginEffect(12);
                GameCanvas.setEffectParam(12, 1, markerId);
            }
            if (pendingLayer != -1) {
                // The palette is swapped only for this draw and then restored, so the Frame keeps
                // its own palette for other users of it.
                int originalLayer = layer.getPalette();
                layer.setPalette(pendingLayer);
                layer.paintAnimFrame(GameCanvas.graphics, layerIndex, frameIndex, originX, originY, extraFlags, 0, 0);
                layer.setPalette(originalLayer);
            } else {
                layer.paintAnimFrame(GameCanvas.graphics, layerIndex, frameIndex, originX, originY, extraFlags, 0, 0);
            }
            GameCanvas.endEffects();
        }
    }

    final int getCurrentIndex() {
        return layerIndex;
    }

    final int getFrameIndex() {
        return frameIndex;
    }

    /**
     * Returns -1 when there is no frame or no sequence, so callers never reach getFrameId with a
     * -1 sequence.
     */
    final int getCurrentFrameId() {
        return layer != null && layerIndex != -1 ? layer.getFrameId(layerIndex, frameIndex) : -1;
    }

    /**
     * Returns -1 without a sequence, which keeps it apart from a real length.
     */
    final int getSequenceLength() {
        return layerIndex >= 0 ? layer.getFrameCount(layerIndex) : -1;
    }

    final void setLayer(Frame frame) {
        layer = frame;
        if (frame != null) {
            switchSequence(noIndex, -1);
        } else {
            layerIndex = noIndex;
        }
    }

    /**
     * Always true without a sequence; false while looping forever (remainingLoops negative), even
     * after done was set; otherwise the done flag.
     */
    final boolean isDone() {
        return layerIndex < 0 ? true : remainingLoops < 0 ? false : done;
    }

    /**
     * Switching to noIndex first makes the second switch always pass the same-sequence check in
     * switchSequence, so the sequence restarts from frame 0 even while it is still running. It
     * then plays once.
     */
    final void restartSequence(int sequenceIndex, int duration, boolean reverse) {
        switchSequence(noIndex, 1);
        switchSequence(sequenceIndex, 1);
    }

    final Frame getLayer() {
        return layer;
    }

    /**
     * Wraps frame into the sequence length by repeated subtraction: with length 4, frame 9 becomes
     * 5 and then 1. Clearing accumulator makes the new frame last a full interval. Negative frames
     * pass through as they are, and -1 is returned without a sequence.
     */
    final int seekFrame(int frame) {
        if (layerIndex < 0) {
            frame = -1;
        } else {
            int length = getSequenceLength();
            while (length > 0 && frame >= length) {
                frame -= length;
            }
            frameIndex = frame;
            accumulator = 0;
        }
        return frame;
    }

    static private GameImage[][] images;
    static private Canvas2[][] tileCanvases;
    static private byte[][][] tileData;
    /**
     * Number of sound channels; every per-channel array and the command ring are sized from it.
     */
    static private final int channelCount = 3;
    /**
     * One player per channel, null while the channel is released.
     */
    static private MediaPlayback[] players;
    /**
     * channelSource is the sample index held by the channel, -1 when none; channelTime is the
     * start value of the last play; channelState is 0 released, 1 prepared or stopped, 2 playing,
     * 3 suspended.
     */
    static private int[] channelSource, channelTime, channelState;
    static private int[] channelVolume;
    static private int[] channelLoops;
    /**
     * Flat ring storage: per channel, 7 slots of 5 ints each (command type, then four parameters);
     * queueIndex gives a slot's offset.
     */
    static private int[] eventQueue;
    /**
     * queueHead is the slot of the oldest pending command, queueCount is the number pending, and
     * currentEvent holds the five copied ints plus, at index 5, the count seen before the dequeue.
     */
    static private int[] queueHead, queueCount, currentEvent;
    /**
     * Keeps two drains from overlapping, such as the worker thread and a caller running
     * processCommands while suspended.
     */
    static private boolean busy = false;
    /**
     * Raw bytes of each loaded sample, indexed by sample number; openPlayer wraps them in a
     * stream.
     */
    static private byte[][] sampleData;
    /**
     * Data type recorded for each sample at load time and passed to getMimeType.
     */
    static private int[] sampleRates;
    static private int sampleCount;
    static private int maxVolume;

    /**
     * Must run before any other sound call; it sets active, which every sound entry point checks,
     * and starts the worker thread that drains the queues. The sample tables have a fixed number
     * of slots, so sample indices must stay below that count.
     */
    static void initialize(int baseVolume) {
        players = new MediaPlayback[channelCount];
        channelSource = new int[channelCount];
        channelTime = new int[channelCount];
        channelState = new int[channelCount];
        channelVolume = new int[channelCount];
        channelLoops = new int[channelCount];
        // each channel owns a ring of 7 commands of 5 ints
        eventQueue = new int[channelCount * 7 * 5];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];
        currentEvent = new int[6];

        for (int i = 0; i < channelCount; i++) {
            channelSource[i] = -1;
            queueHead[i] = 0;
            queueCount[i] = 0;
        }
        sampleCount = 53;
        sampleData = new byte[53][];
        sampleRates = new int[sampleCount];
        maxVolume = 100;
        active = true;
        worker = new MediaMixer();
        thread = new Thread(worker);
        thread.start();
    }

    /**
     * Stops, resets, closes and drops the player. State 0 and source -1 make the next openPlayer
     * build a new player instead of reusing this one.
     */
    private static void releaseChannel(int idx) {
        if (active) {
            if (players[idx] != null) {
                players[idx].stop();
                players[idx].reset();
                players[idx].close();
                players[idx] = null;
                GameCanvas.collectGarbage();
            }
            channelState[idx] = 0;
            channelSource[idx] = -1;
        }
    }

    /**
     * Maps a slot number into 0..6 by repeated subtraction or addition: 9 becomes 2 and -1 becomes
     * 6.
     */
    private static final int wrapQueueIndex(int idx) {
        while (idx >= 7) {
            idx -= 7;
        }
        while (idx < 0) {
            idx += 7;
        }
        return idx;
    }

    /**
     * Does nothing before initialize has created the thread.
     */
    static void restartThread() {
        if (thread == null) {
            return;
        }
        if (!thread.isAlive()) {
            thread.start();
        }
    }

    /**
     * After the bytes are dropped, openPlayer for this index returns without creating a player
     * until the sample is loaded again.
     */
    static void clearSample(int index) {
        if (!active || index < 0) {
            return;
        }
        sampleData[index] = null;
        GameCanvas.collectGarbage();
    }

    /**
     * Queues a stop (command 4) on every channel. While suspended it drains the queue at once
     * instead of waiting for the worker's next pass.
     */
    static void stopAll() {
        for (int i = 0; i < channelCount; i++) {
            queueCommand(i, 4);
        }
        if (GameCanvas.suspended) {
            processCommands();
        }
    }

    /**
     * Queues a release (command 2) on channel 0.
     */
    static final void queueStop(int index) {
        enqueueCommand(0, 2, -1, -1, -1, -1);
    }

    /**
     * False when sound is inactive, the channel is out of range or no player is open; otherwise it
     * compares the player's state with 400.
     */
    protected static boolean isPlaying(int idx) {
        if (!active) {
            return false;
        }
        if (idx >= channelCount
                || players[idx] == null) {
            return false;
        } else {
            return (players[idx].getState() == 400);
        }
    }

    static final void queueStopChannel(int idx) {
        queueCommand(idx, 4);
    }

    static final void queueSuspend(int idx) {
        queueCommand(idx, 5);
    }

    /**
     * Returns -1 before initialize and for released channels.
     */
    static int getChannelSource(int channel) {
        if (!active) {
            return -1;
        }
        if (channelSource != null) {
            return (channelSource[channel]);
        } else {
            return -1;
        }
    }

    /**
     * Multiplier from frame time units to the time units of advanceAnimation; used only in
     * getFrameInterval.
     */
    static private int timeScale = 66;

    /**
     * Reads the channel's player directly, so while active the channel must already have an open
     * player.
     */
    static long getDuration3(int channel) {
        if (!active) {
            return 0L;
        } else {
            return players[channel].getDuration();
        }
    }

    /**
     * Queues stops on all channels; any exception is swallowed so callers are not interrupted.
     */
    static void processQueue() {
        try {
            stopAll();
            if (GameCanvas.suspended) {
                processCommands();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set by initialize; until then every sound method returns at once.
     */
    private static boolean active = false;
    private static MediaMixer worker;
    private static Thread thread;
    private static boolean paused = false;

    /**
     * For each channel, takes commands in order until its ring is empty. currentEvent[5] is the
     * count before the dequeue, so a positive value means currentEvent[0..4] holds a real command.
     * Commands cancelled by enqueue have type 0 and fall to the default case. Each command's
     * exceptions are swallowed, so one failure does not block the commands after it.
     */
    private static void processCommands() {
        if (!active) {
            return;
        }
        // The test and the set of busy happen under the class lock; a caller that finds a drain
        // already running returns and leaves its commands to that drain.
        synchronized (MediaMixer.class) {
            if (busy) {
                return;
            }
            busy = true;
        }
        int soundIndex, start, loops, volume;
        for (int channelIndex = 0; channelIndex < channelCount; channelIndex++) {
            dequeueEvent(channelIndex, currentEvent);
            if (currentEvent[5] > 0) {
                // a channel marked as playing falls back to prepared once its player has stopped
                if (channelState[channelIndex] == 2) {
                    boolean playing = false;
                    try {
                        playing = isPlaying(channelIndex);
                    } catch (Exception ignored) {
                    }
                    if (!playing) {
                        channelState[channelIndex] = 1;
                    }
                }
                while (currentEvent[5] > 0) {
                    try {
                        switch (currentEvent[0]) {
                            case 1:
                                // Prepare only: the player is opened and paused without starting.
                                openPlayer(channelIndex, currentEvent[1], currentEvent[2]);
                                break;
                            case 2:
                                releaseChannel(channelIndex);
                                break;
                            case 3:
                                // queuePlay stores its volume argument in the second slot (used
                                // here as start), the constant 100 in the third (used as volume)
                                // and its priority argument in the fourth (used as loops).
                                soundIndex = currentEvent[1];
                                start = currentEvent[2];
                                loops = currentEvent[4];
                                volume = currentEvent[3];
                                if (!GameCanvas.suspended) {
                                    openPlayer(channelIndex, soundIndex, start);
                                    if (!GameCanvas.suspended
                                            && channelState[channelIndex] == 1
                                            && players[channelIndex] != null) {
                                        // A loops value of 0 is sent to seekTo as -1; any other
                                        // value is sent as it is.
                                        if (loops == 0) {
                                            players[channelIndex].seekTo(-1);
                                        } else {
                                            players[channelIndex].seekTo(loops);
                                        }
                                        players[channelIndex].start();
                                        // The channel's state and settings are recorded only after
                                        // start succeeds; an exception before this leaves the
                                        // earlier values in place.
                                        channelState[channelIndex] = 2;
                                        channelVolume[channelIndex] = volume;
                                        channelLoops[channelIndex] = loops;
                                        channelTime[channelIndex] = start;
                                        channelSource[channelIndex] = soundIndex;
                                    }
                                }
                                break;
                            // Stopping keeps the player open and prepared (state 1), so a later
                            // play of the same sample can reuse it.
                            case 4:
                                if (players[channelIndex] != null) {
                                    players[channelIndex].stop();
                                    channelState[channelIndex] = 1;
                                }
                                break;
                            // Suspend applies only to a playing channel, and resume only to a
                            // suspended one, so a resume without an earlier suspend does nothing.
                            case 5:
                                if (channelState[channelIndex] == 2
                                        && players[channelIndex] != null) {
                                    players[channelIndex].stop();
                                    channelState[channelIndex] = 3;
                                }
                                break;
                            case 6:
                                if (channelState[channelIndex] == 3
                                        && players[channelIndex] != null) {
                                    players[channelIndex].start();
                                    channelState[channelIndex] = 2;
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (Exception ignored) {
                    }

                    dequeueEvent(channelIndex, currentEvent);
                }
            }
        }

        synchronized (MediaMixer.class) {
            busy = false;
        }
    }

    /**
     * Shares the class lock with dequeueEvent and the busy checks. A full ring drops its oldest
     * command. Older pending commands of the same type are cancelled by setting their type to 0.
     * For play (3) and prepare (1) this happens only when the older second parameter is at least
     * the new one: an older 50 is cancelled by a new 30 but kept for a new 80.
     */
    private static synchronized void enqueue(int channel, int cmd, int p1, int p2, int p3, int p4) {
        if (!active) {
            return;
        }
        int index = queueHead[channel],
                n = queueCount[channel];
        // Example: head 2 and count 7 become head 3 and count 6, so the tail (3 + 6 = 9, wrapped
        // to 2) reuses the dropped slot.
        if (n >= 7) {
            index = wrapQueueIndex(index + 1);
            queueHead[channel] = index;
            queueCount[channel] = --n;
        }
        int tail = index + n;

        tail = wrapQueueIndex(tail);
        int j;
        int tailIndex;

        // cancel older pending commands of the same kind
        for (int i = 0; i < n; i++) {
            // Walks backwards from the newest pending command to the oldest.
            j = wrapQueueIndex(tail - i - 1);
            tailIndex = queueIndex(channel, j);
            if (eventQueue[tailIndex] == cmd) {
                if (cmd == 3 || cmd == 1) {
                    if (eventQueue[tailIndex + 2] >= p2) {
                        eventQueue[tailIndex] = 0;
                    }
                } else {
                    eventQueue[tailIndex] = 0;
                }
            }
        }

        tailIndex = queueIndex(channel, tail);
        eventQueue[tailIndex] = cmd;
        eventQueue[(tailIndex + 1)] = p1;
        eventQueue[(tailIndex + 2)] = p2;
        eventQueue[(tailIndex + 3)] = p3;
        eventQueue[(tailIndex + 4)] = p4;
        ++queueCount[channel];
    }

    /**
     * outData[5] gets the count before removal. On an empty ring outData[0..4] keep their old
     * values, so callers must check outData[5] first.
     */
    private static synchronized void dequeueEvent(int channel, int[] outData) {
        outData[5] = queueCount[channel];
        if (queueCount[channel] > 0) {
            int idx = queueHead[channel];
            idx = queueIndex(channel, idx);
            System.arraycopy(eventQueue, idx, outData, 0, 5);
            queueHead[channel] = wrapQueueIndex(queueHead[channel] + 1);
            queueCount[channel]--;
        }
    }

    /**
     * Set by initTables; the layer functions that check it return early until then.
     */
    private static boolean ready = false;
    private static int layerCount = 4;
    /**
     * Per-layer ints: [0] and [1] must both be 1 for drawLayer; [2],[3] size in tiles; [5],[6]
     * size in pixels; [7],[8] cache image size; [9]..[12] left, top, right and bottom tile range
     * held in the cache; [13],[14] scroll; [15] flag bits; [16],[17] extra offsets added to the
     * scroll.
     */
    private static int[][] channelParams;
    private static Frame[] layers;
    /**
     * [0],[1] are the screen width and height in pixels; [2] and [5] are the tile width and
     * height.
     */
    private static int[] frameSize;
    private static int lastIndex = -1;
    private static int pendingIndex = -1;
    private static int counter = 0;
    private static final int maxSlots = 6;
    private static short[] adpcmIndexTable = {
            -1, -1, -1, -1, 2, 4, 6, 8,
            -1, -1, -1, -1, 2, 4, 6, 8
    };
    private static short[] adpcmStepTable = {
            7, 8, 9, 10, 11, 12, 13, 14, 16, 17,
            19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
            50, 55, 60, 66, 73, 80, 88, 97, 107, 118,
            130, 143, 157, 173, 190, 209, 230, 253, 279, 307,
            337, 371, 408, 449, 494, 544, 598, 658, 724, 796,
            876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066,
            2272, 2499, 2749, 3024, 3327, 3660, 4026,
            4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630,
            9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500,
            20350, 22385, 24623, 27086, 29794, 32767
    };

    /**
     * Restores maxVolume to 100 and passes each channel's stored volume to applyVolume; exceptions
     * are swallowed.
     */
    static void resetVolume(int unused) {
        if (!active) {
            return;
        }
        maxVolume = 100;
        try {
            for (int i = 0; i < channelCount; i++) {
                applyVolume(i, channelVolume[i]);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Writes layer 1's scroll. y first goes through adjustOffset for the vertical flip. Flags 16
     * and 32 clamp x and y so the screen stays inside the layer. With a 640 px wide layer and a
     * 400 px screen, x = 300 becomes 640 - 400 - 1 = 239.
     */
    static final void setScroll(int index, int x, int y) {
        channelParams[1][13] = x;
        y = adjustOffset(1, y);
        channelParams[1][14] = y;

        if (hasFlag(1, 16)) {
            if (channelParams[1][13] < 0) {
                channelParams[1][13] = 0;
            } else if (channelParams[1][13] + frameSize[0] >= channelParams[1][5]) {
                channelParams[1][13] = channelParams[1][5] - frameSize[0] - 1;
            }
        }
        if (hasFlag(1, 32)) {
            if (channelParams[1][14] < 0) {
                channelParams[1][14] = 0;
            } else if (channelParams[1][14] + frameSize[1] >= channelParams[1][6]) {
                channelParams[1][14] = channelParams[1][6] - frameSize[1] - 1;
            }
        }
    }

    static final int getScrollX(int index) {
        return channelParams[1][13];
    }

    /**
     * Applies the same flip as adjustOffset; the flip undoes itself, so an unclamped value comes
     * back as it was given to setScroll.
     */
    static final int getScrollY(int index) {
        int v4 = channelParams[1][14];
        if (hasFlag(1, 8)) {
            v4 = channelParams[1][6] - frameSize[1] - v4;
        }

        return v4;
    }

    /**
     * Width of layer 1 in tiles, as read from the layer data.
     */
    static final int getLayerWidth(int index) {
        return channelParams[1][2];
    }

    static final int getLayerHeight(int index) {
        return channelParams[1][3];
    }

    /**
     * Must run before loadLayer and drawLayer. It allocates empty tables for every layer and fixes
     * a 400 by 240 screen with 16 by 16 tiles.
     */
    static void initTables(int index, int mode, int width, int height) {
        frameSize = new int[8];
        channelParams = new int[layerCount][18];
        images = new GameImage[layerCount][1];
        tileCanvases = new Canvas2[layerCount][1];
        tileData = new byte[layerCount][2][];
        layers = new Frame[layerCount];
        frameSize[2] = 16;
        frameSize[4] = 0;
        frameSize[5] = 16;
        frameSize[7] = 0;
        frameSize[0] = 400;
        frameSize[1] = 240;
        ready = true;
    }

    /**
     * A fresh parameter array clears the layer's flags, scroll and cache range. The cache image is
     * kept unless createImage is set, so loadLayer can reuse it when the size still fits.
     */
    private static void allocLayer(int layerIndex, boolean createImage) {
        if (!ready) {
            return;
        }
        channelParams[layerIndex] = new int[18];
        if (createImage) {
            images[layerIndex] = new GameImage[1];
            tileCanvases[layerIndex] = new Canvas2[1];
        }
        tileData[layerIndex] = new byte[2][];
        layers[layerIndex] = null;
    }

    static void createLayer(int layerIndex) {
        allocLayer(layerIndex, true);
    }

    /**
     * Cells are stored row by row: the index is width * y + x.
     */
    private static int tileIndexAt(int layerIndex, int offset, int x, int y, boolean positive) {
        return readSample(layerIndex, offset, channelParams[layerIndex][2] * y + x, positive);
    }

    /**
     * The 16-bit form reads an unsigned short at byte offset*2, since each cell takes two bytes;
     * the byte form reads one unsigned byte per cell.
     */
    private static int readSample(int layerIndex, int bufferIndex, int offset, boolean positive) {
        int value = positive ? GameCanvas.readShort(tileData[layerIndex][bufferIndex], offset << 1) & 0xFFFF : tileData[layerIndex][bufferIndex][offset] & 0xFF;
        return value;
    }

    /**
     * Sizes the cache image from [7] and [8] and keeps its canvas for drawRegion. A failure is
     * swallowed and leaves the old entries.
     */
    private static void rebuildTileImage(int layerIndex) {
        try {
            images[layerIndex][0] = GameImage.createImage(channelParams[layerIndex][7], channelParams[layerIndex][8]);
            tileCanvases[layerIndex][0] = images[layerIndex][0].getCanvas();
        } catch (Exception ignored) {
        }
    }

    /**
     * Paints columns + 1 by rows + 1 cells, because both counts are inclusive, starting at tile
     * (startX, startY) placed at pixel (pixelX, pixelY). With flag 4 the target is the ring cache,
     * so positions are taken modulo the cache size and each tile keeps a fixed place in the cache.
     */
    private static void drawRegion(Canvas2 target, int layerIndex, int startX, int startY, int columns, int rows, int pixelX, int pixelY) {
        boolean wrap = hasFlag(layerIndex, 4);
        boolean repeatX = hasFlag(layerIndex, 1);
        boolean repeatY = hasFlag(layerIndex, 2);
        int tileCount = channelParams[layerIndex][2] * channelParams[layerIndex][3];
        int frameWidth = frameSize[2];
        int frameHeight = frameSize[5];

        // With 16 px tiles and a 416 px wide cache, startX 30 gives 480 % 416 = 64 as the x
        // position in the cache.
        if (wrap) {
            pixelX += frameSize[2] * startX % channelParams[layerIndex][7];
            pixelY += frameSize[5] * startY % channelParams[layerIndex][8];
            if (pixelX < 0) {
                pixelX += channelParams[layerIndex][7];
            }
            if (pixelY < 0) {
                pixelY += channelParams[layerIndex][8];
            }
        }

        // Repeating layers wrap the start column into the map. Otherwise, unless flag 16 is set, a
        // negative start is clipped: startX -2 with 26 columns moves pixelX right by 32, leaves 24
        // columns and starts at column 0.
        if (repeatX) {
            while (startX < 0) {
                startX += channelParams[layerIndex][2];
            }
            while (startX >= channelParams[layerIndex][2]) {
                startX -= channelParams[layerIndex][2];
            }
        } else if (!hasFlag(layerIndex, 16)) {
            if (startX < 0) {
                pixelX -= startX * frameWidth;
                columns = startX + columns;
                if (wrap && pixelX >= channelParams[layerIndex][7]) {
                    startX = 0;
                    pixelX = 0;
                } else {
                    startX = 0;
                }
            }
            // Keeps the last column inside the map: width 40, startX 20 and 25 columns become 19,
            // so columns 20..39 are drawn.
            if (startX + columns >= channelParams[layerIndex][2]) {
                columns = channelParams[layerIndex][2] - startX - 1;
            }
            // Nothing of the region lies on the map.
            if (columns < 0) {
                return;
            }
        }

        if (repeatY) {
            while (startY < 0) {
                startY += channelParams[layerIndex][3];
            }
            while (startY >= channelParams[layerIndex][3]) {
                startY -= channelParams[layerIndex][3];
            }
        } else if (!hasFlag(layerIndex, 32)) {
            if (startY < 0) {
                pixelY -= startY * frameHeight;
                rows = startY + rows;
                if (wrap && pixelY >= channelParams[layerIndex][8]) {
                    startY = 0;
                    pixelY = 0;
                } else {
                    startY = 0;
                }
            }
            if (startY + rows >= channelParams[layerIndex][3]) {
                rows = channelParams[layerIndex][3] - startY - 1;
            }
            if (rows < 0) {
                return;
            }
        }

        int currentY = pixelY;
        for (int remainingRows = rows; remainingRows >= 0; remainingRows--) {
            int currentX = pixelX;
            int colIndex = startX;
            for (int remainingCols = columns; remainingCols >= 0; remainingCols--) {
                int flatIndex = startY * channelParams[layerIndex][2] + colIndex;
                // Cells past the end of the map are skipped, but their space is still stepped
                // over.
                if (flatIndex < tileCount) {
                    int tileId = readSample(layerIndex, 0, flatIndex, true);
                    // 65535 marks an empty cell
                    if (tileId != 65535) {
                        int tileColumn = (flatIndex % channelParams[layerIndex][2]);
                        int tileRow = flatIndex / channelParams[layerIndex][2];
                        // Per-cell flag byte from the second buffer, or 0 when the layer has none.
                        int flags = tileData[layerIndex][1] == null ? 0 : readSample(layerIndex, 1, flatIndex, false);
                        // Draw mode 0 paints a module at the cell corner. Other modes paint a
                        // frame moved one tile right or down when bit 1 or bit 2 of the cell's
                        // flags is set.
                        if (layers[layerIndex].getTileDrawMode() == 0) {
                            layers[layerIndex].paintModule(target, tileId, currentX, currentY, flags);
                        } else {
                            int drawX = (flags & 1) == 0 ? currentX : currentX + frameWidth;
                            int drawY = (flags & 2) == 0 ? currentY : currentY + frameHeight;
                            layers[layerIndex].paintFrame(target, tileId, drawX, drawY, flags);
                        }
                    }
                }
                currentX += frameWidth;
                colIndex++;
                // At the map's right edge the row either wraps to column 0 (repeatX) or ends.
                if (colIndex >= channelParams[layerIndex][2]) {
                    if (repeatX) {
                        colIndex = 0;
                    } else {
                        break;
                    }
                }
                // Drawing into the cache wraps the x position back to its left side.
                if (wrap && currentX >= channelParams[layerIndex][7]) {
                    currentX = 0;
                }
            }
            currentY += frameHeight;
            startY++;
            // Moves to the next map row, wrapping or stopping at the bottom the same way as
            // columns.
            if (startY >= channelParams[layerIndex][3]) {
                if (repeatY) {
                    startY = 0;
                } else {
                    break;
                }
            }
            if (wrap && currentY >= channelParams[layerIndex][8]) {
                currentY = 0;
            }
        }
    }

    /**
     * Skips pieces that lie fully outside the saved clip. Otherwise it clips to the piece and
     * draws the cache so that cache point (startX, startY) lands at (posX, posY).
     */
    private static void drawTile(Canvas2 target, int layerIndex, int startX, int startY, int width, int height, int posX, int posY, int clipX, int clipY, int clipWidth, int clipHeight) {
        if (posX > clipX + clipWidth || posY > clipY + clipHeight || posX + width < clipX || posY + height < clipY) {
            return;
        }
        GameCanvas.clipRect(target, posX, posY, width, height);
        GameCanvas.drawImage(target, images[layerIndex][0], posX - startX, posY - startY, 20);
    }

    /**
     * Layer -1 draws layers 0..3 in order. A layer is drawn only when [0] and [1] are both 1.
     */
    static void drawLayer(Canvas2 target, int posX, int posY, int layerIndex) {
        if (!ready) {
            return;
        }

        int width = frameSize[0];
        int height = frameSize[1];
        if (layerIndex == -1) {
            for (int i = 0; i < layerCount; i++) {
                drawLayer(target, posX, posY, i);
            }
            return;
        }
        int[] layer = channelParams[layerIndex];
        if (layer[0] != 1 || layer[1] != 1) {
            return;
        }
        // The effective view is the scroll plus the extra offsets.
        int scrollX = layer[13] + layer[16];
        int scrollY = layer[14] + layer[17];
        int clipX;
        int clipY;
        int clipWidth;
        int clipHeight;
        if (hasFlag(layerIndex, 4)) {
            // the layer is cached in an off-screen image; only newly exposed rows and columns are redrawn
            if (GameCanvas.hasClip(target)) {
                clipX = GameCanvas.getClipX(target);
                clipY = GameCanvas.getClipY(target);
                clipWidth = GameCanvas.getClipWidth(target);
                clipHeight = GameCanvas.getClipHeight(target);
            } else {
                clipY = 0;
                clipX = 0;
                clipHeight = 0;
                clipWidth = 0;
            }
            // Integer division rounds toward zero, so negative scrolls are first moved back one
            // tile. For example -5 gives -21 / 16 = -1, the tile to the left, not 0.
            int adjustedX = scrollX < 0 ? scrollX - frameSize[2] : scrollX;
            int adjustedY = scrollY < 0 ? scrollY - frameSize[5] : scrollY;
            int startCol = adjustedX / frameSize[2];
            int startRow = adjustedY / frameSize[5];
            // The cache holds [7] / tile width columns and [8] / tile height rows; with a 416 by
            // 256 cache that is 26 by 16 tiles, so endCol = startCol + 25.
            int endCol = (layer[7] / frameSize[2]) + startCol - 1;
            int endRow = (layer[8] / frameSize[5]) + startRow - 1;

            int prevLeft = layer[9];
            int prevTop = layer[10];
            int prevRight = layer[11];
            int prevBottom = layer[12];

            int rowEnd;
            int rowStart;
            // Finds the rows newly exposed compared with the cached range. Scrolling down from
            // rows 5..20 to 7..22 gives rows 21..22. Scrolling up gives startRow..prevTop-1. With
            // no overlap, or the -1 range set by loadLayer, every row is new.
            if (prevTop == startRow && prevBottom == endRow) {
                rowEnd = 0;
                rowStart = 0;
            } else if (prevTop >= startRow && prevBottom >= endRow) {
                if (prevTop > endRow) {
                    rowEnd = endRow;
                    rowStart = startRow;
                } else {
                    rowEnd = prevTop - 1;
                    rowStart = startRow;
                }
            } else if (prevBottom < startRow) {
                rowEnd = endRow;
                rowStart = startRow;
            } else {
                rowStart = prevBottom + 1;
                rowEnd = endRow;
            }

            // New columns are found the same way. They are drawn only over the rows that the row
            // pass below does not cover, so the corner is not painted twice. From 5..20 to 7..22,
            // rowCount is 15 - 2 = 13 from row 7, which covers rows 7..20.
            if (prevLeft != startCol || prevRight != endCol) {
                int columnEnd, columnStart;
                if (prevLeft >= startCol && prevRight >= endCol) {
                    if (prevLeft > endCol) {
                        columnEnd = endCol;
                        columnStart = startCol;
                    } else {
                        columnEnd = prevLeft - 1;
                        columnStart = startCol;
                    }
                } else if (prevRight < startCol) {
                    columnEnd = endCol;
                    columnStart = startCol;
                } else {
                    columnStart = prevRight + 1;
                    columnEnd = endCol;
                }
                int rowCount = endRow - startRow;
                int firstRow;
                if (prevTop == startRow && prevBottom == endRow) {
                    firstRow = startRow;
                } else if (prevTop >= startRow && prevBottom >= endRow) {
                    firstRow = rowEnd - rowStart + 1 + startRow;
                    rowCount -= rowEnd - rowStart + 1;
                } else {
                    firstRow = startRow;
                    rowCount -= rowEnd - rowStart + 1;
                }
                if (rowCount >= 0) {
                    drawRegion(tileCanvases[layerIndex][0], layerIndex, columnStart, firstRow, columnEnd - columnStart, rowCount, 0, 0);
                }
                layer[9] = startCol;
                layer[11] = endCol;
            }
            if (prevTop != startRow || prevBottom != endRow) {
                // New rows are drawn across the full column span; both counts passed to drawRegion
                // are inclusive.
                drawRegion(tileCanvases[layerIndex][0], layerIndex, startCol, rowStart, endCol - startCol, rowEnd - rowStart, 0, 0);
                layer[10] = startRow;
                layer[12] = endRow;
            }
            // A null target only brings the cache up to date.
            if (target == null) {
                return;
            }
            // Unless bits 1 or 16 are set (both are in 273), the scroll is clamped to the layer
            // and the screen position moves instead, so the layer's edge shows offset rather than
            // wrapped. Otherwise a negative scroll is wrapped into the cache.
            if (!hasFlag(layerIndex, 273)) {
                if (scrollX < 0) {
                    posX -= scrollX;
                    scrollX = 0;
                } else if (scrollX > layer[5] - width) {
                    posX -= scrollX - (layer[5] - width);
                    scrollX = layer[5] - width;
                }
            } else {
                while (scrollX < 0) {
                    scrollX += layer[7];
                }
            }
            if (!hasFlag(layerIndex, 290)) {
                if (scrollY < 0) {
                    posY -= scrollY;
                    scrollY = 0;
                } else if (scrollY > layer[6] - height) {
                    posY -= scrollY - (layer[6] - height);
                    scrollY = layer[6] - height;
                }
            } else {
                while (scrollY < 0) {
                    scrollY += layer[8];
                }
            }
            // Positions inside the ring cache. With scrollX 500, width 400 and a 416 wide cache,
            // start is 84 and end is 68. The end is below the start, so the view crosses the
            // cache's right edge: 332 px are drawn from 84 and then 68 px from 0 at posX + 332.
            int wrappedStartX = scrollX % layer[7];
            int wrappedStartY = scrollY % layer[8];
            int wrappedEndX = (scrollX + width) % layer[7];
            int wrappedEndY = (scrollY + height) % layer[8];
            GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
            // One piece when neither axis wraps, two when one does, four when both do.
            if (wrappedEndX > wrappedStartX) {
                if (wrappedEndY > wrappedStartY) {
                    drawTile(target, layerIndex, wrappedStartX, wrappedStartY, width, height, posX, posY, clipX, clipY, clipWidth, clipHeight);
                } else {
                    drawTile(target, layerIndex, wrappedStartX, wrappedStartY, width, height - wrappedEndY, posX, posY, clipX, clipY, clipWidth, clipHeight);
                    GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
                    drawTile(target, layerIndex, wrappedStartX, 0, width, wrappedEndY, posX, height - wrappedEndY + posY, clipX, clipY, clipWidth, clipHeight);
                }
            } else if (wrappedEndY > wrappedStartY) {
                drawTile(target, layerIndex, wrappedStartX, wrappedStartY, width - wrappedEndX, height, posX, posY, clipX, clipY, clipWidth, clipHeight);
                GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
                drawTile(target, layerIndex, 0, wrappedStartY, wrappedEndX, height, width - wrappedEndX + posX, posY, clipX, clipY, clipWidth, clipHeight);
            } else {
                drawTile(target, layerIndex, wrappedStartX, wrappedStartY, width - wrappedEndX, height - wrappedEndY, posX, posY, clipX, clipY, clipWidth, clipHeight);
                GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
                drawTile(target, layerIndex, wrappedStartX, 0, width - wrappedEndX, wrappedEndY, posX, height - wrappedEndY + posY, clipX, clipY, clipWidth, clipHeight);
                GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
                drawTile(target, layerIndex, 0, wrappedStartY, wrappedEndX, height - wrappedEndY, width - wrappedEndX + posX, posY, clipX, clipY, clipWidth, clipHeight);
                GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
                drawTile(target, layerIndex, 0, 0, wrappedEndX, wrappedEndY, width - wrappedEndX + posX, height - wrappedEndY + posY, clipX, clipY, clipWidth, clipHeight);
            }
            GameCanvas.setClip(target, clipX, clipY, clipWidth, clipHeight);
        } else if (target != null) {
            int adjustedX = scrollX < 0 ? scrollX - frameSize[2] : scrollX;
            int adjustedY = scrollY < 0 ? scrollY - frameSize[5] : scrollY;
            int startCol = adjustedX / frameSize[2];
            int startRow = adjustedY / frameSize[5];
            int columns = width / frameSize[2];
            if (frameSize[2] * columns < width) {
                columns++;
            }
            int rows = height / frameSize[5];
            if (frameSize[5] * rows < height) {
                rows++;
            }
            drawRegion(target, layerIndex, startCol, startRow, columns, rows, frameSize[2] * startCol - scrollX + posX, frameSize[5] * startRow - scrollY + posY);
        }
    }

    /**
     * Reopens the channel unless it is playing with an earlier start value, and keeps it when it
     * already holds this sample and is not released. A missing sample returns with the channel
     * released. A new player is prepared and paused, leaving state 1 for the start in the play
     * command.
     */
    private static void openPlayer(int channelIndex, int sampleIndex, int volume) throws GameException {
        if ((channelState[channelIndex] != 2 || channelTime[channelIndex] >= volume)
                && (channelSource[channelIndex] != sampleIndex || channelState[channelIndex] == 0)) {
            releaseChannel(channelIndex);
            if (players[channelIndex] == null) {
                if (sampleData[sampleIndex] == null) {
                    return;
                }

                players[channelIndex] = PlayerFactory.createPlayer(new ByteArrayInputStream(sampleData[sampleIndex]), GameCanvas.getMimeType(sampleRates[sampleIndex]));
            }
            if (players[channelIndex] != null) {
                players[channelIndex].prepare();
                players[channelIndex].pause();
                channelState[channelIndex] = 1;
                channelSource[channelIndex] = sampleIndex;
            }
        }
    }

    /**
     * Offset of a slot in eventQueue: channel * 35 + slot * 5, so channel 2 slot 3 is 85.
     */
    private static final int queueIndex(int channel, int slot) {
        return channel * 7 * 5 + slot * 5;
    }

    /**
     * Flag bits live in [15]: 1 and 2 repeat in x and y, 4 uses the cache, 8 flips y offsets, 16
     * and 32 clamp the scroll.
     */
    private static final boolean hasFlag(int index, int mask) {
        return (channelParams[index][15] & mask) != 0;
    }

    private static final void setFlag(int layerIndex, int mask, boolean enable) {
        if (enable) {
            channelParams[layerIndex][15] |= mask;
        } else {
            channelParams[layerIndex][15] &= ~mask;
        }
    }

    private static void enqueueCommand(int channel, int cmd, int p1, int p2, int p3, int p4) {
        enqueue(channel, cmd, p1, p2, p3, p4);
    }

    /**
     * Commands without arguments get -1 in every parameter slot.
     */
    private static final void queueCommand(int channel, int cmd) {
        enqueueCommand(channel, cmd, -1, -1, -1, -1);
    }

    // volume changes are not applied to the players
    static void applyVolume(int index, int volume) {
        if (active && players[index] == null) {
        }
    }

    /**
     * Reads the VolumeControl of channel 0's player and scales it as level * 100 / maxVolume; with
     * maxVolume 100, level 60 returns 60. Returns 0 when there is no player or any step throws.
     */
    static int getVolumeLevel(int channelIndex) {
        if (!active) {
            return 0;
        }

        int outputVolume = 0;

        try {
            if (players[0] == null) {
                return 0;
            }

            VolumeControl vc = (VolumeControl) ((ControllablePlayer) players[0]).getControl("VolumeControl");
            outputVolume = vc.getLevel() * 100 * 100 / (maxVolume * 100);
        } catch (Exception ignored) {
        }

        return outputVolume;
    }

    /**
     * Fills layer 1: data starts with its width and height in tiles, indices holds a 16-bit tile
     * id per cell and values holds a flag byte per cell. The pixel size comes from the tile size,
     * and the cache image is rebuilt only when its size differs.
     */
    static void loadLayer(int layerId, byte[] data, byte[] indices, byte[] values, Frame layer, boolean flag, int mode, int surfaceWidth, int surfaceHeight) {
        if (!ready) {
            return;
        }
        allocLayer(1, false);
        tileData[1][0] = indices;
        tileData[1][1] = values;
        channelParams[1][2] = GameCanvas.readShort(data, 0);
        channelParams[1][3] = GameCanvas.readShort(data, 2);
        channelParams[1][5] = channelParams[1][2] * frameSize[2];
        channelParams[1][6] = channelParams[1][3] * frameSize[5];
        layers[1] = layer;
        if (1 > -1) {
            // cache size: the screen rounded up to whole tiles plus one extra tile
            int distX = frameSize[0] % frameSize[2];
            int distY = frameSize[1] % frameSize[5];
            // With 400 % 16 = 0 this gives 400 + 16 = 416; a remainder would add a second extra
            // tile.
            channelParams[1][7] = frameSize[0] - distX + ((distX != 0 ? 1 : 0) + 1) * frameSize[2];
            channelParams[1][8] = frameSize[1] - distY + ((distY != 0 ? 1 : 0) + 1) * frameSize[5];
            if (1 == 1) {
                if (images[1][0] == null
                        || images[1][0].getWidth() != channelParams[1][7]
                        || images[1][0].getHeight() != channelParams[1][8]) {

                    rebuildTileImage(1);
                }
            } else {
                images[1][0] = images[1][0];
                tileCanvases[1][0] = tileCanvases[1][0];
            }

            setFlag(1, 4, true);
        }
        // A cached range of -1 lies before row and column 0, so the next drawLayer treats every
        // cache row and column as new and fills all of it.
        channelParams[1][9] = -1;
        channelParams[1][10] = -1;
        channelParams[1][11] = -1;
        channelParams[1][12] = -1;
        channelParams[1][0] = 1;
        channelParams[1][1] = 1;
        channelParams[1][13] = 0;
        channelParams[1][14] = 0;
        channelParams[1][16] = 0;
        channelParams[1][17] = 0;
        // Loaded layers do not repeat, are clamped on both axes and are not flipped.
        setFlag(1, 1, (false));
        setFlag(1, 16, !(false));
        setFlag(1, 2, false);
        setFlag(1, 32, true);
        setFlag(1, 8, (16 == 32));
    }

    /**
     * Loads entry 0 of the named pack into sample slot 0.
     */
    static final void prepareSound(String resourceName, int unused) {
        loadSample(resourceName, 0, (false));
    }

    /**
     * Negative sound indices are ignored; the arguments are placed as described in the play
     * command of processCommands.
     */
    static void queuePlay(int channel, int soundIndex, int priority, int ignored, int volume) {
        if (soundIndex < 0) {
            return;
        }
        enqueueCommand(channel, 3, soundIndex, volume, 100, priority);
    }

    /**
     * Returns the player of channel 0, which is null while that channel is released.
     */
    static final MediaPlayback getPlayer(int key) {
        return players[0];
    }

    /**
     * Tile id at (x, y) on layer 1 after the flip adjustment; empty cells read as 65535.
     */
    static final int readLayerSample(int index, int x, int y) {
        y = adjustOffset(1, y);

        return tileIndexAt(1, 0, x, y, true);
    }

    /**
     * Flipped layers measure y from the bottom: a 480 px high layer with a 240 px screen turns
     * offset 40 into 200.
     */
    private static final int adjustOffset(int layerIndex, int offset) {
        if (hasFlag(layerIndex, 8)) {
            offset = channelParams[layerIndex][6] - frameSize[1] - offset;
        }

        return offset;
    }

    /**
     * lastDataType is read straight after readPackData, so it describes this entry. A null or
     * empty result leaves the slot as it was.
     */
    static void loadSample(String packName, int index, boolean flag) {
        if(!active || index < 0) return;
        GameCanvas.openPack(packName);
        byte[] buff = GameCanvas.readPackData(index);
        int rate = GameCanvas.lastDataType;
        if(active && buff != null && buff.length > 0){
            sampleData[index] = buff;
            sampleRates[index] = rate;
        }
    }

    @Override
    public final void run() {
        // Drains the queues about every 40 ms for as long as the thread field is set; a failed
        // sleep just starts the next pass.
        while (thread != null) {
            processCommands();
            long millis = 40;
            try {
                Thread.sleep(millis);
            } catch (Exception ignored) {
            }
        }
    }

    final void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /**
     * A repeat count of -1 becomes remainingLoops -2, so the sequence loops forever.
     */
    final void setSequence(int index) {
        switchSequence(index, -1);
    }

    /**
     * Asking again for a running sequence does nothing, so it can be called every frame. A
     * finished sequence restarts. A count of n plays n times, and 0 or less loops forever.
     */
    final void switchSequence(int index, int iRepeatCount) {
        if (!done && index == layerIndex) {
            return;
        }

        layerIndex = index;
        seekFrame(0);
        remainingLoops = iRepeatCount - 1;
        done = false;
    }

    /**
     * -1 turns the palette override off; any other value is applied only during render.
     */
    final void setPendingLayer(int layer) {
        pendingLayer = layer;
    }
}
