/*
 * Per-actor behaviour for a game world. Each private update method is a small state machine over
 * the state field, advanced once per frame by deltaTime, and several of them finish by setting
 * type to -1. Speeds are multiplied by deltaTime and shifted right by 10, and distances such as
 * 2560 or 6400 are compared in the same position units. Collision work scans shared static chains:
 * either actorLists[1] through next, or firstActor through nextActor. Each scan tests rectangles
 * from getTilesLayer0 or getTilesLayer2 with rectsOverlap. Behaviour parameters live in the stats
 * array, whose slots mean different things in each update method.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable {
   int entityId;
   int posX;
   int posY;
   int flags;
   int type;
   int state;
   int heightOffset;
   /**
    * Sign of the horizontal drift in updateState2, which adds facing * 1280 per frame, so 1
    * increases posX and -1 decreases it.
    */
   int facing = 1;
   int health;
   int cellIndex;
   int screenY;
   int[] bounds;
   private int depth;
   int ageTimer;
   /**
    * Link used when scanning actorLists[1]; it is separate from nextActor, which chains actors
    * from firstActor.
    */
   Actor next;
   boolean dead = false;
   boolean isRemoved = false;
   /**
    * Per-behaviour parameter slots. In updateState2, for example, slots 1 and 2 are the landing X
    * and Y, slot 4 is the fall speed, slot 7 is the fall duration and slot 8 is the frame to show.
    */
   int[] stats;
   Actor owner = null;
   int frameIndex2 = 0;
   private int[][] cells = null;
   /**
    * Linked actor. When its type is -7 it is told setWalkState(3) on landing or on a hit, and for
    * an owner of type 47 its stats[1] mirrors the fall frame.
    */
   private Actor attackTarget = null;
   static AnimSet[] spriteSets = null;
   private int actionTimer;
   private boolean boundsReady;
   static Actor[] actorLists = new Actor[7];
   Actor nextActor;
   private Actor spawnedChild = null;
   private int fallDistance = 0;
   private int fallTimer = 0;
   public MediaMixer sprite = null;
   private static Actor firstActor = null;
   private static boolean deathRemoved = false;
   public static boolean isFrozen = false;
   /**
    * Supplies the left and right spawn edges in updateFall through its bounds, so it must be
    * non-null whenever a child respawns there.
    */
   private static Actor anchorEntity = null;
   static int cameraY;
   static int cameraLockTarget;
   public static final int[] expThresholds;
   static Actor grabTarget;
   /**
    * Index of the active shared effect, or -1 when there is none; renderEffect draws only while it
    * is at least 0.
    */
   private static int effectIndex;
   private static MediaMixer effectSprite;
   private static boolean actionHeld = false;
   static int aliveCount;

   /**
    * Rise, hang, drop and impact cycle. State 1 climbs until screenY reaches -16, state 2 waits
    * 1000 units, state 3 falls onto stats[1], stats[2], state 4 acts according to stats[0], and
    * state 5 finishes.
    */
   private void updateState2() {
      boolean animDone = this.sprite.isDone();
      switch(this.state) {
      case 1:
         if (this.screenY <= -16) {
            this.setCombatState(2);
            this.actionTimer = 1000;
         } else {
            // Rise speed comes from stats[3]. The drift below is applied only when stats[6] is 0
            // and is not scaled by deltaTime.
            this.posY -= this.stats[3] * MathUtil.deltaTime >> 10;
            if (this.stats[6] == 0) {
               this.posX += this.facing * 1280;
            }
         }
         break;
      case 2:
         if (this.actionTimer <= 0) {
            this.posX = this.stats[1];
            this.setCombatState(3);
            // Fall duration is distance over speed: with 25600 to go and stats[4] of 12800 it is
            // 2000. It is kept in stats[7] so state 3 can turn the remaining time into a frame.
            this.actionTimer = this.stats[7] = GameWorld.absOf((this.stats[2] - this.posY) * 1000 / this.stats[4]);
         } else {
            this.actionTimer -= MathUtil.deltaTime;
         }
         break;
      case 3:
         int lastFrame;
         if (this.actionTimer <= 0) {
            this.posX = this.stats[1];
            this.posY = this.stats[2];
            this.heightOffset = 0;
            this.setCombatState(4);
            if (this.attackTarget != null && this.attackTarget.type == -7) {
               this.attackTarget.setWalkState(3);
            }
         } else {
            lastFrame = this.sprite.getSequenceLength() - 1;
            // Maps the remaining time onto the sequence: with 1000 of 2000 left and lastFrame 4
            // this gives frame 2, counting down toward 0 as the drop ends.
            int frame = this.actionTimer * lastFrame / this.stats[7];
            if (this.owner.type == 47) {
               // An owner of type 47 plays the sequence forwards instead, and drives the linked -7
               // actor's frame in stats[1] the same way.
               frame = lastFrame - frame;
               if (this.attackTarget != null && this.attackTarget.type == -7) {
                  lastFrame = this.attackTarget.sprite.getSequenceLength() - 1;
                  int targetFrame = lastFrame - this.actionTimer * lastFrame / this.stats[7];
                  this.attackTarget.stats[1] = targetFrame;
               }
            }

            this.stats[8] = frame;
            this.actionTimer -= MathUtil.deltaTime;
            this.posY += this.stats[4] * MathUtil.deltaTime >> 10;
         }

         // Also runs on the landing frame, so type 47 drops test for hits on every falling frame.
         if (this.owner.type == 47) {
            this.checkHit();
            this.damageNearby();
         }
         break;
      case 4:
         switch(this.stats[0]) {
         case 0:
            if (this.owner.type == 47) {
               this.checkHit();
               this.damageNearby();
            } else {
               // Without a type 47 owner, the landing damages type 47 actors, and type 43 actors
               // whose stats[4] is 6, when they are within 6400 vertically.
               int[] tiles = this.getTilesLayer0();

               // the loop body advances to the next actor itself
               for(Actor other = actorLists[1]; other != null; ) {
                  if (other != null && (other.type == 47 || other.type == 43) && !other.dead && !other.isRemoved && other.health > 0) {
                     if (other.type == 43 && other.stats[4] != 6) {
                        other = other.next;
                     } else if (GameWorld.absOf(other.posY - this.posY) > 6400) {
                        other = other.next;
                     } else {
                        if (rectsOverlap(other.getTilesLayer0(), tiles)) {
                           other.takeDamage(this.health);
                        }

                        other = other.next;
                     }
                  } else {
                     other = other.next;
                  }
               }
            }

            if (animDone) {
               this.setCombatState(5);
            }
            break;
         case 1:
         case 2:
            this.checkHit();
            this.damageNearby();
            // Kinds 1 and 2 keep testing for hits until actionTimer has run out.
            if (this.actionTimer <= 0) {
               this.setCombatState(5);
            } else {
               this.actionTimer -= MathUtil.deltaTime;
            }
         }
         break;
      case 5:
         // Sets the same finishing value that the timed expiries in updateIdle and updateMotion2
         // use.
         this.type = -1;
      }

   }

   /**
    * Tests this rectangle against the player, only while it is on screen. Kind 2 hits on any
    * overlap. Other kinds also need the player within 2560 vertically of the linked -7 actor's
    * posY + 8, or of stats[2] when there is no link, so a link of any other type never hits here.
    */
   private void checkHit() {
      int[] tiles = this.getTilesLayer0();
      if (isOnScreen(tiles)) {
         if (this.stats[0] == 2) {
            if (rectsOverlap(GameWorld.player.getTilesLayer0(), tiles)) {
               this.queueAction(this.health);
               this.setCombatState(5);
               if (this.attackTarget != null && this.attackTarget.type == -7) {
                  this.attackTarget.setWalkState(3);
               }
            }
         } else if (this.attackTarget != null && this.attackTarget.type == -7 && GameWorld.absOf(this.attackTarget.posY + 8 - GameWorld.player.posY) < 2560 && rectsOverlap(GameWorld.player.getTilesLayer0(), tiles) || (this.attackTarget == null || this.attackTarget.type != -7) && GameWorld.absOf(this.stats[2] - GameWorld.player.posY) < 2560 && rectsOverlap(GameWorld.player.getTilesLayer0(), tiles)) {
            // Player states 68 and 69 turn the hit into action 70, and state 70 ignores it; any
            // other state takes health as damage.
            switch(GameWorld.player.state) {
            case 68:
            case 69:
               GameWorld.player.sendAction(70);
               break;
            case 70:
               break;
            default:
               this.queueAction(this.health);
               if (GameWorld.pendingCutFlag) {
                  GameWorld.addDelay(GameWorld.delayAmount, false);
               }
            }

            // Kind 0 moves on to its impact state, kind 1 finishes at once, and other kinds
            // continue.
            switch(this.stats[0]) {
            case 0:
               this.setCombatState(4);
               if (this.attackTarget != null && this.attackTarget.type == -7) {
                  this.attackTarget.setWalkState(3);
               }
               break;
            case 1:
               this.setCombatState(5);
               if (this.attackTarget != null && this.attackTarget.type == -7) {
                  this.attackTarget.setWalkState(3);
               }
            }
         }

      }
   }

   /**
    * Hurts every live type 45 actor in actorLists[1] that overlaps, passing health with 10 and 2.
    * Unlike checkHit, a linked actor that is not type -7 falls back to the stats[2] distance test.
    */
   private void damageNearby() {
      int[] tiles = this.getTilesLayer0();

      // the loop body advances to the next actor itself
      for(Actor other = actorLists[1]; other != null; ) {
         if (other != null && other.type == 45 && !other.dead && !other.isRemoved && other.health > 0) {
            if (this.attackTarget != null && this.attackTarget.type == -7) {
               if (GameWorld.absOf(this.attackTarget.posY + 8 - other.posY) < 2560 && rectsOverlap(other.getTilesLayer0(), tiles)) {
                  other.applyDamage(this.health, 10, 2);
               }
            } else if (GameWorld.absOf(this.stats[2] - other.posY) < 2560 && rectsOverlap(other.getTilesLayer0(), tiles)) {
               other.applyDamage(this.health, 10, 2);
            }

            other = other.next;
         } else {
            other = other.next;
         }
      }

   }

   /**
    * State 1 plays an animation, then returns to state 0. State 2 reveals a linked actor partway
    * through and runs an optional command at its end. State 3 may expire the actor after 1000
    * units.
    */
   private void updateIdle() {
      boolean animDone = this.sprite.isDone();
      Actor linked;
      switch(this.state) {
      case 1:
         if (this.attackTarget != null && this.attackTarget.type == 21) {
            this.attackTarget = null;
            actionHeld = false;
         }

         if (animDone) {
            this.setTargetState(0);
         }
         break;
      case 2:
         // stats[15] holds the id of a type 29 actor to reveal; it is reset to -1 afterwards, so
         // the reveal happens only once.
         if (this.stats[15] >= 0) {
            int minFrame;
            // The reveal threshold depends on the sequence: 3 and 4 wait past frame 5, 19 past
            // frame 1, 22 past frame 3, and all others past frame 0.
            switch(this.sprite.getCurrentIndex()) {
            case 3:
            case 4:
               minFrame = 5;
               break;
            case 19:
               minFrame = 1;
               break;
            case 22:
               minFrame = 3;
               break;
            default:
               minFrame = 0;
            }

            if (this.sprite.getFrameIndex() > minFrame) {
               if (this.stats[15] >= 0) {
                  linked = findById(this.stats[15]);
                  if (linked != null && linked.type == 29) {
                     linked.isRemoved = false;
                     linked.dead = false;
                     linked.posX = this.posX;
                     linked.posY = this.posY;
                     linked.setState3(1);
                  }
               }

               this.stats[15] = -1;
            }
         }

         if (animDone) {
            // Both -1 and 65535 in stats[4] mean no command; otherwise stats[5] and stats[4]
            // follow code 100.
            if (this.stats[4] != -1 && this.stats[4] != '\uffff') {
               GameWorld.runCommand(100, this.stats[5], this.stats[4], -1, -1);
            }

            this.setTargetState(3);
            // Only stats[12] == 1 starts the 1000-unit countdown that state 3 uses to expire the
            // actor.
            if (this.stats[12] == 1) {
               this.ageTimer = 1000;
            }
         }
         break;
      case 3:
         if (this.stats[12] == 1) {
            if (this.ageTimer <= 0) {
               this.type = -1;
            } else {
               this.ageTimer -= MathUtil.deltaTime;
            }
         }
      }

   }

   /**
    * State 1 follows the player at offset stats[11]. State 2 slides with accelerating speed and
    * hurts what it touches. State 3 ends a hold. State 4 runs an optional command, and state 5 may
    * expire the actor.
    */
   private void updateMotion2() {
      boolean animDone = this.sprite.isDone();
      boolean blocked = false;
      Actor other;
      switch(this.state) {
      case 1:
         int prevX = this.posX;
         this.posX = GameWorld.player.posX + this.stats[11];
         this.boundsReady = false;
         int[] grabTiles = this.getTilesLayer2();

         // the loop body advances to the next actor itself
         for(other = firstActor; other != null; ) {
            if (other != null && other.type == 45 && !other.dead && !other.isRemoved && other.health > 0) {
               if (GameWorld.absOf(other.posY - this.posY) > 6400) {
                  other = other.nextActor;
               } else {
                  if (rectsOverlap(other.getTilesLayer0(), grabTiles)) {
                     blocked = true;
                     break;
                  }

                  other = other.nextActor;
               }
            } else {
               other = other.nextActor;
            }
         }

         // A blocked move is undone, and the player is pulled back so the gap stays stats[11].
         if (blocked) {
            this.posX = prevX;
            this.sprite.switchSequence(this.stats[0], -1);
            GameWorld.player.posX = this.posX - this.stats[11];
         }
         break;
      case 2:
         int startX;
         int[] moveTiles;
         if (this.actionTimer <= 0) {
            this.changeMode(0);
         } else {
            this.actionTimer -= MathUtil.deltaTime;
            startX = this.posX;
            // stats[13] accelerates the velocity in stats[12], which then moves posX; both steps
            // are scaled by deltaTime and shifted by 10.
            this.stats[12] += this.stats[13] * MathUtil.deltaTime >> 10;
            this.posX += this.stats[12] * MathUtil.deltaTime >> 10;
            moveTiles = this.getTilesLayer2();

            // the loop body advances to the next actor itself
            for(other = firstActor; other != null; ) {
               if (other != null && other.type == 45 && !other.dead && !other.isRemoved && other.health > 0) {
                  if (GameWorld.absOf(other.posY - this.posY) > 6400) {
                     other = other.nextActor;
                  } else {
                     if (rectsOverlap(other.getTilesLayer0(), moveTiles)) {
                        // Deals stats[2] damage; an overlapping target is hit again on every frame
                        // of the slide.
                        other.applyDamage(this.stats[2], other.computeValue(), 0);
                     }

                     other = other.nextActor;
                  }
               } else {
                  other = other.nextActor;
               }
            }

            // The probe is always 12800 past posX whatever the slide direction; a closed spot
            // undoes this frame's move and ends the slide.
            if (!this.isOpen(this.posX + 12800, this.posY)) {
               this.posX = startX;
               this.actionTimer = 0;
               this.changeMode(0);
            }
         }
         break;
      case 3:
         if (grabTarget == this) {
            this.posX = GameWorld.player.posX + this.stats[11];
         }

         if (animDone) {
            // Player state 53 continues the hold in mode 1; any other player state returns the
            // actor to mode 0.
            if (GameWorld.player.state == 53) {
               this.changeMode(1);
            } else {
               this.changeMode(0);
            }
         }
         break;
      case 4:
         if (animDone) {
            // Same optional command as in updateIdle, using stats[3] and stats[4] here; stats[10]
            // chooses expiry.
            if (this.stats[3] != -1 && this.stats[3] != '\uffff') {
               GameWorld.runCommand(100, this.stats[4], this.stats[3], -1, -1);
            }

            this.changeMode(5);
            if (this.stats[10] == 1) {
               this.ageTimer = 1000;
            }
         }
         break;
      case 5:
         if (this.stats[10] == 1) {
            if (this.ageTimer <= 0) {
               this.type = -1;
            } else {
               this.ageTimer -= MathUtil.deltaTime;
            }
         }
      }

   }

   /**
    * Each frame, scrolls the fall by cameraLockTarget. Wraps the camera at bounds[3], ends the
    * anchor once fallDistance is spent, and respawns spawnedChild every stats[1] units of fall.
    */
   private void updateFall() {
      if (isFrozen) {
         int fallStep = cameraLockTarget * MathUtil.deltaTime >> 10;
         int fallPixels = fallStep + 128 >> 8;
         StringBuffer log = new StringBuffer();
         log.append("fallDis:");
         log.append(fallPixels);
         this.fallDistance -= fallStep;
         this.fallTimer -= fallStep;
         // Once the camera bottom, with cameraY shifted into position units, reaches bounds[3],
         // scrollY is called with the height bounds[3] - bounds[1].
         if (GameWorld.camera.posY + (GameWorld.cameraY << 8) >= this.bounds[3]) {
            GameWorld.scrollY(this.bounds[3] - this.bounds[1]);
         }

         // Only the anchor ends the fall, and only while the player is alive and stats[3] is not
         // negative.
         if (this.fallDistance < 0 && this.stats[3] >= 0 && GameWorld.player.health > 0 && this == anchorEntity) {
            anchorEntity = null;
            this.type = -1;
         } else {
            // A negative stats[2] allows respawns for the whole fall; otherwise they begin only
            // once fallDistance drops below it.
            if (this.fallTimer < 0 && (this.fallDistance < this.stats[2] || this.stats[2] < 0)) {
               this.fallTimer = this.stats[1];
               if (this.spawnedChild != null) {
                  Actor child = this.spawnedChild;
                  int scrollTop = MediaMixer.getScrollY(1);
                  int viewY = GameWorld.cameraY;
                  // fallOffset is (128 + cameraLockTarget * deltaTime) >> 18; with 512 and 1024 it
                  // is 2. It is added to the view top before the shift into position units.
                  int rounded = 128 + cameraLockTarget * MathUtil.deltaTime;
                  int fallOffset = rounded >> 8 >> 10;
                  int spawnY = scrollTop + viewY + fallOffset << 8;
                  int roll = MathUtil.randomInt(0, 2);
                  child.posY = spawnY;
                  // an odd roll spawns the child at the left edge of the anchor
                  boolean leftSide = roll % 2 == 1;
                  // Flags 0 marks the left edge and 1 the right edge; the value is copied to the
                  // sprite's extraFlags below.
                  child.flags = leftSide ? 0 : 1;
                  child.posX = leftSide ? anchorEntity.bounds[0] : anchorEntity.bounds[2];
                  child.dead = false;
                  child.depth = -1;
                  if (GameWorld.currentLevel == 5) {
                     child.sprite.switchSequence(0, -1);
                  } else if (GameWorld.currentLevel == 7) {
                     child.sprite.switchSequence(0, -1);
                  }

                  child.sprite.extraFlags = child.flags;
               }
            }

         }
      }
   }

   /**
    * Levels 5 and 7 switch to sequence 1; on other levels the sprite is unchanged.
    */
   private void setAnimByStage() {
      if (GameWorld.currentLevel == 5) {
         this.sprite.switchSequence(1, 1);
      } else if (GameWorld.currentLevel == 7) {
         this.sprite.switchSequence(1, 1);
      }

   }

   /**
    * Kind is stats[0]. Bit 16384 latches the trigger so it fires once. Input kinds clear the latch
    * and set bit 4096 until their input arrives. Firing runs command stats[6..9], or notifies
    * entity stats[5] when that is positive.
    */
   private void fireTrigger() {
      if ((this.flags & 16384) == 0) {
         this.flags |= 16384;
         if ((this.flags & 8192) != 0) {
            this.flags &= -4097;
         }

         switch(this.stats[0]) {
         case 2:
         case 19:
         case 20:
         case 21:
         case 22:
            // Input kinds send code 20 to the entity in stats[9] when one is set.
            if (this.stats[9] != 0) {
               GameWorld.notifyEntity(this.stats[9], 20, -1, -1);
            }
         }

         switch(this.stats[0]) {
         case 0:
            // Kind 0 clears its latch again, so it never stays fired and does nothing else.
            this.flags &= -16385;
            break;
         case 1:
         case 2:
         case 5:
         case 6:
         case 7:
         case 18:
         case 19:
         case 20:
         case 21:
         case 22:
            int fire = 1;
            // Kind 2 outside a cinematic starts sequence 28 on pixelSpriteB. Later calls advance
            // it and set actionHeld.
            if (this.stats[0] == 2 && GameWorld.cinematicId == -1) {
               if (GameWorld.pixelSpriteB.getCurrentIndex() != 28) {
                  GameWorld.pixelSpriteB.switchSequence(28, -1);
               } else {
                  GameWorld.pixelSpriteB.advance(MathUtil.deltaTime);
                  actionHeld = true;
               }

               GameWorld.pixelSpriteB.setOrigin(361, 200);
            }

            if (this.stats[0] != 2) {
               actionHeld = false;
            }

            // Kinds 2 and 19 to 22 wait for input, as does kind 18 while there is no grabTarget;
            // all other kinds fire now.
            if (this.stats[0] != 2 && this.stats[0] != 2 && this.stats[0] != 19 && this.stats[0] != 20 && this.stats[0] != 21 && this.stats[0] != 22 && (this.stats[0] != 18 || grabTarget != null)) {
               fire = 1;
            } else {
               this.flags &= -16385;
               this.flags |= 4096;
               fire = 0;
            }

            // The player must be present and not in states 27 to 29. Kind 2 takes inputKey 11 or
            // player state 11; kinds 19, 20, 21 and 22 take actionCode 1, 3, 5 and 7.
            if (!GameWorld.player.isRemoved && GameWorld.player.state != 27 && GameWorld.player.state != 28 && GameWorld.player.state != 29 && (this.stats[0] == 2 && (GameWorld.inputKey == 11 || GameWorld.player.state == 11) || this.stats[0] == 19 && GameWorld.actionCode == 1 || this.stats[0] == 20 && GameWorld.actionCode == 3 || this.stats[0] == 21 && GameWorld.actionCode == 5 || this.stats[0] == 22 && GameWorld.actionCode == 7)) {
               // Clears inputKey, so triggers handled after this one no longer see the press.
               GameWorld.inputKey = 0;
               if (this.stats[9] != 0) {
                  GameWorld.notifyEntity(this.stats[9], 21, -1, -1);
               }

               this.flags |= 16384;
               fire = 1;
            }

            if (fire == 1) {
               if (this.stats[5] <= 0) {
                  StringBuffer log = new StringBuffer();
                  log.append("Execute Action Trigger Event ");
                  log.append(this.entityId);
                  GameWorld.runCommand(this.stats[6], this.stats[7], this.stats[8], this.stats[9], -1);
               } else {
                  StringBuffer log = new StringBuffer();
                  log.append("Execute Action Trigger Event for ID = ");
                  log.append(this.stats[5]);
                  GameWorld.notifyEntity(this.stats[5], this.stats[6], this.stats[7], this.stats[8]);
               }
            }
            break;
         case 9:
            StringBuffer damageLog = new StringBuffer();
            damageLog.append("DAMAGE TRIGGER! (");
            damageLog.append(this.stats[7]);
            damageLog.append(")");
            // Kind 9 queues stats[7] on the player, once because of the latch.
            GameWorld.player.queueAction(this.stats[7]);
         }
      }

   }

   /**
    * Builds ten pooled actors from one loadUnit template with their sprites refreshed. Also resets
    * the shared effect to none, with a sprite from GameWorld.sprites[13].
    */
   static Actor[] createPool() {
      Actor[] pool = new Actor[10];

      for(int i = 0; i < 10; ++i) {
         pool[i] = loadUnit(new int[]{-9, -12, 0, 0, 0});
         pool[i].refreshSprite();
      }

      effectIndex = -1;
      effectSprite = new MediaMixer(GameWorld.sprites[13], 0, 0);
      return pool;
   }

   static void initPool() {
      // The first call creates the pool; later calls insert the same ten actors into list 1 again
      // instead of allocating new ones.
      if (GameWorld.enemyLists == null) {
         GameWorld.enemyLists = createPool();
      } else {
         for(int i = 0; i < 10; ++i) {
            insertIntoList(GameWorld.enemyLists[i], 1);
         }

      }
   }

   /**
    * Once the active effect finishes, effectIndex returns to -1, so renderEffect stops drawing it.
    */
   private static void updateEffect() {
      if (effectIndex >= 0 && !effectSprite.isDone()) {
         effectSprite.advance(MathUtil.deltaTime);
      } else {
         effectIndex = -1;
      }

   }

   static void renderEffect() {
      if (effectIndex >= 0) {
         effectSprite.render();
      }

   }
}
