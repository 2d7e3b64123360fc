/*
 * Actor holds shared per-type behaviour for game objects. resetState builds an actor's sprite
 * player when it has none and fills type-specific fields. updateRunner, updateWaitState and
 * updateTrap each advance a state machine by GameEngine.frameDelta per frame. Collision helpers
 * compare body boxes against the hero or against enemies found in static linked lists. World
 * positions are fixed point with 8 fractional bits, so one screen pixel is 256 units, and
 * setPosFromScreen derives them from screen coordinates. The update routines mark an actor as
 * finished by setting type to -1.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {

  static int globalState;

  private static int cinematicState3;

  private static int bufferTime;

  private static int levelState;

  private static int stepTime;

  private static boolean finishedFlag;

  private static Actor bossActor2;

  private static int spawnCounter = 0;

  private static int waveCounter = 0;

  /**
   * Cleared in updateWaitState when a type 21 link is dropped.
   */
  private static boolean hasLinkedActor = false;

  static SpriteSheet[] effectSprites = null;

  static SpriteSheet[] actorSpriteDefs = null;

  /**
   * Heads of seven singly linked lists chained through next; bucket 1 is the one scanned for
   * damage targets and the one the companion actor is inserted into.
   */
  static Actor[] actorBuckets = new Actor[7];

  /**
   * Head of a second chain linked through nextActive, walked by updateTrap when it looks for type
   * 45 targets.
   */
  static Actor player = null;

  /**
   * Only element 0 is read here, as the start frame for a type -3 actor.
   */
  private static int[] animFrames;

  private static int activeSlot;

  static Actor aimTarget;

  /**
   * One row per screenList slot: row 0 is world X, row 1 is world Y (both shifted left by 8) and
   * row 2 is a flag that only slot 0 gets set to 1.
   */
  private static int[][] gridTable;

  /**
   * Three sprite players shared by every type 28 actor; resetState fills only the empty entries.
   */
  private static SoundManager[] screenList;

  private static int currentSlot;

  int waitTimer;

  /**
   * Per-actor parameter array whose slots mean different things for each type; type 45 reads at
   * least indices 0 to 66.
   */
  int[] params;

  private int spawnIndex;

  int health;

  int maxHealth;

  int state;

  int uniqueID;

  int type;

  /**
   * Fixed-point world coordinate: pixel value shifted left by 8.
   */
  int posX;

  int posY;

  /**
   * Pixel coordinate that the sprite player is built at; setPosFromScreen maps it back to posX.
   */
  int screenX;

  int screenY;

  /**
   * Bit 0 is toggled by updateFacingBits, and the low four bits are copied into sprite.anchor.
   */
  int flags;

  private int boxOffsetX;

  private int boxOffsetY;

  boolean animLocked;

  private int depth;

  boolean onGround;

  private boolean boundsReady;

  /**
   * Link to the next actor in the same actorBuckets list.
   */
  Actor next;

  /**
   * Link to the next actor in the chain that starts at player.
   */
  Actor nextActive;

  private int timer;

  private int cooldown2;

  private int lifeState;

  private int waitTimer2;

  /**
   * Used as a direction multiplier in updateRunner; updateFacingBits only reacts to the values 0
   * and 1, so type 48's -1 leaves bit 0 unchanged.
   */
  int facing = 1;

  private int m_hitIndex = -1;

  private int m_hitTimeout = 0;

  /**
   * For type 45, any value above 1 raises health, two more stat slots and spawnIndex in proportion
   * to (value - 1).
   */
  private int cameraOwnerId = -1;

  /**
   * Linked actor; type -7 links are animated together with this one, and type 21 links get their
   * owner set to this actor.
   */
  private Actor attachedActor = null;

  boolean isDead = false;

  boolean isRemoved = false;

  int angle = 0;

  Actor owner = null;

  /**
   * For some types the top four bits pick the sprite table (0 for effectSprites, 1 for
   * commonSprites) and the low 28 bits give the index; other types use it as a plain index into a
   * table.
   */
  int animId = -1;

  private int animFrame = 0;

  /**
   * Created lazily in resetState; every update routine calls sprite.isDone() first, so it must
   * exist before they run.
   */
  public SoundManager sprite = null;

  private SoundManager drawable = null;

  /**
   * Moves a falling object through five states: rise off the top of the screen, wait, fall to the
   * target (params[1], params[2]), impact, then finish. Hits are delivered through hitHero and
   * hitNearbyEnemies, or through the direct box test in state 4.
   */
  private void updateRunner() {
      boolean isDone = sprite.isDone();
      switch(state) {
           case 1:
             // The rise ends once the object is 16 pixels above the top edge; a 1000-unit wait
             // starts there.
             if(screenY <= -16) {
               setAnimStateC(2);
               timer = 1000;
               break;
             }
             // The speed in params[3] is scaled by the frame time and divided by 1024, e.g. delta
             // 32 with params[3] 2048 lifts posY by 64 units, a quarter pixel.
             posY -= (GameEngine.frameDelta * params[3]) >> 10;
             if(params[6] == 0)
               posX += facing * 1280;
             break;

           case 2:
             if(timer <= 0) {
               posX = params[1];
               setAnimStateC(3);
               // The fall duration is stored in params[7] as well, so state 3 can turn the
               // remaining time into a frame. Example: a 25600-unit drop at params[4] 1024 gives
               // 25000; abs keeps it positive when the target lies above.
               timer = params[7] = GameEngine.abs(((params[2] - posY) * 1000) / params[4]);
               break;
             }
             timer -= GameEngine.frameDelta;
             break;

           case 3:
             if(timer <= 0) {
               // Snapping to the exact target absorbs any rounding left over from the per-frame
               // steps.
               posX = params[1];
               posY = params[2];
               angle = 0;
               setAnimStateC(4);
               if(attachedActor != null && attachedActor.type == -7)
                   attachedActor.setAnimStateA(3);

             } else {
               int lastFrame = sprite.getItemCount() - 1;

               // frame follows the remaining fall time
               int frame = (timer * lastFrame) / params[7];

               // For owner type 47 the frame order is reversed so the animation runs forward as
               // the timer drops. Example: 4 as last frame with a quarter of params[7] left gives
               // 1, then 3. The linked -7 actor is driven through its params[1] in the same way.
               if(owner.type == 47) {
                 frame = lastFrame - frame;
                 if(attachedActor != null && attachedActor.type == -7)
                 {
                     int attachedLast = attachedActor.sprite.getItemCount() - 1;
                     int attachedFrame = attachedLast - (timer * attachedLast) / params[7];
                     attachedActor.params[1] = attachedFrame;
                 }
               }
               // The frame is stored in params[8] rather than set on the sprite here.
               params[8] = frame;
               timer -= GameEngine.frameDelta;
               posY += (GameEngine.frameDelta * params[4]) >> 10;
             }

             // Type 47 owners deal damage during the whole fall, not only on impact.
             if(owner.type == 47) {
               hitHero();
               hitNearbyEnemies();
             }
             break;
           case 4:
             switch(params[0]) {
                default:
                       break;

                // Mode 0 hits once at impact and ends when the impact animation finishes.
                case 0:
                  if(owner.type == 47) {
                    hitHero();
                    hitNearbyEnemies();
                  }
                  else {
                    // Other owners test bucket 1 for live type 47 actors, and for type 43 actors
                    // only when their params[4] is 6, within 6400 units (25 pixels) vertically.
                    int[] box = getBodyBox();
                    for(Actor actor2 = Actor.actorBuckets[1]; actor2 != null; actor2 = actor2.next) {
                       if(actor2 == null || (actor2.type != 47 && actor2.type != 43) || actor2.isDead || actor2.isRemoved || actor2.health <= 0)
                         continue;

                       if(actor2.type == 43 && actor2.params[4] != 6)
                         continue;
                       if(GameEngine.abs(actor2.posY - posY) > 6400)
                         continue;
                       if(Actor.rectsOverlap(actor2.getBodyBox(), box))
                            actor2.takeDamage(health);
                     }
                   }

                   if(isDone)
                     setAnimStateC(5);
                   break;

                // Modes 1 and 2 keep hitting every frame until the timer runs out.
                case 2:
                case 1:
                  hitHero();
                  hitNearbyEnemies();

                  if(timer <= 0)
                    setAnimStateC(5);
                  else
                    timer -= GameEngine.frameDelta;
                  break;
                }
                break;

           case 5:
                  // Type -1 marks the actor as finished.
                  type = -1;
                  break;

           default:
                  break;
      }
    }

  /**
   * Sets flag bit 0 when the motion state matches facing == 1 and clears it when it does not. Any
   * facing other than 0 or 1 leaves the bit as it was. The low four flag bits then become the
   * sprite anchor.
   */
  private void updateFacingBits() {
    boolean inMotion = isInMotion();
    if((inMotion && facing == 0) || (!inMotion && facing == 1))
      flags &= -2;
    else if((inMotion && facing == 1) || (!inMotion && facing == 0)) {
      flags |= 1;
    }
    if(sprite != null)
      sprite.anchor = flags & 0xf;
  }

  private void hitHero() {
    // Nothing is tested when the body box has no positive area.
    int[] box = getBodyBox();
    if(hasPositiveArea(box))
      {
      // Mode 2 ignores vertical distance: any overlap with the hero applies the damage, ends this
      // actor and sets a linked -7 actor to state 3.
      if(params[0] == 2)
        {
        if(rectsOverlap(GameEngine.hero.getBodyBox(), box)) {
            requestState(health);
            setAnimStateC(5);
            if((attachedActor != null) && (attachedActor.type == -7))
                attachedActor.setAnimStateA(3);
        }
      }
      else {
        // The vertical test uses the linked -7 actor's posY plus 8 when there is one, otherwise
        // the target Y in params[2]. Either must be within 2560 units (10 pixels) of the hero
        // before the boxes are compared.
        if(((attachedActor != null) && (attachedActor.type == -7) && (GameEngine.abs(attachedActor.posY + 8 - GameEngine.hero.posY) < 2560) && rectsOverlap(GameEngine.hero.getBodyBox(), box))
            || ((attachedActor == null || attachedActor.type != -7) && (GameEngine.abs(params[2] - GameEngine.hero.posY) < 2560) && (rectsOverlap(GameEngine.hero.getBodyBox(), box)))) {
          switch(GameEngine.hero.state) {
           default:
                  requestState(health);
                  if(GameEngine.soundEnabled)
                    GameEngine.playSound(GameEngine.hitSound, false);
                  break;

           // Hero states 68 and 69 move to 70 and fall through, so a hero in any of the three
           // takes no damage and hears no sound; the mode switch below still runs.
           case 68:
           case 69:
                  GameEngine.hero.setState(70);
           case 70:
                  break;
          }

          switch(params[0])
                 {
                    default:
                           break;

                    // After a hit, mode 0 moves to the impact state and mode 1 finishes at once.
                    case 0:
                           setAnimStateC(4);
                           if((attachedActor != null) && (attachedActor.type == -7))
                             attachedActor.setAnimStateA(3);
                           break;

                    case 1:
                           setAnimStateC(5);
                           if((attachedActor != null) && (attachedActor.type == -7))
                             attachedActor.setAnimStateA(3);
                           break;
                 }
               }
             }
           }
  }

  /**
   * Prepares an actor by type, building its sprite player only when sprite is null, so repeated
   * calls keep the existing player. Types 21, 22, 23, 25 and 27 fall through to the shared builder
   * at the end; every other listed type returns from its own case, and unlisted types get no
   * sprite.
   */
  private void resetState()
      {
      new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame).append("  m_sprite:").append(animId);
      onGround = false;
      animLocked = false;

      switch(type)
            {
               case -12:
                      if(sprite == null)
                         {
                         sprite = new SoundManager(GameEngine.commonSprites[13], screenX, screenY);
                         sprite.play(0, 1);
                         isDead = true;
                     }
                     return;
               case -10:
                      if(sprite == null) {
                        // Hero-owned actors use effect sheet 27; others reuse the owner's current
                        // sequence.
                        if(owner == GameEngine.hero) {
                          sprite = new SoundManager(Actor.effectSprites[27], screenX, screenY);
                          sprite.play(animFrame, 1);
                        } else {
                          sprite = new SoundManager(owner.sprite.getSequence(), screenX, screenY);
                          sprite.play(animFrame, -1);
                        }
                        getSpriteBounds();
                      }
                      return;

               case -9:
                      if(sprite == null) {
                        sprite = new SoundManager(GameEngine.commonSprites[13], screenX, screenY);
                        sprite.play(animFrame, -1);
                        getSpriteBounds();
                      }
                      return;

               case -7:
                      if(sprite == null) {
                        // high nibble selects the sprite table, the rest is the index
                        int source = (animId & 0xf0000000) >>> 28;
                        int index = animId & 0xfffffff;
                        if(source == 0) {
                          new StringBuffer().append(index).append(" Object: ").append(uniqueID);
                          sprite = new SoundManager(Actor.effectSprites[index], screenX, screenY);
                        } else if(source == 1)
                          sprite = new SoundManager(GameEngine.commonSprites[index], screenX, screenY);

                        sprite.play(animFrame, -1);
                      }
                      return;

               case -5:
                      if(sprite == null) {
                        sprite = new SoundManager(owner.sprite.getSequence(), screenX, screenY);
                        sprite.play(animFrame, -1);
                        getSpriteBounds();
                      }
                      return;

               case -3:
                      // Built only when the owner is type 45 and the owner's params[45] is 18.
                      if((sprite == null) && (owner.type == 45) && (owner.params[45] == 18)) {
                        sprite = new SoundManager(owner.sprite.getSequence(), screenX, screenY);
                        setTarget(animFrames[0], 1);
                      }
                      return;

               case -2:
                      GameEngine.markerIndex = -1;
                      return;

               case 21:
               case 22:
               case 25:
               case 27:
                  break;

               case 23:
                      // A positive params[15] names the actor to link; a type 21 actor found this
                      // way takes this one as its owner.
                      if(params[15] > 0) {
                        attachedActor = findFollowee(params[15]);
                        if((attachedActor != null) && (attachedActor.type == 21))
                          attachedActor.owner = this;
                      }
                      break;

               case 24:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.effectSprites[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        setTarget(animFrame, -1);
                        setAnimStateB(0);
                        getSpriteBounds();
                      }
                      return;

               case 26:
                      {
                      if(sprite == null) {
                        int source = (animId & 0xf0000000) >>> 28;
                        int index = animId & 0xfffffff;
                        if(source == 0) {
                          new StringBuffer().append(index).append(" Object: ").append(uniqueID);
                          sprite = new SoundManager(Actor.effectSprites[index], screenX, screenY);
                        } else if(source == 1)
                          sprite = new SoundManager(GameEngine.commonSprites[index], screenX, screenY);

                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        sprite.play(animFrame, -1);
                        getSpriteBounds();
                      }
                      // Runs on every call, not only when the sprite is created: the actor
                      // restarts in state 1 with params[4] as its timer.
                      state = 1;
                      timer = params[4];
                      int left = sprite.getSequence().getFrameLeft(sprite.getFrameId());
                      int right = sprite.getSequence().getFrameWidth(sprite.getFrameId()) + left;
                      // enters from the side given by params[2]
                      screenX = params[2] != 1 ? 320 + GameEngine.scaleToScreen(left) : 0 - GameEngine.scaleToScreen(right);
                      // Adding 128 before the shift rounds posY to the nearest pixel, then a
                      // random offset from randomRange(0, params[1]) is added before converting
                      // back to world units.
                      screenY = (posY + 128 >> 8) + GameEngine.randomRange(0, params[1]);
                      setPosFromScreen();
                      return;
                      }

               case 28:
                      {
                      int source = (animId & 0xf0000000) >>> 28;
                      int index = animId & 0xfffffff;
                         // Only empty screenList slots are filled; a filled slot keeps both its
                         // player and its gridTable row.
                         for(int i = 0; i < 3; i++) {
                            if(screenList[i] != null)
                              continue;

                            if(source == 0) {
                              new StringBuffer().append(index).append(" Object: ").append(uniqueID);
                              screenList[i] = new SoundManager(Actor.effectSprites[index], screenX, screenY);
                            } else if(source == 1) {
                              screenList[i] = new SoundManager(GameEngine.commonSprites[index], screenX, screenY);
                            }
                            new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                            screenList[i].play(animFrame, 1);
                            getSpriteBounds();
                            int height = screenList[i].getSequence().getFrameHeight(screenList[i].getFrameId());
                            // Each new slot starts at a random X within 320 pixels of the scroll
                            // position, and its Y is raised by the frame height so it begins above
                            // the top of the view.
                            Actor.gridTable[i][0] = (SoundManager.getScrollX(1) + GameEngine.randomRange(0, 320)) << 8;
                            Actor.gridTable[i][1] = (SoundManager.getScrollY(1) - height) << 8;
                            if(i == 0)
                              Actor.gridTable[i][2] = 1;
                            else
                              Actor.gridTable[i][2] = 0;
                          }

                          currentSlot = 0;
                          state = 0;
                          timer = params[0];
                          // Gives a start delay from randomRange(500, 800); the actor itself
                          // begins in state 0 with timer params[0].
                          cooldown2 = GameEngine.randomRange(500, 800);
                          return;
                      }

               case 29:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.effectSprites[animId], screenX, screenY);
                        new StringBuffer().append("FRAG_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        sprite.play(animFrame, 1);
                        getSpriteBounds();
                      }
                      return;

               case 43:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame).append("  m_sprite:").append(animId);
                        setTarget(animFrame, -1);
                        setActionState(0);
                        getSpriteBounds();
                      }
                      return;

               case 44:
                      // Hero setup also resets the shared cinematic fields, so it has to run
                      // before those are read again.
                      facing = 1;
                      cinematicState3 = -1;
                      bufferTime = -1;
                      finishedFlag = false;
                      if(sprite == null)
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);

                      setTarget(animFrame, -1);
                      if(drawable == null) {
                        drawable = new SoundManager();
                      }
                      initFrameArrays();
                      getSpriteBounds();
                      new StringBuffer().append("Hero's m_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);

                      // With companions enabled, a type -8 actor is built at world (-81920,
                      // -61440), which is (-320, -240) pixels. Its animId is 8 when levelState is
                      // 2 and 6 otherwise, it is flagged dead and removed, and it is inserted into
                      // bucket 1.
                      if(GameEngine.companionCount > 0) {
                        Actor.bossActor2 = new Actor();
                        Actor.bossActor2.type = -8;
                        Actor.bossActor2.posX = -81920;
                        Actor.bossActor2.posY = -61440;
                        Actor.bossActor2.depth = GameEngine.hero.depth;
                        centerOnTile();

                        if(Actor.levelState == 2)
                            Actor.bossActor2.animId = 8;
                        else
                            Actor.bossActor2.animId = 6;

                        Actor.bossActor2.isRemoved = true;
                        Actor.bossActor2.isDead = true;

                        if(Actor.bossActor2.sprite == null) {
                          Actor.bossActor2.sprite = new SoundManager(Actor.actorSpriteDefs[Actor.bossActor2.animId], Actor.bossActor2.screenX, Actor.bossActor2.screenY);
                          Actor.bossActor2.setTarget(2, -1);
                        }

                        Actor.insertIntoSlot(Actor.bossActor2, 1);
                      }
                      return;

                case 45:
                      {
                      if(sprite == null)
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);

                      // Copies template slots 0 to 15 into params 5 to 20, so an override index i
                      // in the pairs below writes params[i + 5].
                      Actor template = findByType(params[45], 4);
                      params[5] = template.params[0];
                      params[6] = template.params[1];
                      params[7] = template.params[2];
                      params[8] = template.params[3];
                      params[9] = template.params[4];
                      params[10] = template.params[5];
                      params[11] = template.params[6];
                      params[12] = template.params[7];
                      params[13] = template.params[8];
                      params[14] = template.params[9];
                      params[15] = template.params[10];
                      params[16] = template.params[11];
                      params[17] = template.params[12];
                      params[18] = template.params[13];
                      params[19] = template.params[14];
                      params[20] = template.params[15];
                      Actor stats = findByType(params[46], 4);
                      // Set to facing when this actor is left of the hero, otherwise 0.
                      params[3] = posX < GameEngine.hero.posX ? facing : 0;
                      params[21] = stats.params[0];
                      // Health gains half of its base per level above 1. Example: base 100 with
                      // cameraOwnerId 3 gives 100 + 100 * 2 / 2 = 200.
                      if(cameraOwnerId > 1)
                          params[22] = stats.params[1] + ((stats.params[1] * (cameraOwnerId - 1)) / 2);
                      else
                         params[22] = stats.params[1];

                      params[23] = stats.params[2];
                      params[24] = stats.params[3];
                      if(cameraOwnerId > 1) {
                         // These two stats gain 2 per level above 1.
                         params[23] += (cameraOwnerId - 1) << 1;
                         params[24] += (cameraOwnerId - 1) << 1;
                      }
                      params[25] = stats.params[4];
                      // Shifting left by 12 and dividing by 16 equals a shift by 8, so the stat
                      // becomes world units. Example: 4 gives (4 + 6) << 8 = 2560.
                      params[26] = ((((stats.params[5] + 6) << 8) << 4) / 16);

                      params[27] = ((stats.params[6] << 8) << 4) / 16;
                      params[28] = stats.params[7];
                      params[29] = stats.params[8] << 8;
                      params[30] = stats.params[9];
                      params[31] = stats.params[10];
                      params[32] = stats.params[11];
                      params[33] = stats.params[12];
                      // Gains a third per level above 1. Example: 30 with cameraOwnerId 4 gives 30
                      // + 30 * 3 / 3 = 60.
                      if(cameraOwnerId > 1)
                          spawnIndex = stats.params[13] + ((stats.params[13] * (cameraOwnerId - 1)) / 3);
                      else
                          spawnIndex = stats.params[13];

                      params[34] = 0;

                      // optional overrides: slot index followed by its value
                      if(params[55] != -1 && params[55] != 0xffff) params[params[55] + 5] = params[56];
                      if(params[57] != -1 && params[57] != 0xffff) params[params[57] + 5] = params[58];
                      if(params[59] != -1 && params[59] != 0xffff) params[params[59] + 5] = params[60];
                      if(params[61] != -1 && params[61] != 0xffff) params[params[61] + 5] = params[62];
                      if(params[63] != -1 && params[63] != 0xffff) params[params[63] + 5] = params[64];
                      if(params[65] != -1 && params[65] != 0xffff) params[params[65] + 5] = params[66];

                      setAnimation(animFrame, -1);
                      // Health is read after the overrides so a replaced params[22] takes effect.
                      maxHealth = health = params[22];
                      getSpriteBounds();
                      state = 0;
                      timer = 500;
                      lifeState = -1;
                      // A positive params[54] links a follower, which takes this actor as its
                      // owner.
                      if(params[54] > 0) {
                        attachedActor = findFollowee(params[54]);
                        if(attachedActor != null)
                          attachedActor.owner = this;
                      }
                      return;
                      }

               case 46:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        setTarget(animFrame, -1);
                        setPhase(0);
                        health = 100;
                        maxHealth = 100;
                        // The first wait is random between params[3] and twice that value.
                        waitTimer2 = GameEngine.randomRange(params[3], params[3] << 1);
                        getSpriteBounds();
                      }
                      return;

               case 47:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        sprite.play(animFrame, -1);
                        setAnimState(0);
                        health = 10;
                        maxHealth = 10;
                        waitTimer2 = 0;
                        getSpriteBounds();
                      }
                      return;

               case 48:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        sprite.play(animFrame, -1);
                        // This type starts with facing -1, which updateFacingBits leaves alone.
                        facing = -1;
                        setSimpleAction(0);
                        getSpriteBounds();
                      }
                      return;

               case 49:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        setTarget(animFrame, -1);
                        setMinotaurState(0);
                        getSpriteBounds();
                      }
                      return;

               case 50:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        setTarget(animFrame, -1);
                        setAnimation2(0);
                        getSpriteBounds();
                      }
                      return;

               case 51:
                      if(sprite == null) {
                        sprite = new SoundManager(Actor.actorSpriteDefs[animId], screenX, screenY);
                        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
                        setTarget(animFrame, -1);
                        setState2(0);
                        getSpriteBounds();
                      }
                      return;

               default:
                      return;
            }

      // Shared builder for types 21, 22, 23, 25 and 27, using the same animId split as type -7.
      if(sprite == null) {
        int source = (animId & 0xf0000000) >>> 28;
        int index = animId & 0xfffffff;
        if(source == 0) {
          new StringBuffer().append(index).append(" Object: ").append(uniqueID);
          sprite = new SoundManager(Actor.effectSprites[index], screenX, screenY);
        } else if(source == 1)
          sprite = new SoundManager(GameEngine.commonSprites[index], screenX, screenY);

        new StringBuffer().append("M_uniqueID : ").append(uniqueID).append("  anim: ").append(animFrame);
        sprite.play(animFrame, -1);
        getSpriteBounds();
      }
        }

     /**
      * Damages every live type 45 actor in bucket 1 whose body box overlaps this one. The vertical
      * check is the same 2560-unit test as hitHero: against the linked -7 actor's posY plus 8 when
      * present, otherwise against params[2].
      */
     private void hitNearbyEnemies() {
        int[] box = getBodyBox();

        for (Actor actor = Actor.actorBuckets[1]; actor != null; actor = actor.next) {
          if(actor == null || actor.type != 45 || actor.isDead || actor.isRemoved || actor.health <= 0)
              continue;

          if(attachedActor == null || attachedActor.type != -7) {
            if((GameEngine.abs(params[2] - actor.posY) < 2560) && Actor.rectsOverlap(actor.getBodyBox(), box))
              actor.applyDamage(health, 10, 2);
          } else if(GameEngine.abs((attachedActor.posY + 8) - actor.posY) < 2560
                    && Actor.rectsOverlap(actor.getBodyBox(), box))
              actor.applyDamage(health, 10, 2);
          }
        }

        /**
         * Advances an object that plays out its animation, may release a linked fragment, may drop
         * a pickup, and may finish after a 1000-unit wait when params[12] is 1.
         */
        private void updateWaitState() {
          boolean isDone = sprite.isDone();
          switch (state) {
              case 1:
                   // Entering state 1 drops a type 21 link and clears the shared link flag.
                   if(attachedActor != null && attachedActor.type == 21) {
                     attachedActor = null;
                     Actor.hasLinkedActor = false;
                   }
                   if(isDone)
                       followLinked(0);
                   break;

                 case 2:
                   if(params[15] >= 0)
                   {
                     // frame after which the linked fragment is released
                     int i = 0;
                     // The release frame depends on the sequence: 1 for 19, 5 for 3 and 4, 3 for
                     // 22, and 0 for all others.
                     switch (sprite.getSequenceIndex())
                     {
                     default:
                         break;
                     case 19:
                         i = 1;
                         break;
                     case 3:
                     case 4:
                         i = 5;
                         break;
                     case 22:
                         i = 3;
                         break;
                     }

                     if(sprite.getFrameIndex() > i)
                     {
                       if(params[15] >= 0)
                       {
                         Actor actor = findFollowee(params[15]);
                         if(actor != null && actor.type == 29)
                         {
                           // The fragment is revived at this actor's position only if it is type
                           // 29; params[15] is cleared afterwards either way, so the release
                           // happens once.
                           actor.isRemoved = false;
                           actor.isDead = false;
                           actor.posX = posX;
                           actor.posY = posY;
                           actor.setIdle(1);
                         }
                       }
                       params[15] = -1;
                     }
                   }
                   if(isDone)
                   {
                     // A pickup spawns only when params[4] holds neither -1 nor 0xFFFF, the two
                     // values treated as empty.
                     if(params[4] != -1 && params[4] != '\uFFFF') { GameEngine.spawnPickup(100, params[5], params[4], -1, -1); }
                       followLinked(3);
                   if(params[12] == 1)
                       waitTimer = 1000;
                   }
                   break;

                 case 3:
                   // Without params[12] equal to 1 the actor stays in state 3 indefinitely.
                   if(params[12] != 1)
                       break;

                   if(waitTimer <= 0) {
                      type = -1;
                     break;
                   }
                   else {
                      waitTimer -= GameEngine.frameDelta;
                     break;
                   }

                 default:
                   break;
          }
        }

        /**
         * Advances an object that keeps a fixed offset from the hero, charges forward hitting type
         * 45 actors, then returns to state 0 or 1 depending on the hero's state.
         */
        private void updateTrap()
        {
          boolean isDone = sprite.isDone();
          switch(state)
          {
          case 1:
            {
            // The old X is kept so the move can be undone if an enemy blocks it.
            int savedX = posX;
            posX = GameEngine.hero.posX + params[11];
            // Cleared before getAttackBox so the box is taken at the new X.
            boundsReady = false;
            int[] attack_bounds = getAttackBox();
            boolean found = false;
            for (Actor candidate = Actor.player; candidate != null; candidate = candidate.nextActive)
            {
              if(candidate != null && candidate.type == 45 && !candidate.isDead && !candidate.isRemoved && candidate.health > 0)
              {
                if(GameEngine.abs(candidate.posY - posY) > 6400)
                  continue;

                if(rectsOverlap(candidate.getBodyBox(), attack_bounds))
                {
                  found = true;
                  break;
                }
              }
            }

            // blocked by an enemy: stay put and drag the hero back
            if(found)
            {
              posX = savedX;
              sprite.play(params[0], -1);
              // The hero is pulled back so the gap of params[11] between them stays the same.
              GameEngine.hero.posX = posX - params[11];
            }
            break;
            }

          case 2:
            {
            if(timer <= 0) {
              applyState(0);
              break;
            }
            timer -= GameEngine.frameDelta;
            int savedX = posX;
            // params[12] is a speed that grows by params[13] per frame time. Example: params[13]
            // 512 over delta 40 adds 20, and the new speed then moves posX.
            params[12] += (GameEngine.frameDelta * params[13]) >> 10;
            posX += (GameEngine.frameDelta * params[12]) >> 10;
            int[] box = getAttackBox();
            for(Actor actor = Actor.player; actor != null; actor = actor.nextActive)
            {
              if(actor == null || actor.type != 45 || actor.isDead || actor.isRemoved || actor.health <= 0) {
                continue;
              }
              if(GameEngine.abs(actor.posY - posY) > 6400) {
                continue;
              }
              if(rectsOverlap(actor.getBodyBox(), box))
              {
                // Every overlapping enemy takes params[2] damage each frame of the charge, with a
                // roll chosen by the enemy itself.
                actor.applyDamage(params[2], actor.pickAnimRoll(), 0);
              }
            }

            // The point checked lies 12800 units (50 pixels) ahead; if it is blocked, the step is
            // undone and the charge ends.
            if(canMoveTo(posX + 12800, posY))
              break;
            posX = savedX;
            timer = 0;
            applyState(0);
            break;
            }
          case 3:
            // Stays locked to the hero only while it is the aim target.
            if(aimTarget == this) {
              posX = GameEngine.hero.posX + params[11];
            }
            if(!isDone)
              break;
             // Hero state 53 chains back into state 1; any other state returns to 0.
             if(GameEngine.hero.state == 53) {
               applyState(1);
               break;
             }
             applyState(0);
             break;
           case 4:
             if(!isDone)
               break;
             // Same empty-value rule as updateWaitState: -1 and 0xFFFF drop nothing.
             if(params[3] != -1 && params[3] != '\uFFFF') { GameEngine.spawnPickup(100, params[4], params[3], -1, -1); }
               applyState(5);
             if(params[10] == 1) {
               waitTimer = 1000;
             }
             break;
           case 5:
             // Without params[10] equal to 1 the actor stays in state 5.
             if(params[10] != 1)
               break;
             if(waitTimer <= 0) {
               type = -1;
               break;
             }
             waitTimer -= GameEngine.frameDelta;
             break;
           default:
             break;
            }
          }

           /**
            * Converts screen pixels plus the layer 1 scroll into fixed-point world units. Example:
            * scroll X 100 with screenX 20 gives 120 << 8 = 30720.
            */
           private void setPosFromScreen() {
              posX = (SoundManager.getScrollX(1) + screenX) << 8;
              posY = (SoundManager.getScrollY(1) + screenY) << 8;
           }
          }
