/*
 * Runs a two-channel sound system, a tiled background renderer and a per-object sprite animation
 * player, all in one class. Sound commands from any thread go through enqueue into a ring of seven
 * five-int slots per channel. A worker thread started by initialize wakes every 40 ms, and
 * processCommands drains each ring into pendingCommand to drive MediaPlayer2 objects built from
 * bytes stored by loadSoundData. The layer code keeps its state in static arrays indexed by layer:
 * setupLayers must run first, loadLayer sizes a cached image, and drawLayers redraws only newly
 * exposed tiles into it before copying up to four wrapped pieces to the screen. Instance fields
 * hold a sequence, a frame and elapsed ticks, which update advances and draw paints.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.io.ByteArrayInputStream;

final class SoundManager implements Runnable {

	/**
	 * Number of sound channels; every per-channel array is sized by it and every loop over
	 * channels is bounded by it.
	 */
	private static final int channelCount = 2;
	
    /**
     * One player per channel; null while the channel is released.
     */
    private static MediaPlayer2[] players;
    /**
     * Holds one of the CHANNEL_* values per channel, kept in step with players by processCommands,
     * playTrack and stopTrack.
     */
    private static int[] channelStates;
	/**
	 * Receives field 3 of a started PLAY_PLAY_ONCE command; resumeAll later passes it to prefetch.
	 */
	private static int[] channelTimes;
    /**
     * Receives field 4 (the loop count) of the last started PLAY_PLAY_ONCE command.
     */
    private static int[] channelPriorities;

    /**
     * Flat ring storage: 7 slots of 5 ints per channel, located by queueIndex; slot int 0 is the
     * command type and 0 there marks a cancelled slot.
     */
    private static int[] commandQueue;
    /**
     * Slot index (0 to 6) of the oldest pending command of each channel.
     */
    private static int[] queueHead;
    /**
     * Pending slots per channel, 0 to 7, cancelled slots included.
     */
    private static int[] queueCount;

    /**
     * Divisor in getVolumePercent; initialize and resumeAll set it to 100.
     */
    private static int maxVolume;
    /**
     * Set by initialize; most sound entry points return early while it is false.
     */
    private static boolean initialized;
    /**
     * Holds field 2 of the last started play command, which queuePlay fills with the priority;
     * playTrack compares it with a new request.
     */
    private static int[] playLoops;
    /**
     * Track loaded in each channel, NO_TRACK when released; playTrack uses it to skip reloading
     * the same track.
     */
    private static int[] trackIds;
    /**
     * The worker loop in run keeps going while this field is non-null.
     */
    private static Thread thread;
	private static SoundManager instance;
	
	private static final int scaleFactor = 6;
	
	int anchor;
    private int sequenceIndex;
    private int itemIndex;
    /**
     * Time accumulated in the current frame, compared against getFrameDuration in update.
     */
    private int elapsedTicks;
    /**
     * Remaining repeats after the current pass: 0 stops at the last frame, negative repeats
     * forever.
     */
    private int repeatCount;
    /**
     * When not -1, draw sets it as modifier 12 for the duration of one paint.
     */
    private int controlValue;
    /**
     * When not -1, draw paints with this palette and restores the previous one afterwards.
     */
    private int pendingSequence;
    private boolean stopped;
    Animation sequence;
    int posX;
    int posY;
	
    /**
     * Command codes stored in the first int of a queue slot; 0 is left by enqueue for a cancelled
     * command and falls to the default case.
     */
    private static final int PLAY_TRACK = 1;
    private static final int RELEASE = 2;
    private static final int PLAY_PLAY_ONCE = 3;
    private static final int STOP = 4;
    private static final int PAUSE = 5;
    private static final int RESUME = 6;

    private static final int CHANNEL_RELEASED = 0;
    private static final int CHANNEL_STOPPED = 1;
    private static final int CHANNEL_STARTED = 2;
    private static final int CHANNEL_PAUSED = 3;

    /**
     * Multiplies a frame time from Animation to get its duration in update ticks.
     */
    private static int frameDurationScale = 66;
    /**
     * -1 marks "no sequence selected" in sequenceIndex.
     */
    private static int noTrack = -1;
    private static boolean muted = false;
    private static int savedTrack = -1;
    private static int savedChannel = -1;
    private static int savedPosition = 0;

    SoundManager() {
		reset();
	}

    /**
     * reset runs first so that setAnimation sees stopped set and always applies its sequence
     * choice.
     */
    SoundManager(Animation animation, int posX, int posY) {
		reset();
		this.posX = posX;
		this.posY = posY;
		setAnimation(animation);
	}

    /**
     * Drains every channel's queue on the calling thread. The processing flag, tested and set
     * under the class lock, keeps the worker and a direct call from stopAllChannels from draining
     * at the same time; a second caller returns at once and leaves the work to the running pass.
     * Each channel's commands run in queue order until readCommand reports an empty queue.
     */
    private static void processCommands() {
		
		synchronized ( SoundManager.class ) {
			if ( !initialized || processing )
				return;
		
			processing = true;
		}
	
		for ( int i = 0; i < channelCount; i++ ) {
			
			// readCommand pops one command and puts the queue size from before the pop into index
			// 5, so a value above 0 means indexes 0 to 4 hold a fresh command.
			readCommand(i, pendingCommand);
			
			// A channel with nothing queued is skipped without touching its player.
			if ( pendingCommand[5] <= 0 )
				continue;
			
			// A player that finished on its own still shows CHANNEL_STARTED here; asking the
			// player moves the channel to CHANNEL_STOPPED, so a following play command can start
			// it again.
			if ( channelStates[i] == CHANNEL_STARTED ) {
				
				boolean channelStarted = false;
				
				try {
				
					channelStarted = isStarted(i);
				
				} catch ( Exception ex ) {
				}
				
				if ( !channelStarted )
					channelStates[i] = CHANNEL_STOPPED;
			}
			
			// The loop ends after the call that finds the queue already empty, so every command
			// present at entry runs, and so do any commands enqueued meanwhile.
			while ( pendingCommand[5] > 0 ) {
				
				try {
					
					switch ( pendingCommand[0] ) {
						
						case PLAY_TRACK:
							
							// Only prepares the player, with field 2 as the priority; nothing
							// starts playing here.
							playTrack(i, pendingCommand[1], pendingCommand[2]);
							break;
						
						case RELEASE:
							
							stopTrack(i);
						
							break;
							
						case PLAY_PLAY_ONCE:
							
							int track = pendingCommand[1];
							final int loopCount = pendingCommand[2];
							final int otherCount = pendingCommand[4];
							final int unreliablePosition = pendingCommand[3];
							
							// While the game is paused the command is dropped rather than
							// deferred.
							if ( GameEngine.paused )
								break;
							
							// playTrack may leave the channel as it was, when a started play
							// outranks this one or the same track is already loaded; the state
							// test below then decides whether anything starts.
							playTrack(i, track, loopCount);
							
							if ( GameEngine.paused )
								break;

							// Starts only a prepared, idle channel: either one freshly prepared by
							// playTrack or the same track that had stopped.
							if ( channelStates[i] == CHANNEL_STOPPED && players[i] != null ) {
								
								// A loop count of 0 becomes -1, which the player takes as endless
								// looping; any other value is passed through.
								if ( otherCount == 0 )
									players[i].setLoopCount(-1);
								else
									players[i].setLoopCount(otherCount);
								
								// Rewinds, so a stopped track that playTrack kept plays again from
								// the beginning.
								players[i].setMediaTime(0L);
								
								players[i].start();
								
								channelStates[i] = CHANNEL_STARTED;
								channelTimes[i] = unreliablePosition;
								channelPriorities[i] = otherCount;
								playLoops[i] = loopCount;
                                trackIds[i] = track;
							}
							break;
							
						case STOP:
							// STOP stops the player and then releases it fully through stopTrack,
							// so the channel ends as CHANNEL_RELEASED with no track.
							if ( players[i] != null ) {
								players[i].stop();
								channelStates[i] = CHANNEL_STOPPED;

                                stopTrack(i);
							}
							break;
							
						case PAUSE:
								
							// Pausing keeps the player allocated and marks the channel
							// CHANNEL_PAUSED, the only state that RESUME restarts.
							if ( channelStates[i] == CHANNEL_STARTED && players[i] != null ) {
								
								players[i].stop();
								channelStates[i] = CHANNEL_PAUSED;
							}
							break;
							
						case RESUME:
							
							if ( channelStates[i] == CHANNEL_PAUSED && players[i] != null ) {
					
								players[i].start();
								channelStates[i] = CHANNEL_STARTED;
							}
							break;
							
						default:
							break;
					}
				
				} catch ( Exception e ) {
				}
				
				// Fetches the next command; its index 5 decides whether the while loop runs again.
				readCommand(i, pendingCommand);
			}
		}
		
		synchronized ( SoundManager.class ) {
			processing = false;
		}
	}

    private static boolean processing;

    /**
     * Shares the class lock with enqueue, so a pop never interleaves with a push. On an empty
     * queue only index 5 is written (as 0) and indexes 0 to 4 keep their previous values.
     */
    private static synchronized void readCommand(int channel, int[] outCommand) {
		
		outCommand[5] = queueCount[channel];
		
		if ( queueCount[channel] > 0 ) {
			
			int index = queueIndex(channel, queueHead[channel]);
			System.arraycopy(commandQueue, index, outCommand, 0, 5);
			queueHead[channel] = wrapIndex(queueHead[channel] + 1);
			queueCount[channel]--;
		}
	}
	
    /**
     * Six-int scratch buffer: five command ints plus the pre-pop queue size at index 5; only
     * processCommands uses it, under the processing flag.
     */
    private static int pendingCommand[];

    /**
     * Each channel owns a block of 35 ints and each slot takes 5; for example, channel 1, slot 3
     * starts at 35 + 15 = 50.
     */
    private static final int queueIndex(int channel, int index) {
		return channel * 7 * 5 + index * 5;
	}

    // each channel queue holds 7 slots
    private static final int wrapIndex(int value) {
		// Brings any index into 0 to 6 by repeated steps of 7; for example, 9 becomes 2 and -1
		// becomes 6.
		while ( value >= 7 )
			value -= 7;
			
		while ( value < 0 )
			value += 7;
		
		return value;
	}

	/**
	 * Starts the worker only when initialize created one and it is not running.
	 */
	static void resumeThread() {

		if ( thread == null )
			return;
		
		if ( !thread.isAlive() )
			thread.start();
	}
	
	/**
	 * Allocates all per-channel arrays and queues, marks every channel trackless and reserves 53
	 * track slots. initialized is set before the worker starts, so the worker's first pass is not
	 * rejected.
	 */
	static void initialize(int volume) {
		
		players = new MediaPlayer2[channelCount];
		trackIds = new int[channelCount];
        playLoops = new int[channelCount];
		channelStates = new int[channelCount];
		channelTimes = new int[channelCount];
		channelPriorities = new int[channelCount];

        commandQueue = new int[channelCount * 7 * 5];
        queueHead = new int[channelCount];
        queueCount = new int[channelCount];
        pendingCommand = new int[6];

        for ( int i = 0; i < channelCount; i++ ) {
			
			trackIds[i] = NO_TRACK;
			queueHead[i] = 0;
			queueCount[i] = 0;
		}
		
		// Track indexes given to loadSoundData and queuePlay must lie in 0 to 52.
		trackCount = 53;
        trackData = new byte[trackCount][];
        trackFormats = new int[trackCount];

		maxVolume = 100;
		initialized = true;
		
		instance = new SoundManager();
		thread = new Thread(instance);
		thread.start();
	}
	
	/**
	 * Drains the queues about every 40 ms; an interrupted sleep just starts the next pass early.
	 */
	@Override
	public final void run() {
		
		while ( thread != null ) {
			
		    processCommands();
			
			long sleepTime = 40;
			
		    try {
			    Thread.sleep(sleepTime);
		    } catch ( Exception exception ) {
		    }
		}
	}

	/**
	 * Reads the level of channel 0's VolumeControl and scales it: level * 100 * 100 / (maxVolume *
	 * 100) equals level * 100 / maxVolume, so with maxVolume 100 a level of 60 gives 60. Returns 0
	 * before initialize, with no player, or when the control lookup throws.
	 */
	static int getVolumePercent(int volume) {

		if ( !initialized )
			return 0;
		
		int percent = 0;
		
        try {
			
			percent = players[0] == null ? 0
					: ((VolumeControl)((ControllablePlayer)players[0]).getControl("VolumeControl")).getLevel() * 100 * 100 / (maxVolume * 100);
		
        } catch ( Exception ex ) {
		}
		
		return percent;
	}

	/**
	 * Replaces the layer's 18-int parameter block with zeros, which clears every flag and the
	 * cached tile range. Image arrays are replaced only when asked, so loadLayer can keep and
	 * reuse an existing cached image of matching size.
	 */
	private static void allocateLayer(int layer, boolean createImages) {
        
		if ( !layersReady )
		    return;

		layerParams[layer] = new int[18];

		if ( createImages ) {
		    layerImages[layer] = new Image[1];
		    layerGraphics[layer] = new CanvasGraphics[1];
		}

		layerData[layer] = new byte[2][];
		layers[layer] = null;
	}

	static void resetLayer(int layer) {
		allocateLayer(layer, true);
	}

	/**
	 * Returns -1 before initialize; otherwise the track loaded in that channel, or NO_TRACK.
	 */
	static int getTrack(int index) {
		
		if ( !initialized )
			return -1;
		
		return trackIds != null ? trackIds[index] : -1;
	}
	
	/**
	 * Every field is set to -1; for STOP, PAUSE and RESUME, only the type is read.
	 */
	private static final void sendCommand(int channel, int command) {
		
        queueCommand(channel, command, -1, -1, -1, -1);
    }

    private static void queueCommand(int channel, int type, int field1, int field2, int field3, int field4) {
		enqueue(channel, type, field1, field2, field3, field4);
	}

    /**
     * Runs under the class lock like readCommand. First, pending commands of the same type are
     * cancelled by zeroing their type; for play commands, only those whose field 2 is at least the
     * new one are cancelled. For example, a queued priority 3 is cancelled by a new priority 1,
     * but kept when the new priority is 5. Cancelled slots still take space until processCommands
     * pops them.
     */
    private static synchronized void enqueue(int channel, int type, int field1, int field2, int field3, int field4) {
		
		if ( !initialized )
			return;
		
        int head = queueHead[channel];
        int size = queueCount[channel];
        int tail = wrapIndex(head + size);
        int i;
        int offset;

        for (i = 0; i < size; i++) {
			
			offset = queueIndex(channel, wrapIndex(tail - i - 1));
			
			if ( commandQueue[offset] != type )
				continue;
			
			if ( type == PLAY_PLAY_ONCE || type == PLAY_TRACK )
				if ( commandQueue[offset + 2] < field2 )
					continue;
			
			commandQueue[offset] = 0;
		}
		
		// A full queue drops its oldest command; tail is then that slot.
		if ( size >= 7 ) {
			queueHead[channel] = wrapIndex(head + 1);
			queueCount[channel]--;
		}
		offset = queueIndex(channel, tail);
		
		commandQueue[offset] = type;
		commandQueue[offset + 1] = field1;
		commandQueue[offset + 2] = field2;
		commandQueue[offset + 3] = field3;
		commandQueue[offset + 4] = field4;

        // After a drop at full size this brings the count back to 7.
        queueCount[channel]++;
    }

	static final void stopChannel(int channel) {
		sendCommand(channel, STOP);
	}

	static final void pauseChannel(int channel) {
		sendCommand(channel, PAUSE);
	}
	
	/**
	 * Clears the stored bytes of one track so a later playTrack of it finds no data; negative
	 * indexes and calls before initialize are ignored.
	 */
	static void releaseTrack(int index) {
		
		if ( !initialized )
			return;
		
		if ( index >= 0 ) {
			
			trackData[index] = null;
			GameEngine.collectGarbage();
		}
	}

    static final MediaPlayer2 getPlayer(int i) {
		return players[0];
	}
	
	private static int[] trackFormats;
	private static int trackCount;

	/**
	 * Restores maxVolume to 100 and calls prefetch for each channel with its stored channelTimes
	 * value, ignoring any exception; the parameter is reused as the loop counter.
	 */
	static void resumeAll(int i) {
		
		if ( !initialized )
			return;
			
		maxVolume = 100;
		
		try {
		
            for ( i = 0; i < channelCount; i++ )
	            prefetch(i, channelTimes[i]);
            
        } catch ( Exception e ) {
		}
	}
	
	/**
	 * Returns 0 before initialize; otherwise asks the channel's player for its duration.
	 */
	static long getDuration2(int index) {
		
		if ( !initialized )
			return 0;
		
		return players[index].getDuration();
	}
	
	/**
	 * Creates every layer array for layerCount layers and fixes a 320x240 screen with 16x16 tiles.
	 * It sets layersReady, which gates allocateLayer, loadLayer and drawLayers, so it must run
	 * before them.
	 */
	static void setupLayers(int p0, int p1, int p2, int p3) {
		
        screenSettings = new int[8];
        layerParams = new int[layerCount][18];
        layerImages = new Image[layerCount][1];
        layerGraphics = new CanvasGraphics[layerCount][1];
        layerData = new byte[layerCount][2][];
        layers = new Animation[layerCount];
		
		screenSettings[2] = 16;
		screenSettings[4] = 0;
        screenSettings[5] = 16;
		screenSettings[7] = 0;

        screenSettings[0] = 320;
        screenSettings[1] = 240;

        layersReady = true;
	}

	/**
	 * Sets or clears bits in word 15 of the layer's parameters, the flag word read by hasFlag.
	 */
	private static final void setFlag(int layer, int flag, boolean on) {
		
		if ( on )
			layerParams[layer][15] |= flag;
		else
			layerParams[layer][15] &= ~flag;
	}

	/**
	 * Loads tile data into layer slot 1. The first two shorts of the header give its width and
	 * height in tiles, which times the tile size give its pixel size. It sizes the cached image,
	 * marks the cached range empty and sets the default flags. Tile data is 16-bit per cell; flag
	 * data is 8-bit per cell or null.
	 */
	static void loadLayer(int layer, byte[] header, byte[] tileData, byte[] flagData, Animation animation, boolean repeat, int scrollX, int scrollY, int depth) {
		
		if ( !layersReady )
			return;
		
		allocateLayer(1, false);
		layerData[1][0] = tileData;
		layerData[1][1] = flagData;
		layerParams[1][2] = GameEngine.readShort(header, 0);
		layerParams[1][3] = GameEngine.readShort(header, 2);
		layerParams[1][5] = layerParams[1][2] * screenSettings[2];
		layerParams[1][6] = layerParams[1][3] * screenSettings[5];
		layers[1] = animation;
		
		if ( 1 > -1 ) {
			
			// The cache is the screen rounded down to whole tiles plus one tile, or two when the
			// screen is not a tile multiple: 320 gives 320 - 0 + 16 = 336, and a 330-pixel screen
			// would give 330 - 10 + 32 = 352.
			int restX = screenSettings[0] % screenSettings[2];
			int extraCols;
			
			if ( restX != 0 )
				extraCols = 1;
			else
				extraCols = 0;
			
			extraCols++;
			layerParams[1][7] = screenSettings[0] - restX + extraCols * screenSettings[2];
			
			int restY = screenSettings[1] % screenSettings[5];
			int extraRows;
			
			if ( restY != 0 )
				extraRows = 1;
			else
				extraRows = 0;
			
			extraRows++;
			layerParams[1][8] = screenSettings[1] - restY + extraRows * screenSettings[5];
			
			if ( 1 == 1 ) {
				
				// The image is rebuilt only when the size changes, so reloading a layer keeps the
				// same image and graphics.
				if ( layerImages[1][0] == null || layerImages[1][0].getWidth() != layerParams[1][7]
						|| layerImages[1][0].getHeight() != layerParams[1][8] )
					createLayerImage(1);
				
			} else {
				
				layerImages[1][0] = layerImages[1][0];
				layerGraphics[1][0] = layerGraphics[1][0];
			}
			
			// Flag 4 sends drawLayers through the cached image path.
			setFlag(1, 4, true);
		}
		
		// A cached range of -1 lies above any view starting at tile 0 or later, so the next
		// drawLayers redraws every visible tile.
		layerParams[1][9] = -1;
		layerParams[1][10] = -1;
		layerParams[1][11] = -1;
		layerParams[1][12] = -1;
		// drawLayers skips a layer unless both words 0 and 1 are 1.
		layerParams[1][0] = 1;
		layerParams[1][1] = 1;
		layerParams[1][13] = 0;
		layerParams[1][14] = 0;
		layerParams[1][16] = 0;
		layerParams[1][17] = 0;
		// Defaults: no horizontal or vertical repeat (bits 1 and 2 off), scroll clamping on (bits
		// 16 and 32), y not flipped (bit 8 off).
		setFlag(1, 1, 0 == 1);
		setFlag(1, 16, 0 == 0);
		setFlag(1, 2, 0 == 1);
		setFlag(1, 32, 0 == 0);
		setFlag(1, 8, 16 == 32);
	}

	/**
	 * Cells are stored row by row, so the index is row * width in tiles + col.
	 */
	private static int readLayerCell(int layer, int plane, int col, int row, boolean wide) {
		return readLayerPixel(layer, plane, layerParams[layer][2] * row + col, wide);
	}

	/**
	 * Wide planes hold unsigned 16-bit values at byte offset index * 2; narrow planes hold one
	 * unsigned byte per cell.
	 */
	private static int readLayerPixel(int layer, int plane, int index, boolean wide) {
		return wide ? GameEngine.readShort(layerData[layer][plane], index << 1) & 0xffff : layerData[layer][plane][index] & 0xff;
	}

	/**
	 * Reads the 16-bit tile id from plane 0 of layer 1 at column x and row y, with y passed
	 * through toLayerY first.
	 */
	static final int getTile(int layer, int x, int y) {
		return readLayerCell(1, 0, x, toLayerY(1, y), true);
	}

	static final int getLayerWidth(int layer) {
		return layerParams[1][2];
	}

	static final int getLayerHeight(int layer) {
		return layerParams[1][3];
	}

	/**
	 * Loads entry 0 of the named pack into track slot 0.
	 */
	static final void loadSound(String fileName, int loops) {
		loadSoundData(fileName, 0, false);
	}

	/**
	 * Opens the pack, reads one entry into track slot index and records the format reported by
	 * GameEngine.lastResourceType; playTrack later turns that format into a content type. Null or
	 * empty data leaves the slot unchanged.
	 */
	static void loadSoundData(String fileName, int index, boolean persistent) {
		
		if ( !initialized || index < 0 )
			return;
		
		GameEngine.openPack(fileName);
		byte[] data = GameEngine.readPackEntry(index);
		int format = GameEngine.lastResourceType;
		
		if ( initialized && data != null && data.length > 0 ) {
			trackData[index] = data;
			trackFormats[index] = format;
		}
	}

	/**
	 * Draws one layer, or every layer from 0 up when order is -1. With flag 4, the cached image
	 * acts as a ring of tiles: a tile's position in it is its pixel position modulo the cache
	 * size. Only rows and columns not already cached (range in words 9 to 12) are redrawn, then
	 * the screen is filled from the cache in up to four pieces where the view wraps past a cache
	 * edge. Without flag 4, tiles are drawn straight to the screen.
	 */
	static void drawLayers(CanvasGraphics canvasGraphics, int p0, int p1, int order) { 
		
		if ( !layersReady )
			return;
		
		int screenSizeX = screenSettings[0];
		int screenSizeY = screenSettings[1];

		if ( order == -1 ) {
			
			for ( int i = 0; i < layerCount; i++ )
				drawLayers(canvasGraphics, p0, p1, i);
			
			return;
		}
		
		int[] params = layerParams[order];
		
		if ( params[0] != 1 || params[1] != 1 )
			return;
		
		// Scroll position plus the extra offsets in words 16 and 17.
		int layerX = params[13] + params[16];
		int layerY = params[14] + params[17];
		
		if ( hasFlag(order, 4) ) {
			
			int oldClipX = 0, oldClipY = 0, oldClipWidth = 0, oldClipHeight = 0;
			
			// The clip is saved so it can be reset before each piece copied to the screen; without
			// a clip all four values stay 0.
			if ( GameEngine.hasClip(canvasGraphics) ) {
				oldClipX = GameEngine.getClipX(canvasGraphics);
				oldClipY = GameEngine.getClipY(canvasGraphics);
				oldClipWidth = GameEngine.getClipWidth(canvasGraphics);
				oldClipHeight = GameEngine.getClipHeight(canvasGraphics);
			}
			
			// Java division truncates toward zero, so negative positions are shifted down one tile
			// before dividing; for example, x = -5 gives -21 / 16 = -1 rather than 0.
			int startX = layerX < 0 ? layerX - screenSettings[2] : layerX;
			int startY = layerY < 0 ? layerY - screenSettings[5] : layerY;
			
			int col = startX / screenSettings[2];
			int row = startY / screenSettings[5];
			
			// Last visible column: the cache width in tiles added to the first column, minus one;
			// a 336-pixel cache (21 tiles) with column 3 gives 23.
			int endCol = params[7] / screenSettings[2] + col - 1;
			int endRow = params[8] / screenSettings[5] + row - 1;
			
			int startRow, endRow2;
			
			// Chooses which rows to redraw. An unchanged range draws none. Scrolling up draws from
			// the new first row to one row above the old first row, or all rows when the ranges do
			// not overlap. An old range entirely above draws all rows. Otherwise only the rows
			// below the old last row are drawn: old 2..17 and new 4..19 give rows 18..19.
			if ( params[10] == row && params[12] == endRow ) {
				
				endRow2 = 0;
				startRow = 0;
				
			} else if ( params[10] >= row && params[12] >= endRow ) {
				
				if ( params[10] > endRow ) {
					endRow2 = endRow;
					startRow = row;
				} else {
					endRow2 = params[10] - 1;
					startRow = row;
				}
				
			} else if ( params[12] < row ) {
				
				endRow2 = endRow;
				startRow = row;
				
			} else {
				
				startRow = params[12] + 1;
				endRow2 = endRow;
			}
			
			// Columns use the same rule, but the column strip covers only rows the row pass below
			// will not draw; for example, old columns 0..20 and new 1..21 with unchanged rows draw
			// column 21 down every visible row.
			if ( params[9] != col || params[11] != endCol ) {
				
				int startCol, endCol2;
				
				if ( params[9] >= col && params[11] >= endCol ) {
					
					if ( params[9] > endCol ) {
						endCol2 = endCol;
						startCol = col;
					} else {
						endCol2 = params[9] - 1;
						startCol = col;
					}
					
				} else if ( params[11] < col ) {
					
					endCol2 = endCol;
					startCol = col;
					
				} else {
					
					startCol = params[11] + 1;
					endCol2 = endCol;
				}
				
				// drawTiles takes counts as last minus first, so a height of 0 still draws one
				// row.
				int realHeight = endRow - row;
				int realRow;
				
				if ( params[10] == row && params[12] == endRow ) {
					
					realRow = row;
					
				} else if ( params[10] >= row && params[12] >= endRow ) {
					
					realRow = endRow2 - startRow + 1 + row;
					realHeight -= endRow2 - startRow + 1;
					
				} else {
					
					realRow = row;
					realHeight -= endRow2 - startRow + 1;
				}
				
				// A negative height means the row pass covers every row of the new columns.
				if ( realHeight >= 0 )
					drawTiles(layerGraphics[order][0], order, startCol, realRow, endCol2 - startCol, realHeight, 0, 0);
				
				params[9] = col;
				params[11] = endCol;
			}
			
			// The row pass spans all visible columns, filling the new rows including their
			// corners.
			if ( params[10] != row || params[12] != endRow ) {
				
				drawTiles(layerGraphics[order][0], order, col, startRow, endCol - col, endRow2 - startRow, 0, 0);
				params[10] = row;
				params[12] = endRow;
			}
			
			if ( canvasGraphics != null ) {
				
				// Without any of the bits in 273, layerX is clamped to 0 through width minus
				// screen width and the excess moves the screen origin p0; with any of them, it is
				// only made non-negative by adding the cache width.
				if ( !hasFlag(order, 273) ) {
					
					if ( layerX < 0 ) {
						p0 -= layerX;
						layerX = 0;
					} else if ( layerX > params[5] - screenSizeX ) {
						p0 -= layerX - (params[5] - screenSizeX);
						layerX = params[5] - screenSizeX;
					}
					
				} else {
					
					while ( layerX < 0 )
						layerX += params[7];
				}
				
				if ( !hasFlag(order, 290) ) {
					
					if ( layerY < 0 ) {
						p1 -= layerY;
						layerY = 0;
					} else if ( layerY > params[6] - screenSizeY ) {
						p1 -= layerY - (params[6] - screenSizeY);
						layerY = params[6] - screenSizeY;
					}
					
				} else {
					
					while ( layerY < 0 )
						layerY += params[8];
				}
				
				// modX and modY are where the view starts in the cache, endX and endY where its
				// far edges fall. When an end is not past its start, the view wraps: with a 336
				// cache, layerX 100 and a 320 screen, modX is 100 and endX 84, so 236 pixels come
				// from x 100 and the last 84 from x 0, drawn at screen x 236.
				int modX = layerX % params[7];
				int modY = layerY % params[8];
				int endX = (layerX + screenSizeX) % params[7];
				int endY = (layerY + screenSizeY) % params[8];
				
				GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				
				if ( endX > modX ) {
					
					if ( endY > modY )
						drawTile(canvasGraphics, order, modX, modY, screenSizeX, screenSizeY,
							p0 + 0, p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					else {
						
						drawTile(canvasGraphics, order, modX, modY, screenSizeX, screenSizeY - endY,
							p0 + 0, p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
						GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
						drawTile(canvasGraphics, order, modX, 0, screenSizeX, endY, p0 + 0,
							screenSizeY - endY + p1, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					}
					
				} else if ( endY > modY ) {
					
					drawTile(canvasGraphics, order, modX, modY, screenSizeX - endX, screenSizeY,
						p0 + 0, p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					drawTile(canvasGraphics, order, 0, modY, endX, screenSizeY, screenSizeX - endX + p0,
						p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					
				} else {
					
					drawTile(canvasGraphics, order, modX, modY, screenSizeX - endX, screenSizeY - endY,
						p0 + 0, p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					drawTile(canvasGraphics, order, modX, 0, screenSizeX - endX, endY, p0 + 0,
						screenSizeY - endY + p1, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					drawTile(canvasGraphics, order, 0, modY, endX, screenSizeY - endY,
						screenSizeX - endX + p0, p1 + 0, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
					drawTile(canvasGraphics, order, 0, 0, endX, endY, screenSizeX - endX + p0,
						screenSizeY - endY + p1, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
				}
				
				GameEngine.setClip(canvasGraphics, oldClipX, oldClipY, oldClipWidth, oldClipHeight);
			}
			
		} else if ( canvasGraphics != null ) {
			
			// Tiles are drawn straight to the screen. The first tile is placed at 16 * col -
			// layerX, so layerX 40 gives col 2 at screen offset -8.
			int startX = layerX < 0 ? layerX - screenSettings[2] : layerX;
			int startY = layerY < 0 ? layerY - screenSettings[5] : layerY;
			
			int col = startX / screenSettings[2];
			int row = startY / screenSettings[5];
			
			// The tile counts are rounded up; since drawTiles draws count + 1 tiles, one extra
			// column and row cover a partly visible tile.
			int realNumCols = screenSizeX / screenSettings[2];
			
			if ( screenSettings[2] * realNumCols < screenSizeX )
				realNumCols++;
			
			int realNumRows = screenSizeY / screenSettings[5];
			
			if ( screenSettings[5] * realNumRows < screenSizeY )
				realNumRows++;
			
			drawTiles(canvasGraphics, order, col, row, realNumCols, realNumRows,
				screenSettings[2] * col - layerX + p0,
				screenSettings[5] * row - layerY + p1);
		}
	}
	
    /**
     * Draws cols + 1 by rows + 1 tiles from (startCol, startRow), with the first tile at (offsetX,
     * offsetY). Repeat flags wrap the tile indexes around the layer. Without repeat and without
     * scroll clamping (bits 16 and 32), a negative start is trimmed, and the range is cut at the
     * last column or row. Under flag 4, positions wrap inside the cache image.
     */
    private static void drawTiles(CanvasGraphics canvasGraphics, int layerIndex, int startCol, int startRow, int cols, int rows, int offsetX, int offsetY) {
		
		boolean clamped = hasFlag(layerIndex, 4);
		boolean repeatHorizontal = hasFlag(layerIndex, 1);
		boolean repeatVertical = hasFlag(layerIndex, 2);
		
		int layerWidth = layerParams[layerIndex][2];
		int layerHeight = layerParams[layerIndex][3];
		
        int tileWidth = screenSettings[2];
        int tileHeight = screenSettings[5];
		int dataLen = layerWidth * layerHeight;
		
		if ( clamped ) {
			
            // Places each tile at its fixed spot in the cache ring: column 25 in a 336 cache gives
            // 400 % 336 = 64. Java's remainder keeps the dividend's sign, so a negative result is
            // moved up by one cache size.
            offsetX += screenSettings[2] * startCol % layerParams[layerIndex][7];
            offsetY += screenSettings[5] * startRow % layerParams[layerIndex][8];
			
			if ( offsetX < 0 )
				offsetX += layerParams[layerIndex][7];
			
			if ( offsetY < 0 )
				offsetY += layerParams[layerIndex][8];
		}
		
		if ( repeatHorizontal ) {

			while ( startCol < 0 )
				startCol += layerWidth;
			
			while ( startCol >= layerWidth )
				startCol -= layerWidth;
                    
        } else if (!hasFlag(layerIndex, 16)) {

            // Skipped off-layer tiles move the first drawn tile right and shorten the count.
            if (startCol < 0) {

				offsetX -= startCol * tileWidth;
                cols = startCol + cols;
				
				if ( clamped && offsetX >= layerParams[layerIndex][7] ) {
					
					startCol = 0;
					offsetX = 0;
                } else
                	startCol = 0;
			}
			
			if ( startCol + cols >= layerWidth )
				cols = layerWidth - startCol - 1;

			if ( cols < 0 )
				return;
        }
		
		if ( repeatVertical ) {
			
			while ( startRow < 0 )
				startRow += layerHeight;
			
			while ( startRow >= layerHeight )
				startRow -= layerHeight;
					
        } else if (!hasFlag(layerIndex, 32)) {

            if (startRow < 0) {

				offsetY -= startRow * tileHeight;
				rows = startRow + rows;
				
				if ( clamped && offsetY >= layerParams[layerIndex][8] ) {
					
					startRow = 0;
					offsetY = 0;
                } else
                	startRow = 0;
			}
			
			if ( startRow + rows >= layerHeight )
				rows = layerHeight - startRow - 1;
			
			if ( rows < 0 )
				return;
        }

        while (rows >= 0) {

            int col = startCol;
            int x = offsetX;

            for (int colsLeft = cols; colsLeft >= 0; colsLeft--) {

                int tileIndex = startRow * layerWidth + col;

                // Indexes past the data are skipped, and 65535 marks an empty cell.
                if (tileIndex < dataLen) {

                    int tileId = readLayerPixel(layerIndex, 0, tileIndex, true);

                    if (tileId != 65535) {

                        int tilesX = layerParams[layerIndex][2];
                        int tileCol = tileIndex % tilesX;
                        int tileRow = tileIndex / tilesX;
                        int flags;

                        // The flag plane is optional; without it tiles are drawn with flags 0.
                        if (layerData[layerIndex][1] == null) {
                            flags = 0;
                        } else {
                            flags = readLayerPixel(layerIndex, 1, tileIndex, false);
                        }

                        if (layers[layerIndex].getTransformMode() == 0) {
                            layers[layerIndex].drawModule(canvasGraphics, tileId, x, offsetY, flags);
                        } else {
                            // flipped tiles are drawn from the opposite corner
                            int drawX = (flags & 1) != 0 ? x + tileWidth : x;
                            int drawY = (flags & 2) != 0 ? offsetY + tileHeight : offsetY;

                            layers[layerIndex].drawModuleAt(canvasGraphics, tileId, drawX, drawY, flags);
                        }
                    }
                }

                x += tileWidth;
                col++;

                // Without horizontal repeat a row stops at the layer's right edge; with repeat it
                // continues from column 0.
                if (col >= layerWidth) {
                    if (!repeatHorizontal) {
                        break;
                    }
                    col = 0;
                }

                // In the cache, x wraps to the left edge so tiles keep their ring positions.
                if (clamped && x >= layerParams[layerIndex][7]) {
                    x = 0;
                }
            }

            offsetY += tileHeight;
            startRow++;

            if (startRow >= layerHeight) {
                if (!repeatVertical) {
                    break;
                }
                startRow = 0;
            }

            if (clamped && offsetY >= layerParams[layerIndex][8]) {
                offsetY = 0;
            }

            rows--;
        }		
	}
	
    /**
     * Skips the copy when the piece lies completely outside the saved clip rectangle; otherwise
     * copies a region of the layer's cached image to the given screen origin.
     */
    private static void drawTile(CanvasGraphics canvasGraphics, int layerIndex, int tileX, int tileY, int tileWidth, int tileHeight, int originX, int originY, int clipX, int clipY, int clipWidth, int clipHeight) {

        if (originX > clipX + clipWidth
                || originY > clipY + clipHeight
                || originX + tileWidth < clipX
                || originY + tileHeight < clipY) {
            return;
        }

        GameEngine.drawRegion(layerImages[layerIndex][0], tileX, tileY, tileWidth, tileHeight, 0, originX, originY, 20);
    }

    /**
     * Tests any of the bits in p1 against the layer's flag word; multi-bit masks such as 273 are
     * true when any bit is set.
     */
    private static final boolean hasFlag(int layer, int p1) {
		
        return ((layerParams[layer][15] & p1) != 0);
	}

	static void prefetch(int index, int time) {
		
		if ( !initialized || players[index] != null )
			return;
	}
	
	/**
	 * While the game is paused, the queues are drained at once on the calling thread rather than
	 * left to the worker's next pass.
	 */
	static void stopAllChannels() {
		
		for ( int i = 0; i < channelCount; i++ )
			sendCommand(i, STOP);
		
		if ( GameEngine.paused )
			processCommands();
	}

	/**
	 * Same as stopAllChannels with any exception swallowed; the second processCommands usually
	 * finds the queues already empty.
	 */
	static void stopAllSafely() {
		
		try {
			
			stopAllChannels();
			
			if ( GameEngine.paused )
				processCommands();
			
		} catch ( Exception e ) {
		}
	}

	/**
	 * Encoded sound bytes per track index, null until loadSoundData stores them or after
	 * releaseTrack clears them.
	 */
	private static byte[][] trackData;

    private static final int NO_TRACK = -1;

    /**
     * Stops, deallocates and closes the player in that order and drops it. The channel is marked
     * released and trackless even when it had no player.
     */
    private static void stopTrack(int index) {

		if ( !initialized )
			return;
			
		if ( players[index] != null ) {

			players[index].stop();
			players[index].deallocate();
			players[index].close();
			
			players[index] = null;

			GameEngine.collectGarbage();
		}
		
		channelStates[index] = CHANNEL_RELEASED;
		trackIds[index] = NO_TRACK;
	}

	/**
	 * Queues a RELEASE, which processCommands carries out through stopTrack.
	 */
	static final void stop(int index) {
		queueCommand(index, RELEASE, -1, -1, -1, -1);
	}
	
    /**
     * Field layout: 1 track, 2 priority, 3 the fixed value 100 (later stored in channelTimes), 4
     * loops, where 0 means endless. Negative tracks are ignored.
     */
    static void queuePlay(int channel, int track, int loops, int time, int priority) {
		
		if ( track >= 0 )
			queueCommand(channel, PLAY_PLAY_ONCE, track, priority, 100, loops);
	}

    // 400: started state of the player
    protected static boolean isStarted(int index) {
		
		// False before initialize, for indexes of channelCount or more, and for channels without a
		// player.
		if ( !initialized )
			return false;
		
		return index < channelCount && players[index] != null ? players[index].getState() == 400 : false;
	}

    /**
     * Prepares a channel's player without starting it. A started channel whose stored priority is
     * lower than the new one is left alone: stored 1 keeps playing against a new 2, but gives way
     * to 0 or 1. The same track, when not released, is kept as is. Otherwise the old player is
     * released and a new one is built, realized and prefetched. A track without data leaves the
     * channel released. Player exceptions reach processCommands.
     */
    private static void playTrack(int index, int track, int priority) throws PlayerException {
		
		if ( channelStates[index] == CHANNEL_STARTED && playLoops[index] < priority )
			return;

		if ( trackIds[index] == track && channelStates[index] != CHANNEL_RELEASED ) // not start playing loop again 
			return;

		stopTrack(index);

		if ( players[index] == null ) {
			
            if (trackData[track] == null) {
				return;
            }

            players[index] = SoundDumper.createTempSound(
                new ByteArrayInputStream(trackData[track]),
					GameEngine.getContentType(trackFormats[track]));
		}
		
        if ( players[index] != null ) {
		
            players[index].realize();
            players[index].prefetch();
			
			channelStates[index] = CHANNEL_STOPPED;
			trackIds[index] = track;
		}
	}

	/**
	 * Creates the cache image at the size in words 7 and 8 and keeps its graphics; a failure
	 * leaves both entries as they were.
	 */
	private static final void createLayerImage(int layer) {
		try
		{
			layerImages[layer][0] = Image.createImage(layerParams[layer][7], layerParams[layer][8]);
			layerGraphics[layer][0] = layerImages[layer][0].getGraphics();
		} catch(Exception e){}
	}

    /**
     * Per layer: plane 0 holds 16-bit tile ids and plane 1 holds 8-bit cell flags, or is null.
     */
    private static byte[][][] layerData;
    /**
     * Per layer, 18 ints: 0 and 1 enable drawing; 2 and 3 are the size in tiles; 5 and 6 the size
     * in pixels; 7 and 8 the cache size; 9 to 12 the cached first column, first row, last column
     * and last row; 13 and 14 the scroll; 15 the flags; 16 and 17 extra offsets.
     */
    private static int[][] layerParams;
    private static Image[][] layerImages;
    private static CanvasGraphics[][] layerGraphics;
    private static Animation[] layers;
    /**
     * Index 0 is the screen width, 1 the screen height, 2 the tile width and 5 the tile height.
     */
    private static int[] screenSettings;
    private static boolean layersReady;
    private static final int layerCount = 4;

    /**
     * With flag 8, y is measured from the other end: layer height 480, screen 240 and y 40 give
     * 480 - 240 - 40 = 200.
     */
    private static final int toLayerY(int layer, int y) {
		
		return hasFlag(layer, 8) ? layerParams[layer][6] - screenSettings[1] - y : y;
	}
	
	final int getFrameId() {
		
		return sequence == null || sequenceIndex == noTrack ? -1 : sequence.getFrameId(sequenceIndex, itemIndex);
	}

	/**
	 * Stores the scroll of layer 1, with y converted by toLayerY. Under the clamp bits it is kept
	 * within 0 and size minus screen minus 1: with a 640-pixel width, x 400 reaches 720 and
	 * becomes 319.
	 */
	static final void setScroll(int layer, int scrollX, int scrollY) {
		
		layerParams[1][13] = scrollX;
		layerParams[1][14] = toLayerY(1, scrollY);
		
		if ( hasFlag(1, 16) ) { // lock horizontal scroll
			
			if ( layerParams[1][13] < 0 )
				layerParams[1][13] = 0;
            else if ((layerParams[1][13] + screenSettings[0]) >= layerParams[1][5])
                layerParams[1][13] = ((layerParams[1][5] - screenSettings[0]) - 1);
		}
		
		if ( hasFlag(1, 32) ) { // lock vertical scroll
			
			if ( layerParams[1][14] < 0 )
				layerParams[1][14] = 0;
            else if ((layerParams[1][14] + screenSettings[1]) >= layerParams[1][6])
                layerParams[1][14] = ((layerParams[1][6] - screenSettings[1]) - 1);
		}
	}

	static final int getScrollX(int layer) {
		return layerParams[1][13];
	}

	static final int getScrollY(int layer) {
		// Applies the flag 8 conversion in reverse, so the caller gets back the y it passed to
		// setScroll, clamping aside.
		return hasFlag(1, 8) ? layerParams[1][6] - screenSettings[1] - layerParams[1][14] : layerParams[1][14];
	}

	/**
	 * Frame time from the Animation times 66; 0 when no sequence is selected, which stops update
	 * from advancing.
	 */
	private int getFrameDuration() {
		return sequenceIndex >= 0 ? sequence.getFrameTime(sequenceIndex, itemIndex) * frameDurationScale : 0;
	}

	/**
	 * Modifier 12 and the temporary palette apply to this one paint only: the palette is restored
	 * and the modifiers reset afterwards.
	 */
	final void draw() {
		
		if ( sequenceIndex < 0 )
			return;
		
		if ( controlValue != -1 ) {
			GameEngine.clearModifier(12);
			GameEngine.setModifier(12, 1, controlValue);
		}
		
		if ( pendingSequence != -1 ) {
			int palette = sequence.getPalette();
			sequence.setPalette(pendingSequence);
			sequence.paintFrame(GameEngine.graphics, sequenceIndex, itemIndex, posX, posY, anchor, 0, 0);
			sequence.setPalette(palette);
		} else {
			sequence.paintFrame(GameEngine.graphics, sequenceIndex, itemIndex, posX, posY, anchor, 0, 0);
		}
		
		GameEngine.resetModifiers();
	}

	final boolean isFinished() {
		// No sequence counts as finished, and an endless loop (negative repeatCount) never
		// finishes; otherwise the stopped flag decides.
		return sequenceIndex < 0 ? true : repeatCount < 0 ? false : stopped;
	}

	/**
	 * stopped starts as true, so the next setSequence always applies even for the same index.
	 */
	final void reset() {
		posX = 0;
		posY = 0;
		sequenceIndex = noTrack;
		itemIndex = 0;
		sequence = null;
		anchor = 0;
		elapsedTicks = 0;
		repeatCount = 1;
		pendingSequence = -1;
		stopped = true;
		controlValue = -1;
	}

	final int getFrame() {
		return itemIndex;
	}

	final int getSequence() {
		return sequenceIndex;
	}

	final int getFrameCount() {
		return sequenceIndex >= 0 ? sequence.getFrameCount(sequenceIndex) : -1;
	}

	/**
	 * Selecting noTrack through setSequence clears the current sequence, so a later setSequence
	 * with any real index starts from frame 0.
	 */
	final void setAnimation(Animation sequence) {
		this.sequence = sequence;
		
		if ( sequence != null )
			setSequence(noTrack, -1);
		else
			sequenceIndex = noTrack;
	}

	final Animation getAnimation() {
		return sequence;
	}

	/**
	 * Switching to noTrack first makes the second call see a changed index, so the sequence
	 * restarts at frame 0 even if it was already playing; it then plays once.
	 */
	final void forceSequence(int sequenceIndex, int unusedValue, boolean unusedFlag) {
		setSequence(noTrack, 1);
		setSequence(sequenceIndex, 1);
	}

	final void setPosition(int posX, int posY) {
		this.posX = posX;
		this.posY = posY;
	}

	/**
	 * Calling it again with the running sequence keeps its progress. repeatCount is loops - 1: 1
	 * plays once and 3 three times, while -1 or 0 give a negative count that loops forever.
	 */
	final void setSequence(int sequenceIndex, int loops) {
		
		if ( stopped || sequenceIndex != this.sequenceIndex ) {
			this.sequenceIndex = sequenceIndex;
			setFrame(0);
			repeatCount = loops - 1;
			stopped = false;
		}
	}

	final void setSequenceLooped(int sequenceIndex) {
		setSequence(sequenceIndex, -1);
	}

	/**
	 * With no sequence, -1 is returned and the stored frame is left unchanged; otherwise the
	 * wrapped index becomes the current frame and the frame timer restarts.
	 */
	final int setFrame(int itemIndex) {
		
		if ( sequenceIndex < 0 ) {
			itemIndex = -1;
		} else {
			int count = getFrameCount();
			
			// The index wraps by the frame count: with 5 frames, 12 becomes 2, and 5 becomes 0.
			while ( count > 0 && itemIndex >= count )
				itemIndex -= count;
			
			this.itemIndex = itemIndex;
			elapsedTicks = 0;
		}
		
		return itemIndex;
	}

	final void setPendingSequence(int pendingSequence) {
		this.pendingSequence = pendingSequence;
	}

	/**
	 * Advances frames while the stored time covers the current frame's duration, and only then
	 * adds this call's ticks, so they count toward the next call. For example, duration 132 and
	 * 300 stored advance two frames and leave 36. At the last frame, a repeatCount of 0 stops on
	 * that frame, a positive one counts down and a negative one loops.
	 */
	final void update(int ticks) {
		
		if ( stopped || sequenceIndex < 0 )
			return;
		
		int duration = getFrameDuration();
		
		if ( duration == 0 )
			return;
		
		while ( elapsedTicks >= duration ) {
			
			elapsedTicks -= duration;
			
			if ( itemIndex < sequence.getFrameCount(sequenceIndex) - 1 ) {
				itemIndex++;
			} else {
				
				if ( repeatCount == 0 ) {
					stopped = true;
					break;
				}
				
				if ( repeatCount > 0 )
					repeatCount--;
				
				itemIndex = 0;
			}
			
			duration = getFrameDuration();
			
			// A zero-duration frame ends the loop, because subtracting 0 would never bring the
			// time below the duration.
			if ( duration == 0 )
				break;
		}
		
		elapsedTicks += ticks;
	}

	private static short[] indexTable = {-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
	private static short[] stepTable = {7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45,
			50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408,
			449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499,
			2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635,
			13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
}
