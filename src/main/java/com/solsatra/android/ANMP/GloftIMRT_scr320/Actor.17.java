/*
 * Holds per-actor state and part of the behaviour of game actors. Damage handling branches on the
 * numeric type. Movement and line-of-sight tests walk the list that starts at the static player
 * and follows nextActive, and sprite sets are loaded lazily per index. Static fields are shared by
 * every actor: currentTurn and lastHitTurn limit some hits to one per turn, isFrozen and airborne
 * swap hit and idle animations, and GameEngine.lockIndex confines some types to a locked area. The
 * params array is read at fixed slot numbers (up to 46), so it must be large enough for the slots
 * each method uses.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {
   public static int endX;
   /**
    * Compared with each actor's lastHitTurn so that some hit states accept only one hit per turn.
    */
   private static int currentTurn;
   /**
    * Set by canMoveTo only when the mover is GameEngine.player: 1 for world or locked-area limits,
    * 2 for a wall.
    */
   private static int blockReason;
   /**
    * uid of the wall that last blocked GameEngine.player in canMoveTo.
    */
   private static int blockerId;
   /**
    * Shifted left by 8 bits into aiTimer after a hit lands in the default damage branch.
    */
   private static int actionTime;
   private static int frameCounter = 0;
   /**
    * Indexed by sprite set; entries are created by loadSpriteSet.
    */
   static Animation[] actorSpriteDefs = null; // Default = null
   static boolean[] resourceEnabled = null; // Default = null
   /**
    * Marks sets loadSpriteSet has already handled, so each set is loaded at most once.
    */
   static boolean[] ownedFlags = null; // Default = null
   /**
    * Each set bit of an entry selects a palette that loadSpriteSet fills.
    */
   private static int[] spriteMaskA = null; // Default = null
   /**
    * Each set bit of an entry selects an extra frame range for that sprite set.
    */
   private static int[] spriteMaskB = null; // Default = null
   static int lastId = 0;
   static int cameraZoom = 1;
   /**
    * Heads of seven chains linked through next; spawnChild searches chain 1 and inserts its child
    * into slot 1.
    */
   static Actor[] actorBuckets = new Actor[7];
   /**
    * Head of the list walked through nextActive by isPathClear and canMoveTo.
    */
   static Actor player = null;
   static boolean cinematicMode = false;
   public static boolean airborne = false;
   /**
    * Set by enableControl through findFollowee.
    */
   private static Actor controlledActor = null;
   public static boolean isFrozen = false;
   /**
    * When non-negative, played as a sound on every applyDamage call; effect 26 is cleared after a
    * single play.
    */
   private static int pendingEffect;
   /**
    * Speed aimAt uses for states 20 and 21 when params[0] is not 5.
    */
   private static int speedNormal;
   private static int speedFast;
   private static int frameDelta;
   int stateParam;
   int[] params;
   private int spawnIndex;
   int health;
   int maxHealth;
   int state;
   int uid;
   int type;
   int posX;
   int posY;
   int flags;
   int[] bounds;
   private int aimX;
   private int animTimer;
   boolean animLocked;
   private int aimX2;
   private int depth;
   boolean onGround;
   private int[] polyRect;
   /**
    * Four corner points stored as x,y pairs; isPathClear tests the diagonals from point 0 to point
    * 2 and from point 1 to point 3.
    */
   private int[] polyPoints;
   private boolean attacking;
   Actor next;
   Actor nextActive;
   private int timer;
   /**
    * Turn of the last accepted hit, compared with currentTurn to reject repeat hits.
    */
   private int lastHitTurn;
   private int flinchTimer2;
   private int velX;
   private int velY;
   private int waitTimer2;
   int facing = 1;
   /**
    * Encodes which side of the player the actor was hit from: 0 or 1 normally, 2 or 3 when
    * isPlayerInState() holds.
    */
   private int hitDirection = -1;
   private Actor attachedActor = null;
   boolean isDead = false;
   boolean isRemoved = false;
   int angle = 0;
   int aiTimer = 0;
   Actor owner = null;
   int animId = -1;
   private boolean canCharge = false;
   private boolean toggleFlag = false;
   private Actor heldActor = null;
   public SoundManager sprite = null;

   /**
    * Applies a hit and picks the reaction state. Types 47, 49, 50 and 51 have their own branches,
    * and every other type goes through the generic branch, which scales damage and can call
    * GameEngine.onActorKilled.
    */
   private void applyDamage(int damage, int damageAnim, int killType) {
      (new StringBuffer()).append("killType:").append(killType);
      (new StringBuffer()).append("damageAnim:").append(damageAnim);
      (new StringBuffer()).append("m_data.length:").append(this.params.length);
      // For type 45, canCharge is true only after animations 12, 74, 75 or 117, and is reset by
      // any other hit.
      if(this.type == 45) {
         switch(damageAnim) {
         case 12:
         case 74:
         case 75:
         case 117:
            this.canCharge = true;
            break;
         default:
            this.canCharge = false;
         }
      }

      // A held actor is released into action state 2 before the damage is applied.
      if(this.heldActor != null) {
         this.heldActor.setActionState(2);
         this.heldActor = null;
         this.setEnemyState(0);
      }

      if(pendingEffect >= 0) {
         GameEngine.playSound(1, pendingEffect, false);
         if(pendingEffect == 26) {
            pendingEffect = -1;
         }
      }

      switch(this.type) {
      case 47:
         this.takeDamage(damage);
         break;
      case 49:
         // Type 49 is hit only when it can move. While in state 16, a second hit in the same turn
         // is ignored.
         if(this.canMove() && (this.state != 16 || this.lastHitTurn != currentTurn)) {
            this.lastHitTurn = currentTurn;
            this.health -= damage;
            GameEngine.totalDamage += damage;
            // Example: with isPlayerInState() false, the actor at posX 5000 and the player at
            // 3000, dx is positive, so hitDirection becomes 1.
            if(isPlayerInState()) {
               if(this.posX - GameEngine.player.posX > 0) {
                  this.hitDirection = 3;
               } else {
                  this.hitDirection = 2;
               }
            } else if(this.posX - GameEngine.player.posX > 0) {
               this.hitDirection = 1;
            } else {
               this.hitDirection = 0;
            }

            // A killing blow turns the actor away from the player's facing, counts the kill in
            // stats[1] and plays sound 8 before returning.
            if(this.health <= 0) {
               GameEngine.stats[1]++;
               this.facing = GameEngine.player.facing == 1?0:1;
               this.setMinotaurState(2);
               spawnEffect(this, this.spawnIndex);
               GameEngine.recordKill(4);
               GameEngine.playSound(1, 8, false);
               return;
            }

            this.facing = GameEngine.player.posX < this.posX?0:1;
            // While the player is in state 40, 19 or 14 the reaction is state 17 rather than 16.
            if(GameEngine.player.state == 40 || GameEngine.player.state == 19 || GameEngine.player.state == 14) {
               this.setMinotaurState(17);
               return;
            }

            this.setMinotaurState(16);
            return;
         }
         break;
      case 50:
         // Type 50 ignores the hit when it cannot act, or when it is already in hit state 12, 13
         // or 14 from a hit in this turn.
         if(!this.canAct() || (this.state == 12 || this.state == 13 || this.state == 14) && this.lastHitTurn == currentTurn) {
            break;
         }

         this.lastHitTurn = currentTurn;
         this.health -= damage;
         GameEngine.totalDamage += damage;
         if(isPlayerInState()) {
            if(this.posX - GameEngine.player.posX > 0) {
               this.hitDirection = 3;
            } else {
               this.hitDirection = 2;
            }
         } else if(this.posX - GameEngine.player.posX > 0) {
            this.hitDirection = 1;
         } else {
            this.hitDirection = 0;
         }

         if(this.health <= 0) {
            GameEngine.stats[1]++;
            this.facing = GameEngine.player.facing == 1?0:1;
            this.setAnimation2(4);
            spawnEffect(this, this.spawnIndex);
            GameEngine.recordKill(4);
            GameEngine.playSound(1, 8, false);
            return;
         }

         this.facing = GameEngine.player.posX < this.posX?0:1;
         if(GameEngine.player.state == 40 || GameEngine.player.state == 19 || GameEngine.player.state == 14) {
            this.setAnimation2(14);
            return;
         }

         // When the player is in state 13, the reaction is animation 13; other player states give
         // 12.
         if(GameEngine.player.state == 13) {
            this.setAnimation2(13);
            return;
         }

         this.setAnimation2(12);
         return;
      case 51:
         boolean canHit;
         // Type 51 is hittable only in cinematic mode or while in state 114 or 105.
         if(!cinematicMode && this.state != 114 && this.state != 105) {
            canHit = false;
         } else {
            canHit = true;
         }

         if(canHit && (this.state != 105 || this.lastHitTurn != currentTurn)) {
            this.lastHitTurn = currentTurn;
            this.health -= damage;
            GameEngine.totalDamage += damage;
            if(isPlayerInState()) {
               if(this.posX - GameEngine.player.posX > 0) {
                  this.hitDirection = 3;
               } else {
                  this.hitDirection = 2;
               }
            } else if(this.posX - GameEngine.player.posX > 0) {
               this.hitDirection = 1;
            } else {
               this.hitDirection = 0;
            }

            if(this.health <= 0) {
               GameEngine.stats[1]++;
               this.facing = GameEngine.player.facing == 1?0:1;
               this.setAction(103);
               spawnEffect(this, this.spawnIndex);
               GameEngine.recordKill(4);
               GameEngine.playSound(1, 8, false);
               return;
            }

            this.facing = GameEngine.player.posX < this.posX?0:1;
            if(GameEngine.player.state == 40 || GameEngine.player.state == 19 || GameEngine.player.state == 14) {
               this.setAction(115);
               return;
            }

            this.setAction(105);
            return;
         }
         break;
      default:
         // The generic branch skips actors with an empty body box, dead actors, subtype 25 in
         // state 49, and actors already hit this turn while in state 6 or 49.
         if(!hasPositiveArea(this.getBodyBox()) || this.isDead || this.params[45] == 25 && this.state == 49 || (this.state == 6 || this.state == 49) && this.lastHitTurn == currentTurn) {
            break;
         }

         // The turn is recorded before the interactable check, so a rejected hit still blocks a
         // second one this turn.
         this.lastHitTurn = currentTurn;
         if(!this.isInteractable()) {
            break;
         }

         this.endTurn();
         this.params[40]++;
         // Grounded actors take eight times the damage (shift by 3), and a flat 10 is added
         // afterwards; for example, 5 damage on the ground becomes 40 + 10 = 50.
         if(this.onGround) {
            damage <<= 3;
         }

         if(this.attachedActor != null) {
            this.attachedActor = null;
         }

         damage += 10;
         this.health -= damage;
         GameEngine.totalDamage += damage;
         this.spawnMarker();
         // Kill type 4 leaves hitDirection as it was.
         if(killType != 4) {
            if(isPlayerInState()) {
               if(this.posX - GameEngine.player.posX > 0) {
                  this.hitDirection = 3;
               } else {
                  this.hitDirection = 2;
               }
            } else if(this.posX - GameEngine.player.posX > 0) {
               this.hitDirection = 1;
            } else {
               this.hitDirection = 0;
            }
         }

         if(this.health <= 0) {
            // Type 45 survives these finishing animations with 2 health left
            int survives = 0;
            if(this.type == 45) {
               switch(damageAnim) {
               case 74:
               case 76:
                  survives = 1;
               default:
                  break;
               }
            }

            // A surviving type 45 is set to exactly 2 health, so the death block below is skipped.
            if(survives != 0) {
               this.health = 2;
            }
         }

         if(this.health <= 0) {
            // Kill type 2 never starts the skip cinematic.
            if(GameEngine.canSkip && killType != 2) {
               if(GameEngine.cinematicMode) {
                  GameEngine.startCinematic(GameEngine.cinematicStart, true);
               } else {
                  GameEngine.startCinematic(GameEngine.cinematicEnd, true);
               }
            }

            GameEngine.stats[1]++;
            if(this.angle > 0) {
               this.setEnemyState(20);
            }

            // With params[39] zero the dying actor plays state 22, or state 24 when frozen and the
            // animation allows it; otherwise it plays state 23.
            if(this.params[39] == 0) {
               if(this.params[36] != -1) {
                  this.params[36] = -1;
               }

               this.attacking = true;
               this.facing = GameEngine.player.posX < this.posX?0:1;
               this.aiTimer = actionTime << 8;
               if(this.angle <= 0 && (damageAnim != 12 && damageAnim != 117 && damageAnim != 109 || this.params[45] == 22 || this.params[45] == 25)
                     && this.state != 40 && this.state != 35 && isFrozen) {
                  this.setEnemyState(24);
               } else {
                  this.setEnemyState(22);
               }
            } else {
               this.facing = GameEngine.player.posX < this.posX?0:1;
               this.setEnemyState(23);
            }

            (new StringBuffer()).append("Killed :").append(GameEngine.stats[1]);
            this.spawnMarker();
         } else {
            if(this.angle > 0) {
               this.setEnemyState(20);
            } else if(damageAnim != 12 && damageAnim != 117 && damageAnim != 109 || this.params[45] == 22 || this.params[45] == 25) {
               this.attacking = true;
               if(this.state != 40 && this.state != 35) {
                  // When frozen, half of the flinches (random below 50 of 0..100) use state 24
                  // instead of state 6.
                  if(isFrozen && GameEngine.random(0, 100) < 50) {
                     this.setEnemyState(24);
                  } else {
                     this.setEnemyState(6);
                     // Animation 10 becomes 55 for a grounded actor whose subtype is not 17.
                     // Otherwise it alternates between 11 and 10 through toggleFlag, which flips
                     // on every such hit.
                     if(damageAnim == 10) {
                        damageAnim = this.params[45] != 17 && this.onGround?55:(this.toggleFlag?11:damageAnim);
                        this.toggleFlag = !this.toggleFlag;
                     }

                     // Priority: subtypes 22 and 25 use 17, then airborne uses 101, then frozen
                     // uses 87, and otherwise the computed damageAnim is used.
                     int frozenAnim = isFrozen?87:damageAnim;
                     int hitAnim = airborne?101:frozenAnim;
                     this.setAnimation(this.params[45] == 22 || this.params[45] == 25?17:hitAnim);
                  }
               }

               this.flinchTimer2 = 250;
            } else if(this.params[45] == 20 && killType == 3) {
               this.setEnemyState(8);
            } else {
               this.setEnemyState(7);
               this.attacking = true;
               this.setAnimation(this.params[45] == 20?42:damageAnim);
            }

            this.spawnMarker();
            // aiTimer is restarted on every surviving hit, and a negative angle is raised to 0.
            this.aiTimer = actionTime << 8;
            if(this.angle <= 0 && this.aiTimer > 0) {
               this.angle = 0;
            }
         }

         // Called for every hit that passed the guards above, whether or not the actor died.
         GameEngine.onActorKilled(this);
      }

   }

   /**
    * Maps variants 1 to 6 to subtypes 18 to 23 with tiers 4 to 9, and variant 7 to subtype 25 with
    * tier 10. Any other variant keeps subtype 17 and tier 3. Only type 45 stores the pair in
    * params[45] and params[46], but the tier is returned for every type.
    */
   private int mapStateToSlot(int variant) {
      int subtype = 17;
      int tier = 3;
      switch(variant) {
      case 1:
         subtype = 18;
         tier = 4;
         break;
      case 2:
         subtype = 19;
         tier = 5;
         break;
      case 3:
         subtype = 20;
         tier = 6;
         break;
      case 4:
         subtype = 21;
         tier = 7;
         break;
      case 5:
         subtype = 22;
         tier = 8;
         break;
      case 6:
         subtype = 23;
         tier = 9;
         break;
      case 7:
         subtype = 25;
         tier = 10;
      }

      if(this.type == 45) {
         this.params[45] = subtype;
         this.params[46] = tier;
      }

      return tier;
   }

   /**
    * Stores the target in params[11] and params[12], enters newState and derives velocity and
    * travel time from the direction to the target.
    */
   private void aimAt(int targetX, int targetY, int newState) {
      // Default speed; states 20 and 21 replace it with speedFast when params[0] is 5 and with
      // speedNormal otherwise.
      int speed = 12800;
      this.params[11] = targetX;
      this.params[12] = targetY;
      this.facing = targetX < this.posX?0:1;
      this.setMinotaurState(newState);
      int dx = targetX - this.posX;
      int dy = targetY - this.posY;
      if(newState == 20 || newState == 21) {
         if(this.params[0] == 5) {
            speed = speedFast;
         } else {
            speed = speedNormal;
         }
      }

      int direction = GameEngine.angleIndexOf(dx, dy);
      this.velX = GameEngine.scale(speed, GameEngine.cosFixed(direction));
      this.velY = GameEngine.scale(speed, GameEngine.sinFixed(direction));
      // Travel time uses whichever velocity component is non-zero, so it never divides by zero.
      // The distance is shifted left by 10 bits before dividing to keep precision. When both
      // components are zero, the timer is 0.
      if(this.velX != 0) {
         this.timer = GameEngine.angleOf((dx << 10) / this.velX);
      } else if(this.velY != 0) {
         this.timer = GameEngine.angleOf((dy << 10) / this.velY);
      } else {
         this.timer = 0;
      }

      // State 20 adds a 2000 wait on top of the travel time.
      if(newState == 20) {
         this.waitTimer2 = 2000;
         this.timer += this.waitTimer2;
      }

   }

   /**
    * Returns false when the segment from the start point to the end point crosses a diagonal of a
    * blocking wall, or of an active projectile with the same angle as this actor. Each shape is
    * tested with its two diagonals, not its edges.
    */
   private boolean isPathClear(int fromX, int fromY, int toX, int toY) {
      boolean clear = false;
      int[] start = new int[]{fromX, fromY};
      int[] end = new int[]{toX, toY};
      int[] edgeStart = new int[2];
      int[] edgeEnd = new int[2];

      // Walls: test the path against both diagonals of each blocking shape
      for(Actor wall = player; wall != null; wall = wall.nextActive) {
         // Blocking walls are type 7 with flag 4096 and either params[0] 0, or params[0] 13 with
         // params[7] << 8 above this.angle + 25.
         if(wall.type == 7 && (wall.params[0] == 0 || wall.params[0] == 13 && wall.params[7] << 8 > this.angle + 25) && (wall.flags & 4096) != 0) {
            // Walls with params[11] > 0 use the polygon corners of their partner; the others use
            // the diagonals of their bounds rectangle.
            if(wall.params[11] > 0) {
               Actor partner = wall.getPartner();
               edgeStart[0] = partner.polyPoints[0];
               edgeStart[1] = partner.polyPoints[1];
               edgeEnd[0] = partner.polyPoints[4];
               edgeEnd[1] = partner.polyPoints[5];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  return false;
               }

               edgeStart[0] = partner.polyPoints[2];
               edgeStart[1] = partner.polyPoints[3];
               edgeEnd[0] = partner.polyPoints[6];
               edgeEnd[1] = partner.polyPoints[7];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  return false;
               }
            } else {
               edgeStart[0] = wall.bounds[0];
               edgeStart[1] = wall.bounds[1];
               edgeEnd[0] = wall.bounds[2];
               edgeEnd[1] = wall.bounds[3];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  return false;
               }

               edgeStart[0] = wall.bounds[2];
               edgeStart[1] = wall.bounds[1];
               edgeEnd[0] = wall.bounds[0];
               edgeEnd[1] = wall.bounds[3];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  return false;
               }
            }
         }
      }

      Actor other = player;

      while(true) {
         if(other == null) {
            clear = true;
            break;
         }

         // The projectile loop leaves clear false when it breaks on an intersection, and sets it
         // true only on reaching the end of the list.
         if(other.isActiveProjectile() && other.angle == this.angle) {
            int[] box;
            // Types 20 and 21 use their stored bounds; other projectiles compute a hit box, which
            // may be null and is then skipped.
            if(other.type != 20 && other.type != 21) {
               box = other.computeHitBox();
            } else {
               box = other.bounds;
            }

            if(box != null) {
               // Cloned so that shifting the corners left by 8 bits does not change the
               // projectile's own array.
               box = (int[]) box.clone();
               box[0] <<= 8;
               box[1] <<= 8;
               box[2] <<= 8;
               box[3] <<= 8;
               edgeStart[0] = box[0];
               edgeStart[1] = box[1];
               edgeEnd[0] = box[2];
               edgeEnd[1] = box[3];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  break;
               }

               edgeStart[0] = box[2];
               edgeStart[1] = box[1];
               edgeEnd[0] = box[0];
               edgeEnd[1] = box[3];
               if(segmentsIntersect(start, end, edgeStart, edgeEnd)) {
                  break;
               }
            }
         }

         other = other.nextActive;
      }

      return clear;
   }

   /**
    * Extends the bounds by the two sprite extents, or by 0 on both sides when there is no sprite.
    */
   private int[] getAdjustedBounds(int left, int right, int top) {
      int extraA;
      int extraB;
      if(this.sprite != null) {
         extraA = this.sprite.U();
         extraB = this.sprite.R();
      } else {
         extraA = 0;
         extraB = 0;
      }

      return this.computeBounds(left, right, top, extraA, extraB);
   }

   /**
    * Creates a type -7 child owned by this actor, records it as attachedActor, positions it at the
    * given point with this actor's depth and inserts it into slot 1. Kind 0 and kind 1 set
    * animation state 0 and 1; other kinds set none.
    */
   private Actor spawnChild(int kind, int x, int y) {
      Actor child = new Actor();
      child.owner = this;
      this.attachedActor = child;
      child.type = -7;
      child.animId = 28;
      child.params = new int[2];
      child.params[0] = kind;
      child.params[1] = 0;
      // Reset before the animation state is chosen, so the kind-specific state is not overwritten.
      child.resetState();
      switch(kind) {
      case 0:
         child.setAnimStateA(0);
         break;
      case 1:
         child.setAnimStateA(1);
         // With an area locked, a kind-1 child is linked to the first live type-42 actor in chain
         // 1 whose params[0] equals the lock index.
         if(GameEngine.lockIndex != -1) {
            for(Actor candidate = actorBuckets[1]; candidate != null; candidate = candidate.next) {
               if(candidate == null || candidate.type != 42 || candidate.isDead || candidate.isRemoved) {
                  continue;
               }

               if(candidate.type == 42 && candidate.params[0] == GameEngine.lockIndex) {
                  child.attachedActor = candidate;
                  break;
               }
            }
         }
         break;
      }

      child.posX = x;
      child.posY = y;
      child.depth = this.depth;
      child.centerOnTile();
      insertIntoSlot(child, 1);
      return child;
   }

   private void setTarget2(int targetX, int targetY) {
      this.params[6] = targetX;
      this.params[7] = targetY;
      // Time is horizontal distance times 1000 divided by the speed in params[5]; a zero speed
      // throws ArithmeticException. For example, 3000 units at speed 500 gives 6000 before
      // angleOf.
      this.timer = GameEngine.angleOf(((targetX - this.posX) * 1000) / this.params[5]);
      this.facing = targetX < this.posX?0:1;
      this.setActionState(7);
   }

   /**
    * Remaps a generic animation id before setTarget. For a grounded subtype 17 every id becomes
    * 49. Otherwise id 2 becomes 85 when frozen or 99 when airborne. The per-subtype tables for 21,
    * 23, 20, 19 and 22 then apply to the result; for example, subtype 23 with id 3 plays 115.
    */
   private void setAnimation(int anim, int loop) {
      if(this.onGround && this.params[45] == 17) {
         anim = 49;
      } else if(isFrozen) {
         if(anim == 2) {
            anim = 85;
         }
      } else if(airborne && anim == 2) {
         anim = 99;
      }

      if(this.params[45] == 21) {
         switch(anim) {
         case 1:
            anim = 107;
            break;
         case 2:
            anim = 111;
         }
      }

      if(this.params[45] == 23) {
         switch(anim) {
         case 1:
            anim = 107;
            break;
         case 2:
            anim = 111;
            break;
         case 3:
            anim = 115;
            break;
         case 5:
            anim = 112;
            break;
         case 6:
            anim = 113;
            break;
         case 7:
            anim = 114;
         }
      }

      if(this.params[45] == 20) {
         switch(anim) {
         case 1:
            anim = 38;
            break;
         case 2:
            anim = 39;
            break;
         case 5:
            anim = 43;
            break;
         case 6:
            anim = 44;
            break;
         case 7:
            anim = 45;
            break;
         case 10:
            anim = 42;
            break;
         case 19:
            anim = 40;
            break;
         case 97:
            anim = 106;
         }
      }

      if(this.params[45] == 19) {
         switch(anim) {
         case 5:
            anim = 43;
            break;
         case 6:
            anim = 44;
            break;
         case 7:
            anim = 45;
            break;
         case 97:
            anim = 106;
         }
      }

      if(this.params[45] == 22) {
         switch(anim) {
         case 1:
            anim = 0;
            break;
         case 2:
            anim = 2;
            break;
         case 3:
            anim = 8;
            break;
         case 5:
            anim = 4;
            break;
         case 6:
            anim = 5;
            break;
         case 7:
            anim = 6;
         }
      }

      if(anim != 74 && anim != 76 && anim != 77 && anim != 75) {
         this.animLocked = false;
      } else {
         this.animLocked = false;
      }

      if(this.animLocked) {
         if(this.aimX != anim) {
            this.animTimer = 0;
            this.aimX2 = 0;
         }

         this.aimX = anim;
      }

      (new StringBuffer()).append("anim:").append(anim);
      this.setTarget(anim, loop);
   }

   /**
    * Subtracts the shield from positive damage and floors the result at 0, so 7 against a shield
    * of 10 gives 0. Zero or negative damage is returned unchanged.
    */
   private static int clampToShield(int damage) {
      if(damage > 0) {
         damage -= GameEngine.shieldAmount;
         if(damage <= 0) {
            damage = 0;
         }
      }

      return damage;
   }

   private boolean canMoveTo(int x, int y) {
      boolean canMove;
      // While frozen, every position is allowed.
      if(isFrozen) {
         canMove = true;
      } else if(this.onGround && (this.type == 45 && this.params[45] != 17 || this.type == 49)) {
         canMove = false;
      } else if(x - 8704 >= (GameEngine.lockIndex != -1?GameEngine.lockMinX:GameEngine.minX) && (x + 8704 <= (GameEngine.lockIndex != -1?GameEngine.lockMaxX:GameEngine.maxX) || this.type != 44)) {
         for(Actor wall = player; wall != null; wall = wall.nextActive) {
            // Unlike isPathClear, only walls with params[0] 0 block movement here.
            if(wall.type == 7 && (wall.flags & 4096) != 0 && wall.params[0] == 0) {
               if(wall.params[11] > 0) {
                  Actor partner = wall.getPartner();
                  // The cheap rectangle test runs first, and the polygon test only when the point
                  // is inside the rectangle.
                  if(isPointInRect(x, y, partner.polyRect) && isInsidePolygon(x, y, partner.polyPoints)) {
                     if(this == GameEngine.player) {
                        blockReason = 2;
                        blockerId = wall.uid;
                        (new StringBuffer()).append("Dang!!! MC got in col-Poly, m_uniqueID = ").append(wall.uid);
                     }

                     return false;
                  }
               } else if(isPointInRect(x, y, wall.bounds)) {
                  if(this == GameEngine.player) {
                     blockReason = 2;
                     blockerId = wall.uid;
                  }

                  return false;
               }
            }
         }

         if(y < 0) {
            canMove = false;
         } else if(y >= SoundManager.layerHeight(1) << 4 << 8) {
            canMove = false;
         } else {
            // While an area is locked, these actors must stay inside its bounds
            if(GameEngine.lockIndex != -1 && (this.type == 44 || this.type == 45 || this.type == 49 || this.type == 50)) {
               // If the locked area's actor is not found, the lock does not confine movement.
               // As in the wall case, blockReason 1 is set for the player only.
               Actor area = findActorById(GameEngine.lockIndex);
               if(area != null) {
                  if(x - 8704 < area.bounds[0]) {
                     if(this == GameEngine.player) blockReason = 1;
                     return false;
                  }

                  if(y < area.bounds[1]) {
                     if(this == GameEngine.player) blockReason = 1;
                     return false;
                  }

                  if(x + 8704 > area.bounds[2]) {
                     if(this == GameEngine.player) blockReason = 1;
                     return false;
                  }

                  if(y > area.bounds[3]) {
                     if(this == GameEngine.player) blockReason = 1;
                     return false;
                  }
               }
            }

            canMove = true;
         }
      } else {
         if(this == GameEngine.player) {
            blockReason = 1;
         }

         canMove = false;
      }

      return canMove;
   }

   /**
    * Setting isFrozen lets every actor pass canMoveTo and changes the hit animations chosen in
    * applyDamage.
    */
   public static void enableControl(int id) {
      controlledActor = findFollowee(id);
      isFrozen = true;
   }

   private void resetAnim(int unusedA, int unusedB) {
      // The wait timer is reset before animation 2 starts, with loop argument -1.
      this.resetWaitTimer();
      this.setAnimation(2, -1);
   }

   /**
    * Loads a sprite set only when it is enabled, not yet handled and allowed for the current
    * difficulty. ownedFlags is set even when no frame ranges are added.
    */
   static void loadSpriteSet(int setIndex) {
      if(resourceEnabled[setIndex] && !ownedFlags[setIndex] && GameEngine.canLoad(setIndex, GameEngine.difficulty)) {
         actorSpriteDefs[setIndex] = new Animation();
         actorSpriteDefs[setIndex].load(GameEngine.frameIndexOf(setIndex), 0);
         // At difficulties 5 and 7, set 0 never gets frame ranges; otherwise hasSprite decides.
         // When this test fails, build is not called.
         if(GameEngine.difficulty != 5 && GameEngine.difficulty != 7?GameEngine.hasSprite(setIndex):(setIndex == 0?false:GameEngine.hasSprite(setIndex))) {
            // Walks the bits of the palette mask until no higher bit remains; for example, mask 5
            // (binary 101) fills palettes 0 and 2.
            for(int palette = 0; spriteMaskA[setIndex] >> palette != 0; ++palette) {
               if(((spriteMaskA[setIndex] >> palette) & 1) != 0) {
                  switch(setIndex) {
                  case 0:
                     // Set 0 always gets frames 0 to 342, and each set bit of spriteMaskB adds
                     // more. Parts 1 and 3 both add 361 to 584.
                     actorSpriteDefs[setIndex].addRange(palette, 0, 342, -1);

                     for(int part = 0; spriteMaskB[setIndex] >> part != 0; ++part) {
                        if(((spriteMaskB[setIndex] >> part) & 1) != 0) {
                           switch(part) {
                           case 1:
                              actorSpriteDefs[setIndex].addRange(palette, 354, 359, -1);
                              actorSpriteDefs[setIndex].addRange(palette, 361, 584, -1);
                              break;
                           case 2:
                              actorSpriteDefs[setIndex].addRange(palette, 343, 353, -1);
                              break;
                           case 3:
                              actorSpriteDefs[setIndex].addRange(palette, 361, 584, -1);
                              actorSpriteDefs[setIndex].addRange(palette, 585, 610, -1);
                           }
                        }
                     }
                     break;
                  case 1:
                     actorSpriteDefs[setIndex].addRange(palette, 0, 194, -1);

                     for(int part = 0; spriteMaskB[setIndex] >> part != 0; ++part) {
                        if(((spriteMaskB[setIndex] >> part) & 1) != 0) {
                           switch(part) {
                           case 1:
                              actorSpriteDefs[setIndex].addRange(palette, 195, 231, -1);
                              break;
                           case 2:
                              actorSpriteDefs[setIndex].addRange(palette, 315, 318, -1);
                              break;
                           case 3:
                              actorSpriteDefs[setIndex].addRange(palette, 315, 328, -1);
                              break;
                           case 4:
                              actorSpriteDefs[setIndex].addRange(palette, 232, 242, -1);
                              actorSpriteDefs[setIndex].addRange(palette, 243, 268, -1);
                              break;
                           case 5:
                              actorSpriteDefs[setIndex].addRange(palette, 243, 268, -1);
                              actorSpriteDefs[setIndex].addRange(palette, 269, 314, -1);
                           }
                        }
                     }
                     break;
                  case 2:
                     // Set 2 takes its Animation from GameEngine.loadAnimation, and its extra
                     // parts depend on the difficulty as well as on the part bits.
                     actorSpriteDefs[setIndex] = GameEngine.loadAnimation(setIndex, 1, true, true);
                     actorSpriteDefs[setIndex].addRange(palette, 0, 31, -1);

                     for(int part = 0; spriteMaskB[setIndex] >> part != 0; ++part) {
                        if(((spriteMaskB[setIndex] >> part) & 1) != 0) {
                           switch(part) {
                           case 0:
                              if(GameEngine.difficulty == 0 || GameEngine.difficulty == 1 || GameEngine.difficulty == 2 || GameEngine.difficulty == 6) {
                                 actorSpriteDefs[setIndex].addRange(palette, 32, 129, -1);
                              }
                              break;
                           case 1:
                              if(GameEngine.difficulty == 5) {
                                 actorSpriteDefs[setIndex].addRange(palette, 130, 238, -1);
                              }
                              break;
                           case 2:
                              if(GameEngine.difficulty == 7) {
                                 actorSpriteDefs[setIndex].addRange(palette, 239, 366, -1);
                              }
                           }
                        }
                     }
                     break;
                  default:
                     // Sets other than 0, 1 and 2 add one range per selected palette, from 0 with
                     // end -1.
                     actorSpriteDefs[setIndex].addRange(palette, 0, -1, -1);
                  }
               }
            }

            // Called once, after the ranges for every selected palette have been added.
            actorSpriteDefs[setIndex].build();
         }

         ownedFlags[setIndex] = true;
      }
   }

}
