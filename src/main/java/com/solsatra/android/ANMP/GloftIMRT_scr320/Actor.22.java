/*
 * A game entity kept in the singly linked lists headed by actorBuckets, together with static
 * battle-zone state that every actor shares. activateZone makes a zone actor current by storing
 * its uid in GameEngine.activeZoneId, resetting the slot and flag statics, copying its bounds into
 * GameEngine's scroll limits and then calling countEnemies. release later reads that same
 * activeZoneId to undo this actor's share of the zone's counters. scanEnemies walks bucket 1 to
 * find which of this actor's ids no other live actor still uses. handleEvent maps numeric events
 * onto flags, visibility and the pause toggle.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor
  implements Updatable, Renderable
{
  /**
   * Both are copied from the zone's params[3] and params[2] in activateZone; a zero parameter
   * leaves them 0.
   */
  private static int checkHeroHit = 0;
  private static int frameCounter = 0;

  static boolean energyDraining = false;
  static boolean paused = false;
  static int lastId = 0;
  /**
   * Set from the zone's params[4]; the values -1 and 65535 both mean the zone has no slots.
   */
  private static int slotCount;
  private static int expiredCount;
  private static int[] slotOwners;
  static boolean collisionFlag;
  static boolean gameOver;
  private static boolean pendingRefresh;
  private static boolean hasSlots;
  private int depth;
  boolean active2;
  static int idCounter = 1;
  /**
   * Seven list heads chained through next; scanEnemies walks only index 1.
   */
  static Actor[] actorBuckets = new Actor[7];
  Actor next;
  public SoundManager sprite = null;
  int screenX;
  int posX;
  int posY;
  int flags;
  int uid;
  int[] bounds;
  int type;
  int[] params;
  int state;
  int waitTimer;
  int maxHealth;
  boolean onGround;
  /**
   * Stays -1 unless set elsewhere; getLabel only uses it when it is above 0.
   */
  private int cameraOwnerId = -1;
  public static int endX;
  static Actor player = null;
  static Actor anchorActor = null;
  boolean isDead = false;
  boolean isRemoved = false;
  int spawnX = 0;
  int spawnY = 0;
  private int attackCount = 0;
  private int blendMode = 0;
  private boolean isWaiting = false;
  private int attackers = 0;
  public boolean dead = false;
  private int linkCount = 0;
  private int targetId = -1847;

  public final void release()
  {
    // The counters are only lowered when this actor's params[43] names the active zone, so an
    // actor belonging to another zone releases nothing. The type still becomes -1 in every case,
    // the same value that event 24 gives to non-type-9 actors.
    Actor zone = findByType(GameEngine.activeZoneId);
    if (zone != null && this.params[43] == zone.uid) {
      zone.attackers -= 1;
      Actor follower = findFollowee(this.targetId);
      if (follower != null) follower.linkCount -= 1;
    }
    this.type = -1;
  }

  // Looks for other live actors that share this actor's ids and disables the zones no one else uses.
  public final void scanEnemies() {
    Actor other = actorBuckets[1];
    // Both start true and are cleared once another actor is found sharing the first or the second
    // id. A true value reaches disableBattleZone as "no one else uses this id".
    boolean flg0 = true; boolean flg1 = true;
    while (other != null)
    {
      // && binds tighter than ||, so an actor is skipped when it is neither special nor type 41 or
      // 42, when it has already been scanned (active2), or when it is this actor. Both branches
      // advance other, so the loop ends at the list tail.
      if ((!isSpecialType(other.type)) && (other.type != 41) && (other.type != 42) || (other.active2) || (other == this)) {
        other = other.next;
      }
      else {
        if (this.type == 45) {
          if (((other.type == 45) && (other.params[43] == this.params[43])) || ((other.type == 41) && (other.params[0] == this.params[43])))
          {
            new StringBuffer().append("ENemy:").append(other.uid);
            flg0 = false;
          }
          if (((other.type == 45) && (other.params[44] == this.params[44])) || ((other.type == 41) && (other.params[10] == this.params[44])))
            flg1 = false;
        }
        else if (this.type == 47) {
          if (((other.type == 47) && (other.params[0] == this.params[0])) || ((other.type == 42) && (other.params[0] == this.params[0])))
          {
            flg0 = false;
          }
          if (((other.type == 47) && (other.params[2] == this.params[2])) || ((other.type == 42) && (other.params[5] == this.params[2])))
            flg1 = false;
        }
        else if (this.type == 46)
        {
          if ((other.type == 46) && (other.params[0] == this.params[0]))
          {
            new StringBuffer().append("ENemy:").append(other.uid);
            flg0 = false;
          }
          if ((other.type == 46) && (other.params[2] == this.params[2]))
            flg1 = false;
        }
        else if (this.type == 49)
        {
          if ((other.type == 49) && (other.params[1] == this.params[1]))
          {
            new StringBuffer().append("ENemy:").append(other.uid);
            flg0 = false;
          }
          if ((other.type == 49) && (other.params[3] == this.params[3]))
            flg1 = false;
        }
        else if (this.type == 50)
        {
          if ((other.type == 50) && (other.params[1] == this.params[1]))
          {
            new StringBuffer().append("ENemy:").append(other.uid);
            flg0 = false;
          }
          if ((other.type == 50) && (other.params[2] == this.params[2]))
            flg1 = false;
        }
        else if (this.type == 51)
        {
          if ((other.type == 51) && (other.params[1] == this.params[1]))
          {
            new StringBuffer().append("ENemy:").append(other.uid);
            flg0 = false;
          }
          if ((other.type == 51) && (other.params[3] == this.params[3]))
            flg1 = false;
        }
        other = other.next;
      }
    }

    // Only types 45, 47 and 46 pass their flags on; for 49, 50 and 51 the scan's results are not
    // used here.
    if (this.type == 45)
      disableBattleZone(flg0, this.params[43], flg1, this.params[44], this.params[48]);
    else if (this.type == 47)
      disableBattleZone(flg0, this.params[0], flg1, this.params[2], this.params[1]);
    else if (this.type == 46) {
      disableBattleZone(flg0, this.params[0], flg1, this.params[2], this.params[1]);
    }

    // Marks this actor as scanned, so scans run by other actors skip it through the active2 test.
    this.active2 = true;
  }

  // Makes the given actor the current battle zone and takes the scroll limits from its bounds.
  final boolean activateZone(Actor zone)
  {
    if (zone == null) return false;
    slotCount = zone.params[4];
    if ((slotCount == -1) || (slotCount == 65535)) hasSlots = false;
    else hasSlots = true;
    expiredCount = slotCount;
    // The size is clamped at 0, so -1 gives an empty array while 65535 gives 65535 entries even
    // though hasSlots is false.
    slotOwners = new int[Math.max(slotCount, 0)];
    GameEngine.activeZoneId = ((zone).uid);
    collisionFlag = false;
    // Set on every activation, along with the reset of the other two flags.
    gameOver = true;
    pendingRefresh = false;
    new StringBuffer().append("Activating battlezone: ").append((zone).uid);
    if ((zone).params[3] != 0) checkHeroHit = zone.params[3];
    else checkHeroHit = 0;
    if ((zone).params[2] != 0) frameCounter = zone.params[2];
    else frameCounter = 0;
    // params[6] picks the scroll limits. 0 fixes only the left edge and lifts the right limit to
    // Integer.MAX_VALUE, 1 fixes only the right edge with the left at 0, and 3 fixes both. 3 falls
    // into the empty case 2, and 2 or any other value leaves the limits unchanged.
    switch ((zone).params[6]) {
    case 0:
      GameEngine.scrollMinX = ((zone).bounds[0]);
      GameEngine.typeId = Integer.MAX_VALUE;
      break;
    case 1:
      GameEngine.scrollMinX = 0;
      GameEngine.typeId = ((zone).bounds[2]);
      break;
    case 3:
      GameEngine.scrollMinX = ((zone).bounds[0]);
      GameEngine.typeId = ((zone).bounds[2]);
    case 2:
    }
    // The zone edges are copied whatever scroll mode was chosen.
    GameEngine.zoneLeft = ((zone).bounds[0]);
    GameEngine.maxEnergy = ((zone).bounds[2]);
    GameEngine.zoneTop = ((zone).bounds[1]);
    GameEngine.zoneBottom = ((zone).bounds[3]);
    // Keeps the hero at least 3840 units inside the right edge. With a right edge of 20000, a hero
    // at 18000 is moved back to 16160.
    if ((GameEngine.hero.posX > GameEngine.maxEnergy - 3840) && (!dead)) {
      GameEngine.hero.posX = (GameEngine.maxEnergy - 3840);
    }
    // Runs last, so the count starts from the freshly reset statics.
    zone.countEnemies();
    return true;
  }

  final String getLabel()
  {
    String s1 = GameEngine.getString(147);
    if (this.cameraOwnerId > 0)
    {
      // The id selects string 158 + (id - 1): id 1 gives 158 and id 3 gives 160.
      s1 = GameEngine.getString(158 + (this.cameraOwnerId - 1));
    }

    return s1;
  }

  final void setTarget(int animation, int option)
  {
    // The wait timer is reset before the new animation starts.
    resetWaitTimer();
    this.sprite.play(animation, option);
  }

  // Moves toward the target point, each axis clamped to the scaled step.
  final void moveToward(int targetX, int targetY, int speed)
  {
    int dx = targetX - this.posX;
    int dy = targetY - this.posY;
    // moveSpeed is halved while lastId is positive, then scaled by speed/1024. With moveSpeed 2048
    // and speed 512 this gives 1024, or 512 when lastId > 0.
    int step = (GameEngine.moveSpeed >> (lastId > 0 ? 1 : 0)) * speed >> 10;
    // Each axis is clamped on its own, so a diagonal move can cover step on both axes in one call.
    // An axis already within step snaps exactly onto the target.
    if (GameEngine.abs(dx) > step) dx = GameEngine.sign(dx) * step;
    if (GameEngine.abs(dy) > step) dy = GameEngine.sign(dy) * step;

    this.posX += dx;
    this.posY += dy;
  }

  final void handleEvent(int event, int value)
  {
    // Trigger actors consume events 10 to 12 and return; any other event falls through to the
    // general switch below.
    if (this.type == 7) {
      switch (event)
      {
      case 10:
        new StringBuffer().append("trigger #").append(this.uid).append(" activated");
        // -16385 is ~16384, so this clears bit 16384 while leaving the other flags unchanged.
        this.flags &= -16385;
        executeTrigger();
        return;
      case 11:
        new StringBuffer().append("trigger #").append(this.uid).append(" enabled");
        // Enabling sets bit 4096 and also clears 16384; disabling (-4097) clears only 4096.
        this.flags |= 4096;
        this.flags &= -16385;
        return;
      case 12:
        new StringBuffer().append("trigger #").append(this.uid).append(" disabled");
        this.flags &= -4097;
        return;
      }
    }
    switch (event)
    {
    case 20:
      this.isDead = false;
      break;
    case 21:
      this.isDead = true;
      break;
    case 22:
      this.isRemoved = true;
      break;
    case 23:
      this.isRemoved = false;
      break;
    case 24:
      if (this.type == 9)
        this.isWaiting = true;
      else this.type = -1;
      break;
    case 190:
      // Value 0 hides the actor and 1 shows it again; any other value changes nothing.
      if (value == 0)
      {
        this.isDead = true;
        this.isRemoved = true;
      }
      else if (value == 1)
      {
        this.isDead = false;
        this.isRemoved = false;
      }
      break;
    case 181:
      anchorActor = findFollowee(value);
      GameEngine.hero.setState(31);
      break;
    case 185:
      this.params[2] = 1;
      break;
    case 186:
      // Toggles the shared paused flag. Entering pause also stops energyDraining and sets
      // attackCount 3 and blendMode 1, while leaving it sets 1 and 0.
      if (!paused)
      {
        this.attackCount = 3;
        this.blendMode = 1;
        energyDraining = false;
        paused = true;
      }
      else if (paused)
      {
        this.attackCount = 1;
        this.blendMode = 0;
        paused = false;
      }
      break;
    case 199:
      setSpotlight(this);
      break;
    case 25:
      this.depth = value;
    }
  }

  // Returns the group (84, 86 or 88) when asked for it, else the frame; -1 when none applies.
  public final int pickFrame(boolean group)
  {
    // Both stay -1 for unlisted types and for a type-45 params[45] of 24 or any value not matched.
    int n1 = -1;
    int n2 = -1;
    switch (this.type)
    {
    case 45:
      switch (this.params[45])
      {
      case 17:
      case 19:
      case 20:
        n1 = 84; n2 = 90;
        break;
      case 18:
        n1 = 84; n2 = 119;
        break;
      case 21:
        n1 = 84; n2 = 91;
        break;
      case 22:
        n1 = 86; n2 = 94;
        break;
      case 23:
        n1 = 86; n2 = 92;
        break;
      case 25:
        n1 = 86; n2 = 93;
        break;
      case 24:
      }

      break;
    case 49:
      n1 = 88; n2 = 95;
      break;
    case 50:
      n1 = 88; n2 = 96;
      break;
    case 51:
      n1 = 88; n2 = 97;
    }

    return group ? n1 : n2;
  }

  final void setState3(int state)
  {
    // The state is stored for every type, but only type 45 entering state 4 changes animation.
    this.state = state;
    if (this.type == 45)
      switch (state)
      {
      case 4:
        setAnimation(2);
        break;
      }
  }
}
