package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
    int id;
    int type;
    boolean frozen;
    int posX;
    int posY;
    private int layer;
    int health;
    int maxHealth;
    int state;
    Actor next; // next actor in the same actorLists slot
    Actor nextUnit; // next actor in the active list
    int flags;
    int[] params;
    int[] bounds; // rect [x1, y1, x2, y2]
    private int[] bodyXs;
    private int[] bodyYs;
    private int attackStep;
    private int velX;
    private int velY;
    private int accelX;
    private int cooldown2;
    private int cooldown3;
    int facing = 1; // 0 = left, 1 = right
    private boolean attacking = false;
    boolean dead = false;
    private int activeCount = 0;
    public Animator animator = null;
    private Animator animationAux = null;

    private boolean processActions(boolean isSpecialAnim) {
        boolean didHit = false;
        int hitCount = 0;
        int[] attackBox = getFarTiles();
        boolean override = (cinematicState == 101 && animationAux.getAnimation() == 117);
        int[] ultimateBox = null;
        if (override) {
            // Rounds the 8-bit fixed-point position to the nearest pixel: 0x1280 (18.5 px) becomes
            // 19.
            int centerX = posX + 0x80 >> 8;
            int centerY = posY + 0x80 >> 8;
            if (animationAux != null) {
                // Frame rect 2 of the aux frame, mirrored when not facing right, is then shifted
                // from frame-relative to world pixel coordinates.
                animationAux.getSprite().getFrameRect(animationAux.getAnimation(), animationAux.getFrame(), 2, counters,
                        ((facing == 1) ? 0 : 1), true);
                counters[0] += centerX;
                counters[1] += centerY;
                counters[2] += centerX;
                counters[3] += centerY;
            } else {
                counters[0] = 0;
                counters[1] = -1;
                counters[2] = 0;
                counters[3] = -1;
            }
            // ultimateBox is the static counters array itself, not a copy, so any later write to
            // counters during this call also moves the ultimate hit box.
            ultimateBox = counters;
            override = isPositiveBox(ultimateBox);
        }
        if (isPositiveBox(attackBox) || override) {
            int hitAnim;
            if (override) {
                if (!frozen && !criticalEnabled && !paused2) {
                    hitAnim = 12;
                } else {
                    hitAnim = 10;
                }
            } else if (state == 40) {
                hitAnim = 12;
            } else if (state == 30) {
                hitAnim = 12;
            } else if (state == 28) {
                hitAnim = 10;
            } else if (state == 18) {
                hitAnim = 76;
            } else if (state == 23) {
                hitAnim = 77;
            } else if (state == 20) {
                hitAnim = 74;
            } else if (state == 22) {
                hitAnim = 75;
            } else if (state == 19) {
                hitAnim = 12;
            } else if (state == 12 && Game.getChargeLevel() > 0) {
                hitAnim = 76;
            } else if (state == 14) {
                hitAnim = 12;
            } else {
                hitAnim = 10;
            }
            // Only the default hit 10 becomes 11 while charged. Values picked for specific states
            // keep their value.
            if (hitAnim == 10 && Game.getChargeLevel() > 0) {
                hitAnim = 11;
            }
            // If a targetable type 45 actor with params[45] 20 overlaps the attack box, normal
            // damage is withheld from every target in this sweep. Ultimate-box hits still deal
            // their fixed 5. The scan is skipped in state 40 or while boosted.
            boolean inMeteor = false;
            if (state != 40 && !boosted) {
                Actor other2 = player;
                int[] attackBox2 = getFarTiles();
                while (other2 != null) {
                    if (isTargetable(other2)) {
                        if (rectsOverlap(attackBox2, other2.getNearTiles())) {
                            if (other2.type == 45 && other2.params[45] == 20) {
                                inMeteor = true;
                                break;
                            }
                        }
                    }
                    other2 = other2.nextUnit;
                }
            }
            for (Actor sprite = player; sprite != null; sprite = sprite.nextUnit) {
                if (!isTargetable(sprite)) {
                    continue;
                }
                // This vertical reach filter is skipped only when frozen, criticalEnabled and
                // paused2 are all set. 0x2300 is 35 px and 0x3200 is 50 px in 8-bit fixed point.
                if ((!frozen || !criticalEnabled || !paused2)
                        && Game.abs(posY - sprite.posY) > (isSpecialAnim ? 0x2300 : 0x3200)) {
                    continue;
                }
                boolean hasUltimateHit = (override && ultimateBox != null && rectsOverlap(ultimateBox, sprite.getNearTiles()));
                if (rectsOverlap(attackBox, sprite.getNearTiles()) || hasUltimateHit) {
                    if ((!frozen || !criticalEnabled || paused2) && (state == 20 || state == 18)) {
                        actionHeld = true;
                    }
                    // Type 23 targets take a flat 25 damage only in state 0, and never count
                    // toward didHit or hitCount.
                    if (sprite.type == 23) {
                        if (sprite.state == 0) {
                            sprite.health -= 25;
                            // maxHealth must be non-zero. With maxHealth 150, health 100 gives 66
                            // and moves stage 0 to 1, and health 50 gives 33 and moves stage 1 to
                            // 2. The else-if allows one stage per hit, and stage 2 requires stage
                            // 1, so stages advance in order. Each stage also needs its slot (11 or
                            // 10) to be non-negative.
                            int hpPercent = sprite.health * 100 / sprite.maxHealth;
                            if (hpPercent <= 0) {
                                sprite.setTargetAction(2);
                                sprite.applyMoveStep(sprite.state);
                            } else {
                                if ((sprite.params[11] >= 0) && (sprite.params[13] == 1) && hpPercent <= 33) {
                                    sprite.params[13] = 2;
                                    sprite.applyMoveStep(sprite.state);
                                } else if ((sprite.params[10] >= 0) && (sprite.params[13] == 0)
                                        && hpPercent <= 66) {
                                    sprite.params[13] = 1;
                                    sprite.applyMoveStep(sprite.state);
                                }
                                sprite.setTargetAction(1);
                                sprite.applyMoveStep(sprite.state);
                            }
                        }
                        sprite.attacking = false;
                        idleTimer = -1;
                    } else {
                        boolean knockbackHit = false;
                        if (sprite.type == 45) {
                            if (sprite.params[45] == 22) {
                                if (sprite.health < 30 && sprite.health > 0) {
                                    knockbackHit = true;
                                }
                            } else if (sprite.params[45] == 17) {
                                if ((!sprite.frozen && !criticalEnabled && !paused2)
                                        && (Game.mainChar.state == 11 || Game.mainChar.state == 12)
                                        && sprite.health < 30 && sprite.health > 0) {
                                    Actor partner2 = getById(Game.arenaId);
                                    if (partner2 != null && partner2.activeCount <= 1 && Game.random(0, 100) < 80) {
                                        knockbackHit = true;
                                    }
                                }
                            }
                        }
                        // 200 << 8 is a 200 px horizontal range. Once this test passes, the loop
                        // ends even when the state checks below reject the knockback.
                        if (knockbackHit && (Game.distance(sprite.posX - posX) <= 200 << 8)) {
                            if (state != 35 && sprite.state != 38 && sprite.state != 39 && sprite.state != 40) {
                                int myX = posX;
                                int myY = posY;
                                int otherX = sprite.posX;
                                int otherY = sprite.posY;
                                int[] myFarTiles = getFrontTiles();
                                int[] otherFarTiles = sprite.getFrontTiles();
                                // Separation is half the summed widths of both front boxes plus 2,
                                // in fixed point. Widths 20 and 30 give (50 >> 1) + 2 = 27, which
                                // is 27 << 8 = 6912.
                                int k = (myFarTiles[2] - myFarTiles[0] + otherFarTiles[2] - otherFarTiles[0] >> 1) + 2
                                        << 8;
                                // First this actor is placed k away from the target, on the side
                                // opposite its facing. If that spot is blocked or occupied, the
                                // target is placed k in front of this actor instead. If neither
                                // fits, the break ends the sweep without a knockback.
                                int cX = otherX + ((facing == 1) ? -k : k);
                                if (canMoveTo(cX, otherY) && !canHit(cX, otherY, false)) {
                                    posX = cX;
                                    posY = otherY;
                                } else {
                                    cX = myX + ((facing == 0) ? -k : k);
                                    if (!sprite.canMoveTo(cX, myY) || sprite.canHit(cX, myY, false)) {
                                        break;
                                    }
                                    sprite.posX = cX;
                                    sprite.posY = myY;
                                }
                                Game.mainChar.setState4(34);
                                sprite.setState(38);
                                pendingActor = sprite;
                                Game.triggerEffect(3, 14);
                            }
                            // a knockback ends the sweep
                            break;
                        }
                        // In these two modes a target is struck only when it lies on the side this
                        // actor faces. Otherwise it is skipped.
                        if (sprite.type == 45 && (sprite.params[45] == 22 || sprite.params[45] == 25)) {
                            if ((facing == 1) && (posX - sprite.posX > 0)) {
                                continue;
                            }
                            if ((facing == 0) && (posX - sprite.posX < 0)) {
                                continue;
                            }
                        }
                        boolean giantCounter = false;
                        if (sprite.type == 45) {
                            if (sprite.params[45] == 17) {
                                // This comparison is true when the target faces the main
                                // character: it stands to the right and faces left, or to the left
                                // and faces right.
                                if ((!sprite.frozen && !criticalEnabled && !paused2)
                                        && ((Game.mainChar.state == 11) || (Game.mainChar.state == 12))
                                        && (((sprite.posX - Game.mainChar.posX > 0) ? 1 : 0) == ((sprite.facing == 0) ? 1
                                                : 0))) {
                                    int random = Game.random(0, 100);
                                    StringBuffer sb = new StringBuffer();
                                    sb.append("enemty guard:").append(random);
                                    if (random < 5) {
                                        giantCounter = true;
                                    }
                                }
                            } else if (sprite.params[45] == 22 && sprite.cooldown3 <= 0 && 31 != sprite.state
                                    && Game.random(0, 100) < 70) {
                                giantCounter = true;
                            }
                        }
                        // A counter replaces the hit and deals no damage. The target either
                        // charges (state 30, with homeX/homeY taken from the main character) or
                        // both enter states 16 and 41.
                        if (giantCounter) {
                            if ((active2 && ((Game.mainChar.state == 13) || (Game.mainChar.state == 14)))
                                    || (sprite.params[45] != 22 && boosted) || Game.random(0, 100) >= 50) {
                                sprite.setState(30);
                                homeX = Game.mainChar.posX;
                                homeY = Game.mainChar.posY;
                            } else {
                                Game.mainChar.setState4(16);
                                sprite.setState(41);
                            }
                            continue;
                        }
                        if ((sprite.type == 49) && sprite.canAct()) {
                            boolean hpAttack = false;
                            if ((Game.mainChar.state != 40) && (sprite.state != 14) && (sprite.state != 15)
                                    && sprite.params[15] == 0 && sprite.params[0] != 3
                                    && sprite.params[0] != 4 && sprite.params[0] != 6) {
                                int random = Game.random(0, 100);
                                int readyToAttack = 50;
                                if (sprite.params[5] == 1) {
                                    readyToAttack = 100;
                                }
                                hpAttack = random > readyToAttack;
                            }
                            if (hpAttack) {
                                Game.mainChar.setState4(16);
                                sprite.setMinotaurState(13);
                                continue;
                            }
                        }
                        if ((sprite.type == 50) && (sprite.params[10] == 0)) {
                            // This local shadows the field, so inside this block state is the main
                            // character's state, not this actor's.
                            int state = Game.mainChar.state;
                            int rand = Game.random(0, 100);
                            int rateStop = 0;
                            int rateRun = 0;
                            boolean react = true;
                            // The type 50 reaction depends on the main character's state. rand at
                            // or below rateStop makes it stop, rand above rateStop + rateRun makes
                            // it step behind the main character, and the band between makes it
                            // back off. For states 11 and 12 that is 0-5 stop, 6-65 back off,
                            // above 65 flank. Any other state gets no reaction. The branch
                            // continues in every case, so this target takes no damage here.
                            switch (state) {
                                case 11:
                                case 12:
                                    rateRun = 60;
                                    rateStop = 5;
                                    break;

                                case 13:
                                    rateRun = 60;
                                    rateStop = 10;
                                    break;

                                case 40:
                                case 14:
                                    rateRun = 0;
                                    rateStop = 30;
                                    break;

                                default:
                                    react = false;
                                    break;
                            }
                            if (react) {
                                if (rand <= rateStop) {
                                    sprite.applyAction(16);
                                    sprite.cooldown2 = 4000;
                                } else if (rand > (rateStop + rateRun)) {
                                    // 0x6000 is 96 px, placed on the side the main character faces
                                    // away from.
                                    sprite.params[8] = Game.mainChar.posX + ((Game.mainChar.facing == 0) ? 0x6000 : -0x6000);
                                    sprite.params[9] = Game.mainChar.posY;
                                    if (sprite.canMoveTo(sprite.params[8], sprite.params[9])) {
                                        sprite.applyAction(18);
                                    } else {
                                        // This aims at the main character's position mirrored
                                        // through this actor, a point the same distance away on
                                        // the far side, so the actor backs off.
                                        sprite.aimAtTarget((sprite.posX << 1) - Game.mainChar.posX, sprite.posY, 2);
                                    }
                                } else {
                                    sprite.aimAtTarget((sprite.posX << 1) - Game.mainChar.posX, sprite.posY, 2);
                                }
                            }
                            continue;
                        }
                        if ((sprite.type == 51) && (sprite.params[5] == 1)) {
                            if (((currentTier == 11) || (currentTier == 13)) &&
                                    ((sprite.state == 106) || (sprite.state == 118) ||
                                            (sprite.state == 0x7a))) {
                                sprite.setAction2(122);
                            }
                            Game.mainChar.setState4(16);
                            continue;
                        } else if (sprite.type == 45) {
                            // Bit 0 of a per-type params slot marks a target already struck (type
                            // 45 uses slot 70, 49 slot 9, 50 slot 7, 51 slot 6). While the bit is
                            // set the target is skipped, so it takes damage at most once.
                            if ((sprite.params[70] & 1) != 0) {
                                continue;
                            }
                            sprite.params[70] |= 1;
                        } else if (sprite.type == 49) {
                            if ((sprite.params[9] & 1) != 0) {
                                continue;
                            }
                            sprite.params[9] |= 1;
                        } else if (sprite.type == 50) {
                            if ((sprite.params[7] & 1) != 0) {
                                continue;
                            }
                            sprite.params[7] |= 1;
                        } else if (sprite.type == 51) {
                            if ((sprite.params[6] & 1) != 0) {
                                continue;
                            }
                            sprite.params[6] |= 1;
                        }
                        // 0x4b is 75. For params[45] 22 targets, the hit animations 74-77 collapse
                        // to 12 and are then replaced by chooseAnimation.
                        if ((sprite.type == 45) && (sprite.params[45] == 22)) {
                            if ((hitAnim == 76) || (hitAnim == 77) || (hitAnim == 74) ||
                                    (hitAnim == 0x4b)) {
                                hitAnim = 12;
                            }
                        }
                        if ((sprite.type == 45) && (sprite.params[45] == 20)) {
                            // attackDamage is static, so zeroing it here also gives zero normal
                            // damage to every later target in this sweep, and to later sweeps
                            // until it is reassigned.
                            attackDamage = 0;
                            if ((state != 40) && (!boosted || (state == 30))) {
                                registerHit(sprite);
                                if (state != 30) {
                                    Game.mainChar.setState4(16);
                                }
                                sprite.setState(8);
                                continue;
                            }
                            attackStep = 0;
                            animationAux = null;
                            hitAnim = 12;
                        } else if ((sprite.type == 45) && (sprite.state == 6)
                                && (sprite.animator.getAnimation() == sprite.facing + 76)) {
                            hitAnim = 12;
                        }
                        if (hitAnim == 12) {
                            hitAnim = sprite.chooseAnimation();
                        }
                        registerHit(sprite);
                        // An ultimate-box hit deals a fixed 5, regardless of attackDamage or
                        // inMeteor.
                        if (hasUltimateHit) {
                            sprite.takeHit(5, hitAnim, 0);
                        } else if (!inMeteor) {
                            sprite.takeHit(attackDamage, hitAnim, 0);
                        }
                        // Reached even when inMeteor withheld the damage call, so a withheld hit
                        // still counts toward didHit and the combo. Type 23 targets are handled in
                        // the branch above and never reach this count.
                        hitCount++;
                        didHit = true;
                    }
                }
            }
        }
        if (didHit) {
            actedFlag = true;
            // The combo grows by one less than the number of targets struck: 3 hits in one call
            // add 2, and a single hit adds 0. stats[2] keeps the highest value reached.
            focusY += hitCount - 1;
            if (focusY > Game.stats[2]) {
                Game.stats[2] = focusY;
            }
            idleTimer = -1;
        }
        // idleTimer counts down by frameTime, fires the event once when it drops below zero, and
        // is then parked at -1. A value of -1 or exactly 0 never fires, and any hit above parks
        // it.
        if (idleTimer > 0 && (idleTimer -= Game.frameTime) < 0) {
            Game.startEvent(1, 28, false, 4);
            idleTimer = -1;
        }
        return didHit;
    }

    private static int cinematicState;
    private static int cinematicCounter;
    public static int chooseMove;
    public static int bonusTimer;
    private static int dirX;
    private static int dirY;
    private static int attackDamage;
    private static int behaviorMode;
    private static int frameDelta;
    private static boolean actionHeld;
    private static boolean actedFlag;
    private static int moveDirection;
    private static int moveDirectionSecondary;
    private static int lastDirection;
    private static int currentTier;
    static int focusY;
    static boolean boosted = false;
    static boolean active2 = false;
    static Image animFrames[] = null;
    static boolean cellEnabled[] = null;
    static boolean cellLoaded[] = null;
    private static int cellMaskA[] = null;
    private static int cellMaskB[] = null;
    static int spawnCount = 0;
    static int nextId = 1;
    /**
     * Seven slots, each a chain linked through next. player heads the separate nextUnit list that
     * the hit and collision sweeps walk.
     */
    static Actor[] actorLists = new Actor[7];
    static Actor player = null;

    public static Actor lastFoundUnit = null;
    /**
     * Shared scratch rect that processActions fills with the ultimate hit box.
     */
    public static int[] counters = new int[4];
    private static Actor pendingActor = null;

    private static int[] deltaX = new int[]{0, 0, -1, 1};
    private static int[] deltaY = new int[]{-1, 1, 0, 0};
    public static boolean paused2 = false;
    public static boolean criticalEnabled = false;
    private static int idleTimer;
    public static final int[] HEALTH_CURVE;
    private static int[] levelHeights;
    private static int homeX;
    private static int homeY;

    static Actor findByUniqueId(final int uniqueID, final int listIdx) {
        // Walks one slot's next chain. listIdx must be 0..6, and the result is null when the id is
        // absent.
        Actor sprite = actorLists[listIdx];
        while (sprite != null) {
            if (sprite.id == uniqueID) {
                return sprite;
            }
            sprite = sprite.next;
        }
        return null;
    }

    static void loadCellSprites(int cellId) {
        // A cell is loaded at most once. cellLoaded is set even when module caching is skipped,
        // which happens on levels 5 and 7 or when the cell has no image.
        if (cellEnabled[cellId] && !cellLoaded[cellId] && Game.isCellAvailable(cellId, Game.levelIndex)) {
            animFrames[cellId] = new Image();
            animFrames[cellId].load(Game.getCellData(cellId), 0);
            if (Game.levelIndex != 5 && Game.levelIndex != 7 ? Game.hasCellImage(cellId) : false) {
                // Each set bit of cellMaskA selects a palette, each set bit of
                // cellMaskB an extra module range.
                for (int idxVege = 0; 0 != (cellMaskA[cellId] >> idxVege); ++idxVege) {
                    // The loop stops after the highest set bit: a mask of 0 runs no pass, and
                    // 0b101 visits bits 0 and 2. A negative mask never reaches 0 under >>, so
                    // masks must be non-negative.
                    if (0 == (1 & (cellMaskA[cellId] >> idxVege))) {
                        continue;
                    }

                    switch (cellId) {
                        case 0:
                            animFrames[cellId].cacheModules(idxVege, 0, 703, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 1:
                                        animFrames[cellId].cacheModules(idxVege, 716, 871, -1);
                                        animFrames[cellId].cacheModules(idxVege, 872, 1132, -1);
                                        break;

                                    case 2:
                                        animFrames[cellId].cacheModules(idxVege, 704, 715, -1);
                                        break;

                                    case 3:
                                        animFrames[cellId].cacheModules(idxVege, 872, 1132, -1);
                                        animFrames[cellId].cacheModules(idxVege, 1133, 1158, -1);
                                        break;
                                }
                            }
                            break;

                        case 1:
                            animFrames[cellId].cacheModules(idxVege, 0, 280, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 1:
                                        animFrames[cellId].cacheModules(idxVege, 281, 336, -1);
                                        break;

                                    case 2:
                                        animFrames[cellId].cacheModules(idxVege, 420, 440, -1);
                                        break;

                                    case 3:
                                        animFrames[cellId].cacheModules(idxVege, 420, 451, -1);
                                        break;

                                    case 4:
                                        if ((Game.levelIndex == 3) || (Game.levelIndex == 4) || (Game.levelIndex == 5)) {
                                            animFrames[cellId].cacheModules(idxVege, 337, 347, -1);
                                            animFrames[cellId].cacheModules(idxVege, 348, 373, -1);
                                        }
                                        break;

                                    case 5:
                                        if ((Game.levelIndex == 3) || (Game.levelIndex == 4) || (Game.levelIndex == 5)) {
                                            animFrames[cellId].cacheModules(idxVege, 348, 373, -1);
                                            animFrames[cellId].cacheModules(idxVege, 374, 419, -1);
                                        }
                                        break;
                                }
                            }
                            break;

                        case 2:
                            animFrames[cellId] = Game.loadImage(cellId, 1, true, true);
                            animFrames[cellId].cacheModules(idxVege, 0, 41, -1);
                            for (int idxPart = 0; 0 != (cellMaskB[cellId] >> idxPart); ++idxPart) {
                                if (0 == (1 & (cellMaskB[cellId] >> idxPart))) {
                                    continue;
                                }
                                switch (idxPart) {
                                    case 0:
                                        if ((Game.levelIndex == 0) || (Game.levelIndex == 1)
                                                || Game.levelIndex == 2 || (Game.levelIndex == 6)) {
                                            animFrames[cellId].cacheModules(idxVege, 42, 184, -1);
                                        }
                                        break;

                                    case 1:
                                        if (Game.levelIndex == 5) {
                                            animFrames[cellId].cacheModules(idxVege, 185, 335, -1);
                                        }
                                        break;

                                    case 2:
                                        if (Game.levelIndex == 7) {
                                            animFrames[cellId].cacheModules(idxVege, 336, 477, -1);
                                        }
                                        break;
                                }
                            }
                            break;

                        default:
                            animFrames[cellId].cacheModules(idxVege, 0, -1, -1);
                            break;
                    }
                }

                animFrames[cellId].finishLoading();
            }

            cellLoaded[cellId] = true;
        }
    }

    /**
     * Clamps bonusTimer to 1..11 and spends chooseMove on level gains. HEALTH_CURVE[n-1] is the
     * cost of leaving level n, so it needs at least 10 entries and levelHeights needs 11. At level
     * 11 the remainder is kept unspent.
     */
    private static void advanceLevel(boolean z) {
        if (bonusTimer < 1) {
            bonusTimer = 1;
        }
        if (bonusTimer > 11) {
            bonusTimer = 11;
        }
        if (bonusTimer != 11) {
            if (chooseMove >= HEALTH_CURVE[bonusTimer - 1]) {
                // Several levels can be gained in one call. With a curve starting 100, 150 at
                // level 1 and chooseMove 260, the actor reaches level 2 with 160 left, then level
                // 3 with 10 left.
                while (chooseMove >= HEALTH_CURVE[bonusTimer - 1] && bonusTimer != 11) {
                    chooseMove -= HEALTH_CURVE[bonusTimer - 1];
                    bonusTimer++;
                    // In game mode 12, each level gained resets the cinematic to state 99.
                    if (Game.gameMode == 12) {
                        cinematicState = 99;
                        cinematicCounter = -1;
                    }
                    if (!z) {
                        z = true;
                    }
                }
            } else if (cinematicState == -1) {
                Game.refreshHud();
            }
            // Passing z as true refreshes health and calls onLevelUp even when no level was
            // gained. Health and max health are both set to the level's value.
            if (z) {
                if (Game.mainChar != null) {
                    Game.mainChar.maxHealth = Game.mainChar.health = levelHeights[bonusTimer - 1];
                }
                Game.onLevelUp();
            }
        }
    }

    // Performs the object movement and collision logic.
    private void move(boolean check_collision) {
        int currentX = posX;
        int currentY = posY;
        // Collisions are only resolved if the starting position was free (or
        // no check was requested).
        boolean startedFree = !(check_collision && !canMoveTo(currentX, currentY));

        // Update position.
        posX += velX * Game.frameTime >> 10;
        // Both axes scale velocity by frameTime / 1024. velY 2560 with frameTime 40 moves 100
        // units, under half a pixel in 8-bit fixed point. accelX is shifted into fixed point
        // before the same scaling.
        posY += velY * Game.frameTime >> 10;
        posX += ((accelX << 8) * Game.frameTime >> 10);

        // Collision handling only applies inside the arena bounds.
        if (check_collision && startedFree && Game.arenaId != -1
                && (posX > Game.arenaLeft)
                && (posX < Game.arenaRight)
                && (!canMoveTo(posX, posY) || canHit(posX, posY, false))) {
            // Each axis is tested alone, paired with the other axis's old value. A blocked X step
            // is undone while a free Y step is kept, so the actor slides along obstacles.
            if (!canMoveTo(posX, currentY) || canHit(posX, currentY, false)) {
                posX = currentX;
            }
            if (!canMoveTo(currentX, posY) || canHit(currentX, posY, false)) {
                posY = currentY;
            }
        }
    }

    public static Actor getById(int uniqueID) {
        // Only list slot 3 is searched, and the last result is cached. A miss caches null, so the
        // next call searches again.
        if (lastFoundUnit == null || lastFoundUnit.id != uniqueID) {
            lastFoundUnit = findByUniqueId(uniqueID, 3);
        }
        return lastFoundUnit;
    }

    static Actor findAnyById(int uniqueID) {
        // Slots are searched in order, so the lowest slot wins when an id appears in more than
        // one.
        for (int listIndex = 0; listIndex < 7; ++listIndex) {
            Actor actor = findByUniqueId(uniqueID, listIndex);
            if (actor != null) {
                return actor;
            }
        }
        return null;
    }

    private void setMovement(int direction, int moveType) {
        setDirection(direction);
        setState4(moveType);
        lastDirection = direction;
        applyMoveType(moveType);
        int speed;
        // Speed is 2560 for move types 7 and 44, 512 for 53, and 1024 otherwise.
        if (moveType != 7 && moveType != 44) {
            if (moveType == 53) {
                speed = 512;
            } else {
                speed = 1024;
            }
        } else {
            speed = 2560;
        }
        // Diagonal movement scales both components by about 1/sqrt(2).
        int diagonalSpeed;
        if (moveDirectionSecondary != -1) {
            // Example: 1024 * 71 / 100 = 727 per axis, which keeps the diagonal length near 1024.
            diagonalSpeed = speed * 71 / 100;
            speed = diagonalSpeed;
        } else {
            diagonalSpeed = 0;
        }
        // moveDirection must be 0..3 to index deltaX and deltaY. A moveDirectionSecondary of -1
        // means there is no second axis. dirX and dirY are static, so the last caller's values
        // win.
        dirX = deltaX[moveDirection] * speed;
        dirY = speed * deltaY[moveDirection];
        if (moveDirectionSecondary != -1) {
            dirX += deltaX[moveDirectionSecondary] * diagonalSpeed;
            dirY = diagonalSpeed * deltaY[moveDirectionSecondary] + dirY;
        }
    }

    // Verifies if the object may basically move to the specified position, or
    // if it would collide with other elements on the scene.
    private boolean canMoveTo(int newX, int newY) {
        if (criticalEnabled) {
            return true; // passable
        }

        // Frozen type 49 actors, and frozen type 45 actors other than params[45] 17, cannot move
        // anywhere.
        if (frozen && (type == 45 && params[45] != 17 || type == 49)) {
            return false;
        }

        // First check the limits of the level.
        if (newX - 17408 < (Game.arenaId == -1 ? Game.levelLeft : Game.arenaLeft)
                || (newX + 17408 > (Game.arenaId == -1 ? Game.levelRight : Game.arenaRight) && type == 44)) {
            // 17408 is a 68 px margin in fixed point. The left limit applies to every actor, but
            // the right limit applies only to type 44, because of how && binds. For the main
            // character, behaviorMode 1 records an out-of-bounds stop.
            if (this == Game.mainChar) {
                behaviorMode = 1;
            }
            return false;
        }

        // Verify if the target position is covered by any blocking actor.
        for (Actor otherActor = player; otherActor != null; otherActor = otherActor.nextUnit) {
            if (otherActor.type != 7) {
                continue;
            }

            // Only type 7 actors with flag bit 12 set and params[0] 0 block movement. With
            // params[11] above 0, the linked actor's rect and polygon must both contain the point.
            // Otherwise this blocker's own bounds rect is used.
            if ((otherActor.flags & (1 << 12)) != 0 && otherActor.params[0] == 0) {
                if (otherActor.params[11] > 0) {
                    Actor partner = otherActor.getLinkedActor();
                    if (pointInRect(newX, newY, partner.bodyXs)
                            && isPointInPolygon(newX, newY, partner.bodyYs)) {
                        // behaviorMode 2 and frameDelta record which blocker stopped the main
                        // character.
                        if (this == Game.mainChar) {
                            behaviorMode = 2;
                            frameDelta = otherActor.id;
                            new StringBuffer().append("Dang!!! MC got in col-Poly, m_uniqueID = ").append(
                                    otherActor.id);
                        }
                        return false; // impassable
                    }
                } else {
                    // Check if the point is within the rectangle limits.
                    if (pointInRect(newX, newY, otherActor.bounds)) {
                        if (this == Game.mainChar) {
                            behaviorMode = 2;
                            frameDelta = otherActor.id;
                        }
                        return false; // impassable
                    }
                }
            }
        }

        // Check vertical limits.
        if (newY < 0) {
            // The bottom limit is the map height times 32, in 8-bit fixed point, and it is
            // exclusive. A height of 20 gives 20 * 32 * 256 = 163840.
            return false;
        } else if (newY >= Animator.getMapHeight(1) << 5 << 8) {
            return false;
        } else if (Game.arenaId != -1
                && (type == 44 || type == 45
                || type == 49 || type == 50)) {
            // Inside an arena, types 44, 45, 49 and 50 stay within the arena actor's bounds, with
            // the 68 px margin applied horizontally but not vertically. Here behaviorMode is set
            // for any such actor, not only the main character. If getById finds no arena actor, no
            // limit applies.
            Actor partner = getById(Game.arenaId);
            if (partner != null) {
                if (newX - 17408 < partner.bounds[0]) {
                    behaviorMode = 1; // beyond left
                    return false;
                } else if (newY < partner.bounds[1]) {
                    behaviorMode = 1; // beyond up
                    return false;
                } else if (newX + 17408 > partner.bounds[2]) {
                    behaviorMode = 1; // beyond right
                    return false;
                } else if (newY > partner.bounds[3]) {
                    behaviorMode = 1; // beyond down
                    return false;
                }
            }
        }

        return true;
    }
}
