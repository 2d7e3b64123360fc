package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.IOException;
import java.io.InputStream;

final public class Game extends TouchTarget implements AnimationSet, Updatable, Runnable {
   public static boolean isMenuOpen;
   public static Actor cameraFocus;
   public static boolean inputLocked;
   public static int gameState;
   static boolean paused2;
   static int activeBgmId;
   public static int coins;
   public static int messageTimer;
   private static boolean inBattle;
   private static boolean demoMode;
   public static Actor gameState2;
   private static Actor focusActor;
   public static int currentLayer;
   public static Animator cameraController;
   public static int viewHeight;
   public static Image[] sprites;
   private static int cinematicCount;
   private static int cinematicStep;
   private static Actor focusedEntity;
   private static Actor[] spriteObjects;
   static int frameDelta;
   private static int queuedTransition;
   private static int hasOption;
   private static int cursorX;
   private static int cursorY;
   public static boolean hasHint;
   private static boolean hasPendingAction;
   private static int startX;
   private static int startY;
   private static int moveAccumX;
   private static int moveAccumY;
   private static int savedQteValue;
   private static String currentSubtitle;
   private static int trackCount;
   private static int cinematicFrameCount;
   private static int cinematicStart;
   private static int cinematicSkipTime;
   private static byte[] cinematicData;
   private static byte[][] compressedBlocks;
   private static byte[] script;
   private static short[] trackOffsets;
   private static short[] segmentOffsets;
   private static byte[] buffer;
   private static byte[] trackFlags;
   private static byte[] slotStates;
   private static Animator hudSpriteC;
   private static Animator cursorLayer;
   private static boolean cinematicLocked;
   private static boolean isFrameBusy;
   private static int retryCount;
   private static int arrowX;
   private static int arrowY;
   private static Animator arrowSprite;
   private static Animator bonusSprite;
   private static Animator pulseSprite;
   private static int pulseState;
   private static boolean[] busyObjects;
   private static int[] trackElapsed;
   private static int[] trackDelays;
   private static int[] trackLoops;
   private static int[] trackEnd;
   private static int[] trackPhases;
   private static int[] trackTimers;
   private static Actor[] objectTracks;
   private static boolean resumeFlag;
   private static boolean fragmentPending;
   private static boolean isTargetReached;
   private static int animFrame;
   private static boolean timerBlink;
   private static int queueHead2;
   private static int pendingTarget;
   private static int pendingValue;
   private static int lastMode;
   private static int scrollOffset;
   private static int scrollMax;
   private static InputStream dataStream;
   private static int sourceType;
   private static int bytesConsumed;
   private static short version;
   private static int[] segmentSizes;
   private static short segmentCount;
   private static int currentSegment;
   private static int[] resourceOffsets;
   private static int[][] resourceIndexes;
   private static RecordStore reader;
   static int depthIndex;
   public static Graphics graphics2 = null;
   private static int screenHeight = 480;
   private static int keyCount = 25;
   static final boolean defaultFlag;
   private static int effectFlags;
   private static int[][] tileTable;
   private static boolean autoPlayFlag;
   public static boolean animating;
   public static Animator hudManager;
   public static int[] attributes;
   public static Actor lastEntity;
   public static int backgroundIndex;
   private static int[] cooldowns;
   private static int[] attackTimers;
   private static int[] cachedFrames;
   static int hudWidth;
   private static boolean dirtyScene;
   public static int currentLevel;
   public static int bonusCount;
   private static int hitCooldown;
   static int bonusAmount;
   static boolean bloodEnabled;
   private static int leftButtonId;
   private static int rightButtonId;
   private static boolean savedLoadFlag;
   private static int[] itemIds;
   private static boolean hasSelection;
   static int fillStart;
   private static int lastPressed;
   private static int moveLimitY;
   private static int animationFrame;
   private static short[][][] frameGrid;
   private static int lastLayer;
   private static byte soundMode;
   private static boolean[] bgmPlayedFlags;
   private static int[] cameraLevels;
   private static boolean[] slotDone;
   private static boolean cinematicPending;
   private static int activeCinematic;
   static boolean busy;
   private static boolean endFlag;
   private static int[] entityFlags;
   private static int lastEventId;
   private static int lastEventParam;
   private static int textCharsPerLine;
   private static boolean subtitleSkipped;
   private static final int[] subtitleIds;
   static int cameraSpeedX;
   static int cameraSpeedY;
   static int[][] emitterData;
   private static boolean canPlay;
   private static boolean attackHeld;
   private static boolean secondaryHeld;
   public static short lastAction;
   private static boolean tapFlag;
   private static boolean hasBonus2;
   private static boolean abortFlag;
   private static int menuPhase;
   private static int menuOffset;
   public static int timer;
   private static int timerLength;
   private static int currentTarget;
   private static int currentState2;
   private static int[] slotKeys;
   private static int[] queueValues;
   private static int animStep;
   private static int animTicks;
   private static int animDelay;
   private static int[] queueTargets;

   private static void reset()
   {
      activeBgmId = -1;
      activeCinematic = -1;
      gameState2.onEvent(23, -1);

      for(int i = 0; i < cinematicFrameCount; ++i)
      {
         // Cinematic tracks are released before the ids and state below are reset.
         releaseObject(cinematicStart + i);
      }

      focusedEntity = null;
      setState(3);
      lastEventId = -1;
      lastEventParam = -1;
      Actor.spawnCredits = 1;
      // The id and credit counters restart at 1 after a reset.
      Actor.nextId = 1;
      fragmentPending = false;
      setPaused(false);
      if(isMenuOpen)
      {
         isMenuOpen = false;
      }
   }

   private static void stopBackgroundCinematics()
   {
      for(int i = 0; i < trackCount; ++i)
      {
         // This only touches background tracks, meaning busy tracks outside the cinematic range
         // [cinematicStart, cinematicStart + cinematicFrameCount), and only when advanceTrack
         // returns true for them.
         if(busyObjects[i] && (i < cinematicStart || i >= cinematicStart + cinematicFrameCount) && advanceTrack(i))
         {
            // Bit 2 is the repeat flag set by startTrack. Repeating tracks restart from the
            // beginning instead of being released.
            if((trackFlags[i] & 2) != 0)
            {
               startTrack(i, true);
            }
            else
            {
               releaseObject(i);
               StringBuffer message = new StringBuffer();
               message.append("Background Cinematic ");
               message.append(i);
               message.append(" Stopped");
               activeCinematic = -1;
               fragmentPending = false;
            }
         }
      }

   }

   public static void resetFlags()
   {
      hasBonus2 = false;
      abortFlag = true;
      attackHeld = false;
      secondaryHeld = false;
      lastAction = 0;
      tapFlag = true;
   }

   private static void checkSkip()
   {
      // Action 29 is kept across this check. Every other pending action is consumed.
      if(lastAction != 29)
      {
         lastAction = 0;
      }

      if((!cinematicPending || !canPlay) && (!cinematicPending || !isCompleted(18)))
      {
         if(!isTargetReached)
         {
            boolean loaded;
            if(endFlag)
            {
               busy = true;
               loaded = false;

               // This spins on allLoaded until it reports true, and busy stays set for the whole
               // wait.
               while(!loaded)
               {
                  loaded = allLoaded();
               }

               reset();
               resetSlot(1);
               busy = false;
               endCinematicStep();
               endFlag = false;
               gameState2.animator.setParam(22, 1);
            }
            else if(allLoaded())
            {
               reset();
               endCinematicStep();
               if(cinematicLocked)
               {
                  runScriptCommand(100, 0, savedQteValue, -1, -1);
                  isFrameBusy = true;
                  allLoaded();
               }
            }
         }
      }
      else
      {
         lastAction = 0;
         // A skip with a skip target jumps straight to that cinematic. Without one, the current
         // cinematic is finished in place.
         if(cinematicSkipTime != -1)
         {
            resetSlot(0);
            reset();
            finishCinematic();
            startCinematic(cinematicSkipTime, false);
         }
         else
         {
            busy = true;
            boolean loaded = false;

            while(!loaded)
            {
               loaded = allLoaded();
            }

            reset();
            resetSlot(1);
            busy = false;
            endCinematicStep();
            if(cinematicLocked)
            {
               runScriptCommand(100, 0, savedQteValue, -1, -1);
            }
         }
      }

   }

   private static void clearPending()
   {
      // Only a positive animTick is cleared. Zero or negative values are kept.
      if(gameState2.animTick > 0)
      {
         gameState2.animTick = 0;
      }

      hitCooldown = 0;
   }

   private static void finishCinematic()
   {
      cameraFocus.onEvent(23, -1);
      setSequenceState(-2, -1, false);
      gameState2.setState4(0);
      setState(0);
      gameState2.removed = false;
      gameState2.locked = false;
   }

   private static void endCinematicStep()
   {
      StringBuffer message = new StringBuffer();
      message.append("Ending cinematic, ");
      message.append(cinematicCount);
      // Cinematics can nest. Only when the count drops to zero is control handed back, and the
      // count is clamped so it never goes negative.
      --cinematicCount;
      if(cinematicCount <= 0)
      {
         cinematicCount = 0;
         cameraFocus.onEvent(23, -1);
         setSequenceState(-2, -1, false);
         if(currentLevel == itemIds[0] && gameState2.state != 31)
         {
            gameState2.setState4(0);
         }

         gameState2.removed = false;
         gameState2.locked = false;
         gameState2.invulnerable = false;
         setState(0);
         // Animations 24 and 25 leave input locked after the cinematic ends.
         if(gameState2.animator.getAnim() == 24 || gameState2.animator.getAnim() == 25)
         {
            inputLocked = true;
         }
      }

   }

   private static void drawSubtitle()
   {
      if(lastEventId >= 0)
      {
         // If the event matches a listed subtitle id, the prompt animation below is suppressed for
         // this one frame.
         for(int i = 0; i < subtitleIds.length; ++i)
         {
            if(subtitleIds[i] == lastEventId)
            {
               subtitleSkipped = true;
               break;
            }
         }

         int textId = lastEventId;
         int param = lastEventParam;
         int portrait;
         // The portrait is used only when the param indexes entityFlags. Anything else, including
         // -1, means no portrait.
         if(param >= 0 && param < entityFlags.length)
         {
            portrait = entityFlags[param];
         }
         else
         {
            portrait = -1;
         }

         sprites[5].paintFrame(graphics2, 0, 0, viewHeight, 0);
         int textX;
         int textWidth;
         // With a portrait, the text starts 50 px further right and gets 50 px more width (440/600
         // against 390/550).
         if(portrait >= 0)
         {
            sprites[8].setPalette(0);
            sprites[8].paintFrame(graphics2, portrait, -1, viewHeight + 30, 0);
            textX = 440;
            textWidth = 600;
         }
         else
         {
            textX = 390;
            textWidth = 550;
         }

         if(gameState == 1 && cinematicStep == 5)
         {
            int frame = animFrame % sprites[5].getFrameCount(6);
            if(!subtitleSkipped)
            {
               sprites[5].paintAnimFrame(graphics2, 6, frame, 750, 400, 0);
            }
            else
            {
               subtitleSkipped = false;
            }

            // blink the prompt roughly every half second
            if((System.currentTimeMillis() & 512L) != 0L)
            {
               sprites[2].drawString(graphics2, loadString(27), 400, 465, 33);
            }
         }

         String text = loadString(textId);
         sprites[2].measureString(text, textWidth);
         sprites[2].setPalette(0);
         short[] lines = sprites[2].wrapText(text, textWidth, screenHeight);
         Image font = sprites[2];
         Graphics g = graphics2;
         int retries = retryCount;
         // Drawing starts at character index textCharsPerLine * retryCount. For example, 40 chars
         // per line and a retryCount of 2 start at 80.
         font.drawWrappedText(g, text, lines, textX, 350, textCharsPerLine * retries, textCharsPerLine, 3);
      }

   }

   private static int readUnsignedShort(InputStream stream) throws IOException
   {
      // Little-endian: the low byte comes first, so bytes 0x34 then 0x12 give 0x1234. Each byte is
      // masked, so the result is always 0..65535.
      int low = readCountedByte(stream) & 255;
      int high = readCountedByte(stream) & 255;
      return low | high << 8;
   }

   private static int readIntLE(byte[] data, int offset)
   {
      // Little-endian 32-bit read at data[offset..offset+3]. For example, bytes 01 00 00 80 give
      // 0x80000001, which is negative. The caller must make sure four bytes are available.
      return (data[offset + 3] & 255) << 24 | (data[offset + 2] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset] & 255;
   }

   static void updateTrackPosition(int index, int offsetX, int offsetY)
   {
      if(index >= 0 && index < emitterData.length)
      {
         // Columns 11 and 12 hold the base position. The offset is applied to that base, not to
         // the last position, and the result is copied to the sprite object. Out-of-range indices
         // are ignored.
         emitterData[index][0] = emitterData[index][11] + offsetX;
         emitterData[index][1] = emitterData[index][12] + offsetY;
         spriteObjects[index].posX = emitterData[index][0];
         spriteObjects[index].posY = emitterData[index][1];
      }

   }

   static void setActorPosition(int actorId, int eventId, int eventParam, int extra)
   {
      Actor actor = Actor.findAnyById(actorId);
      if(actor != null)
      {
         actor.onEvent(eventId, eventParam);
      }
   }

   private static void playFrame(int spriteId, int row, int column, int x, int y)
   {
      loadSprite(spriteId, frameGrid[row][column], 0, 0);
   }

   private static void setSequenceState(int rightId, int leftId, boolean loadFlag)
   {
      leftButtonId = leftId;
      rightButtonId = rightId;
      savedLoadFlag = loadFlag;
   }

   static void playSound(int channel, int soundId, boolean loop, int param)
   {
      // Sounds in the filter are never looped.
      if(isInFilter(soundId))
      {
         loop = false;
      }

      if(isInFilter(soundId))
      {
         try
         {
            int current = Animator.getCurrentSound(channel);
            // The same sound already playing on this channel is not restarted.
            if(soundId == current && Animator.isSoundPlaying(channel))
            {
               return;
            }

            // The new sound is dropped when its cameraLevels value is above the current sound's,
            // the channel is busy, and no BGM id is active.
            if(cameraLevels[soundId] > cameraLevels[current] && (Animator.isSoundPlaying(channel) && activeBgmId == -1))
            {
               return;
            }
         }
         catch (Exception e)
         {
         }
      }

      try
      {
         int current = Animator.getCurrentSound(channel);
         // A current sound with a higher level than the new one has its slot released. An index
         // error from either lookup is ignored.
         if(cameraLevels[current] > cameraLevels[soundId])
         {
            releaseSlot(current);
         }
      }
      catch (Exception e)
      {
      }

      if(soundMode == 1)
      {
         StringBuffer message = new StringBuffer();
         message.append("start sound:");
         message.append(soundId);

         try
         {
            // Channel 0 is gated by the music setting, and every other channel by isFirstRun.
            if(channel == 0 && isMusicEnabled() || channel != 0 && isFirstRun())
            {
               if(isInFilter(soundId))
               {
                  loop = false;
               }

               // Channel 1 is reset before each play and never loops.
               if(channel == 1)
               {
                  resetSlot(channel);
                  loop = false;
               }

               // A loop count of 0 means loop forever, and 1 means play once.
               Animator.playSound(channel, soundId, loop ? 0 : 1, 100, param);
            }

            if(channel == 0)
            {
               // lastLayer holds the looping channel-0 sound, or -1 when it plays once.
               lastLayer = loop ? soundId : -1;
            }
         }
         catch (Exception e)
         {
         }
      }
   }

   static void drawBackground(int layer, boolean forceFull)
   {
      // This draws only on the layer chosen by fillStart, while a selection is active and no bonus
      // is running.
      if(hasSelection && fillStart == layer && !isBonusActive())
      {
         switch(fillStart)
         {
         case 1:
         {
            int frame = animationFrame % Actor.effects[24].getFrameCount(1);
            int width = Actor.effects[24].getFrameWidth(1);

            // The strip is tiled across the fixed 800 px screen width.
            for(int x = 0; x < 800; x += width)
            {
               Actor.effects[24].paintAnimFrame(graphics2, 1, frame, x, lastPressed, 0);
            }

            break;
         }
         case 2:
         {
            if(!forceFull && lastPressed > -240 && moveLimitY < 480)
            {
               int frame = animationFrame % Actor.effects[24].getFrameCount(1);
               int width = Actor.effects[24].getFrameWidth(1);

               for(int x = 0; x < 800; x += width)
               {
                  // In the partial state, the strip is never drawn above y = -100.
                  Actor.effects[24].paintAnimFrame(graphics2, 1, frame, x, lastPressed > -100 ? lastPressed : -100, 0);
               }

               break;
            }

            int frame = animationFrame % Actor.effects[24].getFrameCount(2);
            int width = Actor.effects[24].getFrameWidth(0);
            // Positions are 8.8 fixed point, and adding 128 before >>8 rounds to the nearest
            // pixel. For example, posX 1000 gives (1128)>>8 = 4.
            int actorY = (focusActor.posY + 128 >> 8) - Animator.getCameraY(1);

            // Tiles are drawn right from the actor, then left, so the strip covers the screen on
            // both sides.
            for(int x = (focusActor.posX + 128 >> 8) - Animator.getCameraX(1); x < 800; x += width)
            {
               Actor.effects[24].paintAnimFrame(graphics2, 2, frame, x + width, moveLimitY, 0);
            }

            for(int x = (focusActor.posX + 128 >> 8) - Animator.getCameraX(1); x > 0; x -= width)
            {
               Actor.effects[24].paintAnimFrame(graphics2, 2, frame, x - width, moveLimitY, 0);
            }

            int actorX = (focusActor.posX + 128 >> 8) - Animator.getCameraX(1);
            if(focusActor.actionState >= 2 && focusActor.actionState < 6)
            {
               renderSprite(actorX, 0, width, actorY - 65);
            }

            Actor.effects[24].paintAnimFrame(graphics2, 2, frame, actorX, moveLimitY, 0);
            // The full 800x480 clip is restored, so a clip left by renderSprite does not cut off
            // the overlay.
            graphics2.setClip(0, 0, 800, 480);
            if(focusActor.actionState >= 2 && focusActor.actionState < 6 && moveLimitY > actorY - 65 && moveLimitY - 300 < actorY - 65)
            {
               Actor.effects[24].paintAnimFrame(graphics2, 0, animationFrame % Actor.effects[24].getFrameCount(0), actorX, actorY - 75, 0);
            }

            break;
         }
         default:
            break;
         }
      }
   }

   private static void clearScreen(Graphics g)
   {
      g.setColor(0);
      g.fillRect(0, 0, 800, 480);
   }

   final static void drawRect(Graphics g, int x, int y, int width, int height)
   {
      g.drawRect(x, y, width, height);
   }

   final static void drawRegion(Graphics g, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6)
   {
      g.drawRegion(arg1, arg2, arg3, arg4, arg5, arg6);
   }

   static void stopTrackForActor(Actor actor)
   {
      for(int i = 0; i < trackCount; ++i)
      {
         // Background tracks are checked first. The first match is released and the method
         // returns, so a cinematic track for the same actor is left alone.
         if(busyObjects[i] && (i < cinematicStart || i >= cinematicStart + cinematicFrameCount) && objectTracks[i] == actor)
         {
            releaseObject(i);
            return;
         }
      }

      for(int i = 0; i < cinematicFrameCount; ++i)
      {
         int start = cinematicStart;
         if(objectTracks[i + start] == actor)
         {
            releaseObject(i + start);
            break;
         }
      }

   }

   private static int countActiveTracks()
   {
      int count = 0;

      for(int i = 0; i < queueTargets.length; ++i)
      {
         if(queueTargets[i] != -1)
         {
            ++count;
         }
      }

      return count;
   }

   // searches from the last slot down for one marked free (negative state)
   private static int findFreeSlot()
   {
      int slot = keyCount;

      while(--slot >= 0)
      {
         if(slotStates[slot] < 0)
         {
            return slot;
         }
      }

      // No slot has a negative state, so every slot is in use.
      return -1;
   }

   private static int readByte()
   {
      int value = 0;

      try
      {
         // On an exception, value stays 0. At end of stream, read() returns -1, and that value is
         // returned as it is.
         value = dataStream.read();
      }
      catch (Exception e)
      {
      }

      // The count goes up even when the read failed, so bytesConsumed tracks attempted reads, not
      // delivered bytes.
      ++bytesConsumed;
      return value;
   }

   private static int readShortFromStream()
   {
      int low = readByte();
      int high = readByte();
      // An end-of-stream -1 from readByte is masked to 0xFF here, so a truncated stream cannot be
      // detected from the result.
      return low & 255 | (high & 255) << 8;
   }

   private static void readOffsetTable()
   {
      int count;
      // The last segment has no following offset, so version serves as its end bound.
      if(currentSegment == segmentCount - 1)
      {
         count = version - segmentOffsets[currentSegment];
      }
      else
      {
         count = segmentOffsets[currentSegment + 1] - segmentOffsets[currentSegment];
      }

      // There is one more entry than the segment span, with 4 bytes each. For example, offsets 10
      // and 13 give count 3, which reads 4 sizes and 16 bytes.
      segmentSizes = new int[count + 1];

      for(int i = 0; i < segmentSizes.length; ++i)
      {
         int b0 = readByte();
         int b1 = readByte();
         int b2 = readByte();
         int b3 = readByte();
         segmentSizes[i] = b0 & 255 | (b1 & 255) << 8 | (b2 & 255) << 16 | (b3 & 255) << 24;
      }

   }

   private static void releaseResources()
   {
      closeDataStream();
      // The cinematic data array is dropped only for source type 3.
      if(sourceType == 3)
      {
         cinematicData = null;
      }

      System.gc();
   }

   private final static void closeDataStream()
   {
      if(dataStream != null)
      {
         try
         {
            dataStream.close();
         }
         catch (Exception e)
         {
         }

         dataStream = null;
      }

      // The byte counter is reset even when no stream was open.
      bytesConsumed = 0;
   }

   private static void stopAllTracks()
   {
      for(int i = 0; i < 32; ++i)
      {
         releaseStringBlock(i);
      }

   }

   private static void closeHandler()
   {
      if(reader != null)
      {
         try
         {
            reader.close();
         }
         catch (BaseConfig e)
         {
         }

         reader = null;
      }

   }

   private static Actor[] createActorBuffers()
   {
      Actor[] actors = new Actor[10];

      for(int i = 0; i < actors.length; ++i)
      {
         int[] params = new int[5];
         // Every buffered actor starts with params 0 and 1 set to -6.
         params[1] = -6;
         params[0] = -6;
         actors[i] = Actor.createFromParams(params);
      }

      return actors;
   }

   public static void resetNotifications()
   {
      // 480 places the panel fully off screen. The 5 slotKeys form a ring queue, and -1 marks an
      // empty entry.
      menuOffset = 480;
      menuPhase = 0;
      currentTarget = -1;
      currentState2 = -1;

      for(int i = 0; i < 5; ++i)
      {
         slotKeys[i] = -1;
      }

      queueHead2 = 0;
   }

   public static void updateNotifications()
   {
      switch(menuPhase)
      {
      case 1:
         setMode3(2);
         return;
      case 2:
         // Phase 2 slides the panel in 10 px per frame until it rests exactly at -75, then enters
         // phase 3.
         if(menuOffset < -75)
         {
            menuOffset += 10;
         }

         if(menuOffset >= -75)
         {
            menuOffset = -75;
         }

         if(menuOffset == -75)
         {
            setMode3(3);
            return;
         }
         break;
      case 3:
         int previousTimer = timer;
         timer -= frameDelta;
         switch(currentState2)
         {
         case 3:
            // The panel stays open while hasHint is set, even after the timer expires.
            if(timer <= 0 && !hasHint)
            {
               setMode3(4);
               return;
            }

            // When half the display time is left, the text scrolls one step per frame toward
            // scrollMax and back. Restoring previousTimer pauses the countdown while it moves.
            if(timer < timerLength >> 1)
            {
               if(timerBlink)
               {
                  ++scrollOffset;
                  if(scrollOffset >= scrollMax)
                  {
                     scrollOffset = scrollMax;
                     timerBlink = false;
                     timer = timerLength;
                     StringBuffer message = new StringBuffer();
                     message.append("gameTips_show_timer_length:");
                     message.append(timerLength);
                  }
                  else
                  {
                     timer = previousTimer;
                  }
               }
               else
               {
                  --scrollOffset;
                  if(scrollOffset <= 0)
                  {
                     scrollOffset = 0;
                     timerBlink = true;
                     timer = timerLength;
                  }
                  else
                  {
                     timer = previousTimer;
                  }
               }
            }
            return;
         default:
            int textHeight = animStep * (sprites[2].getLineHeight() + sprites[2].getLineSpacing());
            if(timer <= 0 && !hasHint)
            {
               setMode3(4);
               return;
            }

            // Scrolling begins once 500 ms have elapsed, because the timer counts down from
            // timerLength.
            if(timer < timerLength - 500)
            {
               ++scrollOffset;
               animTicks = 1;
               if(1 >= textHeight)
               {
                  --scrollOffset;
                  --animTicks;
                  animDelay += frameDelta;
                  if(animDelay >= 500)
                  {
                     animDelay = 0;
                     ++scrollOffset;
                     animTicks = 0;
                  }
               }

               if(scrollOffset >= scrollMax)
               {
                  scrollOffset = scrollMax;
               }
               else
               {
                  timer = previousTimer;
               }
            }
            return;
         }
      case 4:
         if(currentState2 != -1)
         {
            switch(currentState2)
            {
            case 0:
               initGame();
               resetNotifications();
               return;
            default:
               // The panel slides out 20 px per frame. At 0 the next queued entry in the 5-slot
               // ring is shown, otherwise the queue is reset.
               if(menuOffset > 0)
               {
                  menuOffset -= 20;
               }

               if(menuOffset <= 0)
               {
                  int next = (queueHead2 + 1) % 5;
                  if(slotKeys[next] != -1)
                  {
                     pendingValue = queueValues[next];
                     pendingTarget = slotKeys[next];
                     slotKeys[queueHead2] = -1;
                     queueHead2 = next;
                     menuPhase = 5;
                     return;
                  }

                  menuOffset = 0;
                  resetNotifications();
                  return;
               }
            }
         }
         break;
      case 5:
         if(menuOffset > 0)
         {
            menuOffset -= 20;
         }

         if(menuOffset <= 0)
         {
            // The queued value becomes the current state before its target is loaded.
            currentState2 = pendingValue;
            loadLevel(pendingTarget);
            return;
         }
         break;
      case 6:
         if(menuOffset > 0)
         {
            menuOffset -= 20;
            return;
         }
         break;
      case 7:
         if(lastMode == 3)
         {
            // Returning to mode 3 guarantees at least 3000 ms of display time remain.
            if(timer < 3000)
            {
               timer = 3000;
            }

            menuPhase = 8;
            return;
         }

         setMode3(lastMode);
         return;
      case 8:
         if(menuOffset > -75)
         {
            menuOffset -= 10;
         }

         if(menuOffset <= -75)
         {
            menuOffset = -75;
         }

         if(menuOffset == -75)
         {
            menuPhase = 3;
            return;
         }
      }

   }

   protected static void shutdown()
   {
      // paused2 makes this run only once until it is cleared elsewhere.
      if(!paused2)
      {
         paused2 = true;
         Animator.stopAll();
      }

   }

   final static int getScreenHeight()
   {
      return screenHeight;
   }

   final static int getHudWidth()
   {
      int value = tileTable[13][1];
      // A value of 100 in column 1 means the width is taken from column 3 instead, and the height
      // from column 4.
      if(value == 100)
      {
         value = tileTable[13][3];
      }

      return value;
   }

   final static int getHudHeight()
   {
      int value = tileTable[13][1];
      if(value == 100)
      {
         value = tileTable[13][4];
      }

      return value;
   }

   final static int getColorMask()
   {
      // Bits 0-4 and bit 11 are cleared. For example, 0xFFFF gives 0xF7E0.
      return effectFlags & 0xf7e0;
   }

   // Steps from 'from' toward 'to' by step/steps of the distance (at least minStep),
   // in 1/64 fixed point, without overshooting the target.
   private static int interpolate(int from, int to, int step, int steps, int minStep)
   {
      long current = (long)(from << 6);
      long target = (long)(to << 6);
      long minDelta = (long)(minStep << 6);
      if(from != to)
      {
         long distance = target - current;
         // The delta is computed in long so that step times distance cannot overflow before the
         // division.
         long delta = (long)step * distance / (long)steps;
         if(Math.abs(delta) < minDelta)
         {
            if(distance < 0L)
            {
               delta = -minDelta;
            }
            else
            {
               delta = minDelta;
            }
         }

         long next = delta + current;
         long remaining = target - next;
         // A step that passes the target in the direction of travel snaps to the target, so
         // repeated calls settle exactly on 'to' and do not oscillate.
         if(distance < 0L && remaining > 0L || distance > 0L && remaining < 0L)
         {
            current = target;
         }
         else
         {
            current = next;
         }
      }

      return (int)(current >> 6);
   }

   private static int readIntFromStream(InputStream stream) throws IOException
   {
      int b0 = readCountedByte(stream) & 255;
      int b1 = readCountedByte(stream) & 255;
      int b2 = readCountedByte(stream) & 255;
      int b3 = readCountedByte(stream) & 255;
      // This is little-endian like readIntLE. If the top bit of b3 is set, the result is negative.
      return b0 | b1 << 8 | b2 << 16 | b3 << 24;
   }

   final public static RenderTable loadBitmap(byte[] data, int offset, int length)
   {
      return RenderTable.create(data, 0, length);
   }

   private static short readShortLE(byte[] data, int offset)
   {
      // This is signed, unlike readUnsignedShort: bytes FF FF give -1.
      return (short)((data[offset + 1] & 255) << 8 | data[offset] & 255);
   }

   final static void setRgbColor(int red, int green, int blue)
   {
      // This packs 0xRRGGBB. For example, 255, 128, 0 gives 0xFF8000. Components above 255 spill
      // into the neighbouring channel.
      graphics2.setColor(red << 16 | green << 8 | blue);
   }

   private static void showDialog(int textId, int param, boolean flag)
   {
      hasOption = 1;
      hasPendingAction = false;
      cursorX = textId;
      currentSubtitle = loadString(textId);
      cursorY = param;
      dirtyScene = true;
      queuedTransition = 2;
      hudSpriteC.setAnim(134, 1, true);
      cursorLayer.setAnim(cursorLayer.getAnim(), 1, true);
   }

   private static void startTrack(int track, boolean repeat)
   {
      StringBuffer message = new StringBuffer();
      message.append("Starting track ");
      message.append(track);
      // The track's previous state is released before it is marked busy again, so a restart starts
      // from a clean state.
      releaseObject(track);
      busyObjects[track] = true;
      trackElapsed[track] = -1;
      trackDelays[track] = -1;
      // A track's script ends where the next track's script begins, so trackOffsets needs
      // trackCount + 1 entries.
      trackEnd[track] = trackOffsets[track + 1];
      trackPhases[track] = 0;
      trackTimers[track] = 0;
      // This skips the 2-byte track header. buffer[track] holds the track's kind.
      int position = trackOffsets[track] + 2;
      switch(buffer[track])
      {
      case 1:
         // Kind 1 records the camera's starting position and clears the movement accumulators.
         startX = cameraFocus.posX;
         startY = cameraFocus.posY;
         moveAccumX = 0;
         moveAccumY = 0;
         fragmentPending = false;
         break;
      case 2:
         // Kind 2 carries a 2-byte actor id right after the header.
         short actorId = readShortLE(script, position);
         position += 2;
         Actor actor = Actor.findAnyById(actorId);
         StringBuffer actorMessage = new StringBuffer();
         actorMessage.append("Getting actor = ");
         actorMessage.append(actorId);
         if(actor != null)
         {
            objectTracks[track] = actor;
            if(Actor.isBonusType(actor.type))
            {
               resumeFlag = true;
            }

            actor.frozen2 = true;
            if(actor.type == -2 || actor.type == 20 || actor.type == 45 || actor.type == 44 || actor.type == 21 || Actor.isBonusType(actor.type))
            {
               actor.onEvent(22, -1);
            }
         }
         break;
      default:
         break;
      }

      position += 2;
      // trackLoops remembers where the track body starts, past the kind-specific data and 2 more
      // bytes.
      trackLoops[track] = position;
      if(repeat)
      {
         trackFlags[track] |= 2;
      }
      else
      {
         // -3 is ~2: this clears only the repeat bit and keeps the other flags.
         trackFlags[track] &= -3;
      }

   }

   final static void fillRect3(Graphics g, int x, int y, int width, int height)
   {
      g.fillRect(x, y, width, height);
   }

   public static void setFragment(Actor actor)
   {
      if(actor != null)
      {
         actor.updateScreenPosition();
         arrowX = actor.screenX;
         arrowY = actor.screenY;
         StringBuffer message = new StringBuffer();
         message.append("s_nFragmentShowX:");
         message.append(arrowX);
         message = new StringBuffer();
         message.append("s_nFragmentShowY:");
         message.append(arrowY);
         arrowSprite = actor.animator;
         pulseState = 1;
         messageTimer = -1;
         // Overlay animators are created once and reused on later calls. A null actor changes
         // nothing.
         if(bonusSprite == null)
         {
            bonusSprite = new Animator(sprites[5], 687, 110);
         }

         if(pulseSprite == null)
         {
            pulseSprite = new Animator(sprites[7], 745, 245);
         }
      }

   }

   private static int loadTextBlock(InputStream stream)
   {
      int block = 0;

      try
      {
         // The first byte selects the block slot. Any failure below is swallowed, and the block
         // index read so far is returned (0 if the first read failed).
         block = readCountedByte(stream);
         resourceOffsets[block] = readIntFromStream(stream);
         // The entry count is capped at 1024 so that a corrupt header cannot allocate a huge index
         // array.
         if(resourceOffsets[block] > 1024)
         {
            resourceOffsets[block] = 1024;
         }

         // Index 0 is left at 0, and entries 1..count are read from the stream. The last index
         // gives the byte length of the compressed block.
         resourceIndexes[block] = new int[resourceOffsets[block] + 1];

         for(int i = 1; i < resourceOffsets[block] + 1; ++i)
         {
            resourceIndexes[block][i] = readIntFromStream(stream);
         }

         compressedBlocks[block] = new byte[resourceIndexes[block][resourceOffsets[block]]];
         readFully(stream, compressedBlocks[block], 0, compressedBlocks[block].length);
      }
      catch (Exception e)
      {
      }

      return block;
   }
}
