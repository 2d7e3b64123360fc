/*
 * Holds the position, stats and animation state of one world object, plus static state for the
 * player's hurt handling and the active battle zone. Positions are 8-bit fixed point and are
 * turned into pixel screen coordinates, which drawing and on-screen culling both read. In a hit,
 * this actor is the attacker and the player in GameWorld is the one hurt: damage, cooldown, death
 * and the reaction action are all applied to the player. Actors can also sit in one of seven
 * doubly linked lists, headed by actorLists and indexed by groupType.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements ActorListener, Updatable {

  public static int bonusPoints;
  private static int deathState;
  private static int battleEnemyTotal;
  private static int battleEnemyRemaining;
  private static int[] battleEnemySlots;
  /**
   * Set to 500 by every hit that passes applyHurt's filters. While it is positive, hits of 100 or
   * less deal no damage.
   */
  private static int hurtCooldown;
  private static int pushSpeed;
  static boolean battleZoneActive;
  private static boolean battleZoneLocked;
  static boolean battleZoneDone;
  private static boolean paused2;
  private static int zoneStat3 = 0;
  private static int zoneStat2 = 0;
  static boolean knockbackDisabled = false;
  /**
   * List heads indexed by groupType; members are chained through next and prevInList.
   */
  static Actor[] actorLists = new Actor[7];
  static Actor firstActor = null;
  /**
   * Compared against a type 27 actor's rectangle in isOnScreen.
   */
  private static int[] viewRect = new int[4];
  static boolean hurtDisabled = false;
  public static boolean isFrozen = false;
  private static boolean hasEnemyLimit;
  static Actor grabTarget;
  int entityId;
  int[] stats;
  int[] bounds;
  int type;
  int posX;
  int posY;
  int screenX;
  int screenY;
  int flags;
  int maxHealth;
  int state;
  Actor next;
  private Actor prevInList;
  private int velX;
  private int velY;
  private int driftX;
  int facing = 1;
  private int groupCount = -1;
  boolean dead = false;
  int heightOffset = 0;
  int hitCount = 0;
  int frameIndex = -1;
  private int animId = 0;
  /**
   * -1 means the actor is in no list, which makes unlinkSlot do nothing.
   */
  private int groupType = -1;
  public boolean ignoreBounds = false;
  public MediaMixer sprite = null;

  /**
   * Clears all motion, then maps the mode to an animation value and a flag passed to playAnim2 as
   * 1 or -1. For example, mode 12 sets driftX to pushSpeed and plays 12 with 1. Unknown modes pick
   * -1, which plays nothing.
   */
  final void setMode(int mode) {
    driftX = 0;
    velX = 0;
    velY = 0;
    int anim;
    int pauseVal;
    switch (mode) {
      case 0: {
        pauseVal = 0;
        anim = 0;
        break;
      }
      case 1: {
        pauseVal = 2;
        anim = 0;
        break;
      }
      case 2:
      case 3: {
        pauseVal = 36;
        anim = 1;
        break;
      }
      case 4: {
        pauseVal = 19;
        anim = 1;
        break;
      }
      case 5: {
        pauseVal = 31;
        anim = 1;
        break;
      }
      case 6: {
        pauseVal = 4;
        anim = 1;
        break;
      }
      case 7: {
        pauseVal = 5;
        anim = 1;
        break;
      }
      case 8: {
        pauseVal = 6;
        anim = 1;
        break;
      }
      case 9: {
        pauseVal = 8;
        anim = 1;
        break;
      }
      case 10: {
        pauseVal = 21;
        anim = 1;
        break;
      }
      case 11: {
        pauseVal = 22;
        anim = 1;
        break;
      }
      case 12: {
        driftX = pushSpeed;
        pauseVal = 12;
        anim = 1;
        break;
      }
      case 13: {
        driftX = pushSpeed;
        pauseVal = 13;
        anim = 1;
        break;
      }
      case 14: {
        pauseVal = 19;
        anim = 1;
        break;
      }
      case 15: {
        // Modes 15 and 16 also record 1 or 2 in stats[10].
        stats[10] = 1;
        pauseVal = 25;
        anim = 0;
        break;
      }
      case 16: {
        stats[10] = 2;
        pauseVal = 29;
        anim = 0;
        break;
      }
      case 17: {
        pauseVal = 32;
        anim = 1;
        break;
      }
      case 18: {
        pauseVal = 42;
        anim = 1;
        break;
      }
      case 19: {
        pauseVal = 41;
        anim = 1;
        break;
      }
      default: {
        pauseVal = -1;
        anim = 0;
        break;
      }
    }
    // The state is stored even when no animation is started.
    state = mode;
    if (pauseVal != -1)
      playAnim2(pauseVal, anim != 0 ? 1 : -1);
  }

  /**
   * Resets the sprite before dropping it; paint's null check then skips the sprite update.
   */
  public final void comparePixelRegions() {
    if (sprite != null) {
      sprite.reset();
      sprite = null;
    }
  }

  /**
   * Draws at screenX/screenY, so computeScreenPos must run first to keep the position current;
   * dead actors draw nothing.
   */
  public final void position() {
    if (!dead) {
      sprite.getLayer().setState(3);
      sprite.advance(MathUtil.frameTime);
      sprite.setOrigin(screenX, screenY);
      sprite.render();
    }
  }

  /**
   * Facing comes from bit 0 of flags and is inverted when mirrored: flags 1 unmirrored gives
   * facing 0, and flags 1 mirrored gives 1. The low four flag bits are passed on to the sprite.
   */
  public final void paint() {
    if (isMirrored()) {
      facing = (flags & 1) != 0 ? 1 : 0;
    } else {
      facing = (flags & 1) != 0 ? 0 : 1;
    }
    if (this == GameWorld.player) {
      GameWorld.playerFacing = GameWorld.player.facing;
    }
    if (sprite != null)
      sprite.extraFlags = flags & 15;
  }

  /**
   * knockbackDisabled is applied before the hurtDisabled check, so it always forces the flag off.
   * The filters below then reject the hit when the player is in a protected state, is delayed, or
   * when damage is not positive.
   */
  final void applyHurt(int damage, int direction, int pauseMs, boolean applyKnockback) {
    if (knockbackDisabled)
      applyKnockback = false;
    if (hurtDisabled)
      return;

    if (GameWorld.player.state == 4 || GameWorld.player.state == 54)
      return;
    if (GameWorld.player.delayTimer > 0)
      return;
    switch (GameWorld.player.state) {
      default: {
        if (GameWorld.player.state == 27 || GameWorld.player.state == 28 || GameWorld.player.state == 29)
          return;
        if (knockbackDisabled && (GameWorld.player.state == 13 || GameWorld.player.state == 14))
          return;
        boolean normalHit = GameWorld.player.state != 2 && GameWorld.player.state != 40 && damage > 0
            && GameWorld.player.state != 9 && GameWorld.player.state != 10
            && GameWorld.player.state != 34 && GameWorld.player.state != 35;
        // A hit in player state 40 still counts when the attacker is type 49 with stats[0] of 5.
        boolean specialHit = GameWorld.player.state == 40 && type == 49 && stats[0] == 5;
        if (!normalHit && !specialHit) {
          return;
        }
        break;
      }
      case 15:
        return;
    }
    new StringBuffer().append("Hurt in state ").append(GameWorld.player.state);
    // small hits are ignored while the previous hit's cooldown is running
    if (hurtCooldown > 0 && damage <= 100) {
      damage = 0;
    }
    // The cooldown restarts even when the hit was zeroed, so a steady stream of small hits keeps
    // it running. For example, cooldown 200 and damage 50 gives damage 0, and the cooldown becomes
    // 500 again.
    hurtCooldown = 500;

    if (GameWorld.player.state == 2) {
      spawnEffectEntity();
    } else
      GameWorld.player.spawnEffectEntity();
    GameWorld.player.driftX = direction;
    GameWorld.player.hitCount += 0;
    GameWorld.player.health -= damage;
    // Screen shake grows by the damage dealt.
    GameWorld.shakeTimer = damage + GameWorld.shakeTimer;
    if (GameWorld.pendingCutFlag)
      GameWorld.addDelay(GameWorld.hitDelay, false);
    // On death, health is clamped to 0 and the player is turned toward the attacker. The return
    // skips hurtState and the sound.
    if (GameWorld.player.health <= 0) {
      GameWorld.player.health = 0;

      deathState = 1;
      if (paused2 || isFrozen)
        deathState = 1;
      if (this.posX < GameWorld.player.posX)
        GameWorld.player.facing = 0;
      else
        GameWorld.player.facing = 1;

      if (GameWorld.autoPlay)
        GameWorld.player.sendAction(46);
      else
        GameWorld.player.sendAction(2);
      return;
    }
    // Knockback pushes the player 100 away from the attacker's side. An attacker on the left gives
    // facing 0 and driftX 100.
    if (applyKnockback && grabTarget == null) {
      if (this.posX < GameWorld.player.posX) {
        GameWorld.player.facing = 0;
        GameWorld.player.driftX = 100;
      } else {
        GameWorld.player.facing = 1;
        GameWorld.player.driftX = -100;
      }
      GameWorld.player.sendAction(9);
      GameWorld.setPosition(3, 10);
    } else if (GameWorld.player.attackTarget != null && GameWorld.player.attackTarget.type == 48) {
      // Against a type 48 target, states 65, 66 and 71 lead to action 67, and states 68 and 69
      // lead to action 70. Other states get no reaction here.
      switch (GameWorld.player.state) {
        case 65:
        case 66:
        case 71:
          GameWorld.player.sendAction(67);
          break;
        case 68:
        case 69:
          GameWorld.player.sendAction(70);
          break;
        default:
          break;
      }
    } else if (grabTarget != null) {
      // A hit ends any grab: the grabbed actor goes back to mode 0 and loses its owner.
      GameWorld.player.sendAction(4);
      GameWorld.resetFlags();
      grabTarget.changeMode(0);
      grabTarget.owner = null;
      grabTarget = null;
    } else if (type == 49 && (state == 8 || state == 20)) {
      GameWorld.player.sendAction(3);
    } else if (state != 39 && GameWorld.player.state != 33 && (GameWorld.player.attackTarget == null || GameWorld.player.attackTarget.type != 48))
      GameWorld.player.sendAction(4);

    GameWorld.hurtState = 2;
    GameWorld.tryPlaySound(1, 3, false);
  }

  /**
   * Copies the zone's enemy count and bounds into shared state. stats[4] of -1 or 65535 means
   * there is no enemy limit.
   */
  final boolean activateZone(Actor battle_zone) {
    if (battle_zone == null)
      return false;
    if ((battleEnemyTotal = battle_zone.stats[4]) != -1 && battleEnemyTotal != 65535)
      hasEnemyLimit = true;
    else
      hasEnemyLimit = false;

    battleEnemyRemaining = battleEnemyTotal;
    battleEnemySlots = new int[Math.max(battleEnemyTotal, 0)];
    GameWorld.battleZoneId = battle_zone.entityId;
    battleZoneDone = false;
    battleZoneActive = true;
    battleZoneLocked = false;
    new StringBuffer().append("Activating battlezone: ").append(battle_zone.entityId);
    if (battle_zone.stats[3] != 0) {
      zoneStat3 = battle_zone.stats[3];
    } else
      zoneStat3 = 0;
    if (battle_zone.stats[2] != 0) {
      zoneStat2 = battle_zone.stats[2];
    } else
      zoneStat2 = 0;
    // stats[6] chooses which bounds constrain the world: 1 uses only bounds[2], 0 only bounds[0],
    // and 3 both. Other values leave them unchanged.
    switch (battle_zone.stats[6]) {
      default:
        break;
      case 1:
        GameWorld.listCount = 0;
        GameWorld.maxYBound = battle_zone.bounds[2];
        break;
      case 0:
        GameWorld.listCount = battle_zone.bounds[0];
        GameWorld.maxYBound = Integer.MAX_VALUE;
        break;
      case 3:
        GameWorld.listCount = battle_zone.bounds[0];
        GameWorld.maxYBound = battle_zone.bounds[2];
        break;
    }

    GameWorld.lastAction = battle_zone.bounds[0];
    GameWorld.minDistance = battle_zone.bounds[2];
    GameWorld.bonusCount = battle_zone.bounds[1];
    GameWorld.tileCountY = battle_zone.bounds[3];
    // 3840 is 15 pixels in 8-bit fixed point. The player is pulled back to that distance before
    // bounds[2] unless this actor's ignoreBounds is set.
    if (GameWorld.player.posX > GameWorld.minDistance - 3840 && !ignoreBounds) {
      GameWorld.player.posX = GameWorld.minDistance - 3840;
    }
    battle_zone.countEnemies();
    return true;
  }

  /**
   * Only types 45, 49, 50 and 51 have text; for example, type 45 with stats[2] 3 reads text 83.
   * Every other type gets an empty string.
   */
  public final String getLabel() {
    String tz_label = "";
    switch (type) {
      case 45:
        tz_label = GameWorld.getText(stats[2] + 80);
        return tz_label;
      case 49:
        tz_label = GameWorld.getText(88);
        return tz_label;
      case 50:
        tz_label = GameWorld.getText(89);
        return tz_label;
      case 51:
        tz_label = GameWorld.getText(90);
        return tz_label;
    }
    return tz_label;
  }

  final void computeScreenPos() {
    // Adding 128 before the shift rounds to the nearest pixel: posX 1000 gives 1128>>8 = 4, where
    // truncation would give 3.
    screenX = (posX + 128 >> 8) - MediaMixer.getScrollX(1);
    screenY = (posY + 128 >> 8) - MediaMixer.getScrollY(1);
  }

  /**
   * The order of checks matters: earlier type-specific rules override the general margin test at
   * the end. frameIndex 0x10000000 always counts as visible.
   */
  final boolean isOnScreen() {
    if (frameIndex == 0x10000000)
      return true;
    if (type == 27 && !dead) {
      // stats[2] to stats[5] form the rectangle tested against viewRect.
      int[] b2 = {stats[2], stats[3], stats[4], stats[5]};

      if (rectsOverlap(viewRect, b2))
        return true;
    }
    if (frameIndex == 1 && animId == 7)
      return false;
    if (type == 26)
      return true;
    if (type == 28)
      return true;
    if (type == 43 && (stats[4] == 1 || stats[4] == 2))
      return true;
    if (type == 45 && state == 3)
      return true;
    if (type == 20 || type == 21) {
      // taller actors get a wider vertical margin instead of the regular check below
      return screenY + 160 - (heightOffset + 128 >> 8) >= 0 && screenY - 320 - (heightOffset + 128 >> 8) <= GameWorld.screenHeight && screenX + 160 >= 0 && screenX - 160 <= GameWorld.screenWidth;
    }
    if (type == 41 || type == 42)
      return true;
    // Allows 160 pixels outside each screen edge. The vertical window is shifted by heightOffset
    // converted to pixels.
    if (screenY + 160 - (heightOffset + 128 >> 8) >= 0 && screenY - 160 - (heightOffset + 128 >> 8) <= GameWorld.screenHeight && screenX + 160 >= 0 && screenX - 160 <= GameWorld.screenWidth)
      return true;
    return false;
  }

  /**
   * Covers states 65 to 71, the same range applyHurt remaps for type 48 targets.
   */
  final boolean isSpecialType() {
    return state == 65 || state == 66 || state == 67 || state == 68 || state == 69 || state == 70 || state == 71;
  }

  final String getTitle() {
    String name = GameWorld.getText(147);
    // A positive groupCount picks text 157 plus groupCount, so 1 gives 158. Otherwise text 147 is
    // used.
    if (groupCount > 0) {
      name = GameWorld.getText(groupCount - 1 + 158);
    }
    return name;
  }

  final void unlinkSlot() {
    if (groupType < 0)
      return;
    // When there is no predecessor this actor is the list head, so the head moves to next.
    if (prevInList != null)
      prevInList.next = next;
    else
      actorLists[groupType] = next;
    if (next != null)
      next.prevInList = prevInList;
    // Clearing the links and groupType makes a second call a no-op and lets the actor be linked
    // again from a clean state.
    groupType = -1;
    next = null;
    prevInList = null;
  }
}
