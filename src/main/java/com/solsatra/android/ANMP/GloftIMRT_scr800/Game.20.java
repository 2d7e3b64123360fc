package com.solsatra.android.ANMP.GloftIMRT_scr800;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
	// screen size, 800x480 by default
	private static int screenWidth2 = 800;
	private static int screenHeight = 480;
	static int frameDelta;
	static boolean paused2;
	private static boolean paused1;

	private static boolean exitRequested;
	private static boolean exitRequested3;
	private static boolean isPlaying;
	private static boolean gameOver;
	// target frame time in milliseconds
	private static int frameIntervalMs = 40;

	public static Image[] sprites;

	public static Graphics graphics2 = null;
	private static Graphics lastCanvas = null;
	private static Graphics pendingCanvas = null;

	private static int currentScene;
	private static int loadPhase;
	private static int cameraYaw;
	static GameInfo engine;
	static Scheduler listener;
	private static int loadStepLimit = 0;
	private static byte[][] resourceChunks;
	private static int pointerX;
	private static int pointerY;
	private static boolean loadingVisible = false;
	private static boolean clearBackground = false;
	private static byte[] slotStates;
	private static byte[] keyDown;
	public static int gameMode = 0;
	static int depthIndex = 0;
	private static int loadState;
	private static long currentTime = 0L;
	private static long lastUpdateTime = 0L;
	private static boolean updating;
	private static boolean hasBonus2;
	private static boolean abortFlag;

	private static int totalTime;
	private static int animFrame;
	private static int timerRemaining;
	private static int firstValue;
	private static int eventCount2;
	private static int eventIndex;
	private static int[] eventTypes;
	private static int[] eventParams;
	private static int[] prevEventTypes;
	private static int[] prevEventParams;
	private static int[] slotState;
	private static int[] lastEventTypes;
	private static int[] lastEventParams;
	private static boolean[] pressedSlots;
	private static boolean[] releasedSlots;
	private static boolean[] heldSlots;
	private static byte[] eventKinds;
	private static int[] eventX;
	private static int[] eventY;
	private static int eventCount = 0;
	private static int keyCount = 25;
	private static int[] enemyType;
	public static int currentLevel = 0;
	public static int bonusCount = -1;
	static int bonusAmount = 0;
	public static int cameraX3;
	public static int cameraY2;
	private static String debugLabel;
	private static byte[] blockedKeys;
	private static short[][][] frameGrid;
	static int cameraBottom;
	static int cameraRight;
	public static short lastAction = 0;
	private long lastSleepTime;

	public static int abs(final int n) {
		return (n < 0) ? (-n) : n;
	}

	public static int getCell(final int n, final int n2) {
		return (Game.frameGrid[n][n2])[3];
	}

	private static void initScene(final int loadPhase) {
		Game.gameOver = false;
		Game.isPlaying = true;
		Game.cameraYaw = 0;
		Game.loadPhase = loadPhase;
		debugLabel = "";
		// For a phase with no case here, the previous loadStepLimit is kept.
		switch (Game.loadPhase) {
			case 0: {
				Game.bonusCount = -1;
				Game.loadStepLimit = 62;
				Game.clearBackground = true;
				break;
			}

			case 1: {
				Game.bonusCount = -1;
				Game.loadStepLimit = Updatable.effectLayerA + 9;
				Game.clearBackground = true;
				break;
			}

			case 2: {
				releaseSound(4);
				releaseSound(1);
				Game.loadStepLimit = Updatable.effectLayerA;
				Game.clearBackground = true;
				break;
			}

			case 3: {
				Game.bonusCount = -1;
				Game.loadStepLimit = 6;
				Game.clearBackground = true;
				break;
			}

			case 5: {
				Game.loadStepLimit = 5;
				Game.clearBackground = true;
				break;
			}
		}
		Game.loadingVisible = true;
	}

	/**
	 * The slot is nulled after release, so repeated calls for the same index do nothing.
	 */
	private static void releaseSound(final int i) {
		if (Game.sprites[i] != null) {
			Game.sprites[i].release();
			Game.sprites[i] = null;
		}
	}

	/**
	 * Pixel coordinates map to 32-pixel tiles, so (70, 40) checks tile (2, 1). Layers 6 and 7
	 * count as both solid and hazard.
	 */
	public static boolean isSolid(final int n, final int n2) {
		return hasTile(n / 32, n2 / 32, 4)
				|| hasTile(n / 32, n2 / 32, 5)
				|| hasTile(n / 32, n2 / 32, 6)
				|| hasTile(n / 32, n2 / 32, 7);
	}

	/**
	 * This is a linear scan that returns false as soon as n appears in blockedKeys.
	 */
	public static boolean isNotBlocked(final int n) {
		boolean b = true;
		int i = 0;
		while (i < Game.blockedKeys.length) {
			if (Game.blockedKeys[i] == n) {
				b = false;
				break;
			}
			i++;
		}
		return b;
	}

	public static boolean isHazard(final int n, final int n2) {
		return hasTile(n / 32, n2 / 32, 6) || hasTile(n / 32, n2 / 32, 7);
	}

	protected final void tickFrame() {
		// Resetting all three timestamps to now makes the first frame after a resume see a delta
		// near zero instead of the whole paused span.
		if (Game.paused2) {
			Game.currentTime = System.currentTimeMillis();
			Game.lastUpdateTime = Game.currentTime;
			this.lastSleepTime = Game.currentTime;
			Game.paused2 = false;
			resumeGame();
			Game.paused1 = true;
			if (!Game.updating) {
				repaint();
			}
			clearBuffers();
		}
	}

	// resizing and scaling
	@Override
	public final void setSize(final int width, final int height) {
		Game.screenWidth2 = width;
		Game.screenHeight = height;
	}

	@Override
	public final void dispatchCommand(final LabeledItem labeledItem) {
		if (labeledItem.getLabel() == "GLSetPointer") {
			labeledItem.getId();
		} else {
			super.dispatchCommand(labeledItem);
		}
	}

	@Override
	public final void update(final Graphics canvas) {
		pendingCanvas = canvas;
		// The updating flag blocks re-entry while a frame is still running, and no frame runs
		// while paused2 is set.
		if (!Game.paused2 && !Game.updating) {
			Game.updating = true;
			// Key slots are copied to slotStates before aging. A negative value is reset to 0, and
			// a positive value below 126 is incremented. From slot 18 up, the incremented value is
			// negated right away.
			for (int i = 0; i < keyCount; i++) {
				Game.slotStates[i] = Game.keyDown[i];
				if (Game.keyDown[i] != 0) {
					if (Game.keyDown[i] < 0) {
						Game.keyDown[i] = 0;
					} else if (Game.keyDown[i] < 126) {
						Game.keyDown[i]++;
						if (i >= 18) {
							final byte[] keyDown2 = Game.keyDown;
							final int n2 = i;
							keyDown2[n2] = (byte) (-keyDown2[n2]);
						}
					}
				}
			}
			if (Game.timerRemaining > 0) {
				// Integer.MAX_VALUE marks a timer that never counts down. It uses the previous
				// frame's delta, because frameDelta is recomputed further down.
				if (Game.timerRemaining != Integer.MAX_VALUE) {
					Game.timerRemaining -= frameDelta;
				}
				clearBuffers();
			}
			switch (Game.firstValue) {
				case 1: {
					setValueSlot(0, 4);
					break;
				}
				case 2: {
					setValueSlot(0, 0);
					break;
				}
			}
			for (int i = 0; i < 100; i++) {
				switch (Game.slotState[i]) {
					case 1: {
						setValueSlot(i, 4);
						break;
					}
					case 2: {
						setValueSlot(i, 0);
						break;
					}
				}
				Game.prevEventTypes[i] = Game.lastEventTypes[i];
				Game.prevEventParams[i] = Game.lastEventParams[i];
			}
			Game.eventCount2 = 0;
			Game.eventIndex = 0;
			// A press takes priority over a release, and a release over a hold. Only one state is
			// reported per slot per frame.
			for (int i = 0; i < 100; i++) {
				if (Game.pressedSlots[i]) {
					setValueSlot(i, 1);
					Game.pressedSlots[i] = false;
				} else if (Game.releasedSlots[i]) {
					setValueSlot(i, 2);
					Game.releasedSlots[i] = false;
					Game.heldSlots[i] = false;
				} else if (Game.heldSlots[i]) {
					setValueSlot(i, 3);
					Game.heldSlots[i] = false;
				}
				Game.lastEventTypes[i] = Game.eventTypes[i];
				Game.lastEventParams[i] = Game.eventParams[i];
			}
			Game.currentTime = System.currentTimeMillis();
			Game.frameDelta = (int) (Game.currentTime - Game.lastUpdateTime);
			// The delta is clamped to 0..1000 ms, so a clock jump or a long stall moves the game
			// by at most one second.
			if (Game.frameDelta < 0) {
				Game.frameDelta = 0;
			}
			if (Game.frameDelta > 1000) {
				Game.frameDelta = 1000;
			}
			Game.lastUpdateTime = Game.currentTime;
			Game.totalTime += Game.frameDelta;
			Game.animFrame++;
			try {
				Game.lastCanvas = canvas;
				Game.graphics2 = canvas;
				updateScene();
			} catch (final Exception ex) {
				Game.loadState = -1;
			}
			Game.updating = false;
			Game.pendingCanvas = null;
		}
	}

	@Override
	protected final void onPointerPressed(final int pointerX, final int pointerY) {
		Game.pointerX = pointerX;
		Game.pointerY = pointerY;
		Game.hasBonus2 = true;
		Game.abortFlag = false;
		// The event queue holds at most 1024 entries, and events past that are dropped. Kinds are
		// 1 for press, 2 for release and 3 for drag.
		if (Game.eventCount < 1024) {
			Game.eventKinds[Game.eventCount] = 1;
			Game.eventX[Game.eventCount] = pointerX;
			Game.eventY[Game.eventCount++] = pointerY;
		}
		InputHandler.pointerPressed(pointerX, pointerY);
	}

	protected final void startGame() {
		// A non-negative loadState means the game is already started, so a second call does
		// nothing.
		if (Game.loadState >= 0) {
			return;
		}

		// default resolution: 800x480
		Game.screenWidth2 = 800;
		Game.screenHeight = 480;

		Game.slotStates = new byte[keyCount];
		Game.keyDown = new byte[keyCount];
		Game.firstValue = 0;
		// The slot arrays are allocated only once. On a restart they are reused and slotState is
		// zeroed.
		if (Game.pressedSlots == null) {
			Game.eventTypes = new int[100];
			Game.eventParams = new int[100];
			Game.prevEventTypes = new int[100];
			Game.prevEventParams = new int[100];
			Game.lastEventTypes = new int[100];
			Game.lastEventParams = new int[100];
			Game.slotState = new int[100];
			Game.pressedSlots = new boolean[100];
			Game.releasedSlots = new boolean[100];
			Game.heldSlots = new boolean[100];
		}
		int i = 0;
		while (i < 100) {
			Game.slotState[i] = 0;
			++i;
		}
		seedRandom(System.currentTimeMillis());
		Game.loadState = 0;

		if (Game.listener != null)
			Game.listener.post(this);
	}

	@Override
	protected final void onKeyReleased(final int n) {
		final byte b = lookupByte(n);
		if (Game.keyDown != null && Game.keyDown[b] <= 0) {
			if (Game.keyDown[b] < 0) {
				Game.keyDown[b] = 0;
			}
			if (Game.keyDown[b] < 126) {
				final byte[] keyDown = Game.keyDown;
				final byte b2 = b;
				keyDown[b2]++;
			}
		}
	}

	@Override
	protected final void onPointerReleased(final int pointerX, final int pointerY) {
		Game.pointerX = pointerX;
		Game.pointerY = pointerY;
		Game.hasBonus2 = false;
		Game.abortFlag = true;
		if (Game.eventCount < 1024) {
			Game.eventKinds[Game.eventCount] = 2;
			Game.eventX[Game.eventCount] = pointerX;
			Game.eventY[Game.eventCount++] = pointerY;
		}
		InputHandler.pointerReleased(pointerX, pointerY);
	}

	@Override
	protected final void onKeyPressed(int n) {
		// For some mode and scene pairs, key 4 is routed to handleBack and skips the normal
		// key-state update.
		if (n == 4) {
			if (Game.gameMode == 2 || (Game.gameMode == 12 && Game.currentLevel == 8) || Game.gameMode == 6
					|| (Game.currentScene != 9 && Game.gameMode == 4)) {
				GameCore.instance.handleBack();
				return;
			}
			if (Game.currentScene == 9 && Game.gameMode == 4) {
				exitRequested3 = true;
			}
		}
		final byte b = lookupByte(n);
		if (Game.keyDown != null && Game.keyDown[b] > 0) {
			final byte[] keyDown = Game.keyDown;
			final byte b2 = b;
			keyDown[b2] = (byte) (-keyDown[b2]);
		}
	}

	@Override
	protected final void onPointerDragged(final int pointerX, final int pointerY) {
		if (Game.lastAction == 11) {
			Game.eventKinds[Game.eventCount] = 2;
			Game.lastAction = 11;
		} else {
			Game.pointerX = pointerX;
			Game.pointerY = pointerY;
			Game.hasBonus2 = true;
			Game.abortFlag = false;
			if (Game.eventCount < 1024) {
				Game.eventKinds[Game.eventCount] = 3;
				Game.eventX[Game.eventCount] = pointerX;
				Game.eventY[Game.eventCount++] = pointerY;
			}
			InputHandler.pointerDragged(pointerX, pointerY);
		}
	}

	@Override
	public final void run() {
		try {
			Game.updating = false;
			if (Game.loadState >= 0) {
				if (!Game.paused2) {
					repaint();
					serviceRepaints();
					Game.paused1 = false;
					final long now = System.currentTimeMillis();
					// Clamping to now keeps the elapsed time from going negative if the clock
					// steps backwards.
					this.lastSleepTime = Math.min(this.lastSleepTime, now);
					// sleep for the rest of the frame, at least 1 ms
					Thread.sleep(Math.max(1L, frameIntervalMs - (now - this.lastSleepTime)));
					this.lastSleepTime = System.currentTimeMillis();
				} else {
					this.lastSleepTime = Math.min(this.lastSleepTime, System.currentTimeMillis());
					Thread.sleep(1L);
				}
				Game.listener.post(this);
				return;
			}
		} catch (Exception ex) {
			Game.loadState = -1;
		}
		Game.slotStates = null;
		Game.keyDown = null;
		Game.resourceChunks = null;
		System.gc();
		Game.engine.exit();
	}

	@Override
	public final void pause() {
		Game.exitRequested = true;
		this.tickFrame();
	}

	@Override
	public final void destroy() {
		Game.shutdown();
		try {
			Thread.sleep(10L);
		} catch (Exception ex3) {
		}
		Animator.cleanup();
	}

}
