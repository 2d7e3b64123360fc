package com.solsatra.android.ANMP.GloftIMRT_scr800;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
	public static Actor cameraFocus;
	public static int coins;
	public static int flagBits;
	public static boolean isAnimating;
	public static int sharedCount;
	public static boolean busy;
	private static int cinematicCount;
	private static int cinematicStep;
	public static int lastStage;
	static int frameDelta;
	public static int gameMode;
	public static int modeDetail;
	private static int selectedIndex;
	private static int listOffset;
	private static int size3;
	private static int visibleCount;
	private static int queueHead;
	private static int scrollX;
	private static int cameraYaw;
	private static int cameraOffsetX;
	private static int[][] loadingScreens;
	private static boolean musicFlag;
	private static int cinematicCount2;
	private static int holdTimer;
	private static byte[] saveBuffer;
	static short[][] particleTable;
	private static short[] cinematicIds;
	private static byte[] rawBytes;
	private static int bufferSize;
	private static int scrollAccum;
	private static int[] fillBuffer;
	private static int[][] tileTable;
	public static int sharedState;
	private static boolean dirtyScene;
	private static int[] activeEntries;
	private static int[] defaultConfig;
	private static int hazardTimer;
	public static Animator effectSpriteA;
	public static int currentState;
	static int fixedValue;
	private static short[][][] frameGrid;
	private static short[][][] menuLayoutsAlt;
	private static short[][] animStates;
	private static short[][] activeMenuRows;
	private static Animator[] actorArray;
	private static int activeButton;
	private static int frameSeed;
	private static int menuItem;
	private static int menuBase;
	private static int menuFirst;
	private static int menuLength;
	private static boolean gridLayout;
	private static byte loadFlag;
	private static boolean cinematicPending;
	private static int activeCinematic;
	static boolean pauseFlag;
	private static int pendingCinematicId;
	static int lastTrack;
	private static int iconIndex;
	private static boolean actionTriggered;
	private static boolean canPlay;
	private static boolean backFlag;
	private static boolean attackHeld;
	private static boolean dragging;
	private static boolean dashing;
	private static boolean exitFlag;
	private static int queueState;
	private static int lastIndex;
	static int choiceIndex;
	private static boolean fireReady;
	private static boolean confirmed;
	public static short lastAction;
	private static int cameraX2;
	private static int cameraY;
	private static int pendingDx;
	private static int pendingDy;
	private static int baseX;
	private static int baseY;
	private static int cameraSpeed;

	// Decodes UTF-8 bytes; malformed input yields an empty string.
	private static String decodeUtf8(byte[] bytes, int pos, int count) {
		// A UTF-8 sequence never yields more than one char per byte, so count chars is always
		// enough room.
		char[] chars = new char[count];
		int end = pos + count;
		int out = 0;
		while (pos < end) {
			if ((bytes[pos] & 0x80) == 0) {
				chars[out] = (char) bytes[pos];
				pos++;
				out++;
				continue;
			}
			// A lead byte with its top three bits set takes this branch, and both continuation
			// bytes must lie before end. Example: E2 82 AC gives (2 << 12) | (2 << 6) | 0x2C =
			// 0x20AC.
			if ((bytes[pos] & 0xE0) == 224
					&& pos + 2 < end
					&& (bytes[pos + 1] & 0xC0) == 128
					&& (bytes[pos + 2] & 0xC0) == 128) {
				chars[out] = (char) (((bytes[pos] & 15) << 12)
						| ((bytes[pos + 1] & 63) << 6)
						| (bytes[pos + 2] & 63));
				pos += 3;
				out++;
				continue;
			}
			// Example: C3 A9 gives (3 << 6) | 0x29 = 0xE9.
			if ((bytes[pos] & 0xC0) == 192
					&& pos + 1 < end
					&& (bytes[pos + 1] & 0xC0) == 128) {
				chars[out] = (char) (((bytes[pos] & 31) << 6)
						| (bytes[pos + 1] & 63));
				pos += 2;
				out++;
				continue;
			}
			// Any other lead byte, or a sequence cut off by end, throws away everything decoded so
			// far.
			return "";
		}
		return new String(chars, 0, out);
	}

	/**
	 * Little-endian: bytes 0x34, 0x12 give 0x1234, and bytes FF FF give -1 after the cast.
	 */
	static short readShort(byte[] data, int offset) {
		int lo = data[offset] & 0xFF;
		int hi = data[offset + 1] & 0xFF;
		return (short) ((hi << 8) | lo);
	}

	static final void setTableEntry(int row, int col, int val) {
		tileTable[row][col] = val;
	}

	/**
	 * Rows 1..5 map to fixed cells of activeMenuRows, and any other row value uses [0][6]. A
	 * negative cell value means nothing is set.
	 */
	private static void applyMenuState(int index, int row, boolean flag) {
		int r;
		int c;
		if (row == 1) {
			r = 0;
			c = 7;
		}
		else if (row == 2) {
			r = 0;
			c = 8;
		}
		else if (row == 3) {
			r = 1;
			c = 6;
		}
		else if (row == 4) {
			r = 1;
			c = 7;
		}
		else if (row == 5) {
			r = 1;
			c = 8;
		}
		else {
			r = 0;
			c = 6;
		}

		short state = activeMenuRows[r][c];
		if (state > -1) {
			// With flag set, the frame is offset by index, plus bufferSize when frameSeed is 16.
			// Without flag, the base frame is used.
			int frame = flag ? (frameSeed == 16 ? (bufferSize + index) : index)
					: 0;
			if (row == 5) {
				activeButton = index;
				actorArray[index].setFrame(state + frame, 1);
				animStates[index][17] = (short) (index);
			}
			else {
				actorArray[index].setFrame(state + frame, -1);
				animStates[index][17] = (short) (index);
			}
			animStates[index][15] = (0);
			animStates[index][16] = (0);
		}
	}

	static final void setClipRect(Graphics gfx, int x, int y, int w, int h) {
		gfx.setClip(x, y, w, h);
	}

	// Each record holds a type, an argument count at offset 8 and its 16-bit values.
	private static void loadLevelData(byte[] data) {
		int pos = 0;
		while (pos < data.length) {
			// The argument count is the fifth 16-bit value, at byte 8. A record spans count + 5
			// values, so pos moves on by 2 * (count + 5) bytes.
			int count = readShortLE(data, pos + 8);
			int[] params = new int[count + 5];
			for (int i = 0; i < params.length; i++) {
				if (params[0] == 6 || params[0] == 5) {
					new StringBuffer().append("Loading params for particle or emitter ")
							.append(i);
				}
				params[i] = readShortLE(data, pos);
				pos += 2;
			}
			// Type 3 reads up to params[14], so its count must be at least 10. params[5] picks one
			// of 8 screens.
			if (params[0] == 3) {
				if (loadingScreens == null) {
					loadingScreens = new int[8][9];
				}
				loadingScreens[params[5]][0] = params[6];
				loadingScreens[params[5]][1] = params[7];
				loadingScreens[params[5]][2] = params[8];
				loadingScreens[params[5]][3] = params[9];
				loadingScreens[params[5]][4] = params[10];
				loadingScreens[params[5]][5] = params[11];
				loadingScreens[params[5]][6] = params[12];
				loadingScreens[params[5]][8] = params[14];
				loadingScreens[params[5]][7] = params[13];
				new StringBuffer().append("Loaded loading screen for level ")
						.append(params[5]);
			}
			else if (params[0] == 4) {
				// The table is created on first use and kept across calls, and a later record for
				// the same row overwrites it. Type 4 reads up to params[17], so its count must be
				// at least 13, and params[6] must be 0..18.
				if (particleTable == null) {
					particleTable = new short[18 + 1][10 + 1];
				}
				particleTable[params[6]][0] = (short) params[7];
				particleTable[params[6]][1] = (short) params[8];
				particleTable[params[6]][2] = (short) params[9];
				particleTable[params[6]][3] = (short) params[10];
				particleTable[params[6]][4] = (short) params[11];
				particleTable[params[6]][5] = (short) params[12];
				particleTable[params[6]][6] = (short) params[13];
				particleTable[params[6]][7] = (short) params[14];
				particleTable[params[6]][8] = (short) params[15];
				particleTable[params[6]][9] = (short) params[16];
				particleTable[params[6]][10] = (short) params[17];
			}
			else if (params[0] != 6 && params[0] != 5) {
				Actor a = new Actor();
				a.loadFromData(params);
				Actor.insertIntoList(a, 4);
			}
		}
	}

	private static boolean startCinematic(int cinematicId, boolean flag) {
		// While paused, only the pending id changes, and false is returned.
		if (!Actor.paused) {
			cinematicPending = flag;
			// The sequence state is set before the lookup, so it changes even when the id is not
			// found.
			if (flag) {
				setSequenceState(-2, 5, false);
			}
			else {
				setSequenceState(-2, -1, false);
			}

			for (int i = 0; i < cinematicCount2; i++) {
				if (cinematicIds[i] == cinematicId) {
					new StringBuffer().append("StartCinematicID    CINE ID STORAGE   ")
							.append(cinematicId);
					// The cinematic is played by its storage slot i, not by its id.
					playCinematic(i);
					return true;
				}
			}
			new StringBuffer().append("Fail to Start Cinematic  : ")
					.append(cinematicId);
			return false;
		}
		// Deferred until the pause ends.
		pendingCinematicId = cinematicId;
		return false;
	}

	static final int getClipX(Graphics gfx) {
		return gfx.getClipX();
	}

	// List-style menu: one sprite per row and column plus a label entry per cell.
	private static void initGuiMenu(int menuId, int idx0, int idx1, int idx2, int selectIdx, int height) {
		// Any other marker hands off to the grid layout, always with first row 0.
		if (menuLayoutsAlt[idx0][idx1][0] == 206) {
			new StringBuffer().append("Initialize GUI Menu ID ").append(menuId);
			gridLayout = false;
			frameSeed = idx0;
			menuItem = idx1;
			menuBase = idx2;
			menuFirst = 0;
			menuLength = height;
			short[] layout = frameGrid[idx0][idx1];
			activeMenuRows = new short[menuLength][];
			for (int i = 0; i < menuLength; i++) {
				// The rows are references into frameGrid, not copies.
				activeMenuRows[i] = frameGrid[menuBase][menuFirst + i];
			}

			// size3 is read only after these two calls.
			allocateTracks(gridLayout);
			resetScroll(menuId, layout[8]);
			int startX = 0;
			int startY = 0;
			short x = layout[2];
			short y = layout[3];
			short w = layout[6];
			short h = layout[7];
			short rowH = layout[9];
			short gapY = layout[10];
			int totalH = 0;
			// Total height is size3 rows of rowH + gapY, minus the last gap. Three rows of 20 with
			// a gap of 4 give 3 * 24 - 4 = 68.
			for (int i = 0; i < size3; i++) {
				totalH += rowH + gapY;
			}
			totalH -= gapY;
			switch (layout[11]) {
				case 0:
					startX = x;
					break;

				case 1:
					// Centred alignment puts startX at the box centre without subtracting any list
					// width.
					startX = w / 2 + x;
					break;

				case 2:
					startX = x + w;
					break;

				default:
					break;
			}
			switch (layout[12]) {
				case 0:
					startY = y;
					break;

				case 1:
					startY = (y + h / 2) - totalH / 2;
					break;

				case 2:
					startY = (y + h) - totalH;
					break;

				default:
					break;
			}
			int labelOffset;
			switch (layout[14]) {
				case 0:
					labelOffset = 0;
					break;

				case 1:
					labelOffset = rowH / 2;
					break;

				case 2:
					labelOffset = rowH;
					break;

				default:
					labelOffset = 0;
					break;
			}
			baseX = startX;
			baseY = startY;

			for (int row = 0; row < size3; row++) {
				int length = activeMenuRows.length;
				for (int col = 0; col < length; col++) {
					// The sprite's y is the centre of its row.
					short[] state = buildSprite(size3 * col + row, col, startX, (rowH + gapY) * row + startY + rowH / 2);
					animStates[size3 * col + row] = state;
					createSprite(size3 * col + row, state);
					// Labels come after all sprites. With size3 = 3 and length = 2, sprites use
					// slots 0..5 and labels use 6..11, so animStates needs 2 * size3 * length
					// slots.
					int labelIndex = size3 * (col + length) + row;
					int group = frameSeed;
					short[] menuLayout = frameGrid[frameSeed][menuItem];
					short[] rowLayout = activeMenuRows[col];
					int paramCount = getParamCount(204);
					// Indices up to 15 are written, so getParamCount(204) must be at least 11.
					short[] label = new short[paramCount + 5];
					label[0] = 204;
					label[1] = (short) group;
					label[2] = x;
					label[3] = (short) (startY + labelOffset + (rowH + gapY) * row);
					label[4] = (short) paramCount;
					label[5] = menuLayout[6];
					label[6] = menuLayout[9];
					label[7] = -1;
					label[8] = rowLayout[14];
					label[9] = rowLayout[15];
					label[10] = menuLayout[13];
					label[11] = menuLayout[14];
					label[12] = 0;
					label[13] = 0;
					label[14] = 0;
					label[15] = 0;
					animStates[labelIndex] = label;
				}
			}
			int selectOffset = 0;
			if ((frameSeed == 2 || frameSeed == 9) && frameGrid[frameSeed][menuItem][8] < size3) {
				selectOffset = 1;
			}
			// This writes into the shared frameGrid, so the value stays for every later menu that
			// reads these two entries.
			frameGrid[7][0][10] = ((short) selectOffset);
			frameGrid[7][1][10] = ((short) selectOffset);
		}
		else {
			initMenuLayout(menuId, idx0, idx1, idx2, 0, height);
		}
	}

	private static void startBackgroundCinematic(int cinematicId, boolean flag) {
		// Restarting the background cinematic that is already running does nothing. An unknown id
		// leaves activeCinematic unchanged.
		if (activeCinematic == cinematicId) {
			return;
		}
		new StringBuffer().append("_nCinematicsCount = ").append(
				cinematicCount2);
		for (int i = 0; i < cinematicCount2; i++) {
			if (cinematicIds[i] == cinematicId) {
				new StringBuffer().append("StartBackGroundCinematicID ").append(
						cinematicId);
				activeCinematic = cinematicId;
				stopCinematicTracks(i, flag);
				return;
			}
		}
	}

	// Fills the intersection of the rectangle and the current clip in 16x16 tiles.
	public static void drawWithinClip(Graphics gfx, int x, int y, int w, int h) {
		int clipX = gfx.getClipX();
		int clipY = gfx.getClipY();
		int clipW = gfx.getClipWidth();
		int clipH = gfx.getClipHeight();

		// cx..cx+cw is the overlap of the rectangle with the clip. If they don't overlap, cw or ch
		// is not positive and nothing is drawn.
		int cx = x > clipX ? x : clipX;
		int cy = y > clipY ? y : clipY;
		int cw = (x + w < clipX + clipW ? x + w : clipX + clipW) - cx;
		int ch = (y + h < clipY + clipH ? y + h : clipY + clipH) - cy;

		if (cw > 0 && ch > 0) {
			fillRect2(gfx, cx, cy, cw, ch);
			// Small areas are drawn once with scan length cw, which needs cw * ch pixels in
			// fillBuffer. Larger areas repeat a 16x16 block, so fillBuffer then needs 256 pixels.
			if (cw * ch < 256) {
				drawImageArray(gfx, fillBuffer, 0, cw, cx, cy, cw, ch, true);
			}
			else {
				int endX = cx + cw;
				int endY = cy + ch;
				// Edge tiles can reach up to 15 pixels past the overlap. A 40x20 area takes 3 x 2
				// tiles covering 48x32.
				for (int x2 = cx; x2 < endX; x2 += 16) {
					for (int y2 = cy; y2 < endY; y2 += 16) {
						drawImageArray(gfx, fillBuffer, 0, 16, x2, y2, 16, 16, true);
					}
				}
			}
			// Receives the clip rectangle saved at the start.
			fillRect2(gfx, clipX, clipY, clipW, clipH);
		}
	}

	private static void initFrame(boolean flag) {
		int i = 4;
		loadFlag = 0;
		boolean flag1 = false;
		// Scans save bytes 5..74. Byte 4 is skipped, byte 16 counts only when above 1, and every
		// other byte counts when nonzero.
		for (; i < 75; i++) {
			if (i == 16) {
				if (saveBuffer[i] <= 1) {
					continue;
				}
				flag1 = true;
				loadFlag = 1;
				break;
			}
			if (saveBuffer[i] == 0 || i == 4) {
				continue;
			}
			flag1 = true;
			loadFlag = 1;
			break;
		}

		// Defaults go in first, so entry 24 is removed from the fresh set when no saved progress
		// is found.
		setEntries(defaultConfig);
		if (!flag1) {
			removeEntry(24, false);
		}
		initGuiMenu(2, 4, 3, 3, 0, 3);
		refreshMenu();
	}

	private static void loadScriptData(byte[] data) {
		lastTrack = -1;
		iconIndex = -1;
		lastStage = 0;
		coins = 0;
		cinematicStep = 0;
		cinematicCount = 0;
		flagBits = 0;
		// Counters are cleared and the camera focus is made before any record is read.
		cameraFocus = Actor.createFromParams(new int[]{ -2, -1, 0, 0, 0 });
		int pos = 0;
		while (pos < data.length) {
			// Uses the same record layout as loadLevelData, but every record goes to
			// Actor.createFromParams whatever its type.
			int count = readShortLE(data, pos + 8);
			int[] params = new int[count + 5];
			for (int i = 0; i < params.length; i++) {
				params[i] = readShortLE(data, pos);
				pos += 2;
			}
			Actor.createFromParams(params);
		}
	}

	static final int getClipY(Graphics gfx) {
		return gfx.getClipY();
	}

	static void setGameMode(int mode, int detail) {
		busy = false;
		musicFlag = false;
		modeDetail = detail;
		isAnimating = true;
		currentState = mode;
		// currentState is set before the per-mode timers. cameraOffsetX is reset to 3000 for every
		// mode.
		switch (currentState) {
			case 3:
				hazardTimer = 50;
				break;

			case 5:
				hazardTimer = 50;
				break;

			case 6:
				// Mode 6 picks effect frame detail + 15.
				effectSpriteA.setFrame(detail + 15, -1);
				holdTimer = 1500;
				break;

			default:
				break;

		}
		cameraOffsetX = 3000;
	}

	// Entries whose sign bit is set in activeEntries are disabled.
	private void handleAction(int type, int a, int b) {
		// Types that set no code, such as 9, 44, 46 to 51 and 55 to 57, leave lastAction at 0.
		lastAction = 0;
		switch (type) {
			case 1:
				lastAction = 1;
				break;

			case 2:
				lastAction = 2;
				break;

			case 3:
				lastAction = 3;
				break;

			case 4:
				lastAction = 4;
				break;

			case 5:
				lastAction = 5;
				break;

			case 6:
				if (queueHead == 1 - a) {
					confirmed = true;
				}
				else {
					dragging = false;
					queueHead = 1 - a;
					confirmed = true;
				}
				if (queueHead != a && confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 6;
				}
				break;

			case 7:
				// This fires only on a tap of the entry that is already selected and confirmed,
				// and only when its sign bit is clear.
				if ((activeEntries[listOffset + a] & 0x80000000) != 0x80000000
						&& selectedIndex == listOffset + a
						&& confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 7;
				}
				break;

			case 8:
				exitFlag = true;
				lastAction = 8;
				switch (a) {
					case 0:
						choiceIndex = 0;
						break;

					case 1:
						choiceIndex = 1;
						break;

					case 2:
						choiceIndex = 2;
						break;

					case 3:
						choiceIndex = 3;
						break;

					case 4:
						choiceIndex = 4;
						break;

					case 5:
						choiceIndex = 5;
						break;

					case 6:
						choiceIndex = 6;
						break;

					case 7:
						choiceIndex = 7;
						break;

					case 8:
						choiceIndex = 8;
						break;

					default:
						choiceIndex = 9;
						break;

				}
				break;

			case 9:
				choiceIndex = 9;
				break;

			case 10:
				lastAction = 10;
				if (selectedIndex == listOffset + a) {
					confirmed = true;
				}
				else {
					dragging = false;
					selectedIndex = listOffset + a;
				}
				// In modes 9, 19 and 20 the index is stored without listOffset.
				if (gameMode == 9 || gameMode == 19 || gameMode == 20) {
					selectedIndex = a;
				}
				else if ((activeEntries[listOffset + a] & 0x80000000) != 0x80000000) {
					if (selectedIndex != listOffset + a) {
						// A first tap on a new enabled entry while queueState is 0 is stored in
						// lastIndex and sets queueState to 2. That clears confirmed below, so a
						// second tap is needed.
						if (queueState == 0) {
							lastIndex = listOffset + a;
							queueState = 2;
						}
					}
					else {
						confirmed = true;
					}
					if (queueState == 2 && lastIndex == listOffset + a) {
						confirmed = false;
						selectedIndex = listOffset + a;
					}
					if (lastIndex != listOffset + a) {
						selectedIndex = listOffset + a;
						confirmed = true;
						lastIndex = -1;
					}
				}
				break;

			case 11:
				choiceIndex = 9;
				lastAction = 11;
				break;

			case 12:
				scrollX -= frameDelta;
				fireReady = true;
				lastAction = 12;
				break;

			case 13:
				scrollX -= frameDelta;
				lastAction = 13;
				break;

			case 14:
				lastAction = 14;
				break;

			case 16:
				lastAction = 16;
				break;

			case 17:
				lastAction = 17;
				break;

			case 19:
				lastAction = 19;
				break;

			case 20:
				lastAction = 20;
				break;

			case 21:
				lastAction = 21;
				break;

			case 22:
				lastAction = 22;
				break;

			case 23:
				lastAction = 23;
				break;

			case 24:
				lastAction = 24;
				break;

			case 25:
				lastAction = 25;
				if (queueHead == 1 - a) {
					confirmed = true;
				}
				else if (queueState == 0) {
					lastIndex = 1 - a;
					queueState = 2;
				}
				if (queueState == 2 && lastIndex == 1 - a) {
					confirmed = false;
					queueHead = 1 - a;
				}
				if (lastIndex != 1 - a) {
					queueHead = 1 - a;
					confirmed = true;
					lastIndex = -1;
				}
				break;

			case 26:
				lastAction = 26;
				if (selectedIndex == listOffset + a) {
					confirmed = true;
				}
				else {
					dragging = false;
					selectedIndex = listOffset + a;
				}
				if (gameMode == 9 || gameMode == 19 || gameMode == 20) {
					selectedIndex = a;
				}
				else if ((activeEntries[listOffset + a] & 0x80000000) != 0x80000000) {
					if (selectedIndex != listOffset + a) {
						if (queueState == 0) {
							lastIndex = listOffset + a;
							queueState = 2;
						}
					}
					else {
						confirmed = true;
					}
					if (queueState == 2 && lastIndex == listOffset + a) {
						confirmed = false;
						selectedIndex = listOffset + a;
					}
					if (lastIndex != listOffset + a) {
						selectedIndex = listOffset + a;
						confirmed = true;
						lastIndex = -1;
					}
				}
				break;

			case 27:
				lastAction = 27;
				if (queueHead == 1 - a) {
					confirmed = true;
				}
				else {
					dragging = false;
					queueHead = 1 - a;
					confirmed = true;
				}
				break;

			case 28:
				lastAction = 28;
				break;

			case 29:
				actionTriggered = true;
				lastAction = 29;
				break;

			case 30:
				lastAction = 30;
				break;

			case 31:
				lastAction = 31;
				break;

			// Falls through on purpose: type 42 also sets canPlay and reports 40.
			case 42:
				attackHeld = true;
			case 40:
				canPlay = true;
				lastAction = 40;
				break;

			case 41:
				lastAction = 41;
				attackHeld = true;
				break;

			case 44:
				backFlag = true;
				break;

			case 45:
				scrollX -= frameDelta;
				choiceIndex = 4;
				dashing = true;
				lastAction = 45;
				break;

			case 46:
				if (selectedIndex != a) {
					confirmed = true;
					dragging = true;
					dirtyScene = true;
					selectedIndex = a;
				}
				else if (!dragging) {
					confirmed = false;
				}
				break;

			case 47:
				if (selectedIndex == a) {
					confirmed = true;
				}
				else {
					dragging = false;
					dirtyScene = true;
					selectedIndex = a;
				}
				break;

			case 48:
				if (selectedIndex == a && confirmed) {
					actionTriggered = true;
					dragging = false;
					lastAction = 48;
				}
				else if (!confirmed) {
					dirtyScene = true;
					selectedIndex = a;
				}
				break;

			case 49:
				cameraY = b;
				cameraSpeed = 0;
				// Each change of b turns cameraYaw by one step of 6144 in the direction of the
				// change, however large the change is.
				if (cameraX2 > cameraY) {
					cameraYaw -= 6144;
					cameraX2 = cameraY;
				}
				else if (cameraX2 < cameraY) {
					cameraYaw += 6144;
					cameraX2 = cameraY;
				}
				else if (cameraX2 == cameraY) {
					cameraYaw = cameraYaw;
				}
				break;

			case 50:
				cameraX2 = b;
				break;

			case 51:
				cameraX2 = 0;
				cameraY = 0;
				cameraSpeed = 6144;
				break;

			case 52:
				lastAction = 52;
				selectedIndex = a;
				if ((activeEntries[listOffset + a] & 0x80000000) == 0x80000000) {
					// 99 marks a disabled entry as not selected.
					selectedIndex = 99;
				}
				break;

			case 53:
				lastAction = 53;
				selectedIndex = a;
				// This is true only when listOffset is 0.
				if (a == listOffset + a) {
					confirmed = true;
				}
				if ((activeEntries[listOffset + a] & 0x80000000) == 0x80000000) {
					selectedIndex = 99;
				}
				break;

			case 54:
				if ((activeEntries[listOffset + a] & 0x80000000) != 0x80000000
						&& selectedIndex == listOffset + a
						&& confirmed) {
					actionTriggered = true;
					dragging = false;
					// Reports the same code as type 7.
					lastAction = 7;
				}
				break;

			case 55:
				pendingDy = b;
				if (pendingDx > pendingDy) {
					// Works like type 49, with a step of 4096 applied to scrollAccum.
					scrollAccum -= 4096;
					pendingDx = pendingDy;
				}
				else if (pendingDx < pendingDy) {
					scrollAccum += 4096;
					pendingDx = pendingDy;
				}
				break;

			case 56:
				pendingDx = b;
				break;

			case 57:
				pendingDx = 0;
				pendingDy = 0;
				break;

			case 58:
				lastAction = 58;
				break;

		}
	}

	// Grid-style menu: cells laid out in columns and rows inside the layout box.
	private static void initMenuLayout(int menuId, int idx0, int idx1, int idx2, int selectIdx, int length) {
		// Menu 13/20 also recentres listOffset at the end.
		boolean isFinalPhase = false;
		if (idx0 == 13 && idx1 == 20) {
			isFinalPhase = true;
		}
		activeButton = -1;
		gridLayout = true;
		frameSeed = idx0;
		menuItem = idx1;
		menuBase = idx2;
		menuFirst = selectIdx;
		menuLength = length;
		short[] layout = frameGrid[idx0][idx1];
		activeMenuRows = new short[menuLength][];
		for (int i = 0; i < menuLength; i++) {
			activeMenuRows[i] = frameGrid[menuBase][menuFirst + i];
		}

		// These are reset to -1 after the rows are copied, so they no longer name the source rows.
		menuBase = -1;
		menuFirst = -1;
		menuLength = -1;
		allocateTracks(gridLayout);
		resetScroll(menuId, layout[8] * layout[9]);
		int startX = 0;
		int startY = 0;
		short globalX = layout[2];
		short globalY = layout[3];
		short gridW = layout[6];
		short gridH = layout[7];
		short draw_h = layout[8];
		// draw_h is the column count. Clamping it to 1 keeps i % draw_h and i / draw_h from
		// dividing by zero, but resetScroll above still gets the unclamped layout[8].
		if (draw_h < 1) {
			draw_h = 1;
		}
		short createRows = layout[9];
		short spriteW = layout[10];
		short spriteH = layout[11];
		short r1 = layout[12];
		short r2 = layout[13];
		int count = 0;
		int slidW = 0;
		int slidH = 0;
		for (int i = 0; i < size3; i++) {
			// Only the first draw_h * createRows cells count toward the size. Example: 3 columns,
			// spriteW 30 and r1 5 give slidW = 3 * 35 = 105 and totalW = 100.
			if (++count > draw_h * createRows) {
				break;
			}
			if (i < draw_h) {
				slidW += spriteW + r1;
			}
			if (i % draw_h == 0) {
				slidH += spriteH + r2;
			}
		}

		int totalW = slidW - r1;
		int totalH = slidH - r2;
		switch (layout[14]) {
			case 0:
				startX = globalX;
				break;

			case 1:
				startX = (globalX + gridW / 2) - totalW / 2;
				break;

			case 2:
				startX = (globalX + gridW) - totalW;
				break;

			default:
				break;
		}
		switch (layout[15]) {
			case 0:
				startY = globalY;
				break;

			case 1:
				startY = (globalY + gridH / 2) - totalH / 2;
				break;

			case 2:
				startY = (globalY + gridH) - totalH;
				break;

			default:
				break;
		}
		baseX = startX;
		baseY = startY;
		for (int i = 0; i < size3; i++) {
			// The cell centre comes from column i % draw_h and row i / draw_h. Cells past draw_h *
			// createRows still get positions, further down.
			int drawX = (startX + (i % draw_h * (spriteW + r1))) + spriteW / 2;
			int drawY = (startY + (i / draw_h * (spriteH + r2))) + spriteH / 2;
			short[] state = buildSprite(-99, 0, drawX, drawY);
			animStates[i] = state;
			createSprite(i, state);
		}

		if (isFinalPhase) {
			// Example: size3 = 10 and visibleCount = 4 give listOffset = 8.
			listOffset = size3 - visibleCount / 2;
		}
	}
}
