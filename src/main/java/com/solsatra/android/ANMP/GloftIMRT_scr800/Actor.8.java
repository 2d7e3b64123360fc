package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    private static int cinematicState;
    private static int cinematicCounter;
    public static int score;
    public static int bonusTimer;
    private static int cooldownTicks;
    static Actor bossInstance;
    private static int mode;
    private static boolean attacking2;
    private static boolean airborne;
    private static int slotCount;
    private static int freeSlots;
    private static int[] slotOwners;
    static boolean hasTarget;
    static int difficultyLevel;
    private static Actor bossTarget;
    private static boolean aborted;
    static int focusY;
    private static int maxPosY = 0;
    private static int minPosY = 0;
    static boolean boosted = false;
    static boolean active2 = false;
    static Sprite[] effects = null;
    static Sprite[] animFrames = null;
    static int globalCounter = 0;
    static int multiplier = 1;
    static Actor[] actorLists = new Actor[7];
    static Actor unitListHead = null;
    static boolean gameOver = false;
    public static Actor player = null;
    private static Actor[] slotActors = new Actor[10];
    static boolean paused = false;
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static int[] attackSlots;
    private static int[] stateTable;
    static Actor arena;
    private static int[][] gridCells;
    private static Animator[] animSprites;
    private static int routeIndex;
    int id;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int screenX;
    int screenY;
    int health;
    int maxHealth;
    int state;
    private int cooldown;
    boolean animating2;
    Actor next;
    Actor nextUnit;
    int flags;
    int[] params;
    int[] aabb;
    private int depthOffset;
    private boolean boundsCached;
    private int slotIndex;
    private int stateTimer;
    private int cooldown2;
    private int cooldown3;
    private int attackSlot;
    int facing = 1;
    private int tier = -1;
    private Actor linkedActor = null;
    boolean dead = false;
    boolean removed = false;
    boolean locked = false;
    int heightOffset = 0;
    Actor owner = null;
    int spriteIndex = -1;
    int currentFrame = 0;
    private int animId = 0;
    public Animator animator = null;
    private Animator auxAnimator = null;

    private void initByType() {
        new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId).append("  m_sprite:").append(this.spriteIndex);
        this.frozen = false;
        this.animating2 = false;
        switch (this.type) {
          case -12:
            if (this.animator == null) {
                this.animator = new Animator(Game.sharedSprites[13], this.screenX, this.screenY);
                this.animator.setAnimation(0, 1);
                this.dead = true;
            }
            return;

          case -10:
            if (this.animator == null) {
                // When the owner is not the hero, owner and its animator must be non-null.
                if (this.owner == Game.hero) {
                    this.animator = new Animator(effects[27], this.screenX, this.screenY);
                    this.animator.setAnimation(animId, 1);
                } else {
                    this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                    this.animator.setAnimation(animId, (-1));
                }
                getBounds();
            }
            return;

          case -9:
            if (this.animator == null) {
                this.animator = new Animator(Game.sharedSprites[13], this.screenX, this.screenY);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            return;

          case -7:
            if (this.animator == null) {
                // the top nibble selects the sprite bank, the rest is the index in it
                int bank = (this.spriteIndex & 0xf0000000) >>> 28;
                int index = this.spriteIndex & 0xfffffff;
                if (bank == 0) {
                    new StringBuffer().append(index).append(" Object: ").append(this.id);
                    this.animator = new Animator(effects[index], this.screenX, this.screenY);
                } else if (bank == 1) {
                    this.animator = new Animator(Game.sharedSprites[index], this.screenX, this.screenY);
                }
                this.animator.setAnimation(animId, (-1));
            }
            return;

          case -5:
            if (this.animator == null) {
                this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            return;

          case -3:
            // The animator is created only for an owner of type 45 whose params[45] is 18. owner
            // must not be null.
            if ((this.animator == null) && (this.owner.type == 45) && (this.owner.params[45] == 18)) {
                this.animator = new Animator(this.owner.animator.getSprite(), this.screenX, this.screenY);
                applyAnimation(stateTable[0], 1);
            }
            return;

          case -2:
            Game.levelEvent = (-1);
            return;

          case 21:
          case 22:
          case 25:
          case 27:
            break;

          case 23:
            if (this.params[15] > 0) {
                // Makes this actor the owner of a linked type-21 actor. Links to other types are
                // left without an owner.
                this.linkedActor = findAnyById(this.params[15]);
                if ((this.linkedActor != null) && (this.linkedActor.type == 21)) {
                    this.linkedActor.owner = this;
                }
            }
            break;

          case 24:
            if (this.animator == null) {
                this.animator = new Animator(effects[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                applyAnimation(animId, (-1));
                setMountState(0);
                getBounds();
            }
            return;

          case 26: {
            if (this.animator == null) {
                // This is the same bank split as for type -7. For example, 0x10000005 gives bank 1
                // and index 5. Any bank other than 0 or 1 leaves animator null, which the
                // setAnimation call below dereferences.
                int bank = (this.spriteIndex & 0xf0000000) >>> 28;
                int index = this.spriteIndex & 0xfffffff;
                if (bank == 0) {
                    new StringBuffer().append(index).append(" Object: ").append(this.id);
                    this.animator = new Animator(effects[index], this.screenX, this.screenY);
                } else if (bank == 1) {
                    this.animator = new Animator(Game.sharedSprites[index], this.screenX, this.screenY);
                }
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                getBounds();
            }
            this.state = 1;
            this.stateTimer = this.params[4];
            int frameX = this.animator.getSprite().getFrameX(this.animator.getAnimFrame());
            int frameRight = this.animator.getSprite().getFrameWidth(this.animator.getAnimFrame()) + frameX;
            // start just outside the left or the right edge of the screen
            if (this.params[2] == 1) {
                this.screenX = 0 - Game.scale(frameRight);
            } else {
                this.screenX = Game.scale(frameX) + 800;
            }
            // Adds a random vertical spread of up to params[1] px. posX and posY are then rebuilt
            // from the screen position.
            this.screenY = (this.posY + 128 >> 8) + Game.randomRange(0, this.params[1]);
            syncPositionFromScreen();
            return;
          }

          case 28: {
            int bank = (this.spriteIndex & 0xf0000000) >>> 28;
            int index = this.spriteIndex & 0xfffffff;
            // animSprites and gridCells are static and shared by every type-28 actor. Only empty
            // entries among the three are filled, and only slot 0 gets the flag 1.
            for (int slot = 0; slot < 3; slot++) {
                if (animSprites[slot] == null) {
                    if (bank == 0) {
                        new StringBuffer().append(index).append(" Object: ").append(this.id);
                        animSprites[slot] = new Animator(effects[index], this.screenX, this.screenY);
                    } else if (bank == 1) {
                        animSprites[slot] = new Animator(Game.sharedSprites[index], this.screenX, this.screenY);
                    }
                    new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                    animSprites[slot].setAnimation(animId, 1);
                    getBounds();
                    int frameY = animSprites[slot].getSprite().getFrameY(animSprites[slot].getAnimFrame());
                    // X lands at a random point across 800 px past the layer origin, and Y is
                    // lifted by the frame's Y offset. Both are stored in the << 8 scale.
                    gridCells[slot][0] = (Animator.getLayerX(1) + Game.randomRange(0, 800)) << 8;
                    gridCells[slot][1] = (Animator.getLayerY(1) - frameY) << 8;
                    if (slot == 0) {
                        gridCells[slot][2] = 1;
                    } else {
                        gridCells[slot][2] = 0;
                    }
                }
            }
            routeIndex = 0;
            this.state = 0;
            this.stateTimer = this.params[0];
            this.cooldown3 = Game.randomRange(500, 800);
            return;
          }

          case 29:
            if (this.animator == null) {
                this.animator = new Animator(effects[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("FRAG_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, 1);
                getBounds();
            }
            return;

          case 43:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId).append("  m_sprite:").append(this.spriteIndex);
                applyAnimation(animId, (-1));
                setMinionState(0);
                getBounds();
            }
            return;

          case 44:
            this.facing = 1;
            cinematicState = -1;
            cinematicCounter = -1;
            aborted = false;
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
            }
            applyAnimation(animId, (-1));
            if (this.auxAnimator == null) {
                this.auxAnimator = new Animator();
            }
            initBuffers();
            getBounds();
            new StringBuffer().append("Hero's m_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
            if (Game.companionCount > 0) {
                bossTarget = new Actor();
                bossTarget.type = (-8);
                // Places the placeholder at -800, -480 px (-204800 >> 8 and -122880 >> 8). It is
                // marked removed and dead as soon as it is built.
                bossTarget.posX = -204800;
                bossTarget.posY = -122880;
                // Game.hero must already be set here.
                bossTarget.layer = Game.hero.layer;
                updateScreenPosition();
                if (mode == 2) {
                    bossTarget.spriteIndex = 8;
                } else {
                    bossTarget.spriteIndex = 6;
                }
                bossTarget.removed = true;
                bossTarget.dead = true;
                if (bossTarget.animator == null) {
                    bossTarget.animator = new Animator(animFrames[bossTarget.spriteIndex], this.screenX, this.screenY);
                    bossTarget.applyAnimation(2, (-1));
                }
                insertIntoList(bossTarget, 1);
            }
            return;

          case 45: {
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
            }
            // The lookup must find an actor, because its result is dereferenced at once. Its
            // params 0 to 15 land in slots 5 to 20, the same offset of 5 the overrides use.
            Actor actor = findByUniqueId(this.params[45], 4);
            this.params[5] = actor.params[0];
            this.params[6] = actor.params[1];
            this.params[7] = actor.params[2];
            this.params[8] = actor.params[3];
            this.params[9] = actor.params[4];
            this.params[10] = actor.params[5];
            this.params[11] = actor.params[6];
            this.params[12] = actor.params[7];
            this.params[13] = actor.params[8];
            this.params[14] = actor.params[9];
            this.params[15] = actor.params[10];
            this.params[16] = actor.params[11];
            this.params[17] = actor.params[12];
            this.params[18] = actor.params[13];
            this.params[19] = actor.params[14];
            this.params[20] = actor.params[15];
            Actor actor2 = findByUniqueId(this.params[46], 4);
            if (this.posX < Game.hero.screenX) {
                this.params[3] = facing;
            } else {
                this.params[3] = 0;
            }
            this.params[21] = actor2.params[0];
            if (this.tier > 1) {
                // Health grows by half the base value for each tier above 1. For example, base 100
                // at tier 3 gives 100 + 200 / 2 = 200.
                this.params[22] = actor2.params[1] + ((actor2.params[1] * (this.tier - 1)) / 2);
            } else {
                this.params[22] = actor2.params[1];
            }
            this.params[23] = actor2.params[2];
            this.params[24] = actor2.params[3];
            if (this.tier > 1) {
                // Adds 2 for each tier above 1.
                this.params[23] += (this.tier - 1) << 1;
                this.params[24] += (this.tier - 1) << 1;
            }
            this.params[25] = actor2.params[4];
            // (p5 + 6) << 13 / 16 equals (p5 + 6) * 512. For example, p5 = 4 gives 5120, which is
            // 20 in the << 8 scale.
            this.params[26] = (((actor2.params[5] + 6) << 8) << 5) / 16;
            this.params[27] = (actor2.params[6] << 8 << 5) / 16;
            this.params[28] = actor2.params[7];
            this.params[29] = actor2.params[8] << 8;
            this.params[30] = actor2.params[9];
            this.params[31] = actor2.params[10];
            this.params[32] = actor2.params[11];
            this.params[33] = actor2.params[12];
            if (this.tier > 1) {
                // Cooldown grows by a third of the base for each tier above 1. For example, base
                // 30 at tier 4 gives 30 + 90 / 3 = 60.
                this.cooldown = actor2.params[13] + ((actor2.params[13] * (this.tier - 1)) / 3);
            } else {
                this.cooldown = actor2.params[13];
            }
            this.params[34] = 0;
            // each pair holds a parameter slot and the value that overrides it
            if ((this.params[55] != (-1)) && (this.params[55] != 65535)) {
                this.params[this.params[55] + 5] = this.params[56];
            }
            if ((this.params[57] != (-1)) && (this.params[57] != 65535)) {
                this.params[this.params[57] + 5] = this.params[58];
            }
            if ((this.params[59] != (-1)) && (this.params[59] != 65535)) {
                this.params[this.params[59] + 5] = this.params[60];
            }
            if ((this.params[61] != (-1)) && (this.params[61] != 65535)) {
                this.params[this.params[61] + 5] = this.params[62];
            }
            if ((this.params[63] != (-1)) && (this.params[63] != 65535)) {
                this.params[this.params[63] + 5] = this.params[64];
            }
            if ((this.params[65] != (-1)) && (this.params[65] != 65535)) {
                this.params[this.params[65] + 5] = this.params[66];
            }
            applyEnemyAnimation(animId, (-1));
            // Health is read only after the overrides, so an override of slot 17 (17 + 5 = 22)
            // sets the starting health. cooldown lives outside params and cannot be overridden
            // this way.
            this.maxHealth = this.health = this.params[22];
            getBounds();
            this.state = 0;
            this.stateTimer = 500;
            this.slotIndex = (-1);
            if (this.params[54] > 0) {
                // When params[54] > 0, an actor with that id must exist.
                this.linkedActor = findAnyById(this.params[54]);
                this.linkedActor.owner = this;
            }
            return;
          }

          case 46:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                applyAnimation(animId, (-1));
                setSentryState(0);
                this.health = 100;
                this.maxHealth = 100;
                // Picks a random start between params[3] and twice params[3].
                this.cooldown2 = Game.randomRange(this.params[3], this.params[3] << 1);
                getBounds();
            }
            return;

          case 47:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                setTrapState(0);
                this.health = 10;
                this.maxHealth = 10;
                this.cooldown2 = 0;
                getBounds();
            }
            return;

          case 48:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                this.animator.setAnimation(animId, (-1));
                this.facing = (-1);
                setVehicleState(0);
                getBounds();
            }
            return;

          case 49:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                applyAnimation(animId, (-1));
                setBeastState(0);
                getBounds();
            }
            return;

          case 50:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                applyAnimation(animId, (-1));
                setFlyerState(0);
                getBounds();
            }
            return;

          case 51:
            if (this.animator == null) {
                this.animator = new Animator(animFrames[this.spriteIndex], this.screenX, this.screenY);
                new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
                applyAnimation(animId, (-1));
                setBossState(0);
                getBounds();
            }
            return;

          default:
            return;
        }
        if (this.animator == null) {
            // This shared path serves types 21, 22, 23, 25 and 27, with the same bank rule as
            // above.
            int bank = (this.spriteIndex & 0xf0000000) >>> 28;
            int index = this.spriteIndex & 0xfffffff;
            if (bank == 0) {
                new StringBuffer().append(index).append(" Object: ").append(this.id);
                this.animator = new Animator(effects[index], this.screenX, this.screenY);
            } else if (bank == 1) {
                this.animator = new Animator(Game.sharedSprites[index], this.screenX, this.screenY);
            }
            new StringBuffer().append("M_uniqueID : ").append(this.id).append("  anim: ").append(this.animId);
            this.animator.setAnimation(animId, (-1));
            getBounds();
        }
    }

    /**
     * World position is the layer origin plus the screen position, with 8 fractional bits. For
     * example, a layer X of 1000 and screenX 50 give 1050 << 8 = 268800.
     */
    private void syncPositionFromScreen() {
        this.posX = (Animator.getLayerX(1) + this.screenX) << 8;
        this.posY = (Animator.getLayerY(1) + this.screenY) << 8;
    }

    private int getSortKey() {
        // Builds a single int that orders actors for drawing. The layer sits in bits 20 and up,
        // the rounded Y plus depthOffset in bits 10 to 19, and id % 50 breaks ties. For example,
        // layer 2, posY 25600 (100 px), depthOffset 0 and id 123 give 2097152 + 102400 + 23 =
        // 2199575. Y plus depthOffset must stay between 0 and 1023, or it spills into the layer
        // bits.
        return ((this.layer << 20) + ((((this.posY + 128) >> 8) + this.depthOffset) << 10)) + (this.id % 50);
    }

    private boolean isOnScreen() {
        // 268435456 is 0x10000000, which is bank 1 and index 0 in the sprite split. Such an actor
        // always counts as on screen.
        if (this.spriteIndex == 268435456) {
            return true;
        }
        // Both edges are inclusive. Y is raised by the rounded heightOffset before the test.
        if (!((this.screenY - ((this.heightOffset + 128) >> 8) < 0) || (this.screenY - ((this.heightOffset + 128) >> 8) > Game.viewHeight) || (this.screenX < 0) || (this.screenX > Game.viewWidth))) {
            return true;
        }
        return false;
    }

    /**
     * Returns the cached box without recomputing while boundsCached is true. The flag is set
     * before filling, and only types 20, 21, 23, 25 and 48 fill the array. Any other type gets the
     * box's existing contents, which are zeros on first allocation.
     */
    private int[] getBounds() {
        if (this.aabb == null) {
            this.aabb = new int[4];
        }
        if (this.boundsCached) {
            return this.aabb;
        }
        this.boundsCached = true;
        if (this.spriteIndex != (-1)) {
            switch (this.type) {
              default:
                break;

              case 21:
                updateScreenPosition();
                this.animator.getSprite().getModuleRect(this.animator.getSpriteFrame(), 0, 0, this.aabb, this.flags);
                // An empty frame rect becomes a box whose left is -id and whose right, after the
                // next line, is -2 * id. For example, id 7 gives left -7 and right -14, so the
                // right edge lies left of the left edge.
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                // Turns width and height into right and bottom edges. For example, x -10 and width
                // 20 give a right edge of 10.
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                this.aabb[0] += this.screenX;
                this.aabb[1] += this.screenY;
                this.aabb[2] += this.screenX;
                this.aabb[3] += this.screenY;
                break;

              case 20:
                new StringBuffer().append("m_sprite = ").append(this.spriteIndex).append(" ID: ").append(this.id).append("  m_currentFrame ").append(this.currentFrame);
                effects[this.spriteIndex].getFrameRect(this.currentFrame, 0, this.aabb, this.flags);
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                // Type 20 is offset by its rounded world position, while type 21 above uses screen
                // coordinates.
                this.aabb[0] += (this.posX + 128) >> 8;
                this.aabb[1] += (this.posY + 128) >> 8;
                this.aabb[2] += (this.posX + 128) >> 8;
                this.aabb[3] += (this.posY + 128) >> 8;
                break;

              case 23:
              case 25:
              case 48:
                updateScreenPosition();
                // Unlike type 21, this box is not offset by any position and stays relative to the
                // sprite origin. It also ignores this.flags.
                this.animator.getSprite().getModuleRect(this.animator.getSpriteFrame(), 0, 1, this.aabb, 0);
                if (this.aabb[2] + this.aabb[3] <= 0) {
                    this.aabb[0] = -this.id;
                    this.aabb[2] = -this.id;
                }
                this.aabb[2] = this.aabb[0] + this.aabb[2];
                this.aabb[3] = this.aabb[1] + this.aabb[3];
                break;
            }
        }
        return this.aabb;
    }

    private boolean separateFromOthers() {
        int oldX = this.posX;
        int oldY = this.posY;
        for (Actor actor = Actor.unitListHead; actor != null; actor = actor.nextUnit) {
            // The other actor must be type 45, since type 44 is rejected just before the type
            // test. Only the first overlapping actor is handled per call.
            if ((actor.isCollidable()) && (actor.type != 44) && (actor != this) && (!actor.dead) && ((actor.type == 45) || (actor.type == 44)) && (actor.state != 38) && (rectsOverlap(getFrontTiles(), actor.getFrontTiles()))) {
                int otherX = actor.posX;
                int otherY = actor.posY;
                // push the two apart vertically, undoing a move that would leave walkable ground
                if (this.posY < actor.posY) {
                    // 1024 is 4 px in the << 8 position scale. Each actor's move is undone on its
                    // own, so one may move while the other stays put.
                    this.posY -= 1024;
                    actor.posY += 1024;
                } else {
                    this.posY += 1024;
                    actor.posY -= 1024;
                }
                if ((!canMoveTo(this.posX, this.posY)) || (collidesAt(this.posX, this.posY, false))) {
                    this.posX = oldX;
                    this.posY = oldY;
                }
                if ((!canMoveTo(actor.posX, actor.posY)) || (actor.collidesAt(actor.posX, actor.posY, false))) {
                    actor.posX = otherX;
                    actor.posY = otherY;
                }
                return true;
            }
        }
        return false;
    }

    private boolean isCollidable() {
        switch (this.type) {
          case 20:
          case 21:
          case 23:
          case 24:
          case 25:
          case 44:
          case 48:
          case 49:
          case 50:
          case 51:
            return true;

          case 45:
            if (this.params[50] == 1) {
                return false;
            }
            switch (this.state) {
              case 15:
              case 19:
              case 25:
              case 40:
                return false;
            }
            return true;

          case 43:
            return this.state != 8;

          default:
            return false;
        }
    }

    private boolean canUpdate() {
        return (!this.frozen) && (!criticalEnabled) && (!paused2);
    }

    private boolean hasHealthLeft() {
        // Only type 23 can report health left. Every other type returns false.
        boolean bool = false;
        switch (this.type) {
          case 23:
            if (this.health > 0) {
                bool = true;
            }
            break;
        }
        return bool;
    }

    public static void resetLevel() {
        Game.frameCount = 0;
        Game.cutsceneActive = false;
        Game.dialogActive = false;
        Game.scrollSpeed = 10 << 8;
        Game.spawnDelay = 10;
        Game.scrollOffset = 0;
        Game.comboCount = 0;
        Game.currentWave = -1;
        Game.waveCleared = false;
        Game.levelEvent = -1;
        Actor.player = null;
        Game.bossActive = false;
        Game.bossDefeated = false;
        criticalEnabled = false;
        boosted = false;
        paused2 = false;
        active2 = false;
        attacking2 = false;
        airborne = false;
        paused = false;
        Game.resetInput();
        Game.hintShown = false;
        Game.scrollEnabled = true;
        Game.killCount = 0;
        Game.hitCount = 0;
        // Starts at Integer.MAX_VALUE, so the first recorded time is always lower.
        Game.bestTime = Integer.MAX_VALUE;
        difficultyLevel = 0;
        focusY = 0;
        cooldownTicks = 0;
        bossInstance = null;
        Game.levelEnded = false;
        Game.hero.dead = false;
        hasTarget = false;
        Game.hero.heroForm = 0;
        Game.hero.heroPower = 0;
        Actor.arena = null;
        Game.resetCamera();
        // Starts with a single attack slot and a fresh owner array whose entries are all 0,
        // meaning free.
        slotCount = 1;
        freeSlots = 1;
        slotOwners = new int[slotCount];
        gameOver = false;
        Game.resetEffects();
        Game.resetParticles();
        Game.resetPopups();
        Game.resetHud();
        Game.resetTimers();
        Game.resetTriggers();
        Game.resetDialogs();
        Game.frameCount = 0;
        Game.loadLevelObjects();
        Game.initLevel();
        // Music is not started on level 8.
        if (Game.levelIndex != 8) {
            Game.startMusic();
        }
        // Score and bonus are taken from the start values only after the level objects are loaded
        // and the level is initialised.
        score = Game.startScore;
        bonusTimer = Game.startBonus;
        refreshScore(true);
        Game.resetScroll();
        Game.startLevel();
    }

    public static void disableCritical() {
        criticalEnabled = false;
    }

    private int acquireAttackSlot() {
        // The world bounds are tiles * 32 px, shifted into the << 8 scale. For example, 50 tiles
        // give 50 << 5 << 8 = 409600.
        if ((this.posX < 0) || (this.posX > Animator.getLayerTilesWide(1) << 5 << 8) || (this.posY < 0) || (this.posY > Animator.getLayerTilesHigh(1) << 5 << 8)) {
            return (-1);
        }
        // Releasing first means a unit never holds two slots at once.
        releaseAttackSlot();
        if (freeSlots <= 0) {
            return (-1);
        }
        int unitCount = 0;
        Actor actor = Actor.actorLists[1];
        while (actor != null) {
            // Counts the live type-45 actors in list 1, this actor included.
            if ((actor.dead) || (actor.type != 45) || (actor.removed) || (actor.dead)) {
                actor = actor.next;
            } else {
                unitCount++;
                actor = actor.next;
            }
        }
        // off screen, a unit only gets a slot while there are no more units than free slots
        if (((this.screenY < 0) || (this.screenY > 480) || (this.screenX < 0) || (this.screenX > 800)) && (unitCount > freeSlots)) {
            return (-1);
        }
        for (int slot = 0; slot < slotCount; slot++) {
            if (slotOwners[slot] == 0) {
                // freeSlots counts the zero entries in slotOwners, and 0 marks a free slot, so an
                // owner's id must be nonzero.
                freeSlots--;
                slotOwners[slot] = this.id;
                int pick = Game.randomRange(1, 3);
                int tries = 0;
                for (; attackSlots[pick] == (-1); pick %= 3) {
                    if (++tries > 3) {
                        this.attackSlot = pick;
                        break;
                    }
                    this.attackSlot = pick;
                }
                attackSlots[pick] = slot;
                this.slotIndex = slot;
                return slot;
            }
        }
        return (-1);
    }

    private void releaseAttackSlot() {
        // The slot is given back only if this actor still owns it. slotIndex is cleared either
        // way.
        if ((this.slotIndex >= 0) && (this.slotIndex < slotCount) && (this.id == slotOwners[this.slotIndex])) {
            freeSlots++;
            slotOwners[this.slotIndex] = 0;
            for (int i = 0; i < 3; i++) {
                if (attackSlots[i] == this.slotIndex) {
                    attackSlots[i] = -1;
                }
            }
        }
        this.slotIndex = (-1);
    }

    /**
     * Frees any slot whose owner is missing, is no longer type 45, or has no health left. Lookups
     * are cached in slotActors, which holds 10 entries, so slotCount must not exceed 10.
     */
    public static void refreshAttackSlots() {
        for (int slot = 0; slot < slotCount; slot++) {
            if (slotOwners[slot] != 0) {
                int ownerId = slotOwners[slot];
                if ((slotActors[slot] == null) || (slotActors[slot].id != ownerId)) {
                    // Ids that are not positive are never looked up.
                    if (ownerId > 0) {
                        slotActors[slot] = findAnyById(ownerId);
                    } else {
                        slotActors[slot] = null;
                    }
                }
                Actor actor = slotActors[slot];
                if ((actor == null) || (actor.type != 45) || (actor.health <= 0)) {
                    freeSlots++;
                    slotOwners[slot] = 0;
                }
            }
        }
    }

    private void clampVertical() {
        // Nothing is clamped while levelEvent is -1.
        if ((Game.levelEvent == (-1)) || (this.removed) || (this.dead) || (this.locked)) {
            return;
        }
        boolean couldMove = canMoveTo(this.posX, this.posY);
        int oldY = this.posY;
        // A maxPosY or minPosY of 0 means no limit. A type-45 actor in state 37 is exempt from the
        // lower limit.
        if ((maxPosY != 0) && (this.posY > maxPosY) && ((this.type != 45) || (this.state != 37))) {
            this.posY = maxPosY;
        }
        if ((minPosY != 0) && (this.posY < minPosY)) {
            this.posY = minPosY;
        }
        if (this.posY != oldY) {
            // Undoes the clamp when it would move an actor from walkable ground onto ground it
            // cannot stand on.
            if ((couldMove) && (!canMoveTo(this.posX, this.posY))) {
                this.posY = oldY;
            } else {
                new StringBuffer().append("Adjusting ").append(this.id).append("'s Y to ").append((this.posY + 128) >> 8);
            }
        }
    }

    private void applyPlainHit(int i, int i2, boolean flag) {
        applyHit(i, i2, 0, flag);
    }

    private static void awardPoints(Actor actor, int points) {
        // No points are given while active2 is set. With an actor, the points go to spawnEffect at
        // its position rather than straight into score.
        if (!Actor.active2) {
            if (actor != null) {
                actor.updateScreenPosition();
                spawnEffect(actor.posX, actor.posY, 3, points);
            } else {
                Actor.score += points;
                Actor.refreshScore(false);
            }
        }
    }
}
