package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Holds nearly all game state in static fields and drives the pause menu and the staged,
 * one-step-per-call resource loading.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
   static Game instance;
   private static boolean bgCleared;
   public static Actor player;
   private static int[] screenBounds;
   static boolean backgroundVisible;
   static int activeTouchId;
   public static int selectedOption;
   private static boolean fullRedraw;
   public static int keyState;
   public static Actor[] levelActors;
   public static Actor selectedActor;
   private static Actor targetActor;
   public static int menuCursor;
   public static Animator hudAnimator;
   public static int mapWidth;
   public static boolean scrolling;
   public static int mapHeight;
   public static boolean levelCompleted;
   public static Image[] sprites;
   private static Image[] menuFrame;
   private static int transitionDirection;
   private static int menuTimer;
   private static Actor[] levelObjects;
   static int returnState;
   static int dialogId;
   public static int elapsedTime;
   private static int cameraCenterX;
   private static int cameraCenterY;
   private static int selectedIndex;
   private static boolean levelLoaded;
   private static int menuState;
   private static int menuSubState;
   private static int menuType;
   private static int currentMenu;
   private static int currentMenuItem;
   private static boolean menuAnimating;
   private static int loadPhase;
   private static int loadStep;
   private static int loadStepLimit;
   private static int pendingMenu;
   private static int pendingScreen;
   private static int playState;
   private static Animator[] menuSelect;
   private static int touchKeyState;
   private static boolean comboActive;
   private static int comboCount;
   private static byte[][] recordData;
   private static byte[] settings;
   private static byte[] tileData;
   private static Image backgroundTileset;
   private static Animator menuArrowUp;
   private static Animator menuArrowDown;
   private static Animator menuArrowLeft;
   private static Animator menuArrowRight;
   private static Image foregroundTileset;
   private static boolean finalLevel;
   private static boolean levelFailed;
   private static int levelBaseValue;
   private static boolean resumePending;
   private static int[] packOffsets;
   private static InputStream dataStream;
   private static boolean extendedMode;
   private static int[] levelRecords;
   static int depthOffset;
   /**
    * Screen size used by this class. The 400,240 positions given to the splash, title and particle
    * animators are its centre.
    */
   private static int screenWidth = 800;
   private static int screenHeight = 480;
   public static int selectedItem;
   private static byte[] spriteData;
   private static Animator splashAnimator;
   private static Animator titleAnimator;
   public static Animator bannerAnimator;
   public static int[] bannerState;
   public static int bonusScore;
   private static String[] levelMapFiles;
   private static String[] charMapPacks;
   private static int[] charMapCounts;
   public static final boolean[] hasBackgroundLayer;
   private static int[] backgroundTilesetIds;
   private static String[] backgroundMapPacks;
   private static int[] tilesetIds;
   private static int[] levelScriptIds;
   private static int[] tilesetPalettes;
   private static int[] backgroundPalettes;
   static int tickCount;
   private static boolean menuOpen;
   private static boolean menuReloaded;
   public static int currentLevel;
   public static int x;
   static boolean dataLoaded;
   private static String loadingText;
   public static final int[] levelSounds;
   private static int[] menuSelection;
   private static int[] menuItems;
   private static boolean confirmVisible;
   private static boolean closeRequested;
   public static Animator frontParticles;
   public static Animator backParticles;
   static final int MAX_ENTITIES;
   static final int MAX_EFFECTS;
   static final int MAX_SOUNDS;
   static int levelFlags;
   private static short[][][] menuLayouts;
   static boolean deathFlag;
   static boolean eventDone;
   static int scrollSpeed;
   static int speedTimer;
   static int speedLevel;
   static boolean eventStarted;
   static boolean endingShown;
   private static boolean bossWarning;
   private static int lastTouchX;
   private static int lastTouchY;
   public static boolean[] unlockedItems;
   private static boolean selectKeyPressed;
   private static boolean backKeyPressed;
   private static int buttonCount;
   public static short pressedKey;
   private static int menuX;
   private static int menuY;
   private static boolean[] options;
   private static boolean returnToMenu;
   private static boolean restartLevel;

   // Checks the key bits first, then the touch key bits while a touch is active.
   public static boolean isKeyPressed(int mask) {
      return (keyState & mask) != 0 ? true : activeTouchId != -1 && (touchKeyState & mask) != 0;
   }

   public static void computeLevelBaseValue() {
      // Three per level: level 4 gives 12.
      levelBaseValue = currentLevel * 3;
   }

   /**
    * Handles one pause-menu event: 0 opens the menu, 1 processes input and updates, 2 paints, and
    * 3 stores the selection in menuSelection[2]. The buttons are rebuilt from scratch on every
    * call, whatever the event.
    */
   private void handlePauseMenu(int event) {
      buttonCount = 0;
      int buttonHeight = getButtonHeight(4, 3);
      int buttonWidth = getButtonWidth(4, 3);
      int buttonSpacing = getButtonSpacing(4, 3);

      for(int row = 0; row < 3; ++row) {
         // Buttons are placed at row centres: with height 60 and spacing 10, the rows sit at menuY
         // + 30, menuY + 100 and menuY + 170.
         addButton(menuX, menuY + (buttonSpacing + buttonHeight) * row + buttonHeight / 2, buttonWidth, buttonHeight, 52, row, 53, row, 54, row, true);
      }

      // While a confirmation is shown, buttonCount is reset again, so the three row buttons are
      // dropped. Only the yes/no pair (menuType 1) or the single corner button remains.
      if (confirmVisible) {
         if (menuType == 1) {
            buttonCount = 0;
            addButton(MenuLayout.yesButtonX, MenuLayout.yesButtonY, MenuLayout.yesButtonWidth, MenuLayout.yesButtonHeight, 25, 1, 27, 1, 6, 1, true);
            addButton(MenuLayout.noButtonX, MenuLayout.noButtonY, MenuLayout.noButtonWidth, MenuLayout.noButtonHeight, 25, 2, 27, 2, 6, 2, true);
         } else {
            buttonCount = 0;
            addButton(3, 410, 70, 70, 41, 0, 41, 0, 40, 0, false);
         }
      }

      if (event == 0) {
         setSoftKeys(2, -1, false);
         menuOpen = true;
         setMenuActive(true);
         menuState = 6;
         transitionDirection = 1;
         startTransition(1);
      }

      if (event == 3) {
         menuSelection[2] = selectedIndex;
      }

      if (event == 1) {
         if (resumePending) {
            resumeSound();
         }

         // A close request is consumed once. For menu 57 item 0 it resets the menu and shows
         // string 58 with the confirmation, so the next call builds the confirm buttons.
         if (closeRequested) {
            closeRequested = false;
            if (currentMenu == 57 && currentMenuItem == 0) {
               resetMenu();
               showMessage(getString(58));
               confirmVisible = true;
            }

            setMenuActive(true);
            menuState = 6;
            menuTimer = 0;
         } else {
            int action = getPressedAction();
            // && binds tighter than ||: the select key counts only with pressedKey 7, while
            // actions 18, 5 and 11 activate on their own.
            if (selectKeyPressed && pressedKey == 7 || action == 18 || action == 5 || action == 11) {
               // the low 28 bits of a menu entry hold its item id
               if ((menuItems[selectedIndex] & 0xfffffff) == 24) {
                  stopSounds();
                  hideMenu();
                  menuState = 5;
                  transitionDirection = -1;
                  openMenu(57, 1, false);
               } else if ((menuItems[selectedIndex] & 0xfffffff) == 321) {
                  pressedKey = 0;
                  returnToMenu = true;
                  restartLevel = false;
                  hideMenu();
                  menuState = 4;
                  setState(4);
               } else if ((menuItems[selectedIndex] & 0xfffffff) == 14) {
                  stopSounds();
                  handleMenuAction(action);
               }
            } else if (backKeyPressed || action == 19) {
               pressedKey = 0;
               backToPreviousMenu();
               menuState = 4;
               pendingScreen = 7;
            }
         }

         updateMenu();
         // The transition does not advance while playState is 2.
         if (playState != 2) {
            updateTransition(true);
         }

         updateSoftKeys(returnState);
         setSoftKeys(2, -1, false);
      }

      if (event == 2) {
         paintLayer(4, 0);
         paintLayer(4, 1);
         // Layers 2 and 3 are drawn only when nothing is animating, no confirmation is up, and
         // either the menu is idle or playState is 0 or 2. Otherwise the overlay is painted
         // instead.
         if (!menuAnimating && !confirmVisible && (menuState == 0 && menuSubState == 0 || playState == 0 || playState == 2)) {
            paintLayer(4, 2);
            paintLayer(4, 3);
         } else {
            paintOverlay();
         }
      }
   }

   private void runLoadStep() {
      if (loadPhase == 0) {
         // Phase 0 runs one boot step per call. A step that throws inside its try block is
         // dropped, and the next call moves on to the next step.
         switch (loadStep) {
            case 0:
               try {
                  loadCinematic("/1");
                  packOffsets = (int[]) readObject(0);
                  readObject(1);
                  released();
                  break;
               } catch (Exception ex) {
                  break;
               }
            case 1:
               loadingText = "COMMON TEXT --";

               try {
                  loadStrings(new StringBuffer().append("/").append(getLanguageFile(settings[0])).toString(), 0);
                  break;
               } catch (Exception ex) {
                  break;
               }
            case 2:
               loadingText = "OPEN SYSTEM PACK --";
               // Pack "/7" opened here stays open across calls until released() in step 4, so the
               // sprites of step 3 load from it.
               loadCinematic("/7");
               break;
            case 3:
               loadingText = "SPRITES --";
               sprites[5] = createSprite(1, 1, isNotInSkipList(1), isNotInSkipList(1));
               sprites[6] = createSprite(4, 1, isNotInSkipList(4), isNotInSkipList(4));
               break;
            case 4:
               loadingText = "CLOSE SYSTEM PACK --";
               // sprites[5] and sprites[6] from step 3 must exist before these animators are
               // built.
               released();
               (splashAnimator = new Animator(sprites[6], 400, 240)).setAnim(0, -1);
               (menuArrowUp = new Animator(sprites[5], 0, 0)).setAnim(7, -1);
               (menuArrowDown = new Animator(sprites[5], 0, 0)).setAnim(8, -1);
               (menuArrowLeft = new Animator(sprites[5], 0, 0)).setAnim(134, 1);
               (menuArrowRight = new Animator(sprites[5], 0, 0)).setAnim(135, 1);
               break;
            case 5:
               loadingText = "INIT GUI --";
               initGui();
               initializeObjects(5);
               initializeObjects(6);
               initializeObjects(20);
               initializeObjects(22);
               initializeObjects(23);
               initializeObjects(3);
               initializeObjects(7);
               break;
            case 6:
               loadingText = "-- LOAD SOUND ENGINE --";

               try {
                  loadResources("/0");
                  Animator.initSoundSlots(56);
                  Animator.setMasterVolume(100);
                  Animator.loadSoundBank("/3", 0);
                  break;
               } catch (Exception ex) {
                  break;
               }
            default:
               try {
                  new StringBuffer().append("********* LOAD SOUND ").append(loadStep - 6);
                  // Step 7 loads sound 1 and step 8 loads sound 2, one per call until
                  // loadStepLimit. These loads follow the sound engine set-up in step 6.
                  Animator.loadSound("/3", loadStep - 6, false);
                  break;
               } catch (Exception ex) {
                  break;
               }
         }
      } else if (loadPhase == 1) {
         switch (loadStep) {
            case 0:
               menuFrame = new Image[2];
               // These two arrays are allocated only here. Phase 5, the reload in phases 3 and 4,
               // and level step 0 all index them, so phase 1 step 0 must have run first or those
               // writes throw NullPointerException.
               menuSelect = new Animator[2];
               loadingText = "OPEN SYSTEM PACK --";
               loadCinematic("/7");
               break;
            case 1:
               loadingText = "SPRITES Step1 --";
               sprites[4] = createSprite(0, 1, isNotInSkipList(0), isNotInSkipList(0));
               break;
            case 2:
               loadingText = "SPRITES Step2 --";
               sprites[10] = createSpriteFull(5, 1, 1, 96, true, true, false);
               break;
            case 3:
               loadingText = "SPRITES Step3 --";
               sprites[11] = createSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
               sprites[12] = createSprite(7, 1, isNotInSkipList(7), isNotInSkipList(7));
               sprites[13] = createSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
               sprites[14] = createSprite(12, 1, isNotInSkipList(12), isNotInSkipList(12));
               sprites[9] = createSprite(9, 1, isNotInSkipList(9), isNotInSkipList(9));
               break;
            case 4:
               loadingText = "LOADING_SYSTEM_PARTICLES --";
               frontParticles = new Animator(sprites[9], 400, 240);
               backParticles = new Animator(sprites[9], 400, 240);
               new Animator(sprites[9], 400, 240);
               loadParticleData(decodeLzma(10));
               loadParticleEmitters(decodeLzma(11));
               break;
            case 5:
               loadingText = "CLOSE SYSTEM PACK --";
               released();
               new Animator(sprites[7], 400, 240);
               (titleAnimator = new Animator(sprites[6], 400, 240)).setAnim(1, -1);
               break;
            case 6:
               loadingText = "INIT GUI --";

               // Groups 5, 6 and 20, which phase 0 step 5 sets up, are skipped. Groups 3, 7, 22
               // and 23 are initialized by both loops.
               for(int i = 0; i < 24; ++i) {
                  if (i != 5 && i != 6 && i != 20) {
                     initializeObjects(i);
                  }
               }
               break;
            case 7:
               loadingText = "SYSTEM MENU PARTNER --";
               loadCinematic("/10");
               menuFrame[0] = createSprite(8, 1, isPartnerNotInSkipList(8), isPartnerNotInSkipList(8));
               menuSelect[0] = new Animator(menuFrame[0], 0, 0);
               menuFrame[1] = createSprite(6, 1, isPartnerNotInSkipList(6), isPartnerNotInSkipList(6));
               menuSelect[1] = new Animator(menuFrame[1], 0, 0);
               released();
               break;
            case 8:
               loadingText = "INITIALIZE IGP --";
               SpriteInstance.prepareWithName(GameEngine.instance, instance, screenWidth, screenHeight);
               break;
            default:
               break;
         }
      }

      if (loadPhase != 2 && loadPhase != 1) {
         if (loadPhase == 5) {
            switch (loadStep) {
               case 0:
                  loadingText = "OPEN INGAME PARTNER PACK --";
                  loadCinematic("/10");
                  break;
               case 1:
                  loadingText = "LOAD INGAME PARTNER 1 --";
                  menuFrame[0] = createSprite(8, 1, isPartnerNotInSkipList(8), isPartnerNotInSkipList(8));
                  menuSelect[0] = new Animator(menuFrame[0], 0, 0);
                  break;
               case 2:
                  loadingText = "LOAD INGAME PARTNER 2 --";
                  menuFrame[1] = createSprite(6, 1, isPartnerNotInSkipList(6), isPartnerNotInSkipList(6));
                  menuSelect[1] = new Animator(menuFrame[1], 0, 0);
                  break;
               case 3:
                  loadingText = "LOAD INGAME PARTNER OTHER --";
                  loadCinematic("/7");
                  sprites[8] = createSprite(2, 1, isNotInSkipList(2), isNotInSkipList(2));
                  break;
               case 4:
                  loadingText = "CLOSE INGAME PARTNER PACK --";
                  released();
                  break;
               default:
                  break;
            }
         } else if (loadPhase == 3 || loadPhase == 4) {
            int reloadMenu;
            // Menu sprites and partner frames are reloaded only when the pending screen is 7, 13,
            // 24 or 25; otherwise steps 3 to 5 leave them untouched.
            if (pendingScreen != 7 && pendingScreen != 13) {
               reloadMenu = 0;
            } else {
               reloadMenu = 1;
            }

            if (pendingScreen == 24 || pendingScreen == 25) {
               reloadMenu = 1;
            }

            switch (loadStep) {
               case 0:
                  loadingText = "ENTITIES --";

                  // If clearAll throws, player.release() is skipped; the error is dropped and
                  // unloading continues with step 1 on the next call.
                  try {
                     lastTouchX = -1223;
                     lastTouchY = -1223;
                     Actor.clearAll();
                     player.release();
                     break;
                  } catch (Exception ex) {
                     break;
                  }
               case 1:
                  loadingText = "SPRITES --";
                  Actor.unloadSprites();
                  // Dropped here and created again at level step 43.
                  hudAnimator = null;
                  tileData = null;
                  spriteData = null;
                  Image.PHOTOMASK_BIG = null;
                  break;
               case 2:
                  loadingText = "TILESETS --";
                  // Each tileset is released, nulled and its map layer cleared only if present;
                  // level step 2 creates them again.
                  if (foregroundTileset != null) {
                     foregroundTileset.release();
                     foregroundTileset = null;
                     Animator.clearLayer(1);
                  }

                  if (backgroundTileset != null) {
                     backgroundTileset.release();
                     backgroundTileset = null;
                     Animator.clearLayer(0);
                  }

                  if (loadPhase == 4) {
                     if (shouldShowMenu()) {
                        pendingMenu = 5;
                        pendingScreen = 11;
                        changeScreen(5);
                     } else {
                        loadPhase = 2;
                     }

                     // Set to -1, not 0, because the increment at the end of this method runs
                     // right after; the next call then starts at step 0 of whatever phase is now
                     // set.
                     loadStep = -1;
                  }
                  break;
               case 3:
                  loadingText = "MENU --";
                  if (reloadMenu != 0) {
                     loadCinematic("/7");
                     sprites[4] = createSprite(0, 1, isNotInSkipList(0), isNotInSkipList(0));
                     sprites[8] = createSprite(2, 1, isNotInSkipList(2), isNotInSkipList(2));
                     released();
                     menuLayouts[1] = null;
                     initializeObjects(1);
                  }
                  break;
               case 4:
                  loadingText = "PARTNER --";
                  // Partner frames are reloaded only when one is missing, which happens after
                  // level step 0 has freed both.
                  if (reloadMenu != 0 && (menuSelect[0] == null || menuFrame[1] == null)) {
                     loadCinematic("/10");
                     menuFrame[0] = createSprite(8, 1, isPartnerNotInSkipList(8), isPartnerNotInSkipList(8));
                     menuSelect[0] = new Animator(menuFrame[0], 0, 0);
                     menuFrame[1] = createSprite(6, 1, isPartnerNotInSkipList(6), isPartnerNotInSkipList(6));
                     menuSelect[1] = new Animator(menuFrame[1], 0, 0);
                     released();
                  }
                  break;
               case 5:
                  if (reloadMenu != 0) {
                     bgCleared = false;
                     menuReloaded = true;
                  }
                  break;
               default:
                  break;
            }
         }
      } else {
         int step = loadStep;
         int skip;
         // during phase 1 the first nine steps belong to the system loader above;
         // the level loader then runs from its second step on
         if (loadPhase == 1) {
            if (step < 9) {
               skip = 1;
            } else {
               // Worked numbers: in phase 1, loadStep 10 becomes level step 1 and loadStep 76
               // becomes level step 67. In phase 2, loadStep is used as is.
               step -= 9;
               if (step == 0) {
                  skip = 1;
               } else {
                  skip = 0;
               }
            }
         } else {
            skip = 0;
         }

         if (skip == 0) {
            switch (step) {
               case 0:
                  loadCinematic("/7");
                  sprites[7] = createSprite(3, 1, isNotInSkipList(3), isNotInSkipList(3));
                  sprites[11] = createSprite(6, 1, isNotInSkipList(6), isNotInSkipList(6));
                  sprites[12] = createSprite(7, 1, isNotInSkipList(7), isNotInSkipList(7));
                  sprites[13] = createSprite(8, 1, isNotInSkipList(8), isNotInSkipList(8));
                  released();
                  // The partner menu frames are freed while a level loads; phase 5 or the reload
                  // in phases 3 and 4 restores them.
                  menuSelect[0] = null;
                  if (menuFrame[0] != null) {
                     menuFrame[0].release();
                     menuFrame[0] = null;
                  }

                  menuSelect[1] = null;
                  if (menuFrame[1] != null) {
                     menuFrame[1].release();
                     menuFrame[1] = null;
                  }
                  break;
               case 1:
                  Actor.loadSprites();
                  break;
               case 2:
                  {
                     loadCinematic("/6");
                     (foregroundTileset = createSprite(tilesetIds[currentLevel], 1 << tilesetPalettes[currentLevel], isTilesetNotInSkipList(tilesetIds[currentLevel]), isTilesetNotInSkipList(tilesetIds[currentLevel]))).setPalette(tilesetPalettes[currentLevel]);
                     new StringBuffer().append("Gamelevel is ").append(currentLevel);
                     if (hasBackgroundLayer[currentLevel]) {
                        (backgroundTileset = createSprite(backgroundTilesetIds[currentLevel], 1 << backgroundPalettes[currentLevel], isTilesetNotInSkipList(backgroundTilesetIds[currentLevel]), isTilesetNotInSkipList(backgroundTilesetIds[currentLevel]))).setPalette(backgroundPalettes[currentLevel]);
                     }

                     released();
                     break;
                  }
               case 3:
                  {
                     boolean firstLayer;
                     // With a background, layer 0 is loaded first and the foreground layer 1 gets
                     // firstLayer false. Without one, layer 1 gets firstLayer true and the map
                     // size is set just before it. Either way the size is set before the first
                     // layer loads.
                     if (hasBackgroundLayer[currentLevel]) {
                        Animator.setMapSize(800, 480, 32, 32);
                        loadCinematic(backgroundMapPacks[currentLevel]);
                        Animator.loadLayer(0, decodeLzma(5), decodeLzma(6), decodeLzma(7), backgroundTileset, true, 16, 1, 0);
                        Animator.setLayerPosition(0, 0, 0);
                        firstLayer = false;
                        released();
                     } else {
                        firstLayer = true;
                     }

                     // The level map pack opened here stays open through steps 4 and 5, which read
                     // entries 3 and 4 from it. Only released() in step 5 closes it, so no release
                     // may come before then.
                     loadCinematic(levelMapFiles[currentLevel]);

                     try {
                        mapWidth = 800;
                        mapHeight = 480;
                        // camera center in 8-bit fixed point
                        cameraCenterX = mapWidth >> 1 << 8;
                        cameraCenterY = mapHeight >> 1 << 8;
                        // For the 800 by 480 map the bounds are 12, 12, 775 and 455. The camera
                        // centre is 400 << 8 = 102400 and 240 << 8 = 61440.
                        screenBounds[0] = 12;
                        screenBounds[1] = 12;
                        screenBounds[2] = mapWidth - 25;
                        screenBounds[3] = mapHeight - 25;
                        if (!hasBackgroundLayer[currentLevel]) {
                           Animator.setMapSize(800, 480, 32, 32);
                        }

                        Animator.loadLayer(1, decodeLzma(0), decodeLzma(1), decodeLzma(2), foregroundTileset, firstLayer, 16, 0, 0);
                        Animator.setLayerPosition(1, 0, 0);
                        break;
                     } catch (Exception ex) {
                        break;
                     }
                  }
               case 4:
                  selectedActor = null;
                  loadEntities(decodeLzma(3));
                  break;
               case 5:
                  loadEntityData(decodeLzma(4));
                  released();
                  break;
               case 6:
                  loadCinematic("/22");
                  loadLevelScript(decodeLzma(levelScriptIds[currentLevel]));
                  startScript();
                  released();
                  break;
               case 7:
                  loadCinematic("/7");
                  // Level 8 caches only ranges 3-5 and 6-9 of sprites[8]. Other levels always
                  // cache 0-2 and add ranges by level; for example, level 1 adds 3-5 and 6-9, and
                  // level 7 adds 10-12 and 13-15. Caching and freeCacheData run only when resource
                  // 2 is not in the skip list.
                  if (currentLevel == 8) {
                     sprites[8] = new Image();
                     sprites[8].loadData(decodeLzma(2), 0);
                     if (isNotInSkipList(2)) {
                        sprites[8].buildCacheImages(0, 3, 5, -1);
                        sprites[8].buildCacheImages(0, 6, 9, -1);
                        sprites[8].freeCacheData();
                     }
                  } else {
                     sprites[8] = new Image();
                     sprites[8].loadData(decodeLzma(2), 0);
                     if (isNotInSkipList(2)) {
                        sprites[8].buildCacheImages(0, 0, 2, -1);
                        if (currentLevel == 1 || currentLevel == 2 || currentLevel == 5) {
                           sprites[8].buildCacheImages(0, 3, 5, -1);
                        }

                        if (currentLevel == 1) {
                           sprites[8].buildCacheImages(0, 6, 9, -1);
                        }

                        if (currentLevel == 0 || currentLevel == 7) {
                           sprites[8].buildCacheImages(0, 10, 12, -1);
                        }

                        if (currentLevel == 5 || currentLevel == 7) {
                           sprites[8].buildCacheImages(0, 13, 15, -1);
                        }

                        sprites[8].freeCacheData();
                     }
                  }

                  released();
                  break;
               case 8:
                  {
                     // Pack "/9" stays open while steps 9 to 42 load object sprites 1 to 34. Step
                     // 44 releases it before opening "/10".
                     loadCinematic("/9");
                     new StringBuffer().append("load obj sprite step ").append(step - 8);
                     Actor.loadObjectSprite(step - 8);
                     break;
                  }
               // Case labels take priority over the default ranges, so step 43 builds the HUD
               // instead of loading an object sprite, and object sprites span indices 0 to 34. The
               // HUD uses sprites[9], which phase 1 step 3 created.
               case 43:
                  (hudAnimator = new Animator(sprites[9], 730, 175)).setAnim(3, -1);
                  (bannerAnimator = new Animator(Actor.effects[34], 400, 180)).setAnim(0, 1);
                  bannerState = new int[4];
                  break;
               case 44:
                  {
                     released();
                     // "/10" stays open while steps 45 to 54 load char sprites 1 to 10; step 55
                     // releases it.
                     loadCinematic("/10");
                     new StringBuffer().append("load char sprite step ").append(step - 44);
                     Actor.loadCharSprite(step - 44);
                     break;
                  }
               case 55:
                  {
                     // Char indices 0 to 10 are handled by steps 55 to 65. Each one opens and
                     // releases its own map pack, and only when that cell is both enabled and
                     // loaded; otherwise the step does nothing.
                     released();
                     int charIndex = step - 55;
                     new StringBuffer().append("load char mmap step ").append(charIndex);
                     if (Actor.cellEnabled[charIndex] && Actor.cellLoaded[charIndex]) {
                        loadCinematic(charMapPacks[charIndex]);

                        for(int mapIndex = 0; mapIndex < charMapCounts[charIndex]; ++mapIndex) {
                           Actor.charSprites[charIndex].loadModuleMapping(mapIndex, decodeLzma(mapIndex));
                        }

                        released();
                     }
                     break;
                  }
               case 66:
                  bossWarning = false;
                  Actor.resetLevel();
                  Actor.initActors();
                  resetLevelState();
                  Actor.placeActors();
                  elapsedTime = 0;
                  levelCompleted = false;
                  comboActive = false;
                  scrolling = false;
                  comboCount = 0;
                  levelFailed = false;
                  Actor.eventStarted = false;
                  Actor.eventDone = false;
                  eventDone = false;
                  scrollSpeed = 2560;
                  speedLevel = 10;
                  speedTimer = 0;
                  depthOffset = 0;
                  selectedItem = -1;
                  Actor.targetActor = null;
                  dialogId = -1;
                  endingShown = false;
                  Actor.deathFlag = false;

                  for(int i = 0; i < 11; ++i) {
                     // Copies eleven option flags from settings[64] through settings[74]; any
                     // non-zero byte turns its option on.
                     options[i] = settings[i + 64] != 0;
                  }

                  finalLevel = false;
                  if (currentLevel == 8) {
                     finalLevel = true;
                  }
                  break;
               case 67:
                  if (currentLevel != 8) {
                     try {
                        clearRecords();
                        new StringBuffer().append("Lev : ").append(currentLevel);
                        String path = new StringBuffer().append("/").append(getLanguageFile(settings[0])).toString();
                        // Records are offset by one: level 0 reads record 1 and level 7 reads
                        // record 8. Level 8 skips both the records and the actor lists. Failures
                        // here are swallowed, so setPhase(0) always runs.
                        int recordIndex = currentLevel + 1;
                        loadStrings(path, 0);
                        if (levelRecords != null && recordData != null) {
                           loadCinematic(path);
                           seekRecord(recordIndex);
                           if (extendedMode) {
                              byte[] bytes = decodeLzma(recordIndex);
                              ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                              levelRecords[recordIndex] = readRecord(stream);
                           } else {
                              levelRecords[recordIndex] = readRecord(dataStream);
                           }

                           released();
                           applyRecord(levelRecords[recordIndex]);
                        }
                     } catch (Exception ex) {
                     }
                  }

                  if (currentLevel != 8) {
                     levelObjects = collectLevelActors();
                     levelActors = Actor.collectActors();
                  }

                  setPhase(0);
                  break;
               default:
                  if (step > 8 && step < 44) {
                     new StringBuffer().append("load obj sprite step ").append(step - 8);
                     Actor.loadObjectSprite(step - 8);
                     break;
                  }

                  if (step > 44 && step < 55) {
                     new StringBuffer().append("*load char sprite step ").append(step - 44);
                     Actor.loadCharSprite(step - 44);
                     break;
                  }

                  if (step > 55 && step < 67) {
                     int charIndex = step - 55;
                     new StringBuffer().append("load char mmap step ").append(charIndex);
                     if (Actor.cellEnabled[charIndex] && Actor.cellLoaded[charIndex]) {
                        loadCinematic(charMapPacks[charIndex]);

                        for(int mapIndex = 0; mapIndex < charMapCounts[charIndex]; ++mapIndex) {
                           Actor.charSprites[charIndex].loadModuleMapping(mapIndex, decodeLzma(mapIndex));
                        }

                        released();
                     }
                     break;
                  }

                  // Step 68 handles levelSounds[0], step 69 levelSounds[1], and so on up to the
                  // effectLayerA bound. A failing sound is skipped and loading carries on with the
                  // next one.
                  if (step >= 68 && step < Updatable.effectLayerA) {
                     try {
                        int soundId = levelSounds[step - 68];
                        new StringBuffer().append("********* LOAD SOUND ").append(soundId);
                        Animator.unloadSound(soundId);
                        Animator.loadSound("/3", soundId, false);
                     } catch (Exception ex) {
                     }
                  }
                  break;
            }
         }
      }

      // Runs after every step: moves to the next step and, once loadStepLimit is reached, marks
      // loading done and closes any open pack. The && short-circuit means loadStep stops advancing
      // once levelLoaded is true.
      if (!levelLoaded && ++loadStep >= loadStepLimit) {
         levelLoaded = true;
         released();
      }
   }
}
