package com.solsatra.android.ANMP.GloftIMRT_scr800;

public final class Game extends TouchTarget implements Translation, Menu, Runnable {

   public static final int GAME_GIFT_MENU = 2;

   public static boolean paused;
   public static boolean isMenuOpen;
   public static Actor cameraFocus;
   public static boolean hudVisible;
   static boolean cinematicActive;
   public static int gameState;
   public static int bonusTimer;
   public static int energy;
   public static int coins;
   public static int score;
   public static int highScore;
   private static boolean inBattle;
   public static Actor[] entityList;
   public static Actor gameState2;
   public static int colorMask;
   private static Actor focusActor;
   public static Animator cameraController;
   public static int viewWidth;
   public static boolean menuOpen;
   public static int viewHeight;
   public static boolean cameraLocked2;
   public static Font[] fonts;
   private static Actor bossObject;
   private static Actor focusedEntity;
   private static int conditionValue1;
   private static int conditionValue2;
   private static boolean conditionResult;
   static int frameDelta;
   public static int displayMode;
   public static int gameArg;
   private static boolean conditionNegated;
   private static int fadeTimer2;
   private static int levelLoadState;
   public static boolean hasHint;
   private static int savedQteValue;
   private static int cinematicTimer;
   private static boolean dirty2;
   private static int cinematicSkipTime;
   private static int holdTimer;
   private static byte[] saveBuffer;
   private static boolean isStarting;
   private static int maxRetries;
   private static int retryCount;
   private static int textLineCount;
   private static boolean cinematicLocked;
   private static boolean isTargetReached;
   private static int colorIndex;
   private static boolean levelReady;
   private static long currentTime;
   static GameActivity listener;
   private static long lastSoundTime;
   private static int screenHeight = 480;
   static final boolean extendedMode;
   private static byte levelType;
   public static int activeZoneId;
   private static boolean autoPlayFlag;
   private static boolean quickPlay;
   public static int[] savedParams;
   public static Actor lastEntity;
   public static final boolean[] cameraLocked;
   private static int[][] spawnTable;
   static int rightX;
   static int scrollX;
   static int scrollY;
   static int scrollLimit;
   public static int currentLevel;
   private static int hitCooldown;
   private static int hitCounter;
   public static boolean isBossActive;
   public static int bonusType;
   static int hudWidth;
   private static int transitionType;
   public static int cameraX3;
   public static int cameraY2;
   private static int repeatCount;
   static boolean inputEnabled;
   private static int[] itemIds;
   private static int barPercent;
   public static Animator effectSpriteA;
   public static int gameModeId;
   private static int qteX;
   private static int failState;
   public static boolean reachedEnd;
   static int tickCount;
   private static boolean hasSelection;
   static int fillStart;
   private static int lastPressed;
   private static int moveLimitY;
   static int fillEnd;
   private static int moveX;
   private static int moveDuration;
   private static int countdown;
   private static int moveY;
   private static boolean moveActive;
   private static int animationFrame;
   static boolean busy;
   private static boolean endFlag;
   private static final int[] flagBits;
   private static final int[] flagValues;
   private static int[] eventIconIds;
   static int lastTrack;
   private static int iconIndex;
   private static int lastEventId;
   private static int lastEventParam;
   private static int textCharsPerLine;
   private static short[] textLineOffsets;
   static boolean isFreeCamera;
   static int cameraMaxX;
   static int cameraSpeedY;
   static boolean gameOverFlag;
   private static long countdownMillis;
   private static int buttonStateA;
   private static int counterA;
   private static int counterB;
   private static String counterText;

   // Runs one cinematic script command with its arguments.
   static void runScriptCommand(int command, int arg, int arg0, int arg1, int arg2) {
      // Each case reads its arguments in its own way. Nested calls (108, 110, 120, 128, 174) pass
      // -1 for any argument they do not supply.
      switch (command) {
         case 10:
         case 11:
         case 12:
         case 20:
         case 21:
         case 22:
         case 23:
         case 24:
         case 25:
         case 26:
         // All of these commands go to setActorPosition, with the command number itself passed as
         // the second argument.
         case 186:
            setActorPosition(arg, command, -1, -1);
            break;
         // Starts a cinematic. arg picks the form: 0 regular, 1 background played once, 2
         // background looped, 3 skippable with skip time -1, and 1000 or more skippable with skip
         // time arg % 1000. For example, 1250 gives a skip time of 250. Values from 4 to 999 start
         // nothing, but the pending state is still cleared.
         case 100:
            new StringBuffer().append("START CINE :").append(arg0);
            cinematicActive = false;
            clearPending();
            // The gift menu state is reset before a new cinematic starts.
            if (gameState == GAME_GIFT_MENU) {
               reset();
            }

            if (arg == 0) {
               new StringBuffer().append("Start a Regular Cinematic form with cinematic Id = ").append(arg0);
               startCinematic(arg0, false);
            } else if (arg == 1) {
               new StringBuffer().append("Start a play once Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, false);
            } else if (arg == 2) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, true);
            } else if (arg == 3) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = -1;
               startCinematic(arg0, true);
            } else if (arg >= '\u03e8') {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = arg % 1000;
               startCinematic(arg0, true);
            }
            break;
         case 101:
            new StringBuffer().append("Hey Stop Cinematic ID ").append(arg).append(" cmd ").append(arg0);
            stopCinematicTrack(arg, arg0);
            break;
         case 102:
            new StringBuffer().append("Stop Cinematic when its finished running ID ").append(arg);
            clearFlagsFor(arg);
            break;
         // Picks how case 106 combines comparisons. Mode 0 starts true and works as AND. Mode 1
         // starts false and works as OR. Any other arg leaves both flags unchanged.
         case 103:
            new StringBuffer().append("INIT CONDITION MODE ").append(arg);
            switch (arg) {
               case 0:
                  conditionResult = true;
                  conditionNegated = false;
                  break;
               case 1:
                  conditionResult = false;
                  conditionNegated = true;
                  break;
            }
            break;
         case 104:
            // Sets operand 1. Args 0 and 1 are used as literal false/true. Arg 2 takes arg0, arg 3
            // takes the current result as 0 or 1, and arg 4 reads the saved byte at
            // saveBuffer[arg0].
            if (arg < 2) {
               new StringBuffer().append("Set false/true Condition Value 1 = ").append(arg);
               conditionValue1 = arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable Condition Value 1 = ").append(arg0);
               conditionValue1 = arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  conditionValue1 = 1;
               } else {
                  conditionValue1 = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append(arg0).append(" Set data Condition Value 1 = ").append(saveBuffer[arg0]);
               conditionValue1 = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set temp Condition Value 1 = ").append(((int[]) null)[arg0]);
               conditionValue1 = ((int[]) null)[arg0];
            }
            break;
         case 105:
            if (arg < 2) {
               new StringBuffer().append("Set false/true Condition Value 2 = ").append(arg);
               conditionValue2 = arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable Condition Value 2 = ").append(arg0);
               conditionValue2 = arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  conditionValue2 = 1;
               } else {
                  conditionValue2 = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set data Condition Value 2 = ").append(saveBuffer[arg0]);
               conditionValue2 = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set temp Condition Value 2 = ").append(((int[]) null)[arg0]);
               conditionValue2 = ((int[]) null)[arg0];
            }
            break;
         // Compares the two operands. In OR mode (conditionNegated), a true comparison sets the
         // result and a false one leaves it alone, so once true it stays true. In AND mode, the
         // result stays true only while every comparison passes.
         case 106:
            switch (arg) {
               case 0:
                  if (conditionNegated) {
                     if (conditionValue1 == conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 == conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 1:
                  if (conditionNegated) {
                     if (conditionValue1 != conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 != conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 2:
                  if (conditionNegated) {
                     if (conditionValue1 < conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 < conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 3:
                  if (conditionNegated) {
                     if (conditionValue1 > conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 > conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 4:
                  if (conditionNegated) {
                     if (conditionValue1 >= conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 >= conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
                  break;
               case 5:
                  if (conditionNegated) {
                     if (conditionValue1 <= conditionValue2) {
                        conditionResult = true;
                     }
                  } else if (conditionValue1 <= conditionValue2 && conditionResult) {
                     conditionResult = true;
                  } else {
                     conditionResult = false;
                  }
            }

            new StringBuffer().append("New Condition Result = ").append(conditionResult);
            break;
         // Runs the same cinematic forms as command 100, but only when the condition result is
         // true. It does not reset the gift menu state.
         case 107:
            if (conditionResult) {
               clearPending();
               if (arg == 0) {
                  new StringBuffer().append("Conditions Regular Cinematic Id = ").append(arg0);
                  startCinematic(arg0, false);
               } else if (arg == 1) {
                  new StringBuffer().append("Conditions play once Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, false);
               } else if (arg == 2) {
                  new StringBuffer().append("Conditions loop Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, true);
               } else if (arg == 3) {
                  new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = -1;
                  startCinematic(arg0, true);
               } else if (arg >= '\u03e8') {
                  new StringBuffer().append("Conditions  a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = arg % 1000;
                  startCinematic(arg0, true);
               }
            }
            break;
         // Runs another command only when the result is true. The arguments shift left by one: arg
         // becomes the command and arg0 to arg2 become its arguments.
         case 108:
            if (conditionResult) {
               runScriptCommand(arg, arg0, arg1, arg2, -1);
            }
            break;
         // Same as 107 for a false result, and it also resets the gift menu state first.
         case 109:
            if (!conditionResult) {
               clearPending();
               if (gameState == GAME_GIFT_MENU) {
                  reset();
               }

               if (arg == 0) {
                  new StringBuffer().append("Conditions Regular Cinematic Id = ").append(arg0);
                  startCinematic(arg0, false);
               } else if (arg == 1) {
                  new StringBuffer().append("Conditions play once Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, false);
               } else if (arg == 2) {
                  new StringBuffer().append("Conditions loop Background Cinematic Id = ").append(arg0);
                  startBackgroundCinematic(arg0, true);
               } else if (arg == 3) {
                  new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = -1;
                  startCinematic(arg0, true);
               } else if (arg >= '\u03e8') {
                  new StringBuffer().append("Conditions  Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
                  cinematicSkipTime = arg % 1000;
                  startCinematic(arg0, true);
               }
            }
            break;
         // Same as 108, run only when the result is false.
         case 110:
            if (!conditionResult) {
               runScriptCommand(arg, arg0, arg1, arg2, -1);
            }
            break;
         // Shows event text. The wrap width is 600 when lastEventParam indexes a non-negative
         // entry in eventIconIds, and 550 otherwise.
         case 111:
            if (arg1 == 0) {
               lastEventParam = -1;
            }

            lastEventId = arg;
            lastEventParam = arg0;
            setState(1);
            int maxLength;
            if (lastEventParam >= 0 && lastEventParam < eventIconIds.length && eventIconIds[lastEventParam] >= 0) {
               maxLength = 600;
            } else {
               maxLength = 550;
            }

            String text = loadString(lastEventId);
            // wrapText returns the line count in element 0, followed by two shorts per line. That
            // is why the offsets below are read at odd indices.
            short[] lines = fonts[2].wrapText(text, maxLength, screenHeight);
            textLineCount = lines[0];
            new StringBuffer().append("line num:").append(textLineCount);
            textCharsPerLine = computeLayerSlot(fonts[2], 54);
            // Number of pages, rounded up. For example, 7 lines at 3 per page gives (7 + 3 - 1) /
            // 3 = 3.
            maxRetries = (lines[0] + textCharsPerLine - 1) / textCharsPerLine;
            retryCount = 0;
            int remainingLines = textLineCount;

            for (int i = 0; i < maxRetries; i++) {
               // The last page holds only the lines that remain. For example, 7 lines at 3 per
               // page gives pages of 3, 3 and 1.
               int lineCount = remainingLines > textCharsPerLine ? textCharsPerLine : remainingLines;
               if (remainingLines > textCharsPerLine) {
                  remainingLines -= textCharsPerLine;
               }

               for (int offset = 0; offset < lineCount; offset++) {
                  textLineOffsets[i] = lines[(i * 2 * textCharsPerLine + 1 + offset * 2)];
               }
            }


            for (int k = 0; k < 4; k++) {
               new StringBuffer().append("textInfo[").append(k).append("]").append(lines[k * 2 + 1]);
            }

            String bubbleText = fonts[2].resizeText(text, maxLength);
            new StringBuffer().append("BubbleResizeString").append(bubbleText);
            break;
         // Writes a byte into saveBuffer[arg1]. arg picks the source the same way as case 104.
         // Values are narrowed to a byte, so only the low 8 bits are stored.
         case 112:
            if (arg < 2) {
               new StringBuffer().append("Set false/true RMS Value  = ").append(arg);
               saveBuffer[arg1] = (byte) arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable RMS").append(arg1).append("Value  = ").append(arg0);
               saveBuffer[arg1] = (byte) arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  saveBuffer[arg1] = 1;
               } else {
                  saveBuffer[arg1] = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set RMS data RMS Value = ").append(saveBuffer[arg0]);
               saveBuffer[arg1] = saveBuffer[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set RMS data temp value = ").append(((int[]) null)[arg0]);
               saveBuffer[arg1] = (byte) ((int[]) null)[arg0];
            }
            break;
         // Centers the camera on actor arg. Positions are 8.8 fixed point. Adding 128 before the
         // shift rounds to the nearest pixel: 4736 is 18.5 pixels and becomes 19.
         case 113:
            if (Actor.findAnyById(arg) != null) {
               Actor focus = Actor.findAnyById(arg);
               if (focus != null) {
                  int focusX = focus.posX + 128 >> 8;
                  int focusY = focus.posY + 128 >> 8;
                  focusX -= viewWidth / 2;
                  focusY -= viewHeight / 2;
                  Animator.setPosition(1, focusX, focusY);
                  // On levels flagged in cameraLocked, layer 0 follows at half the X offset and
                  // stays at Y 0.
                  if (cameraLocked[currentLevel]) {
                     Animator.setPosition(0, focusX >> 1, 0);
                  }

                  // Copies the camera position back into cameraFocus in 8.8 form, so that
                  // cameraFocus and the animator position match.
                  cameraFocus.posX = Animator.getX(1) << 8;
                  cameraFocus.posY = Animator.getY(1) << 8;
                  focusedEntity = null;
               }
            }
            break;
         // Loads a level. 50 and 51 are special targets. Otherwise arg0 picks the mode: -1 saves
         // the level index to saveBuffer[7] and persists it, 1 and 0 load without saving, and 0
         // uses a different loading image.
         case 114:
            new StringBuffer().append("Load next level called ").append(arg);
            new StringBuffer().append(" GetLevelIndex(param2) : ").append(indexOfValue(arg))
                  .append(" gameRMSData[RMS.LAST_LEVEL] ").append(saveBuffer[7]).append(" gameMissionMode : ").append(false);
            if (arg == 50) {
               loadImage(6);
            } else if (arg == 51) {
               levelType = 1;
               inBattle = false;
               currentLevel = itemIds.length - 1;
               levelLoadState = 12;
               fadeTimer2 = 4;
               inBattle = false;
               levelReady = false;
               loadImage(14);
               Actor.storeSlotA();
               saveState();
            } else if (arg0 == -1 && indexOfValue(arg) != itemIds[8]) {
               saveBuffer[7] = (byte) indexOfValue(arg);
               new StringBuffer().append("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! Save Last Level = ").append(saveBuffer[7]);
               inBattle = false;
               currentLevel = arg;
               fadeTimer2 = 4;
               levelLoadState = 12;
               inBattle = false;
               levelReady = false;
               loadImage(14);
               saveState();
            } else if (arg0 == 1) {
               inBattle = true;
               currentLevel = arg;
               fadeTimer2 = 4;
               levelLoadState = 12;
               inBattle = false;
               levelReady = false;
               loadImage(14);
            } else if (arg0 == 0) {
               currentLevel = arg;
               fadeTimer2 = 4;
               levelLoadState = 12;
               loadImage(5);
            }
            break;
         // Stores actor and flag state, applies the time bonus, and then persists everything.
         // saveState runs last so that it writes the updated values.
         case 115:
            isMenuOpen = true;
            Actor.storeSlotA();
            backupFlags24();
            applyStateFlags();
            computeTimeBonus();
            saveState();
            break;
         case 116:
            // Only queues when nothing is busy and the spawn table entry has a count above zero.
            if (!busy && spawnTable[arg][0] > 0) {
               queueDraw(spawnTable[arg][1], spawnTable[arg][0], false);
            }
            break;
         case 117:
            // Sound plays only when saveBuffer[3] is 1. Playback is limited to once per 200 ms of
            // currentTime, and a playback exception does not stop the script.
            if (saveBuffer[3] == 1) {
               try {
                  if (lastSoundTime < currentTime) {
                     listener.playEffect(arg);
                     lastSoundTime = currentTime + 200L;
                  }
               } catch (Exception ignored) {
               }
            }
            break;
         // Only records the event ids. Unlike 111, it shows no text.
         case 118:
            lastEventId = arg;
            lastEventParam = arg0;
            break;
         case 119:
            if (arg < 2) {
               new StringBuffer().append("Set false/true TEMP Value  = ").append(arg);
               ((int[]) null)[arg1] = (byte) arg;
            } else if (arg == 2) {
               new StringBuffer().append("Set variable TEMP").append(arg1).append("Value  = ").append(arg0);
               ((int[]) null)[arg1] = (byte) arg0;
            } else if (arg == 3) {
               if (conditionResult) {
                  ((int[]) null)[arg1] = 1;
               } else {
                  ((int[]) null)[arg1] = 0;
               }
            } else if (arg == 4) {
               new StringBuffer().append("Set TEMP data TEMP Value = ").append(((int[]) null)[arg0]);
               ((int[]) null)[arg1] = (byte) ((int[]) null)[arg0];
            } else if (arg == 5) {
               new StringBuffer().append("Set TEMP data temp value = ").append(((int[]) null)[arg0]);
               ((int[]) null)[arg1] = (byte) ((int[]) null)[arg0];
            }
            break;
         // Closes the active zone. If the zone's params[0] is neither -1 nor 65535, its follow-up
         // cinematic runs through command 100, with params[1] as the form and params[0] as the id.
         case 120:
            Actor zone = Actor.findByUniqueId(activeZoneId, 3);
            cinematicActive = true;
            if (zone != null) {
               // lastFoundUnit is cleared before the zone is unlinked, so it cannot keep pointing
               // at a zone that has been removed.
               Actor.lastFoundUnit = null;
               if (zone.params[0] != -1 && zone.params[0] != '\uffff') {
                  runScriptCommand(100, zone.params[1], zone.params[0], -1, -1);
               }

               zone.unlink();
            }

            activeZoneId = -1;
            Actor.gameMode = 0;
            break;
         // arg picks the direction: 0 in, 1 out, 2 in then out repeated arg1 times. For 0 and 1,
         // arg0 picks an effect from 0 to 11 and sets its speed values. For effect 8, cameraY2
         // keeps its previous value.
         case 121:
            new StringBuffer().append("CALLING TRANSITION IN/OUT ? ").append(arg);
            new StringBuffer().append("CALLING TRANSITION EFFECT ").append(arg0);
            switch (arg) {
               case 0:
                  switch (arg0) {
                     case 0:
                        transitionType = 0;
                        break;
                     case 1:
                        transitionType = 3;
                        cameraX3 = cameraY2 = 10;
                        break;
                     case 2:
                        transitionType = 5;
                        cameraX3 = cameraY2 = 15;
                        break;
                     case 3:
                        transitionType = 9;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 4:
                        transitionType = 5;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 5:
                        transitionType = 15;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 6:
                        transitionType = 17;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 7:
                        transitionType = 19;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 8:
                        transitionType = 21;
                        cameraX3 = 4;
                        break;
                     case 9:
                        transitionType = 23;
                        cameraX3 = cameraY2 = 6;
                        break;
                     case 10:
                        transitionType = 25;
                        cameraX3 = cameraY2 = 25;
                        break;
                     case 11:
                        transitionType = 27;
                        cameraX3 = cameraY2 = 15;
                        break;
                     default:
                        new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION IN ").append(arg1);
                  }
                  break;
               case 1:
                  switch (arg0) {
                     case 0:
                        transitionType = 1;
                        break;
                     case 1:
                        transitionType = 4;
                        cameraX3 = cameraY2 = 10;
                        break;
                     case 2:
                        transitionType = 6;
                        cameraX3 = cameraY2 = 15;
                        break;
                     case 3:
                        transitionType = 10;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 4:
                        transitionType = 13;
                        cameraX3 = cameraY2 = 5;
                        break;
                     case 5:
                        transitionType = 16;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 6:
                        transitionType = 18;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 7:
                        transitionType = 20;
                        cameraX3 = 4;
                        cameraY2 = 5;
                        break;
                     case 8:
                        transitionType = 22;
                        cameraX3 = 4;
                        break;
                     case 9:
                        transitionType = 24;
                        cameraX3 = cameraY2 = 6;
                        break;
                     case 10:
                        transitionType = 26;
                        cameraX3 = cameraY2 = 25;
                        break;
                     case 11:
                        transitionType = 28;
                        cameraX3 = cameraY2 = 15;
                        break;
                     default:
                        new StringBuffer().append("INVALID EFFECT # SPECIFIED FOR TRANSITION OUT ").append(arg1);
                  }
                  break;
               case 2:
                  transitionType = 11;
                  cameraX3 = cameraY2 = 10;
                  repeatCount = arg1;
                  break;
               default:
                  new StringBuffer().append("MUST BE IN (0), OUT (1) or IN/OUT (for transition IN/OUT ").append(arg);
            }
            break;
         case 122:
            // Script coordinates are whole pixels. They are shifted into 8.8 fixed point.
            Actor.setFocus(arg0 << 8, arg1 << 8);
            break;
         case 124:
            if (Actor.findAnyById(arg) != null) {
               Actor.findAnyById(arg).setState3(1);
            }
            break;
         case 126:
            Actor bubble = Actor.findAnyById(arg);
            if (bubble.type == 7) {
               bubble.params[13] = arg0;
            }
            break;
         // Starts a quick-time event. Only event ids 0 to 9 are accepted. The id selects animation
         // arg + 19, and the player actor is hidden while the event runs.
         case 127:
            if (arg >= 0 && arg <= 9) {
               menuOpen = true;
               cameraLocked2 = false;
               dirty2 = false;
               gameArg = arg;
               effectSpriteA.playAnimation(arg + 19, -1);
               gameState2.removed = true;
               gameModeId = arg0;
               new StringBuffer().append("cGame.QTE_type:").append(gameModeId);
               // These modes run on a 1500 ms hold timer, with the bar starting at 50 percent.
               if (gameModeId == 0 || gameModeId == 8 || gameModeId == 9 || gameModeId == 10) {
                  holdTimer = 1500;
                  barPercent = 50;
               }

               if (gameModeId == 7 || gameModeId == 11) {
                  isTargetReached = true;
               }
            }
            break;
         case 128:
            // For QTE modes other than 0, 8, 9 and 10, the event ends at once. If cameraLocked2 is
            // set, cinematic arg runs; otherwise arg0 runs. In the hold modes, arg and arg0 are
            // instead kept for the result.
            if (gameModeId != 0 && gameModeId != 8 && gameModeId != 9 && gameModeId != 10) {
               gameState2.removed = false;
               menuOpen = false;
               if (gameState == GAME_GIFT_MENU) {
                  reset();
                  finishCinematic();
               }

               if (cameraLocked2) {
                  runScriptCommand(100, 0, arg, -1, -1);
                  cameraLocked2 = false;
               } else {
                  runScriptCommand(100, 0, arg0, -1, -1);
               }

               holdTimer = 1500;
            } else {
               qteX = arg;
               failState = arg0;
               if (gameModeId == 8 || gameModeId == 9 || gameModeId == 10) {
                  isStarting = true;
               }
            }
            break;
         case 135:
            lastEntity = Actor.findAnyById(arg);
            if (lastEntity != null) {
               setState(5);
            }
            break;
         case 136:
            if (!busy) {
               setCamera(arg, arg0);
            }
            break;
         case 137:
            // Damage is clamped to health minus one, so this scripted hit never kills.
            // Actor.reachedEnd records that the clamp happened.
            if (arg >= gameState2.health) {
               arg = gameState2.health - 1;
               Actor.reachedEnd = true;
            }

            int prevAnim = gameState2.animator.getAnimation();
            int frame = gameState2.animator.getFrame();
            if (arg0 == 4) {
               gameState2.takeHit(arg, 0, 0, true);
            } else {
               gameState2.spawn(arg);
            }

            // Restores the previous animation and frame, so the scripted hit or spawn does not
            // change the actor's pose.
            gameState2.animator.setAnimation(prevAnim);
            gameState2.animator.setFrame(frame);
            gameState2.animTick = 500;
            break;
         case 139:
            // arg 0 pauses only when not already paused, and arg 1 resumes only when paused. Any
            // other arg just replays the animation for the current state.
            if (arg != 0 || !paused) {
               if (paused || arg != 1) {

                  if (arg == 0) {
                     paused = true;
                  } else if (arg == 1) {
                     paused = false;
                     new StringBuffer().append("Setting rightX : ").append(rightX + 128 >> 8).append("  spideyX = ").append(gameState2.posX + 128 >> 8);
                  }

                  cameraController.playAnimation(paused ? 3 : 5, -1);
               }
            }
            break;
         case 141:
            if (arg == 1) {
               autoPlayFlag = true;
            } else {
               autoPlayFlag = false;
            }
            break;
         case 142:
            Actor removeOb = Actor.findAnyById(arg);
            if (removeOb != null) {
               new StringBuffer().append("removing ").append(removeOb).append("  ").append(removeOb.id);
               removeOb.release2();
            } else {
               new StringBuffer().append("Enemy : ").append(arg).append(" does not exist. But..at least the game didnt crash, right?");
            }
            break;
         // Takes frameDelta as the focus X. Values outside 80 to 160 fall back to 120.
         case 149:
            Actor.focusX = frameDelta;
            if (Actor.focusX < 80 || Actor.focusX > 160) {
               Actor.focusX = 120;
            }

            Actor.createFromParams(new int[] { -11, 0, 0, 0 });
            setState(6);
            break;
         case 151:
            Actor efFr = Actor.findAnyById(arg);
            if (efFr != null && efFr.type == 41) {
               efFr.reset();
            }
            break;
         case 153:
            bonusTimer = arg;
            break;
         case 155:
            Actor visOb = Actor.findAnyById(arg);
            if (visOb != null) {
               // arg0 of 0 sets the flag, and any other value clears it.
               visOb.invulnerable = arg0 == 0;
               new StringBuffer().append("Hide Shadow = ").append(visOb.invulnerable);
            }
            break;
         case 158:
            // lastFoundUnit is cleared only when it is this zone. The zone is then unlinked.
            if (Actor.findByUniqueId(arg, 3) != null) {
               if (Actor.lastFoundUnit != null && Actor.lastFoundUnit.id == arg) {
                  Actor.lastFoundUnit = null;
               }

               Actor.findByUniqueId(arg, 3).unlink();
            } else {
               new StringBuffer().append(arg).append(" IS NOT A BATTLEZONE OR IS ALREADY GONE!!!!!!!!!!!");
            }
            break;
         case 159:
            loadScene(arg);
            break;
         // Stores checkpoint arg1, then places the actors given in arg (mode 11) and arg0 (mode
         // 23). An id of 0 skips placement. The hit cooldown restarts at 2000.
         case 160:
            saveCheckpoint(arg1);
            if (arg != 0) {
               setActorPosition(arg, 11, -1, -1);
            }

            if (arg0 != 0) {
               setActorPosition(arg0, 23, -1, -1);
            }

            hitCooldown = 2000;
            hitCounter = 0;
            break;
         case 161:
            Actor.startEffect(arg);
            break;
         case 162:
            Actor.resetFocus();
            break;
         case 163:
            Actor.startEvent(arg);
            break;
         case 164:
            Actor.stopEvent(arg);
            break;
         case 165:
            isBossActive = true;
            // A pending boost is consumed here, and bossCount is set to 10000.
            if (Actor.boosted) {
               Actor.boosted = false;
               Actor.bossCount = 10000;
            }

            gameState2.setState4(42);
            loadScene(arg);
            bonusType = arg0;
            break;
         case 166:
            // arg moves the limit left by that many pixels. The limit is kept between 0 and 25600
            // in 8.8 fixed point, which is 100 pixels.
            cameraMaxX -= arg << 8;
            if (cameraMaxX > 25600) {
               cameraMaxX = 25600;
            } else if (cameraMaxX < 0) {
               cameraMaxX = 0;
            }

            // Converts arg0 into an 8.8 step divided by 180. For example, 90 gives 23040 / 180 =
            // 128, which is half a pixel.
            cameraSpeedY = (arg0 << 8) / 180;
            isFreeCamera = true;
            setCameraMode(4);
            break;
         case 167:
            isFreeCamera = false;
            break;
         case 168:
            gameOverFlag = true;
            break;
         case 169:
            gameOverFlag = false;
            break;
         case 170:
            applyTrigger(10);
            break;
         case 171:
            applyTrigger(11);
            break;
         // Like 120, but first removes every type 41 actor bound to the active zone and sets type
         // -1 on type 45 actors bound to it.
         case 174:
            Actor battleZone = Actor.findByUniqueId(activeZoneId, 3);
            if (battleZone != null) {
               Actor walker;
               for (walker = Actor.actorLists[1]; walker != null; walker = walker.next) {
                  if (walker.type == 41 && walker.params[0] == activeZoneId && !walker.removed) {
                     walker.gameOverFlag = true;
                     walker.params[13] = 0;
                     walker.state = 0;
                     walker.removed = true;
                  } else if (walker.type == 45 && walker.params[43] == activeZoneId) {
                     walker.type = -1;
                  }
               }

               Actor.lastFoundUnit = null;
               if (battleZone.params[0] != -1 && battleZone.params[0] != '\uffff') {
                  runScriptCommand(100, battleZone.params[1], battleZone.params[0], -1, -1);
               }

               battleZone.unlink();
            }

            activeZoneId = -1;
            Actor.gameMode = 0;
            break;
         // arg 0 refills health, 1 refills energy, 2 refills both, 3 adds arg0 to health and 4
         // adds arg0 to energy. Additions are not capped at the maximum.
         case 175:
            if (arg == 0 || arg == 2) {
               gameState2.health = gameState2.maxHealth;
            }

            if (arg == 1 || arg == 2) {
               Actor.energy = Actor.maxEnergy;
            }

            if (arg == 3) {
               gameState2.health += arg0;
            }

            if (arg == 4) {
               Actor.energy += arg0;
            }
            break;
         case 176:
            Actor.boosted = false;
            break;
         case 177:
            addFlags(1);
            break;
         case 178:
            if (!busy) {
               addFlags(4);
            }
            break;
         case 179:
            lastTrack = arg;
            iconIndex = -1;
            Actor eventTarget = Actor.findAnyById(arg0);
            // The camera lock and track start only when arg1 is 0 and the target's params[45] is
            // 20.
            if (arg1 == 0 && eventTarget.params[45] == 20) {
               eventTarget.hasCameraLock = true;
               startTrack(lastTrack, 3);
               hasHint = true;
            }
            break;
         case 180:
            gameState2.setState4(0);
            Actor.arena.applyAnimation(0);
            Actor.arena.owner = null;
            Actor.arena = null;
            break;
         case 182:
            // A nonzero arg0 adjusts the phase, and its sign gives the direction. Otherwise arg 1
            // clears the phase and any other value begins it.
            if (arg0 != 0) {
               adjustPhase(arg0, arg0 > 0);
            } else if (arg == 1) {
               clearPhase();
            } else {
               beginPhase();
            }
            break;
         case 184:
            // arg1 of -1 or 65535 stops the selection. It keeps the current selection with fillEnd
            // set to 0 if one exists, and resets it otherwise. arg0 of -2 resets directly.
            if (arg1 != -1 && arg1 != '\uffff') {
               if (arg0 == -2) {
                  resetSelection();
               } else {
                  hasSelection = true;
                  fillStart = 1;
                  moveDuration = 1500;
                  countdown = 1500;
                  moveY = arg;
                  moveX = arg;
                  lastPressed = 480;
                  moveLimitY = 0;
                  focusActor = Actor.findByUniqueId(arg0, 1);
                  fillEnd = arg1;
                  moveActive = true;
                  animationFrame = 0;
               }
            } else if (hasSelection) {
               fillEnd = 0;
            } else {
               resetSelection();
            }
            break;
         case 187:
            addEffect(arg, arg0, arg1, arg2);
            break;
         case 188:
            switch (arg) {
               case 1:
                  openObjective(arg0);
                  break;
               case 2:
                  updateObjective(arg0);
                  break;
               case 3:
                  closeObjective(arg0);
            }
            break;
         case 189:
            initGame();
            break;
         case 190:
            setActorPosition(arg, command, arg0, -1);
            break;
         case 191:
            if (arg == 0) {
               // arg0 is in seconds. For example, 5 gives 5000 ms.
               countdownMillis = (long) (arg0 * 1000);
               buttonStateA = 1;
            } else if (arg == 1) {
               resetTimer();
            }
            break;
         // Counter text has the form "remaining/total". For example, starting at 5 gives "5/5",
         // and removing 2 gives "3/5". The remaining count never goes below 0.
         case 192:
            if (arg == 0) {
               counterA = arg0;
               counterB = arg0;
               counterText = (new StringBuffer()).append(counterB).append("/").append(counterA).toString();
               updateHud(1);
            } else if (arg == 1) {
               counterB -= arg0;
               if (counterB < 0) {
                  counterB = 0;
                  updateHud(1);
               }

               counterText = (new StringBuffer()).append(counterB).append("/").append(counterA).toString();
            }
            break;
         case 193:
            // A negative arg or a non-positive arg0 falls back to 1 and 1.
            if (arg >= 0 && arg0 > 0) {
               Actor.spawnCredits = arg;
               Actor.nextId = arg0;
            } else {
               Actor.spawnCredits = 1;
               Actor.nextId = 1;
            }
            break;
         case 194:
            // Only applies to QTE modes 9 and 10 while the QTE menu is open. The stored failState
            // is kept as the result.
            if ((gameModeId == 9 || gameModeId == 10) && menuOpen) {
               savedQteValue = failState;
               menuOpen = false;
               effectSpriteA.playAnimation(26, 1);
               dirty2 = true;
            }
            break;
         case 195:
            if (Actor.reachedEnd) {
               endFlag = true;
            }
            break;
         // A positive arg sets bit flagBits[arg - 1], a negative arg clears flagBits[-arg - 1],
         // and 0 clears all bits. For example, -3 clears flagBits[2].
         case 196:
            if (arg > 0) {
               cinematicTimer |= flagBits[arg - 1];
            } else if (arg < 0) {
               cinematicTimer &= ~flagBits[-arg - 1];
            } else {
               cinematicTimer = 0;
            }

            if (arg0 >= 0 && arg > 0) {
               // When a bit is set and arg0 is not negative, arg 5 loads colorMask from
               // flagValues[arg0]. Any other arg loads colorIndex.
               if (arg == 5) {
                  colorMask = flagValues[arg0];
               } else {
                  colorIndex = flagValues[arg0];
               }
            }
            break;
         case 197:
            Actor.cinematicOwner = Actor.findAnyById(arg);
            break;
         case 198:
            new StringBuffer().append("RUN QUICK PLAY CHECK and START CINE:").append(arg0);
            cinematicActive = false;
            // In quick play, the regular form with id arg0 is forced. Otherwise arg1 becomes the
            // id and arg keeps choosing the form, as in command 100.
            if (quickPlay) {
               arg = 0;
            } else {
               arg0 = arg1;
            }

            clearPending();
            if (gameState == GAME_GIFT_MENU) {
               reset();
            }

            if (arg == 0) {
               new StringBuffer().append("Start a Regular Cinematic form with cinematic Id = ").append(arg0);
               startCinematic(arg0, false);
            } else if (arg == 1) {
               new StringBuffer().append("Start a play once Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, false);
            } else if (arg == 2) {
               new StringBuffer().append("Start a loop Background Cinematic form with cinematic Id = ").append(arg0);
               startBackgroundCinematic(arg0, true);
            } else if (arg == 3) {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = -1;
               startCinematic(arg0, true);
            } else if (arg >= '\u03e8') {
               new StringBuffer().append("Start a Regular Skippable Cinematic form with cinematic Id = ").append(arg0);
               cinematicSkipTime = arg % 1000;
               startCinematic(arg0, true);
            }
            break;
         case 199:
            setActorPosition(arg, command, -1, -1);
            break;
         case 200:
            cinematicLocked = true;
            break;
         case 201:
            cinematicLocked = false;
      }

   }

}
