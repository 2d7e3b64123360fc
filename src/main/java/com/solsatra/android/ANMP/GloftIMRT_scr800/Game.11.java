package com.solsatra.android.ANMP.GloftIMRT_scr800;
import java.io.IOException;
import java.io.InputStream;

public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static boolean pauseRequested;
    public static int displayWidth;
    static boolean soundEnabled;
    public static int displayHeight;
    public static int frameCounter;
    public static boolean needsRedraw;
    public static int originX;
    public static int originY;
    private static boolean demoMode;
    private static int transitionDirection;
    private static int transitionTimer;
    static int fadeLevel;
    private static int currentItem;
    private static int currentSubItem;
    private static int menuItemCount;
    private static int menuState;
    private static int dialogId;
    private static int dialogResult;
    private static int previousState;
    private static boolean loadingShown;
    private static boolean menuReady;
    private static int nextSubState;
    private static int nextState;
    private static int menuPhase;
    private static int menuPhaseTimer;
    private static boolean helpShown;
    private static byte[] resourceBuffer;
    private static int pendingSaveSlot;
    private static boolean menuReturnPending;
    private static boolean overlayShown;
    private static InputStream readStream;
    private static int totalBytesRead;
    private static int byteCount = 0;
    public static int viewWidth;
    public static int viewHeight;
    static int tickCount;
    private static boolean menuInitialized;
    static int timeStep;
    private static int lastTouchedZone;
    public static int menuScroll;
    private static int[] savedItems;
    private static int[] savedSubItems;
    private static int[] menuItemActions;
    private static int[] menuEntries;
    private static boolean popupVisible;
    private static boolean dialogClosed;
    static final int FRAME_RATE;
    static final int FRAME_TIME;
    static final int KEY_REPEAT_DELAY;
    private static boolean reloadPending;
    public static final int MAX_SAVE_SLOTS;
    private static int cachedLeft;
    private static int cachedTop;
    private static int cachedRight;
    private static int cachedBottom;
    private static boolean touchReleased;
    private static int touchZoneCount;
    public static short touchedZoneId;
    private static int menuX;
    private static int menuY;
    private static boolean touchActive;
    private static boolean introSoundPending;
    private static boolean restartPending;
    private boolean selectionHandled;

	// Menu screen handler: phase 0 initialises, 1 updates, 2 draws, 4 leaves the screen.
	private void updateMainMenu(int phase) {
		touchZoneCount = 0;
		int itemHeight = getItemHeight(9, 3);
		int itemWidth = getItemWidth(9, 3);
		int itemSpacing = getItemSpacing(9, 3);
		for (int index = 0; index < menuItemCount; index++) {
			// Each item zone sits one row pitch lower than the last, measured to the row middle.
			// With height 40 and spacing 10, item 2 is at menuY + 120.
			addEvent(menuX, menuY + (itemSpacing + itemHeight) * index + itemHeight / 2, itemWidth, itemHeight, 10, index, 26, index, 7, index, true);
		}
		// The zone is 15 pixels wider than the frame on each side, 30 in all, so it is easier to
		// hit.
		addEvent(getFrameX(7, 0) - 15, getFrameY(7, 0), getFrameWidth(7, 0, 5) + 30, getFrameHeight(7, 0, 5), 30, 0, 30, 0, 2, 0, false);
		addEvent(getFrameX(7, 1) - 15, getFrameY(7, 1), getFrameWidth(7, 1, 5) + 30, getFrameHeight(7, 1, 5), 31, 0, 31, 0, 3, 0, false);
		// With a popup open, the menu zones added above are discarded, so only the two popup
		// buttons take touches.
		if (popupVisible) {
			touchZoneCount = 0;
			addEvent(MenuLayout.titleX, MenuLayout.titleY, MenuLayout.titleWidth, MenuLayout.titleHeight, 25, 1, 27, 1, 6, 1, true);
			addEvent(MenuLayout.buttonX, MenuLayout.buttonY, MenuLayout.buttonWidth, MenuLayout.buttonHeight, 25, 2, 27, 2, 6, 2, true);
		}
		if (phase == 0) {
			Animator.reset();
			clearBuffers();
			setEntries(menuEntries);
			initGuiMenu(3, 9, 3, 3, 0, 3);
			resetScroll();
			setSequenceState(-1, -1, false);
			resetSlot(1);
			resetSlot(0);
			// On a return, the opening transition is left to the update phase.
			if (!menuReturnPending) {
				menuState = 6;
				transitionDirection = 1;
				setMode(1);
			}
			menuInitialized = true;
			needsRedraw = true;
			lastTouchedZone = -1;
			menuScroll = 0;
			// Coming from state 12, the player is stopped and sound 28 starts, unless it is
			// already playing on slot 1.
			if (previousState == 12) {
				PlayerControl playerControl2 = Animator.getPlayer(0);
				if (playerControl2 != null) {
					playerControl2.stop();
				}
				if (isFirstRun() || isFlagBitSet()) {
					try {
						if (Animator.getCurrentSound(1) != 28 || !Animator.isPlaying(1)) {
							Animator.play(1, 28, 1, 100, 4);
						}
					} catch (Exception ex) {
					}
				}
			}
		}
		if (phase == 1) {
			try {
				// Once sound 28 on slot 1 has played for more than 5000 ms, it is unloaded,
				// reloaded and started again.
				if (28 == Animator.getCurrentSound(1) && Animator.getPlayTime(1) > 5000L && Animator.isPlaying(1)) {
					resetSlot(1);
					Animator.stop(1);
					Animator.unload(28);
					Animator.load("/3", 28, false);
					Animator.play(1, 28, 1, 100, 4);
				}
			} catch (Exception ex2) {
				new StringBuffer().append("ERR: ").append(ex2);
			}
			int currentSound = Animator.getCurrentSound(0);
			// Slot 0 is cleared unless it holds one of the sounds that may carry on into the menu.
			if (currentSound != -1 && currentSound != 28 && currentSound != 26 && currentSound != 2 && currentSound != 24) {
				resetSlot(0);
			}
			if (introSoundPending) {
				queueDraw(0, 54, false);
				resetSlot(0);
				introSoundPending = false;
			}
			if (menuReturnPending) {
				resetFlags();
			}
			moveSelection();
			if (dialogClosed) {
				dialogClosed = false;
				transitionDirection = -1;
				transitionTimer = 0;
				// Each confirmed dialog returns at once, so the menu is not rebuilt on that call.
				if (dialogId == 63 && dialogResult == 0) {
					Animator.stop(0);
					Animator.unload(0);
					Animator.load("/3", 0, false);
					nextSubState = 3;
					nextState = 7;
					setPendingIndex(5);
					return;
				}
				if (dialogId == 65 && dialogResult == 0) {
					restartPending = true;
					reloadPending = true;
					cachedLeft = -1223;
					cachedTop = -1223;
					cachedRight = -1223;
					cachedBottom = -1223;
					reloadLevel();
					return;
				}
				if (dialogId == 28 && dialogResult == 0) {
					saveState();
					pendingSaveSlot = -1;
					return;
				}
				selectionHandled = false;
				setEntries(menuEntries);
				initGuiMenu(3, 9, 3, 3, 0, 3);
				resetScroll();
				menuState = 6;
				transitionDirection = 1;
				setMode(1);
			} else if (menuPhase != 0 && menuPhase != 2 && menuState != 6 && menuState != 5 && menuState != 4) {
				int freeSlot = findFreeSlot();
				// A release on zone 7, or slot result 5 or 11, confirms the highlighted item.
				if ((touchReleased && touchedZoneId == 7) || freeSlot == 5 || freeSlot == 11) {
					touchedZoneId = 0;
					// The top four bits of an action are masked off before comparing, so only the
					// low 28 bits choose what the item does.
					if ((menuItemActions[currentItem] & 0xFFFFFFF) != 14) {
						playAlertIfAny();
					}
					menuPhase = 2;
					menuPhaseTimer = 500;
					savedItems[3] = currentItem;
					savedSubItems[3] = currentSubItem;
					updateSelection();
					selectionHandled = true;
					if (overlayShown) {
						overlayShown = false;
					}
					if ((menuItemActions[currentItem] & 0xFFFFFFF) == 61) {
						if (isFlagBitSet()) {
							resetSlot(0);
						}
						selectionHandled = false;
						menuState = 4;
						if (previousState == 26) {
							nextState = 26;
						} else {
							nextState = 12;
						}
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 62) {
						menuState = 5;
						startCinematic(65, 1, false);
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 48) {
						savedItems[8] = 0;
						menuState = 4;
						nextState = 19;
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 14) {
						touchedZoneId = 7;
						selectionHandled = false;
						cycleMode(freeSlot);
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 45) {
						menuState = 4;
						nextState = 16;
						Game.demoMode = false;
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 40) {
						menuState = 5;
						startCinematic(63, 1, false);
					} else if ((menuItemActions[currentItem] & 0xFFFFFFF) == 49) {
						menuState = 5;
						startCinematic(28, 1, false);
					}
				}
				if (freeSlot == ListLayout.itemHeight) {
					menuState = 5;
					startCinematic(63, 1, false);
				}
				if (freeSlot == ListLayout.itemWidth) {
					touchedZoneId = 0;
					selectionHandled = false;
					menuState = 4;
					nextState = 12;
					clearBuffers();
				}
			}
			if (menuReturnPending && !selectionHandled) {
				menuState = 6;
				transitionDirection = 1;
				setMode(1);
				setSequenceState(-1, -1, false);
				menuReturnPending = false;
				// menuState was just set to 6, so this test turns on menuPhase being 1 or 2 and on
				// no loading or popup screen showing.
				if (!loadingShown && !popupVisible && (menuState == 0 || menuPhase == 1 || menuPhase == 2)) {
					if (!overlayShown) {
						overlayShown = true;
					}
					menuPhase = 1;
					menuPhaseTimer = 500;
				}
			}
			// The transition is held still while menuPhase is 2.
			if (menuPhase != 2) {
				updateTransition(true);
			}
			updateFade(fadeLevel);
			// All four frames are reset first. Then each button shows its pressed frame (2 or 3)
			// only while its zone is being touched.
			setFrameGridEntry(7, 0, 10, 0);
			setFrameGridEntry(7, 1, 10, 0);
			setFrameGridEntry(7, 2, 10, 0);
			setFrameGridEntry(7, 3, 10, 0);
			if (touchActive & touchedZoneId == 30) {
				setFrameGridEntry(7, 2, 10, 1);
			} else {
				setFrameGridEntry(7, 0, 10, 1);
			}
			if (touchActive & touchedZoneId == 31) {
				setFrameGridEntry(7, 3, 10, 1);
			} else {
				setFrameGridEntry(7, 1, 10, 1);
			}
			if (!menuReady) {
				menuPhase = 1;
			}
		}
		if (phase == 2) {
			drawFrame();
			executeCommand(9, 0);
			if (!overlayShown) {
				updateMusic();
			}
			// Menu items are drawn only when no loading screen, popup or help is showing.
			if (!loadingShown && !popupVisible && !helpShown && (menuState == 0 || menuPhase == 0 || menuPhase == 2)) {
				executeCommand(9, 1);
				executeCommand(9, 2);
				executeCommand(9, 3);
				updateLayerObjects(7);
			}
		}
		if (phase == 4) {
			Animator.reset();
		}
	}

    /**
     * End of stream (-1) is not counted in byteCount.
     */
    private static int readCountedByte(InputStream inputStream) throws IOException {
        int n2 = inputStream.read();
        if (n2 >= 0) {
            ++byteCount;
        }
        return n2;
    }

    /**
     * Each byte is masked with 255 so its sign does not spread into the higher bits. Bytes 01 02
     * 03 FF give 0x010203FF, which is 16909311.
     */
    private static int readIntBigEndian(byte[] array, int n2) {
        return (array[n2] & 255) << 24 | (array[n2 + 1] & 255) << 16 | (array[n2 + 2] & 255) << 8 | (array[n2 + 3] & 255);
    }

    /**
     * Reads n3 bytes from readStream into array starting at index 0. An exception ends the loop
     * early, but totalBytesRead still grows by n3 and n3 is returned either way.
     */
    private static int readFully(byte[] array, int n2, int n3) {
        int offset = 0;
        int n5 = n3;
        while (n5 > 0) {
            try {
                final int read = Game.readStream.read(array, offset, n5);
                n5 -= read;
                offset += read;
                continue;
            }
            catch (Exception ex) {
            }
            break;
        }
        Game.totalBytesRead += n3;
        return n3;
    }

    static final RenderTable makeImage(int[] rgb, int width, int height, boolean processAlpha) {
        return RenderTable.create(rgb, width, height, processAlpha);
    }
}
