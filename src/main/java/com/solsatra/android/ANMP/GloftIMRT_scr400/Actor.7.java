/*
 * Runs the game's actors. Every live Actor sits in one of seven slot lists in actorLists, linked
 * through next. Each frame buildVisibleList walks slot 1 and threads the on-screen actors through
 * nextActor into a list headed by firstActor and sorted by computeKey, and clearLink later walks
 * that list. Positions are 8.8 fixed point and are compared with GameWorld.player for facing,
 * distance bands and movement. Spawner actors run updateWave to fill a descriptor and create
 * enemies through loadUnit, and projectiles run updateMotion until they are marked with type -1.
 * The shared static flags paused, paused2, alternateMode and isFrozen change animations, ranges
 * and spawn positions for every actor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Renderable {
   public static int bonusPoints;
   public static int cameraX;
   private static int blockingID;
   static int cameraY;
   private static int[] collisionMap;
   private static int spawnYOffset;
   private static MediaMixer bonusSprite;
   private static boolean flagA;
   static int aliveCount;
   static boolean paused = false;
   static AnimSet[] spriteSets = null;
   static int ONE_VALUE = 1;
   static int idCounter = 1;
   /**
    * One list head per slot, linked through next. buildVisibleList reads slot 1, clearAll empties
    * every slot except 4, and updateWave reads stats[9] from a slot 4 entry through findInList.
    */
   static Actor[] actorLists = new Actor[7];
   /**
    * Head of the draw-ordered list that buildVisibleList rebuilds. It is linked through nextActor
    * and never through next.
    */
   static Actor firstActor = null;
   /**
    * Shared rectangle of left, top, right, bottom in 8.8 fixed point. Every buildVisibleList call
    * overwrites it.
    */
   private static int[] comparisonBuffer = new int[4];
   static boolean paused2 = false;
   public static boolean isFrozen = false;
   public static boolean alternateMode = false;
   private static int maxDistance;
   int entityId;
   int[] stats;
   int[] bounds;
   int type;
   int posX;
   int posY;
   int screenX;
   int screenY;
   int health;
   int maxHealth;
   int state;
   boolean isDisabled;
   private int[] bboxA;
   /**
    * Link inside this actor's slot list in actorLists.
    */
   Actor next;
   /**
    * Link inside the visible list that starts at firstActor. It is only meaningful after the
    * latest buildVisibleList.
    */
   Actor nextActor;
   private int phase2;
   private int turnTimer;
   private int velX;
   private int velY;
   private int driftX;
   private int targetX;
   private int targetY;
   boolean bossFlag;
   private int actionTimer2;
   /**
    * faceTarget stores 1 when the player is to the right and 0 otherwise.
    */
   int facing = 1;
   /**
    * A value of -1 means no overlay animation. drawAnim sets it back to -1 after the last frame.
    */
   private int animIndex = -1;
   private int animFrame2 = -1;
   private int animKey = 0;
   boolean dead = false;
   boolean isRemoved = false;
   int heightOffset = 0;
   int hitCount = 0;
   Actor owner = null;
   int frameIndex2 = 0;
   private int animFrame = 0;
   /**
    * Filled lazily by getBody from the id in stats[11].
    */
   private Actor cachedBody = null;
   private Actor attachedTo = null;
   private int childCount = 0;
   /**
    * updateWave sets this to the spawner's entityId on every enemy it creates.
    */
   private int targetId = -1847;
   /**
    * Cycles 0, 1, 2 so that successive spawns read unit kinds from stats[3..5] and stats[16..18]
    * in turn.
    */
   private int animFrame3 = 0;
   private int spawnDelay = 0;
   private boolean isReversed = false;
   public MediaMixer sprite = null;

   /**
    * Sets state and starts the animation for that state. State 0 only stores the value. State 1
    * turns toward the player and passes 1 to playAnim2 with sequence 24. State 2 passes -1 with
    * sequence 25. State 3 moves the actor next to the player and passes -1 with sequence 26.
    */
   private void setState3(int newState) {
      int loop = 0;
      int anim = -1;
      this.state = newState;
      switch (this.state) {
         case 0:
            loop = 0;
            anim = -1;
            break;
         case 1:
            this.faceTarget();
            anim = 24;
            loop = 1;
            break;
         case 2:
            loop = 0;
            anim = 25;
            break;
         case 3:
            this.facing = 0;
            // 5376 is 21 pixels, so when the player's facing is not 1 the actor is placed 21
            // pixels to the right of the player's x.
            if (GameWorld.player.facing == 1) {
               this.posX = GameWorld.player.posX;
            } else {
               this.posX = GameWorld.player.posX + 5376;
            }

            // 21760 is 85 pixels above the player. computeScreenPos runs next so that screenX and
            // screenY match the new position in this frame.
            this.posY = GameWorld.player.posY - 21760;
            this.computeScreenPos();
            anim = 26;
            loop = 0;
      }

      if (anim != -1) {
         this.playAnim2(anim, loop != 0 ? 1 : -1);
      }

   }

   static void drawAll() {
      // The test reduces to paused2 being false or effectTimer being non-zero. flagA copies
      // paused2 before the pause branch below resets it.
      if (!paused2 || paused2 && GameWorld.effectTimer != 0) {
         flagA = paused2;
         if (!paused2) {
            resetStatics2();
         }
      }

      if (paused2) {
         if (GameWorld.effectTimer > 0) {
            // While effectTimer is positive the fade is drawn instead of the pause screen.
            GameWorld.renderFade(MathUtil.graphics, true, true);
         } else {
            MathUtil.setColor(0);
            // Fills the 400 by 240 screen with colour 0 before bonusSprite is drawn over it.
            MathUtil.fillRect(0, 0, 400, 240);
            // Once sequence 1 has played to its end, bonusSprite is switched back to sequence 0.
            // Sequence 1 therefore plays through once before 0 takes over.
            if (bonusSprite.getCurrentIndex() == 1 && bonusSprite.isDone()) {
               bonusSprite.switchSequence(0, -1);
            }

            // Advanced by frameTime before render, so the drawn frame already reflects this tick.
            bonusSprite.advance(MathUtil.frameTime);
            bonusSprite.render();
         }

         flagA = false;
         resetStatics2();
      }

   }

   /**
    * Empties every slot list except slot 4 and drops the draw list. Each actor's sprite is
    * released before it is unlinked. Each while loop ends only when unlinkSlot has taken the head
    * off its slot.
    */
   static void clearAll() {
      firstActor = null;

      for(int list = 0; list < 7; ++list) {
         if (list != 4) {
            while(actorLists[list] != null) {
               actorLists[list].releaseSprite();
               actorLists[list].unlinkSlot();
            }
         }
      }

      GameWorld.releaseCursors();
   }

   /**
    * Finds the actor whose id is in stats[11] and caches it. A null result is not cached, so the
    * lookup runs again on the next call.
    */
   private Actor getBody() {
      if (this.cachedBody == null) {
         this.cachedBody = findById(this.stats[11]);
      }

      return this.cachedBody;
   }

   static void buildVisibleList() {
      // Writes the layer 1 scroll into GameWorld for other code to use. The same values then set
      // the culling rectangle.
      GameWorld.scrollX = MediaMixer.getScrollX(1);
      GameWorld.scrollY = MediaMixer.getScrollY(1);
      Actor actor = actorLists[1];
      // The list starts empty each frame, so an actor that is no longer visible drops out of it.
      firstActor = null;
      int scrollX = MediaMixer.getScrollX(1);
      int scrollY = MediaMixer.getScrollY(1);
      // Visible area with a 160 pixel margin, in 8.8 fixed point
      comparisonBuffer[0] = scrollX - 160 << 8;
      comparisonBuffer[1] = scrollY - 160 << 8;
      comparisonBuffer[2] = scrollX + 160 + GameWorld.viewWidth << 8;
      comparisonBuffer[3] = scrollY + 160 + GameWorld.viewHeight << 8;

      int key;
      Actor following;
      for(; actor != null; actor = following) {
         // The slot link is read first. Only nextActor is rewritten below, so the walk over slot 1
         // stays intact.
         following = actor.next;
         boolean visible = false;
         // Type 7 actors with stats[0] equal to 0 are culled by rectangle overlap. They use the
         // linked body's bboxA when stats[11] is positive and their own bounds otherwise. All
         // other actors use isOnScreen.
         if (actor.type == 7 && actor.stats[0] == 0) {
            if (actor.stats[11] > 0) {
               visible = rectsOverlap(actor.getBody().bboxA, comparisonBuffer);
            } else {
               visible = rectsOverlap(actor.bounds, comparisonBuffer);
            }
         } else {
            visible = actor.isOnScreen();
         }

         if (visible) {
            if (firstActor == null) {
               firstActor = actor;
               actor.nextActor = null;
            } else {
               // Insert sorted by draw key
               Actor cursor = firstActor;
               key = actor.computeKey();
               Actor previous = null;

               // The scan stops at the first entry whose key is not smaller, so a new actor goes
               // before existing ones with an equal key. For example, with keys 3, 5 and a new key
               // of 5, the new actor lands between 3 and the old 5. Keys are recomputed at each
               // comparison.
               while(cursor != null && key > cursor.computeKey()) {
                  previous = cursor;
                  cursor = cursor.nextActor;
               }

               actor.nextActor = cursor;
               // With no predecessor the actor becomes the new head. Otherwise it is spliced in
               // after previous.
               if (previous == null) {
                  firstActor = actor;
               } else {
                  previous.nextActor = actor;
               }
            }
         }
      }

   }

   /**
    * Negative health is never solid, but zero health can be. Type 45 is solid outside states 22
    * and 25. Types 49 and 50 defer to isAttackable and isNotBusy, and type 51 is always solid.
    */
   private boolean isSolid2() {
      return this.health < 0 ? false : this.type == 45 && this.state != 22 && this.state != 25 || this.type == 49 && this.isAttackable() || this.type == 50 && this.isNotBusy() || this.type == 51;
   }

   /**
    * Draws the overlay animation 20 pixels above the screen position. It steps one frame whenever
    * cueCount modulo the frame count differs from animKey, or while animKey is 0. For example,
    * with 4 frames and cueCount 9 the key is 1, and the first call moves animFrame2 from -1 to 0.
    */
   private void drawAnim() {
      if (GameWorld.cursorsEnabled && this.animIndex != -1) {
         int key = GameWorld.cueCount % spriteSets[0].getFrameCount(this.animIndex);
         if (this.animKey != key || this.animKey == 0) {
            ++this.animFrame2;
            this.animKey = key;
         }

         // Under flag 16, effect 14 is pushed with expValue around this one draw and popped
         // straight after.
         if (GameWorld.hasFlag(16)) {
            MathUtil.pushEffect(14);
            MathUtil.setEffectValue(14, 0, GameWorld.expValue);
            spriteSets[0].drawFrame(MathUtil.graphics, this.animIndex, this.animFrame2, this.screenX, this.screenY - 20, 0);
            MathUtil.popEffect(14);
         } else {
            spriteSets[0].drawFrame(MathUtil.graphics, this.animIndex, this.animFrame2, this.screenX, this.screenY - 20, 0);
         }

         // After the last frame has been drawn, the overlay returns to its idle values of -1, -1
         // and 0.
         if (this.animFrame2 >= spriteSets[0].getFrameCount(this.animIndex) - 1) {
            this.animIndex = -1;
            this.animFrame2 = -1;
            this.animKey = 0;
         }
      }

   }

   /**
    * Forwards to applyHurt with 0 as the third argument.
    */
   private void addEffect(int kind, int amount, boolean flag) {
      applyHurt(kind, amount, 0, flag);
   }

   /**
    * Does nothing while paused. With a source, it spawns a type 3 actor at the source's position
    * carrying the points. Without one, the points go straight into bonusPoints and
    * updateLevel(false) runs.
    */
   private static void addScore(Actor source, int points) {
      if (!paused) {
         if (source != null) {
            source.computeScreenPos();
            spawnActor(source.posX, source.posY, 3, points);
         } else {
            bonusPoints += points;
            updateLevel(false);
         }
      }

   }

   // Point is inside when it lies on the same side of every edge of the polygon
   private static boolean pointInPolygon(int x, int y, int[] polygon) {
      // The point and each vertex are rounded from 8.8 fixed point to whole pixels by adding 128
      // before the shift. The array holds x,y pairs.
      int pointX = x + 128 >> 8;
      int pointY = y + 128 >> 8;
      int index = 0;

      while(index < polygon.length) {
         int edgeX = polygon[index] + 128 >> 8;
         int edgeY = polygon[index + 1] + 128 >> 8;
         // The modulo wraps the last vertex back to the first, so the closing edge is tested too.
         int deltaX = (polygon[(index + 2) % polygon.length] + 128 >> 8) - edgeX;
         int deltaY = (polygon[(index + 3) % polygon.length] + 128 >> 8) - edgeY;
         // A negative cross product means the point lies outside this edge for the polygon's
         // winding. Zero counts as inside, so points on an edge pass. For the square (0,0) (10,0)
         // (10,10) (0,10) and the point (5,5), the first edge gives 10*5 - 5*0 = 50.
         if (deltaX * (pointY - edgeY) - (pointX - edgeX) * deltaY < 0) {
            return false;
         }

         index += 2;
      }

      return true;
   }

   private boolean isTargetable(Actor target) {
      // A target with no health left counts only if it is type 45 with a positive heightOffset.
      if (target.health <= 0) {
         return target.type == 45 && target.heightOffset > 0;
      } else {
         // Living targets of types 23, 49, 50 and 51 pass on to the final check. Type 45 is
         // excluded when stats[50] is 1, when stats[45] is 22 or 25 during state 28, 70 or 42, or
         // when stats[51] is 1 or 2. Any other type is rejected.
         switch (target.type) {
            case 23:
            case 49:
            case 50:
            case 51:
               break;
            case 45:
               if (target.stats[50] == 1) {
                  return false;
               } else if ((target.stats[45] == 22 || target.stats[45] == 25) && (target.state == 28 || target.state == 70 || target.state == 42)) {
                  return false;
               } else if (target.stats[51] == 1 || target.stats[51] == 2) {
                  return false;
               }
               break;
            default:
               return false;
         }

         // An actor never targets itself or a dead actor.
         return target == this ? false : !target.dead;
      }
   }

   /**
    * Returns a new two-element array holding first minus second. Neither input is modified.
    */
   private static int[] subtractVec(int[] first, int[] second) {
      return new int[]{first[0] - second[0], first[1] - second[1]};
   }

   private void faceTarget() {
      // An actor at exactly the player's x gets facing 0.
      this.facing = this.posX < GameWorld.player.posX ? 1 : 0;
   }

   /**
    * stats[42] selects a horizontal distance band from the player. The actor is forced into band
    * 0, and stats[42] itself is overwritten, when disabled, in alternateMode or when frozen.
    * Off-screen actors are never in range.
    */
   private boolean isInRange() {
      if (!this.isOnScreen()) {
         return false;
      } else {
         if (this.isDisabled) {
            this.stats[42] = 0;
         }

         if (alternateMode) {
            this.stats[42] = 0;
         }

         if (isFrozen) {
            this.stats[42] = 0;
         }

         switch (this.stats[42]) {
            case 0:
               // Band 0 covers 0 to 75 pixels (19200), exclusive at both ends, so sharing the
               // player's x fails. For example, a distance of 10000 units, about 39 pixels,
               // passes.
               return GameWorld.absOf(this.posX - GameWorld.player.posX) < 19200 && GameWorld.absOf(this.posX - GameWorld.player.posX) > 0;
            case 1:
               // Band 1 covers 100 to 187 pixels (25600 to 47872), and band 2 covers 187 to 250
               // pixels (47872 to 64000).
               return GameWorld.absOf(this.posX - GameWorld.player.posX) < 47872 && GameWorld.absOf(this.posX - GameWorld.player.posX) > 25600;
            case 2:
               return GameWorld.absOf(this.posX - GameWorld.player.posX) < 64000 && GameWorld.absOf(this.posX - GameWorld.player.posX) > 47872;
            default:
               return false;
         }
      }
   }

   /**
    * Chooses a facing and a move direction of 2 or 3 from the band in stats[42], with the same
    * band forcing as isInRange. It starts animation 2 and sets velX to stats[29], negated only for
    * move direction 2. velY is then aimed toward the player's y.
    */
   private void chooseMove() {
      int faceDir = 0;
      int moveDir = 0;
      if (this.isDisabled) {
         this.stats[42] = 0;
      }

      if (alternateMode) {
         this.stats[42] = 0;
      }

      if (isFrozen) {
         this.stats[42] = 0;
      }

      switch (this.stats[42]) {
         case 0:
            // Band 0 closes in when more than 20 pixels (5120) away. Inside that window moveDir
            // takes facing's value of 0 or 1, which is not 2, so velX comes out positive.
            if (this.posX < GameWorld.player.posX - 5120) {
               moveDir = 3;
            } else if (this.posX > GameWorld.player.posX + 5120) {
               moveDir = 2;
            } else {
               moveDir = this.facing;
            }

            faceDir = moveDir;
            break;
         case 1:
            if (this.posX > GameWorld.player.posX) {
               faceDir = 2;
            } else {
               faceDir = 3;
            }

            // Band 1 faces the player. It moves with direction 3 when within 167 pixels (42752) on
            // the player's right, more than 207 pixels (52992) on the left, or left of the
            // camera's x. Otherwise it moves with direction 2.
            if (this.posX > GameWorld.player.posX && this.posX - GameWorld.player.posX < 42752 || this.posX <= GameWorld.player.posX && GameWorld.player.posX - this.posX > 52992 || this.posX < GameWorld.camera.posX) {
               moveDir = 3;
            } else {
               moveDir = 2;
            }
            break;
         case 2:
            // Band 2 on the player's left faces 3. It moves with direction 2 only while the
            // player's x minus 47872 plus the camera's x is non-negative and the gap is at most
            // 250 pixels.
            if (this.posX < GameWorld.player.posX) {
               if (GameWorld.player.posX - 47872 + GameWorld.camera.posX >= 0 && GameWorld.player.posX - this.posX <= 64000) {
                  moveDir = 2;
                  faceDir = 3;
               } else {
                  moveDir = 3;
                  faceDir = 3;
               }
            } else if (this.stats[45] == 18) {
               if (GameWorld.player.posX - 47872 + GameWorld.camera.posX >= 0 && this.posX - GameWorld.player.posX <= 64000) {
                  moveDir = 3;
                  faceDir = 2;
               } else {
                  moveDir = 2;
                  faceDir = 2;
               }
            } else if (GameWorld.player.posX + 47872 + GameWorld.camera.posX <= 102400 && this.posX - GameWorld.player.posX <= 64000) {
               moveDir = 3;
               faceDir = 2;
            } else {
               moveDir = 2;
               faceDir = 2;
            }
      }

      this.setFacing(faceDir);
      this.playAnim(2, -1);
      if (moveDir == 2) {
         this.velX = -this.stats[29];
      } else {
         this.velX = this.stats[29];
      }

      // 3840 is 15 pixels. Inside that vertical gap velY is zeroed.
      if (this.posY - GameWorld.player.posY >= 3840) {
         this.velY = -this.stats[29];
      } else if (GameWorld.player.posY - this.posY >= 3840) {
         this.velY = this.stats[29];
      } else {
         this.velY = 0;
      }

   }

   /**
    * Walks only the visible list, so it sees just the actors placed by the last buildVisibleList.
    * Each type 45 actor attached to something whose stats[4] is not 8 gets state 48.
    */
   private static void clearLink() {
      for(Actor actor = firstActor; actor != null; actor = actor.nextActor) {
         if (actor.type == 45 && actor.attachedTo != null && actor.attachedTo.stats[4] != 8) {
            actor.setState(48);
         }
      }

   }

   private void endBehavior() {
      // stats[2] values 5 and 6 both pass 8 as the second argument to tryPlaySound. Every other
      // value passes 9.
      if (this.stats[2] == 5) {
         GameWorld.tryPlaySound(1, 8, false);
      } else if (this.stats[2] == 6) {
         GameWorld.tryPlaySound(1, 8, false);
      } else {
         GameWorld.tryPlaySound(1, 9, false);
      }

   }

   /**
    * Picks a destination for targetX and targetY. Inside the battle zone found by battleZoneId, x
    * is random between the zone's bounds[0] and bounds[2]. Otherwise x is up to 80 pixels right of
    * the player. In both cases y is up to 60 pixels below the player.
    */
   private void findSpawnPoint() {
      int x = 0;
      int y = 0;
      int attempts = 0;
      boolean found = true;

      do {
         ++attempts;
         found = true;
         // On the fourth attempt the search stops. It sets actionTimer2 to 500 and uses the
         // player's position when isOnScreen2 fails, or the actor's own position otherwise.
         if (attempts > 3) {
            this.actionTimer2 = 500;
            if (!this.isOnScreen2()) {
               x = GameWorld.player.posX;
               y = GameWorld.player.posY;
            } else {
               x = this.posX;
               y = this.posY;
            }
            break;
         }

         Actor zone;
         if ((zone = findByKey(GameWorld.battleZoneId)) != null) {
            x = MathUtil.randomRange(zone.bounds[0], zone.bounds[2]);
            // randomRange(40, 100) minus 40, shifted into fixed point, gives an offset that starts
            // at 0 pixels.
            y = GameWorld.player.posY + (MathUtil.randomRange(40, 100) - 40 << 8);
         } else {
            x = GameWorld.player.posX + (MathUtil.randomRange(240, 320) - 240 << 8);
            y = GameWorld.player.posY + (MathUtil.randomRange(40, 100) - 40 << 8);
         }

         // When isOnScreen2 fails, the candidate's y snaps to the player's y.
         if (!this.isOnScreen2()) {
            y = GameWorld.player.posY;
         }

         // A rejected candidate sets found false, so the loop tries another candidate until the
         // fourth-attempt fallback.
         if (!this.isOpen(x, y)) {
            found = false;
         }
      } while(!found);

      this.targetX = x;
      this.targetY = y;
   }

   /**
    * Restarts the resting animation. Other types play 84 in alternateMode, 99 when frozen and 1
    * otherwise, and in alternateMode stats[45] 21 also gets an actionTimer2 of 1500. Type 45 does
    * this only for stats[2] 0 to 7, checks isDisabled for 47 first, and leaves other values
    * untouched.
    */
   private void resetMotion() {
      if (this.type != 45) {
         if (alternateMode) {
            playAnimation(84);
            if (this.stats[45] == 21) {
               this.actionTimer2 = 1500;
            }
         } else if (isFrozen) {
            playAnimation(99);
         } else {
            playAnimation(1);
         }

      } else {
         switch (this.stats[2]) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
               if (this.isDisabled) {
                  playAnimation(47);
               } else if (alternateMode) {
                  playAnimation(84);
               } else if (isFrozen) {
                  playAnimation(99);
               } else {
                  playAnimation(1);
               }
         }

      }
   }

   private boolean isInMotion() {
      // True while the sprite's current sequence is 1, 47, 48 or 38.
      return this.sprite.getCurrentIndex() == 1 || this.sprite.getCurrentIndex() == 47 || this.sprite.getCurrentIndex() == 48 || this.sprite.getCurrentIndex() == 38;
   }

   /**
    * Zeroes both velocities, the drift and the turn timer.
    */
   private void initBurst() {
      this.velX = 0;
      this.velY = 0;
      this.driftX = 0;
      this.turnTimer = 0;
   }

   private boolean isNearPlayer() {
      // 8960 is 35 pixels of vertical distance.
      return GameWorld.absOf(this.posY - GameWorld.player.posY) < 8960;
   }

   /**
    * Runs the spawner. Case 1 waits for room and a go signal. Case 3 sizes the next wave. Case 2
    * emits one enemy each time spawnDelay runs out.
    */
   private void updateWave() {
      int entrance;
      switch (this.state) {
         case 1:
            // stats[1] of -1 means no cap. Otherwise the spawner waits while childCount has
            // reached the cap or while a whole wave of stats[8] would pass it.
            if (this.stats[1] != -1) {
               if (this.childCount >= this.stats[1]) {
                  break;
               }

               if (this.childCount + this.stats[8] > this.stats[1]) {
                  if (this.stats[8] > this.stats[1]) {
                     StringBuffer message = new StringBuffer();
                     message.append("Wave size : ").append(this.stats[8]);
                     message = new StringBuffer();
                     message.append(this.stats[8]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(this.stats[1]);
                  }
                  break;
               }
            }

            // Starts a wave when stats[20] is 0, or when stats[20] and stats[21] are both 1.
            if (this.stats[20] == 0 || this.stats[20] == 1 && this.stats[21] == 1) {
               this.setStateCode(3);
            }
            break;
         case 2:
            // The delay counts down in frameTime units, and only one enemy is made per expiry.
            this.spawnDelay -= MathUtil.frameTime;
            if (this.spawnDelay <= 0) {
               // This 37-entry descriptor goes to loadUnit. Index 0 is the type, 45. Index 1 takes
               // a fresh value from frameCounter. Indices 11, 12 and 14 copy the spawner's stats
               // 0, 10 and 15.
               int[] unitData = new int[37];
               ++this.childCount;
               unitData[0] = 45;
               unitData[1] = GameWorld.frameCounter++;
               unitData[4] = 37;
               unitData[7] = 1;
               unitData[8] = 0;
               unitData[9] = 1;
               unitData[11] = this.stats[0];
               unitData[12] = this.stats[10];
               unitData[14] = this.stats[15];
               // The unit kind and its paired value come from the same rotation slot. For example,
               // animFrame3 at 2 reads stats[5] and stats[18] and then wraps to 0.
               unitData[10] = this.stats[this.animFrame3 + 3];
               unitData[35] = this.stats[this.animFrame3 + 16];
               ++this.animFrame3;
               if (this.animFrame3 >= 3) {
                  this.animFrame3 = 0;
               }

               // findInList must return an actor here, because its stats[9] is read without a null
               // check.
               unitData[5] = findInList(this.setAnimation(unitData[10]), 4).stats[9];
               // Kinds 5 and 7 set index 13 to 1. Kinds 0 to 4 and 6 set it to 0, and other kinds
               // keep the array's default of 0.
               switch (unitData[10]) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 6:
                     unitData[13] = 0;
                     break;
                  case 5:
                  case 7:
                     unitData[13] = 1;
               }

               // Pick a random entrance allowed by the bit mask
               do {
                  // Redraws until the entrance's bit in stats[7] is set, so stats[7] needs at
                  // least one of bits 0 to 3 set. For example, a mask of 5 allows entrances 0 and
                  // 2.
                  entrance = MathUtil.randomRange(0, 4);
               } while((this.stats[7] & 1 << entrance) == 0);

               StringBuffer message = new StringBuffer();
               message.append("Random Entrance: ").append(entrance);
               // left is the camera's x rounded to pixels, and right lies 400 pixels past it.
               int left = GameWorld.camera.posX + 128 >> 8;
               int right = left + 400;
               int spawnFacing = 1;
               switch (entrance) {
                  case 0:
                  case 1:
                     // stats[6] picks the side: 1 is 20 pixels outside the left edge, 2 is 20
                     // pixels outside the right edge, and 3 is a coin flip. With 0, index 2 stays
                     // 0.
                     switch (this.stats[6]) {
                        case 0:
                           spawnFacing = 1;
                           break;
                        case 1:
                           unitData[2] = left - 20;
                           spawnFacing = 1;
                           break;
                        case 2:
                           unitData[2] = right + 20;
                           spawnFacing = 0;
                           break;
                        case 3:
                           if (MathUtil.randomRange(0, 2) == 0) {
                              unitData[2] = left - 20;
                              spawnFacing = 1;
                           } else {
                              unitData[2] = right + 20;
                              spawnFacing = 0;
                           }
                     }

                     // The y is random between stats[12] and stats[11] inclusive.
                     unitData[3] = MathUtil.randomRange(this.stats[12], this.stats[11] + 1);
                     message = new StringBuffer();
                     message.append("Side enemy!  ").append(unitData[2]).append(" , ").append(unitData[3]);
                     break;
                  case 2:
                     // Jumping enemies start at the y in stats[11]. Kind 7 is placed 20 pixels
                     // inside an edge chosen by stats[6]. Other kinds land at a random x on screen
                     // and face the player.
                     unitData[3] = this.stats[11];
                     if (unitData[10] == 7) {
                        switch (this.stats[6]) {
                           case 0:
                              spawnFacing = 1;
                              break;
                           case 1:
                              left += 20;
                              unitData[2] = left;
                              spawnFacing = 1;
                              break;
                           case 2:
                              unitData[2] = right - 20;
                              spawnFacing = 0;
                              break;
                           case 3:
                              if (MathUtil.randomRange(0, 2) == 0) {
                                 left += 20;
                                 unitData[2] = left;
                                 spawnFacing = 1;
                              } else {
                                 unitData[2] = right - 20;
                                 spawnFacing = 0;
                              }
                        }
                     } else {
                        unitData[2] = MathUtil.randomRange(left, right);
                        spawnFacing = this.posX < GameWorld.player.posX ? 1 : 0;
                     }

                     message = new StringBuffer();
                     message.append("Jumping enemy!  ").append(unitData[2]).append(" , ").append(unitData[3]);
                     break;
                  case 3:
                     unitData[3] = MathUtil.randomRange(this.stats[12], this.stats[11] + 1);
                     unitData[2] = MathUtil.randomRange(left, right);
                     message = new StringBuffer();
                     message.append("Falling enemy!  ").append(unitData[2]).append(" , ").append(unitData[3]);
                     spawnFacing = this.posX < GameWorld.player.posX ? 1 : 0;
               }

               unitData[6] = 1;
               unitData[21] = -1;
               unitData[23] = -1;
               unitData[25] = -1;
               unitData[27] = -1;
               unitData[29] = -1;
               unitData[31] = -1;
               // After loadUnit, the enemy is linked back to this spawner and given its facing.
               // refreshSprite then runs so that the sprite matches the new facing.
               Actor enemy = loadUnit(unitData);
               enemy.targetId = this.entityId;
               enemy.facing = spawnFacing;
               enemy.refreshSprite();
               // alternateMode moves the enemy to the player's y. isFrozen moves it to the
               // player's x and the top of the layer 1 scroll. Otherwise the enemy is disabled
               // exactly when its pixel position is water.
               if (alternateMode) {
                  enemy.posY = GameWorld.player.posY;
               } else if (isFrozen) {
                  enemy.posX = GameWorld.player.posX;
                  enemy.posY = MediaMixer.getScrollY(1) << 8;
               } else if (GameWorld.isWaterAt(enemy.posX + 128 >> 8, enemy.posY + 128 >> 8)) {
                  enemy.isDisabled = true;
               } else {
                  enemy.isDisabled = false;
               }

               message = new StringBuffer();
               message.append("Enemy added at : ").append(enemy.posX + 128 >> 8).append(" , ").append(enemy.posY + 128 >> 8);
               switch (entrance) {
                  // Entrance 0 enters state 2 with a 2000 timer, or state 1 in alternateMode or
                  // when frozen. stats[19] equal to 1 sets its phase2 to 1.
                  case 0:
                     if (alternateMode) {
                        enemy.setState(1);
                     } else if (isFrozen) {
                        enemy.setState(1);
                     } else {
                        enemy.setState(2);
                        enemy.actionTimer2 = 2000;
                     }

                     if (this.stats[19] == 1) {
                        enemy.phase2 = 1;
                     } else {
                        enemy.phase2 = 0;
                     }
                     break;
                  case 1:
                     enemy.setState(36);
                     break;
                  case 2:
                     enemy.setState(37);
                     break;
                  case 3:
                     // 61440 is 240 pixels of height for a falling entrance.
                     enemy.heightOffset = 61440;
                     enemy.setState(20);
                     break;
                  default:
                     break;
               }

               // stats[13] counts enemies left in total, and stats[14] counts those left in this
               // wave. The delay is reloaded from stats[9] between units.
               --this.stats[13];
               message = new StringBuffer();
               message.append("Only : ").append(this.stats[13]).append(" enemies left");
               --this.stats[14];
               this.spawnDelay = this.stats[9];
               // An empty wave hands 1 to setStateCode. If no enemies remain at all, bossFlag is
               // raised and state is set to 0 directly.
               if (this.stats[14] <= 0) {
                  this.setStateCode(1);
                  if (this.stats[13] <= 0) {
                     this.bossFlag = true;
                     this.state = 0;
                  }
               }
            }
            break;
         case 3:
            this.setStateCode(2);
            // Wave size is stats[8] capped by the enemies left. For example, stats[8] 4 with
            // stats[13] 3 gives a wave of 3.
            this.stats[14] = this.stats[8];
            if (this.stats[14] > this.stats[13]) {
               this.stats[14] = this.stats[13];
            }

            StringBuffer waveMessage = new StringBuffer();
            waveMessage.append("Wave enemy: ").append(this.stats[14]);
            this.spawnDelay = this.stats[9];
            // Clearing stats[21] means a spawner with stats[20] of 1 needs it set to 1 again
            // before its next wave.
            if (this.stats[20] == 1 && this.stats[21] == 1) {
               this.stats[21] = 0;
            }
      }

   }

   /**
    * Moves projectiles. State 1 is a shot that speeds up and changes sprite with age, state 2
    * marks it for removal, and states 8 and 9 are shots checked against the hero.
    */
   private void updateMotion() {
      switch (this.state) {
         case 1:
            this.actionTimer2 -= MathUtil.frameTime;
            this.stats[6] += MathUtil.frameTime;
            if (this.stats[2] == 0) {
               // stats[4] times frameTime, shifted right by 10, is the step. For example, 512 over
               // 40 ms moves 20 units. stats[2] 0 moves left, 2 moves right, and other values keep
               // x.
               this.posX -= this.stats[4] * MathUtil.frameTime >> 10;
            } else if (this.stats[2] == 2) {
               this.posX += this.stats[4] * MathUtil.frameTime >> 10;
            }

            if (!this.isReversed) {
               this.posY += this.stats[5] * MathUtil.frameTime >> 10;
            } else {
               this.posY -= this.stats[5] * MathUtil.frameTime >> 10;
            }

            // Player-owned shots that travel more than maxDistance from their start y in stats[3]
            // are clamped to stats[3] minus maxDistance. They get one last collision check and
            // end.
            if (this.owner == GameWorld.player && MathUtil.abs(this.stats[3] - this.posY) > maxDistance) {
               this.posY = this.stats[3] - maxDistance;
               this.checkBulletCollision();
               this.state = 2;
               break;
            }

            // Each frame the speed grows by 1/32, so 64 becomes 66. Positive values below 32 never
            // grow.
            this.stats[5] += this.stats[5] >> 5;
            this.stats[4] += this.stats[4] >> 5;
            // An off-screen shot is ended, but it still gets the collision check below in this
            // frame.
            if (!this.isOnScreen()) {
               this.state = 2;
            }

            this.checkBulletCollision();
            // Shots not owned by the player switch sequence by age in stats[6]. One set is used
            // between 500 and 1000 and another from 1000 on, chosen by stats[2].
            if (this.stats[6] > 500 && this.stats[6] < 1000) {
               if (this.owner != GameWorld.player) {
                  if (this.stats[2] == 0) {
                     this.sprite.switchSequence(24, -1);
                  } else if (this.stats[2] == 2) {
                     this.sprite.switchSequence(21, -1);
                  } else {
                     this.sprite.switchSequence(20, -1);
                  }
               }
            } else if (this.stats[6] >= 1000 && this.owner != GameWorld.player) {
               if (this.stats[2] == 0) {
                  this.sprite.switchSequence(31, -1);
               } else if (this.stats[2] == 2) {
                  this.sprite.switchSequence(28, -1);
               } else {
                  this.sprite.switchSequence(27, -1);
               }
            }
            break;
         case 2:
            // Type -1 marks the actor as finished.
            this.type = -1;
            break;
         case 8:
            this.posX += this.stats[4] * MathUtil.frameTime >> 10;
            this.posY += this.stats[5] * MathUtil.frameTime >> 10;
            this.stats[5] += this.stats[5] >> 4;
            this.stats[4] += this.stats[4] >> 4;
            if (!this.isOnScreen()) {
               this.state = 2;
            }

            this.checkHeroHit();
            break;
         case 9:
            // State 9 moves at half the rate of state 8 by shifting 11 instead of 10. Both grow
            // their speed by 1/16 each frame.
            this.posX += this.stats[4] * MathUtil.frameTime >> 11;
            this.posY += this.stats[5] * MathUtil.frameTime >> 11;
            this.stats[5] += this.stats[5] >> 4;
            this.stats[4] += this.stats[4] >> 4;
            if (!this.isOnScreen()) {
               this.state = 2;
            }

            this.checkHeroHit();
      }

   }
}
