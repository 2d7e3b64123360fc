/*
 * Plays sprite animations per instance, and through static members runs four sound channels and
 * draws up to four tile-map layers. An instance holds a sprite, a sequence and a frame: update
 * advances frames from the time it is given, and paint draws the current frame. Sound requests are
 * not acted on directly: playSound, stopSound and the related calls put five-int records into a
 * seven-slot ring per channel, and a daemon thread started by initSoundSlots drains them every 40
 * ms through processQueue into player calls. Layers need setMapSize first, then loadLayer for each
 * layer, then setLayerPosition and paintLayers. In buffered mode a layer keeps an offscreen image
 * used as a ring, redraws only the tile rows and columns that scrolled in, and copies it to the
 * canvas in up to four pieces.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.ByteArrayInputStream;

/**
 * Implements Runnable only for the sound thread: run ignores the instance and loops over the
 * static processQueue.
 */
final class Animator implements Runnable {
    int posX, posY;
    Sprite sprite;
    /**
     * sequence -1 means no animation; repeatsLeft below zero loops forever and 0 means the current
     * pass is the last; tickCounter sums the deltaT values given to update; palette -1 keeps the
     * sprite's own palette.
     */
    private int sequence, frame, tickCounter, repeatsLeft, volume, speed, palette;
    private boolean finished;
    /**
     * Passed to paintAnimFrame as is; getTransformCode maps the values 0 to 7 to another code.
     */
    int flags;
    /**
     * tickScale converts a sprite frame time into the units of deltaT: a frame time of 2 lasts
     * 132.
     */
    private static int tickScale = 66, noSequence = -1;

    /**
     * Starts empty: no sprite, no sequence, counted as finished.
     */
    Animator() {
        reset();
    }

    /**
     * setSprite leaves no sequence selected, so nothing is drawn until an animation is set.
     */
    Animator(final Sprite gfx, final int x, final int y) {
        reset();
        posX = x;
        posY = y;
        setSprite(gfx);
    }

    /**
     * Draws the current frame into Game.graphics at posX, posY with the flip flags.
     */
    final void paint() {
        // With no sequence there is nothing to draw, and the sprite may be null.
        if (sequence < 0) return;
        // The palette is made active only for this draw; the sprite's palette is set back
        // afterwards.
        if (palette != -1) {
            final int tmp = sprite.getPalette();
            sprite.setPalette(palette);
            sprite.paintAnimFrame(Game.graphics, sequence, frame, posX, posY, flags);
            sprite.setPalette(tmp);
        } else
            sprite.paintAnimFrame(Game.graphics, sequence, frame, posX, posY, flags);
    }

    final boolean isFinished() {
        // No sequence counts as finished, so callers waiting on an empty animator do not wait
        // forever.
        if (sequence < 0) return true;
        // Looping animations never report finished, whatever the finished field holds.
        if (repeatsLeft < 0) return false;
        return finished;
    }

    final void reset() {
        posX = posY = 0;
        sequence = noSequence;
        frame = 0;
        sprite = null;
        flags = 0;
        tickCounter = 0;
        repeatsLeft = 1;
        palette = -1;
        // finished starts true, so the first setAnimation always restarts even for the same
        // sequence.
        finished = true;
        speed = volume = -1;
    }

    final int getFrame() {
        return frame;
    }

    /**
     * The sprite frame shown by the current animation frame, -1 without a sprite or animation.
     */
    final int getSpriteFrame() {
        if ((sprite == null) || (sequence == noSequence))
            return -1;
        return sprite.getFrameIndex(sequence, frame);
    }

    /**
     * The animation id (sequence) playing, -1 for none.
     */
    final int getAnimation() {
        return sequence;
    }

    final Sprite getSprite() {
        return sprite;
    }

    /**
     * Any flags value outside 0 to 7 gives -1; for example flags 1 gives 2 and flags 4 gives 5.
     */
    final int getTransformCode() {
        switch (flags) {
        case 0:
            return 0;
        case 1:
            return 2;
        case 2:
            return 1;
        case 3:
            return 3;
        case 4:
            return 5;
        case 5:
            return 4;
        case 6:
            return 7;
        case 7:
            return 6;
        }
        return -1;
    }

    final int getFrameCount() {
        // -1 without a sequence, so the sprite is not touched when it may be null.
        if (sequence < 0) return -1;
        return sprite.getFrameCount(sequence);
    }

    /**
     * Always restarts the animation (once), even when it is the one running.
     */
    final void setAnimation(final int sequence, final int repeats, final boolean noRepeat) {
        // Selecting no sequence first makes the next call see a different sequence, which passes
        // the restart check in setAnimation(int, int); the repeats and noRepeat arguments do not
        // reach it.
        setAnimation(noSequence, 1);
        setAnimation(sequence, 1);
    }

    /**
     * Wraps frame by subtracting the frame count: with 4 frames, 9 becomes 1; negative values are
     * stored as given.
     */
    final int setFrame(int frame) {
        if (sequence < 0) return -1;
        final int frameCount = getFrameCount();
        while (frame >= frameCount)
            frame -= frameCount;
        this.frame = frame;
        // The new frame gets its full time, because update counts from zero.
        tickCounter = 0;
        return frame;
    }

    /**
     * A new Sprite starts with no sequence selected.
     */
    final void setSprite(final Sprite gfx) {
        // Both branches leave sequence at -1, so paint and update do nothing until an animation is
        // chosen.
        sprite = gfx;
        if (sprite != null)
            setAnimation(noSequence, -1);
        else
            sequence = noSequence;
    }

    final void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    final void setAnimation(final int seq, final int repeats) {
        // The same sequence while still running keeps its frame and timing; only a new sequence or
        // a finished animation restarts from frame 0.
        if (finished || (seq != sequence)) {
            sequence = seq;
            setFrame(0);
            // repeats counts passes: 1 gives repeatsLeft 0, so one pass; -1 gives -2 and 0 gives
            // -1, and both loop forever.
            repeatsLeft = repeats - 1;
            finished = false;
        }
    }

    final void setAnimation(int seq) {
        setAnimation(seq, -1); // infinite
    }

    private int getFrameTicks() {
        // Frame time times tickScale, or 0 with no sequence; a frame time of 3 gives 198.
        return (sequence >= 0) ? (sprite.getFrameTime(sequence, frame) * tickScale) : 0;
    }

    final void setPalette(final int pal) {
        palette = pal;
    }

    /**
     * Steps over frames using the time already summed, then adds deltaT, so a call's deltaT takes
     * effect on the next call. With 132 per frame and 140 summed, one step is taken and 8 carries
     * over before deltaT is added.
     */
    final void update(final int deltaT) {
        if (finished || (sequence < 0)) return;
        int frameTicks = getFrameTicks();
        // A zero frame time holds the frame, and it also keeps the while loop from running
        // forever.
        if (frameTicks == 0) return;
        while (tickCounter >= frameTicks) {
            tickCounter -= frameTicks;
            if (frame < (sprite.getFrameCount(sequence) - 1))
                frame++;
            else {
                // On the last frame with no passes left the animation stops on that frame and
                // isFinished reports true.
                if (repeatsLeft == 0) {
                    finished = true;
                    break;
                } else {
                    // Negative counts are not decremented, so they loop forever.
                    if (repeatsLeft > 0)
                        --repeatsLeft;
                    frame = 0;
                }
            }
            frameTicks = getFrameTicks();
            // Stops stepping at a frame with zero time, so that frame holds.
            if (frameTicks == 0) break;
        }
        tickCounter += deltaT;
    }

    // SOUND PART
    private static final int stopCmd = 0x04;
    /**
     * The command codes are the event types processQueue handles: 2 frees the channel, 3 plays, 4
     * stops, 5 pauses, 6 resumes; type 1, which loads a track without starting it, has no constant
     * here.
     */
    private static final int pauseCmd = 0x05;
    private static final int playCmd = 0x03;
    private static final int resumeCmd = 0x06;
    private static final int releaseCmd = 0x02;
    // Channel 0 is the music, 1 to 3 the effect slots Game uses.
    private static final int channelCount = 4;
    /**
     * channelPlayers is the player each channel uses now; cachedPlayers holds one prebuilt player
     * per track id from loadSound, and stopChannel does not close those so they can be reused.
     */
    private static PlayerControl[] channelPlayers, cachedPlayers;
    /**
     * channelState as processQueue sets it: 0 no player, 1 ready or stopped, 2 playing, 3 paused;
     * channelTrack is -1 when the channel holds no track.
     */
    private static int[] channelTrack, channelLoops, channelState, channelLevels, channelRepeats;
    private static boolean enabled = false;
    private static short[] indexAdjustTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
    private static short[] stepSizeTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34,
            37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279,
            307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707,
            1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845,
            8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794,
            32767};
    /**
     * eventQueue holds per channel seven slots of five ints: type, track, level, a third value and
     * a fourth value; pendingEvent receives one slot plus, at index 5, the count before removal.
     */
    private static int[] eventQueue, eventHead, eventCount, pendingEvent;
    private static final int eventFieldCount = 6;

    /**
     * Set by initSoundSlots; until then every sound call returns early or does nothing.
     */
    private static boolean initialized;

    private static int maxVolume;

    /**
     * Raw bytes per track id, kept only for tracks not loaded as permanent; trackTypes holds each
     * id's type value from the pack.
     */
    private static byte[][] trackData;
    private static int[] trackTypes;

    /**
     * Has to run before any other sound call, because the arrays and the queue exist only after
     * it; the number of track ids is fixed here.
     */
    static void initSoundSlots(int tracks) {
        channelPlayers = new PlayerControl[channelCount];
        // Track ids index arrays of tracks entries, so with 56 valid ids are 0 to 55.
        cachedPlayers = new PlayerControl[tracks];

        channelTrack = new int[channelCount];
        channelLoops = new int[channelCount];
        channelState = new int[channelCount];
        channelLevels = new int[channelCount];
        channelRepeats = new int[channelCount];
        // 4 channels times 7 slots times 5 ints gives 140 entries; queueIndex lays them out.
        eventQueue = new int[channelCount * 7 * 5];
        eventHead = new int[channelCount];
        eventCount = new int[channelCount];
        pendingEvent = new int[eventFieldCount];
        for (int i = 0; i < channelCount; i++) {
            channelTrack[i] = -1;
            eventHead[i] = 0;
            eventCount[i] = 0;
        }
        // switchChannel uses trackCount to bound the previous track id before reading its cached
        // player.
        trackCount = tracks;
        trackData = new byte[tracks][];
        trackTypes = new int[trackCount];

        maxVolume = 100; // 100 %
        initialized = true;

        // The updater instance is used only as the thread's Runnable.
        updater = new Animator();
        thread = new Thread(updater);
        // The channel thread must not keep the process alive once the activity is gone.
        thread.setDaemon(true);
        thread.start();
    }

    private static int trackCount;

    static void unloadSound(int id) {
        // Negative ids and calls before initSoundSlots are ignored.
        if (!initialized || (id < 0))
            return;
        // Both the bytes and the cached player go, so the track cannot be played again until it is
        // loaded again.
        trackData[id] = null;
        if ((cachedPlayers != null) && (cachedPlayers[id] != null))
            cachedPlayers[id].close();
        cachedPlayers[id] = null;
        for (int i = 0; i < channelCount; i++)
            if (id == getCurrentSound(i)) {
                // A channel player built from the bytes is closed too, so it does not play on.
                if (channelPlayers[i] != null)
                    channelPlayers[i].close();
                // State 0 makes a later play build or look up a player again.
                channelState[i] = 0;
                channelPlayers[i] = null;
            }
        // Called after the references are dropped, so the released players and bytes have no
        // remaining references here.
        Game.collectGarbage();
    }

    static int getCurrentSound(int channel) {
        if (!initialized) return -1;
        // -1 means the channel holds no track.
        return channelTrack != null ? channelTrack[channel] : -1;
    }

    /**
     * Duration of the channel's sound in microseconds.
     */
    static long getSoundDuration(int channel) {
        if (!initialized) return 0;
        return channelPlayers[channel].getDuration();
    }

    /**
     * Milliseconds the channel's sound has played; 0 without a player.
     */
    static long getPlayTime(int channel) {
        // Returns 0 when no player is set, rather than failing on a null player.
        if (!initialized || (channelPlayers[channel] == null)) return 0;
        return ((SoundPlayer) channelPlayers[channel]).getMediaTime();
    }

    /**
     * Starts a new thread on the same updater if the previous one ended; before initSoundSlots the
     * thread is null and nothing happens.
     */
    static void refresh() {
        if ((thread != null) && !thread.isAlive()) {
            thread = new Thread(updater);
            thread.setDaemon(true);
            thread.start();
        }
    }

    static void stopAll() {
        // Only queues the stops; the thread applies them on its next pass.
        for (int i = 0; i < channelCount; i++)
            queueCommand(i, stopCmd);
        // With Game.paused2 set the queue is also drained at once on the calling thread.
        if (Game.paused2)
            processQueue();
    }

    static void cleanup() {
        try {
            // Any exception is swallowed; a second processQueue finds the queue already empty.
            stopAll();
            if (Game.paused2)
                processQueue();
        } catch (Exception ex) {
        }
    }

    /**
     * Keeps processQueue from running on two threads at once, for example the sound thread and
     * stopAll; volatile because it is cleared outside the lock.
     */
    private static volatile boolean updating = false;
    private static Animator updater;
    private static Thread thread;

    private static void processQueue() {
        synchronized (Animator.class) {
            // A call made while another is draining returns at once, leaving its events for the
            // next pass.
            if (!initialized || updating) return;
            updating = true;
        }
        for (int channel = 0; channel < channelCount; ++channel) {
            // pendingEvent[5] is the count before removal, so a value above 0 means a record was
            // taken.
            dequeueEvent(channel, pendingEvent);
            if (pendingEvent[5] > 0) {
                // A channel marked playing whose player has stopped on its own is set back to
                // ready, so switchChannel does not treat it as still playing.
                if (channelState[channel] == 2) {
                    boolean isPlaying = false;
                    try {
                        isPlaying = isSoundPlaying(channel);
                    } catch (Exception ex) {
                    }
                    if (!isPlaying)
                        channelState[channel] = 1;
                }
                // Drains every event of this channel in queue order before moving on to the next
                // channel.
                while (pendingEvent[5] > 0) {
                    try {
                        switch (pendingEvent[0]) {
                        case 1:
                            // Type 1 loads the track into the channel without starting it.
                            switchChannel(channel, pendingEvent[1], pendingEvent[2]);
                            break;
                        case 2:
                            // Type 2 stops the channel and releases a player that is not cached.
                            stopChannel(channel);
                            break;
                        case 3:
                            // From playSound, field 1 is the track, field 2 its level argument,
                            // field 3 the constant 100 and field 4 its loops argument.
                            int track = pendingEvent[1];
                            int loops = pendingEvent[2];
                            int repeats = pendingEvent[4];
                            int level = pendingEvent[3];
                            // Play commands act only while Game.paused2 is false; otherwise
                            // the event is consumed with no effect.
                            if (!Game.paused2) {
                                switchChannel(channel, track, loops);
                                // Rechecked after switchChannel: state 1 with a player means a
                                // player is in place and not playing, so a track already playing
                                // is not restarted.
                                if (!Game.paused2
                                        && (channelState[channel] == 1)
                                        && (channelPlayers[channel] != null)) {
                                    // seekTo gets -1 when field 4 is 0 and the field's value
                                    // otherwise; the log marks the 0 case as a loop.
                                    if (repeats == 0)
                                        channelPlayers[channel].seekTo(-1);
                                    else
                                        channelPlayers[channel].seekTo(repeats);
                                    channelPlayers[channel].start();
                                    System.out.println("SOUND: channel " + channel + " plays sound " + track + (repeats == 0 ? " (loop)" : ""));
                                    channelState[channel] = 2;
                                    channelLevels[channel] = level;
                                    channelRepeats[channel] = repeats;
                                    channelLoops[channel] = loops;
                                    channelTrack[channel] = track;
                                }
                            }
                            break;
                        case 4:
                            // Stop keeps the player and leaves state 1, so a later play can
                            // restart it while resume does nothing.
                            if (channelPlayers[channel] != null) {
                                if (channelState[channel] == 2)
                                    System.out.println("SOUND: channel " + channel + " stops sound " + channelTrack[channel]);
                                channelPlayers[channel].stop();
                                channelState[channel] = 1;
                            }
                            break;
                        case 5:
                            // Pause applies only to a playing channel and sets state 3, the only
                            // state resume acts on.
                            if ((channelState[channel] == 2)
                                    && (channelPlayers[channel] != null)) {
                                channelPlayers[channel].stop();
                                System.out.println("SOUND: channel " + channel + " pauses sound " + channelTrack[channel]);
                                channelState[channel] = 3;
                            }
                            break;
                        case 6:
                            if ((channelState[channel] == 3)
                                    && (channelPlayers[channel] != null)) {
                                channelPlayers[channel].start();
                                System.out.println("SOUND: channel " + channel + " resumes sound " + channelTrack[channel]);
                                channelState[channel] = 2;
                            }
                            break;
                        }
                    } catch (Exception ex) {
                    }
                    // Fetches the next record; its count ends the loop once the queue is empty.
                    dequeueEvent(channel, pendingEvent);
                }
            }
        }
        // Cleared without the lock; volatile makes the change visible to the other thread.
        updating = false;
    }

    @Override
    public final void run() {
        while (thread != null) {
            processQueue();
            // 40 ms between passes, so about 25 queue checks a second.
            long sleepTime = 40L;
            try {
                Thread.sleep(sleepTime);
            } catch (Exception ex) {
            }
        }
    }

    protected static boolean isSoundPlaying(int channel) {
        if (!initialized)
            return false;
        if ((channel < channelCount) && (channelPlayers[channel] != null))
            return channelPlayers[channel].getState() == 400;
        return false;
    }

    static final PlayerControl getPlayer(int t) {
        // Always channel 0, whatever t is.
        return channelPlayers[0];
    }

    static final void loadSoundBank(String resFilePath, int id) {
        // Loads pack entry 0 as a permanent track, whatever id is passed.
        loadSound(resFilePath, 0, true);
    }

    static void loadSound(String resFilePath, int id, boolean isPermanent) {
        if (!initialized || (id < 0)) return;
        // Game.loadCinematic with the path comes before loadBytes for the id.
        Game.loadCinematic(resFilePath);
        byte[] ptr = Game.loadBytes(id);
        // The type comes from Game.counterValue right after loadBytes and is stored as the track's
        // type.
        int formatID = Game.counterValue;
        if (!initialized || (ptr == null) || (ptr.length <= 0)) return;
        trackData[id] = ptr;
        trackTypes[id] = formatID;

        // Permanent tracks get a player now, paused and reset, and the bytes are dropped; other
        // tracks keep their bytes, get a player built on each switch and have it closed on stop.
        if (isPermanent) {
            cachedPlayers[id] = PlayerFactory.create(new ByteArrayInputStream(trackData[id]), getPlayerType(trackTypes[id]));
            cachedPlayers[id].pause();
            cachedPlayers[id].reset();
            trackData[id] = null;
        }
    }

    /**
     * The content type of a pack entry by its type byte: 1 MIDI, anything else WAV. The player
     * reads the content itself, so the type only names it.
     */
    private static String getPlayerType(int type) {
        // For example type 1 gives "audio/midi" and type 2 gives "audio/x-wav".
        return type == 1 ? "audio/midi" : "audio/x-wav";
    }

    private static void switchChannel(int channelInt, int trackInt, int loops) {
        // A playing channel whose stored value is below the requested one keeps its sound: stored
        // 50 against a request of 80 returns, a request of 30 goes on. processQueue passes field 2
        // here.
        if ((channelState[channelInt] == 2) && (channelLoops[channelInt] < loops)) return;

        // The same track already in the channel keeps its player, so a repeated play does not
        // reload it.
        if ((channelTrack[channelInt] == trackInt) && (channelState[channelInt] != 0)) return;
        int oldTrack = channelTrack[channelInt];
        stopChannel(channelInt);
        // The cached player is used first; otherwise one is built from the stored bytes, and with
        // neither the channel stays empty at state 0.
        channelPlayers[channelInt] = cachedPlayers[trackInt];
        if (channelPlayers[channelInt] == null) {
            if (trackData[trackInt] == null)
                return;
            channelPlayers[channelInt] = PlayerFactory.create(
                    new ByteArrayInputStream(trackData[trackInt]),
                    getPlayerType(trackTypes[trackInt]));
        }
        if (channelPlayers[channelInt] != null) {
            channelState[channelInt] = 1;
            channelTrack[channelInt] = trackInt;
            // The previous track's cached player is stopped if it still reports 400, the value
            // isSoundPlaying treats as playing.
            if ((oldTrack >= 0) && (oldTrack < trackCount)
                    && ((!initialized ? -1
                            : (oldTrack >= 0) && (oldTrack < trackCount) && (cachedPlayers != null)
                                    && (cachedPlayers[oldTrack] != null)
                                    ? cachedPlayers[oldTrack].getState() : -1) == 400))
                cachedPlayers[oldTrack].stop();
        }
    }

    /**
     * Only forwards to enqueueEvent, which takes the class lock.
     */
    private static final void pushEvent(int id, int cmd, int t, int level, int t3, int t4) {
        enqueueEvent(id, cmd, t, level, t3, t4);
    }

    static final void playSound(int channel, int track, int loops, int start, int level) {
        // A negative track queues nothing; the start argument is not stored.
        if (track >= 0)
            pushEvent(channel, playCmd, track, level, 100, loops);
    }

    static final void stopSound(int channel) {
        queueCommand(channel, stopCmd);
    }

    static final void freeChannel(int channel) {
        // Queues type 2, which processQueue handles by stopping the channel and releasing its
        // player.
        pushEvent(channel, releaseCmd, -1, -1, -1, -1);
    }

    static final void queuePause(int channel) {
        queueCommand(channel, pauseCmd);
    }

    static final void queueResume(int channel) {
        queueCommand(channel, resumeCmd);
    }

    /**
     * level in percent of maxVolume; it stays with the channel for the next player too.
     */
    static void setVolume(int channel, int level) {
        if (initialized) {
            channelLevels[channel] = level;
            if (channelPlayers[channel] != null) {
                ((SoundPlayer) channelPlayers[channel]).setLevel(level * 100 / maxVolume);
            }
        }
    }

    static void setMasterVolume(int id) {
        if (initialized) {
            // maxVolume is set back to 100 whatever id is given, and every channel's stored level
            // is applied again; any failure stops the loop quietly.
            maxVolume = 100; // 100%
            try {
                for (int channel = 0; channel < channelCount; ++channel)
                    setVolume(channel, channelLevels[channel]);
            } catch (Exception ex) {
            }
        }
    }

    static int getVolume(int t) {
        int levelPercent = 0;
        // Before initSoundSlots the result stays 0.
        if (!initialized) ;
        else {
            try {
                // Reads channel 0 only: level times 10000 divided by maxVolume times 100, so level
                // 60 with maxVolume 100 gives 60; any failure leaves 0.
                levelPercent = channelPlayers[0] == null ? 0 :
                        ((VolumeSource)((ControllablePlayer)channelPlayers[0]).getControl("VolumeControl"))
                        .getLevel() * 100 * 100 / (maxVolume * 100);
            } catch (Exception ex) {
            }
        }
        return levelPercent;
    }

    private static void stopChannel(int channel) {
        if (!initialized) return;
        if (channelPlayers[channel] != null) {
            int track;
            channelPlayers[channel].stop();
            track = channelTrack[channel];
            // Only players that are not cached are closed; a cached player is stopped and kept for
            // the next switch to the same track.
            if ((track < 0) || (cachedPlayers[track] == null))
                channelPlayers[channel].close();
            channelPlayers[channel] = null;
            Game.collectGarbage();
        }
        // State and track are reset even when no player was set, so the channel reads as empty
        // afterwards.
        channelState[channel] = 0;
        channelTrack[channel] = -1;
    }

    private static final int readFrameValueAt(int sprite, int layer, int tileX, int tileY,
            boolean wideValue) {
        // Turns tile coordinates into a table index using the layer's width in tiles: width 20 and
        // (3, 2) give 43.
        return readFrameValue(sprite, layer, tileX + tileY * spriteAttrs[sprite][2], wideValue);
    }

    private static final int readFrameValue(int sprite, int layer, int index, boolean wideValue) {
        // Wide values are 16-bit at byte offset index times 2, masked to 0 to 65535; narrow values
        // are one byte, 0 to 255.
        return wideValue ? (Game.readShort(tileData[sprite][layer], index << 1) & 0xffff)
                : (tileData[sprite][layer][index] & 0xff);
    }

    private static final int queueIndex(int channel, int eventSlot) {
        // Channel 2, slot 3 starts at 70 + 15 = 85.
        return channel * 5 * 7 + eventSlot * 5;
    }

    /**
     * Shares the class lock with dequeueEvent and processQueue's check, so the sound thread and
     * callers do not change the ring at the same time.
     */
    private static final synchronized void enqueueEvent(int channel, int type, int t, int level, int t3, int t4) {
        if (!initialized) return;
        int head = eventHead[channel];
        int count = eventCount[channel];
        int slot = wrapIndex(head + count);
        // Walks the queued records from newest to oldest and sets earlier ones of the same type to
        // type 0, which matches no case and is skipped when taken. For types 1 and 3 only records
        // whose level field is at least the new level are blanked; two queued stops leave one stop
        // in effect.
        for (int i = 0; i < count; ++i) {
            int offsetSlot = queueIndex(channel, wrapIndex(slot - i - 1));
            if ((eventQueue[offsetSlot] == type)
                    && (((type != 3) && (type != 1))
                            || (eventQueue[offsetSlot + 2] >= level)))
                eventQueue[offsetSlot] = 0;
        }
        // A full ring drops its oldest record: the new slot equals the old head, and head moves
        // one on.
        if (count >= 7) {
            eventHead[channel] = wrapIndex(head + 1);
            --eventCount[channel];
        }
        int base = queueIndex(channel, slot);
        eventQueue[base] = type;
        eventQueue[base + 1] = t;
        eventQueue[base + 2] = level;
        eventQueue[base + 3] = t3;
        eventQueue[base + 4] = t4;
        ++eventCount[channel];
    }

    /**
     * Keeps any int in 0 to 6, the ring size: 9 gives 2 and -1 gives 6.
     */
    private static final int wrapIndex(int t) {
        while (t >= 7)
            t -= 7;
        while (t < 0)
            t += 7;
        return t;
    }

    private static synchronized void dequeueEvent(int channel, int[] buf) {
        // The count is stored before removal; with an empty queue fields 0 to 4 keep their old
        // values, so callers go by buf[5].
        buf[5] = eventCount[channel];
        if (eventCount[channel] > 0) {
            int base = queueIndex(channel, eventHead[channel]);
            System.arraycopy(eventQueue, base, buf, 0, 5);
            eventHead[channel] = wrapIndex(eventHead[channel] + 1);
            --eventCount[channel];
        }
    }

    private static final void queueCommand(int channel, int cmd) {
        pushEvent(channel, cmd, -1, -1, -1, -1);
    }

    // Layers PART
    private static int viewWidth = 0;
    private static int viewHeight = 1;
    private static int cellWidth = 2;
    private static int cellHeight = 5;
    private static int cacheWidth = 5;
    private static int cacheHeight = 6;
    private static int cacheRight = 7;
    private static int cacheBottom = 8;
    private static int rangeLeft = 9;
    private static int rangeTop = 10;
    private static int rangeRight = 11;
    private static int rangeBottom = 12;
    private static int clipCenterX = 13;
    private static int clipCenterY = 14;
    /**
     * spriteAttrs indexes: 2 and 3 map size in tiles, 5 and 6 map size in pixels, 7 and 8 buffer
     * size, 9 to 12 the tile range already in the buffer, 13 and 14 the scroll position, 15 the
     * flags, 16 and 17 an extra offset added when painting.
     */
    private static int clipCurrentLeft = 16;
    private static int clipCurrentTop = 17;
    private static int spriteAttrCount = 18;
    private static int flagMode = 15;
    private static int layerCount = 4;
    /**
     * Masks in the flag word: 4 buffered drawing, 1 and 2 make drawTiles wrap tile indexes, 16 and
     * 32 make setLayerPosition clamp the scroll, 8 measures y from the map bottom.
     */
    private static int cropEnabled = 4;
    private static int taperHorizontal = 1;
    private static int taperVertical = 2;
    private static int wrapHorizontal = 16;
    private static int wrapVertical = 32;
    private static int bottomAlign = 8;
    private static int[][] spriteAttrs;
    private static int[] screenMetrics;
    private static int noTrack = -1;
    /**
     * paintLayers skips this layer when painting all of them; -1 skips none.
     */
    private static int excludedLayer = -1;
    private static int pendingCount = 0;
    /**
     * Set by setMapSize; the layer calls return early until then.
     */
    private static boolean ready;

    /**
     * Per layer: layerImages[l][0] is the offscreen buffer and tileImages[l][0] its Graphics;
     * tileData[l][0] holds 16-bit tile frames and tileData[l][1] optional flip bytes;
     * layerRenderers[l] paints the tile frames.
     */
    private static RenderTable[][] layerImages;
    private static Graphics[][] tileImages;
    private static byte[][][] tileData;
    private static Sprite[] layerRenderers;

    /**
     * Sets the view size and the tile cell size, in pixels, and empties every layer.
     */
    static void setMapSize(int width, int height, int cellW, int cellH) {
        screenMetrics = new int[8];
        spriteAttrs = new int[layerCount][spriteAttrCount];
        layerImages = new RenderTable[layerCount][1];
        tileImages = new Graphics[layerCount][1];
        tileData = new byte[layerCount][2][];
        layerRenderers = new Sprite[layerCount];
        screenMetrics[cellWidth] = cellW;
        // Indexes 4 and 7 of screenMetrics are zeroed here; nothing else in this class reads them.
        screenMetrics[4] = 0;
        screenMetrics[cellHeight] = cellH;
        screenMetrics[7] = 0;
        screenMetrics[viewWidth] = width;
        screenMetrics[viewHeight] = height;
        ready = true;
    }

    private static void allocSprite(int sprite, boolean genImages) {
        if (!ready) return;
        // A fresh row is all zeros, so attributes 0 and 1 are not 1 and paintLayers skips the
        // layer until setupSprite runs.
        spriteAttrs[sprite] = new int[spriteAttrCount];
        if (genImages) {
            // With genImages the buffer arrays are replaced too, dropping any buffer shared with
            // another layer.
            layerImages[sprite] = new RenderTable[1];
            tileImages[sprite] = new Graphics[1];
        }
        tileData[sprite] = new byte[2][];
        layerRenderers[sprite] = null;
    }

    private static void setupSprite(int sprite, byte[] spriteInfo, byte[] tiles0, byte[] tiles1,
            Sprite gfx, int bufferIndex, int dir0, int dir1, int dir2, boolean isSmall) {
        if (!ready) return;
        allocSprite(sprite, false);
        tileData[sprite][0] = tiles0;
        tileData[sprite][1] = tiles1;
        // spriteInfo starts with two shorts, width and height in tiles; 40 tiles of 16 pixels give
        // a 640-pixel map.
        spriteAttrs[sprite][2] = Game.readShort(spriteInfo, 0);
        spriteAttrs[sprite][3] = Game.readShort(spriteInfo, 2);
        spriteAttrs[sprite][5] = spriteAttrs[sprite][2] * screenMetrics[cellWidth];
        spriteAttrs[sprite][6] = spriteAttrs[sprite][3] * screenMetrics[cellHeight];
        layerRenderers[sprite] = gfx;
        if (bufferIndex > -1) {
            // Buffer size is the view rounded down to whole cells plus one cell, plus one more
            // when there is a remainder: view 240 and cell 16 give 256, view 250 gives 240 + 32 =
            // 272.
            int extraW = screenMetrics[viewWidth] % screenMetrics[cellWidth];
            spriteAttrs[sprite][7] = screenMetrics[viewWidth]
                    - extraW + ((extraW != 0 ? 1 : 0) + 1) * screenMetrics[cellWidth];
            int extraH = screenMetrics[viewHeight] % screenMetrics[cellHeight];
            spriteAttrs[sprite][8] = screenMetrics[viewHeight]
                    - extraH + ((extraH != 0 ? 1 : 0) + 1) * screenMetrics[cellHeight];
            // A layer that owns its buffer creates it when missing or when its size changed;
            // otherwise it takes the buffer of layer bufferIndex.
            if (bufferIndex == sprite) {
                if ((layerImages[sprite][0] == null)
                        || (layerImages[sprite][0].getWidth() != spriteAttrs[sprite][7])
                        || (layerImages[sprite][0].getHeight() != spriteAttrs[sprite][8])) {
                    try {
                        layerImages[sprite][0] = RenderTable.create(spriteAttrs[sprite][7],
                                spriteAttrs[sprite][8]);
                        tileImages[sprite][0] = layerImages[sprite][0].getGraphics();
                    } catch (Exception ex) {
                    }
                }
            } else {
                layerImages[sprite][0] = layerImages[bufferIndex][0];
                tileImages[sprite][0] = tileImages[bufferIndex][0];
            }
            setSpriteFlag(sprite, 4, true); // buffered drawing
        }
        // A range of -1 makes the first buffered paint redraw every row when the view starts at
        // row 0 or below.
        spriteAttrs[sprite][9] = -1;
        spriteAttrs[sprite][10] = -1;
        spriteAttrs[sprite][11] = -1;
        spriteAttrs[sprite][12] = -1;
        // Attributes 0 and 1 equal to 1 let paintLayers draw this layer.
        spriteAttrs[sprite][0] = 1;
        spriteAttrs[sprite][1] = 1;
        spriteAttrs[sprite][clipCenterX] = 0;
        spriteAttrs[sprite][clipCenterY] = 0;
        spriteAttrs[sprite][clipCurrentLeft] = 0;
        spriteAttrs[sprite][clipCurrentTop] = 0;
        // dir1 of 1 wraps columns and 0 clamps the horizontal scroll; any other value sets
        // neither, and the same holds for dir2 vertically. dir0 of 32 measures y from the map
        // bottom.
        setSpriteFlag(sprite, taperHorizontal, dir1 == 1);
        setSpriteFlag(sprite, wrapHorizontal, dir1 == 0);
        setSpriteFlag(sprite, taperVertical, dir2 == 1);
        setSpriteFlag(sprite, wrapVertical, dir2 == 0);
        setSpriteFlag(sprite, bottomAlign, dir0 == 32); // align bottom
    }

    private static final void setSpriteFlag(int sprite, int mask, boolean value) {
        if (value)
            spriteAttrs[sprite][flagMode] |= mask;
        else
            spriteAttrs[sprite][flagMode] &= ~mask;
    }

    private static final int adjustOffsetY(int sprite, int h) {
        // For a bottom-aligned layer y counts up from the bottom: map 640, view 320 and y 0 give
        // 320, the lowest view.
        return hasSpriteFlag(sprite, bottomAlign) ? spriteAttrs[sprite][cacheHeight]
                - screenMetrics[viewHeight] - h : h;
    }

    /**
     * Passes 16 as dir0, so bottom alignment is never set here, uses its dir0 as the horizontal
     * mode and 0 as the vertical mode, which clamps; world_scroll_x and dir1 are not used.
     * genImages chooses buffered drawing with the layer's own buffer.
     */
    static void loadLayer(int id, byte[] spriteInfo, byte[] tiles, byte[] layerData, Sprite parent,
            boolean genImages, int world_scroll_x, int dir0, int dir1) {
        if (genImages)
            setupSprite(id, spriteInfo, tiles, layerData, parent, id, 16, dir0, 0, false);
        else
            setupSprite(id, spriteInfo, tiles, layerData, parent, -1, 16, dir0, 0, false);
    }

    /**
     * Map width of the layer in tiles.
     */
    static final int getLayerWidth(int image) {
        return spriteAttrs[image][2];
    }

    /**
     * Map height of the layer in tiles.
     */
    static final int getLayerHeight(int image) {
        return spriteAttrs[image][3];
    }

    /**
     * Scroll position of the layer: the map pixel at the view's left edge.
     */
    static final int getLayerX(int id) {
        return spriteAttrs[id][clipCenterX];
    }

    static final int getLayerY(int id) {
        // Undoes adjustOffsetY, so a bottom-aligned layer returns the y given to setLayerPosition.
        return hasSpriteFlag(id, bottomAlign) ?
                spriteAttrs[id][cacheHeight] - screenMetrics[1] - spriteAttrs[id][clipCenterY] :
                spriteAttrs[id][clipCenterY];
    }

    static final void setLayerPosition(int id, int x, int y) {
        spriteAttrs[id][clipCenterX] = x;
        spriteAttrs[id][clipCenterY] = adjustOffsetY(id, y);
        // With mask 16 set, x is clamped to 0 to map width minus view width minus 1: map 640 and
        // view 240 allow 0 to 399.
        if (hasSpriteFlag(id, wrapHorizontal)) {
            if (spriteAttrs[id][clipCenterX] < 0)
                spriteAttrs[id][clipCenterX] = 0;
            else if (spriteAttrs[id][clipCenterX] + screenMetrics[viewWidth] >= spriteAttrs[id][cacheWidth])
                spriteAttrs[id][clipCenterX] = spriteAttrs[id][cacheWidth] - screenMetrics[viewWidth] - 1;
        }
        // The same clamp applies vertically with mask 32, after the bottom-aligned conversion.
        if (hasSpriteFlag(id, wrapVertical)) {
            if (spriteAttrs[id][clipCenterY] < 0)
                spriteAttrs[id][clipCenterY] = 0;
            else if (spriteAttrs[id][clipCenterY] + screenMetrics[viewHeight] >= spriteAttrs[id][cacheHeight])
                spriteAttrs[id][clipCenterY] = spriteAttrs[id][cacheHeight] - screenMetrics[viewHeight] - 1;
        }
    }

    static final int getTile(int layer, int x, int y) {
        // layer is not used: the value always comes from layer 1's frame table, read as 16 bits,
        // after y goes through adjustOffsetY.
        return readFrameValueAt(1, 0, x, adjustOffsetY(1, y), true);
    }

    private static final boolean hasSpriteFlag(int sprite, int mask) {
        return (spriteAttrs[sprite][flagMode] & mask) != 0;
    }

    static void clearLayer(int sprite) {
        // Resets the layer's attributes, which hides it, and gives it new empty buffer arrays.
        allocSprite(sprite, true);
    }

    static void paintLayers(Graphics canvas, int x, int y, int id) {
        if (!ready) return;
        int screenW = screenMetrics[viewWidth];
        int screenH = screenMetrics[viewHeight];
        // -1 paints layers 0 to 3 in order, each at the same canvas offset x, y.
        if (id == -1) {
            for (int l = 0; l < layerCount; l++)
                if (l != excludedLayer)
                    paintLayers(canvas, x, y, l);
        } else {
            int[] spriteAttrs = Animator.spriteAttrs[id];
            if (spriteAttrs[0] != 1)
                return;
            if (spriteAttrs[1] != 1)
                return;
            // sx, sy are the map pixel at the view's top-left corner.
            int sx = spriteAttrs[clipCenterX] + spriteAttrs[clipCurrentLeft];
            int sy = spriteAttrs[clipCenterY] + spriteAttrs[clipCurrentTop];
            if (hasSpriteFlag(id, cropEnabled)) { // buffered mode
                int tr0, tr1, tr2, tr3;
                // The current clip is saved so each piece drawn below can start from it again;
                // when Game.hasRenderer is false it is taken as zeros.
                if (Game.hasRenderer(canvas)) { // store clip
                    tr0 = canvas.getClipX();
                    tr1 = canvas.getClipY();
                    tr2 = canvas.getClipWidth();
                    tr3 = canvas.getClipHeight();
                } else
                    tr0 = tr1 = tr2 = tr3 = 0;
                // Moving negative positions down one cell makes the division round down: -5 with
                // cell 16 gives -21 / 16 = -1, not 0.
                int tx = sx < 0 ? sx - screenMetrics[cellWidth] : sx;
                int ty = sy < 0 ? sy - screenMetrics[cellHeight] : sy;
                int destRow0 = ty / screenMetrics[cellHeight];
                int destCol0 = tx / screenMetrics[cellWidth];
                // The buffer spans its height over the cell height in rows: buffer 272 and cell 16
                // give 17 rows, so row0 5 gives row1 21.
                int destRow1 = spriteAttrs[cacheBottom] / screenMetrics[cellHeight] + destRow0 - 1;
                int destCol1 = spriteAttrs[cacheRight] / screenMetrics[cellWidth] + destCol0 - 1;
                int drawRow0, drawRow1;
                // Compares the rows already in the buffer with the rows now needed and picks only
                // the new ones: same range draws none; moving up draws destRow0 to rangeTop - 1;
                // moving down draws rangeBottom + 1 to destRow1; no overlap draws all. Cached 5 to
                // 21 and needed 7 to 23 give rows 22 to 23.
                if ((spriteAttrs[rangeTop] == destRow0)
                        && (spriteAttrs[rangeBottom] == destRow1)) {
                    drawRow0 = drawRow1 = 0;
                } else if ((spriteAttrs[rangeTop] >= destRow0)
                        && (spriteAttrs[rangeBottom] >= destRow1)) {
                    if (spriteAttrs[rangeTop] > destRow1) {
                        drawRow0 = destRow0;
                        drawRow1 = destRow1;
                    } else {
                        drawRow0 = destRow0;
                        drawRow1 = spriteAttrs[rangeTop] - 1;
                    }
                } else {
                    if (spriteAttrs[rangeBottom] < destRow0) {
                        drawRow0 = destRow0;
                        drawRow1 = destRow1;
                    } else {
                        drawRow0 = spriteAttrs[rangeBottom] + 1;
                        drawRow1 = destRow1;
                    }
                }
                // Columns that scrolled in are drawn only over the rows kept from before, because
                // rows that are new get drawn full width below.
                if ((spriteAttrs[rangeLeft] != destCol0) || (spriteAttrs[rangeRight] != destCol1)) {
                    int drawCol0, drawCol1;
                    if ((spriteAttrs[rangeLeft] >= destCol0)
                            && (spriteAttrs[rangeRight] >= destCol1)) {
                        if (spriteAttrs[rangeLeft] > destCol1) {
                            drawCol0 = destCol0;
                            drawCol1 = destCol1;
                        } else {
                            drawCol0 = destCol0;
                            drawCol1 = spriteAttrs[rangeLeft] - 1;
                        }
                    } else {
                        if (spriteAttrs[rangeRight] < destCol0) {
                            drawCol0 = destCol0;
                            drawCol1 = destCol1;
                        } else {
                            drawCol0 = spriteAttrs[rangeRight] + 1;
                            drawCol1 = destCol1;
                        }
                    }
                    // h is a last-minus-first count like drawTiles expects: kept rows start after
                    // the new rows when moving up (r = drawRow1 + 1) and at destRow0 when moving
                    // down.
                    int h = destRow1 - destRow0;
                    int r;
                    if ((spriteAttrs[rangeTop] == destRow0)
                            && (spriteAttrs[rangeBottom] == destRow1)) {
                        r = destRow0;
                    } else if ((spriteAttrs[rangeTop] >= destRow0)
                            && (spriteAttrs[rangeBottom] >= destRow1)) {
                        r = drawRow1 - drawRow0 + 1 + destRow0;
                        h -= drawRow1 - drawRow0 + 1;
                    } else {
                        r = destRow0;
                        h -= drawRow1 - drawRow0 + 1;
                    }
                    // When every row is new h is negative, and the column pass is skipped since
                    // the row pass covers it.
                    if (h >= 0)
                        drawTiles(tileImages[id][0], id, drawCol0, r, drawCol1 - drawCol0, h, 0, 0);
                    spriteAttrs[rangeLeft] = destCol0;
                    spriteAttrs[rangeRight] = destCol1;
                }
                if ((spriteAttrs[rangeTop] != destRow0) || (spriteAttrs[rangeBottom] != destRow1)) {
                    drawTiles(tileImages[id][0], id, destCol0, drawRow0, destCol1 - destCol0,
                            drawRow1 - drawRow0, 0, 0);
                    spriteAttrs[rangeTop] = destRow0;
                    spriteAttrs[rangeBottom] = destRow1;
                }
                // A null canvas only brings the buffer up to date.
                if (canvas != null) {
                    // Mask 273 holds masks 1, 16 and 256; with none of them set, sx is kept inside
                    // the map and the overflow moves the canvas position: sx -10 gives x + 10 and
                    // sx 0. Otherwise a negative sx is wrapped by the buffer width.
                    if (!hasSpriteFlag(id, 273)) {
                        if (sx < 0) {
                            x -= sx;
                            sx = 0;
                        } else if (sx > spriteAttrs[cacheWidth] - screenW) {
                            x -= sx - (spriteAttrs[cacheWidth] - screenW);
                            sx = spriteAttrs[cacheWidth] - screenW;
                        }
                    } else {
                        while (sx < 0)
                            sx += spriteAttrs[cacheRight];
                    }
                    if (!hasSpriteFlag(id, 290)) {
                        if (sy < 0) {
                            y -= sy;
                            sy = 0;
                        } else if (sy > spriteAttrs[cacheHeight] - screenH) {
                            y -= sy - (spriteAttrs[cacheHeight] - screenH);
                            sy = spriteAttrs[cacheHeight] - screenH;
                        }
                    } else {
                        while (sy < 0)
                            sy += spriteAttrs[cacheBottom];
                    }
                    // The buffer is a ring in which map pixel p sits at p modulo the buffer size.
                    // When the view's end lands before its start it wraps: buffer 272, sx 200 and
                    // view 240 give ex 168, so 72 pixels come from 200 and 168 from 0.
                    int ex = (sx + screenW) % spriteAttrs[cacheRight];
                    int ey = (sy + screenH) % spriteAttrs[cacheBottom];
                    sx %= spriteAttrs[cacheRight];
                    sy %= spriteAttrs[cacheBottom];
                    canvas.setClip(tr0, tr1, tr2, tr3);
                    // No wrap takes one piece, a wrap on one axis two pieces, and on both axes
                    // four.
                    if (ex > sx) {
                        if (ey > sy)
                            drawTile(canvas, id, sx, sy, screenW, screenH, x, y, tr0, tr1, tr2, tr3);
                        else {
                            drawTile(canvas, id, sx, sy, screenW, screenH - ey, x, y, tr0, tr1,
                                    tr2, tr3);
                            canvas.setClip(tr0, tr1, tr2, tr3);
                            drawTile(canvas, id, sx, 0, screenW, ey, x, y + (screenH - ey), tr0,
                                    tr1, tr2, tr3);
                        }
                    } else if (ey > sy) {
                        drawTile(canvas, id, sx, sy, screenW - ex, screenH, x, y, tr0, tr1, tr2, tr3);
                        canvas.setClip(tr0, tr1, tr2, tr3);
                        drawTile(canvas, id, 0, sy, ex, screenH, x + (screenW - ex), y, tr0, tr1,
                                tr2, tr3);
                    } else {
                        drawTile(canvas, id, sx, sy, screenW - ex, screenH - ey, x, y, tr0, tr1,
                                tr2, tr3);
                        canvas.setClip(tr0, tr1, tr2, tr3);
                        drawTile(canvas, id, sx, 0, screenW - ex, ey, x, y + (screenH - ey), tr0,
                                tr1, tr2, tr3);
                        canvas.setClip(tr0, tr1, tr2, tr3);
                        drawTile(canvas, id, 0, sy, ex, screenH - ey, x + (screenW - ex), y, tr0,
                                tr1, tr2, tr3);
                        canvas.setClip(tr0, tr1, tr2, tr3);
                        drawTile(canvas, id, 0, 0, ex, ey, x + (screenW - ex), y + (screenH - ey),
                                tr0, tr1, tr2, tr3);
                    }
                    canvas.setClip(tr0, tr1, tr2, tr3);
                }
            } else { // direct tile mode
                // Draws straight onto the canvas every tile touching the view; the counts round
                // up, so view 250 and cell 16 give 16 columns.
                if (canvas != null) {
                    int tx = sx < 0 ? sx - screenMetrics[cellWidth] : sx;
                    int ty = sy < 0 ? sy - screenMetrics[cellHeight] : sy;
                    int col = tx / screenMetrics[cellWidth];
                    int row = ty / screenMetrics[cellHeight];
                    int w = screenW / screenMetrics[cellWidth];
                    if ((w * screenMetrics[cellWidth]) < screenW) ++w;
                    int h = screenH / screenMetrics[cellHeight];
                    if ((h * screenMetrics[cellHeight]) < screenH) ++h;
                    // Tiles are placed relative to the scroll: sx 37 and cell 16 put column 2 at
                    // 32 - 37 = -5, five pixels left of x.
                    drawTiles(canvas, id, col, row, w, h, col * screenMetrics[cellWidth] - sx + x,
                            row * screenMetrics[cellHeight] - sy + y);
                }
            }
        }

    }

    /**
     * width and height are last-minus-first counts, so width + 1 by height + 1 tiles are drawn. In
     * buffered mode positions fall modulo the buffer size: cell 16, buffer 272 and column 20 give
     * 320 % 272 = 48.
     */
    private static void drawTiles(Graphics canvas, int sprite, int x, int y, int width, int height,
            int left, int top) {

        boolean isCropEnabled = hasSpriteFlag(sprite, cropEnabled);
        boolean isHorizTaperRight = hasSpriteFlag(sprite, taperHorizontal);
        boolean isVertTaperBottom = hasSpriteFlag(sprite, taperVertical);
        int spriteColumns = spriteAttrs[sprite][2];
        int spriteRows = spriteAttrs[sprite][3];
        int tileWidth = screenMetrics[cellWidth];
        int tileHeight = screenMetrics[cellHeight];
        int tilesSize = spriteColumns * spriteRows;

        int l = left, t = top, col = x;

        if (isCropEnabled) {
            l = left + ((screenMetrics[cellWidth] * col) % spriteAttrs[sprite][7]);
            t = top + ((screenMetrics[cellHeight] * y) % spriteAttrs[sprite][8]);
            if (l < 0)
                l += spriteAttrs[sprite][7];
            if (t < 0)
                t += spriteAttrs[sprite][8];
        }
        // Mask 1 wraps the start column into the map: 40 columns and -3 give 37.
        if (isHorizTaperRight) {
            while (col < 0)
                col += spriteColumns;
            while (col >= spriteColumns)
                col -= spriteColumns;
        } else if (!hasSpriteFlag(sprite, wrapHorizontal)) {
            if (col < 0) {
                l -= col * tileWidth;
                width = col + width;
                if (isCropEnabled && (l >= spriteAttrs[sprite][7])) {
                    col = l = 0;
                } else
                    col = 0;
            }
            if (col + width >= spriteColumns)
                width = spriteColumns - col - 1;
            if (width < 0)
                return;
        }
        if (isVertTaperBottom) {
            while (y < 0)
                y += spriteRows;
            while (y >= spriteRows)
                y -= spriteRows;
        } else if (!hasSpriteFlag(sprite, wrapVertical)) {
            if (y < 0) {
                t -= y * tileHeight;
                height = y + height;
                if (isCropEnabled && (t >= spriteAttrs[sprite][8])) {
                    y = t = 0;
                } else
                    y = 0;
            }
            if ((y + height) >= spriteRows)
                height = spriteRows - y - 1;
            if (height < 0)
                return;
        }
        int x1 = col;
        // height-- >= 0 runs height + 1 rows, matching the counts paintLayers and the direct mode
        // pass.
        for (int row = y; height-- >= 0;) {
            col = x1;
            left = l;
            for (int remaining = width; remaining-- >= 0;) {
                int index = row * spriteColumns + col;
                // Indexes past the table are skipped rather than read.
                if (index < tilesSize) {
                    int frame = readFrameValue(sprite, 0, index, true);
                    // 65535 marks an empty cell; nothing is painted there.
                    if (!(frame == 65535)) {
                        int srcCol = spriteAttrs[sprite][2];
                        int srcRow = index / srcCol;
                        srcCol = index % srcCol;
                        // Flip bits come from the second table, 0 when the layer has none.
                        int flip = tileData[sprite][1] == null ? 0 : readFrameValue(sprite, 1,
                                index, false);
                        // Renderer type 0 gets the cell's top-left corner; other types get the far
                        // edge on each flipped axis, so left 32, cell 16 and flip bit 1 give 48.
                        if (layerRenderers[sprite].getType() == 0)
                            layerRenderers[sprite].paintFrame(canvas, frame, left, t, flip);
                        else {
                            int startX = left;
                            if ((flip & 1) != 0) // flipped_horz
                                startX = left + tileWidth;
                            int startY = t;
                            if ((flip & 2) != 0) // flipped_vert
                                startY = t + tileHeight;
                            layerRenderers[sprite].paintFrame(canvas, frame, startX, startY,
                                    flip);
                        }
                    }
                }
                left += tileWidth;
                // At the last map column, mask 1 wraps to column 0; otherwise the row ends there.
                if (++col >= spriteColumns) {
                    if (isHorizTaperRight)
                        col = 0;
                    else
                        break;
                }
                // In buffered mode the x position wraps at the buffer width, keeping the ring
                // layout.
                if (isCropEnabled && (left >= spriteAttrs[sprite][7]))
                    left = 0;
            }
            t += tileHeight;
            // At the last map row, mask 2 wraps to row 0; otherwise drawing stops.
            if (++row >= spriteRows) {
                if (isVertTaperBottom)
                    row = 0;
                else
                    break;
            }
            if (isCropEnabled && (t >= spriteAttrs[sprite][8]))
                t = 0;
        }
    }

    private static void drawTile(Graphics canvas, int sprite, int sx, int sy, int width, int height,
            int x, int y, int tr0, int tr1, int tr2, int tr3) {
        // Pieces entirely outside the saved clip rectangle are skipped.
        if ((x <= (tr0 + tr2)) && (y <= (tr1 + tr3)) && ((x + width) >= tr0)
                && ((y + height) >= tr1)) {
            canvas.fillRect(x, y, width, height);
            // The buffer is offset by (sx, sy), so its pixel at (sx, sy) lands at (x, y).
            canvas.drawImage(layerImages[sprite][0], x - sx, y - sy, 0x14);
        }
    }

}
