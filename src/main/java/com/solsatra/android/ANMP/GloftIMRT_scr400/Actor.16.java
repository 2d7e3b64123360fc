/*
 * Per-actor state for things that move in a level, plus static helpers that lazily build sprite
 * and tile sets by id. Positions are fixed-point: level extents are shifted left by 8 before they
 * are compared with posX and posY, and a 34-unit margin is written as 34 * 256. All actors are
 * chained from firstActor through nextActor. Per-type chains start at actorLists and follow next.
 * move and isClear walk those chains to test against obstacle actors. configureFacing fills the
 * shared accumX and accumY, and isOpen records the last blocking cause in attackTimer and
 * blockingID.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

final class Actor implements LayoutConstants, Renderable {

	/**
	 * Index 0 steps y by -1, 1 steps y by +1, 2 steps x by -1 and 3 steps x by +1; mode and dirB
	 * index into these tables.
	 */
	private static int[] DX_STEP = { 0, 0, -1, 1 };
	private static int[] DY_STEP = { -1, 1, 0, 0 };
	public static int bonusPoints;
	public MediaMixer sprite = null;
	int entityId;
	int[] stats;
	int[] bounds;
	int type;
	int posX;
	int posY;
	int flags;
	int maxHealth;
	boolean isDisabled;
	private int depth;
	/**
	 * bboxA is the rectangle given to isPointInRect; bboxB holds four corners as x,y pairs, given
	 * to pointInPolygon and, in isClear, read as the diagonals 0-2 and 1-3.
	 */
	private int[] bboxA;
	private int[] bboxB;
	public static boolean alternateMode = false;
	Actor next;
	Actor nextActor;
	private int velX;
	private int velY;
	private int driftX;
	int heightOffset = 0;
	private static MediaMixer bonusSprite;
	private static int blockingID;
	/**
	 * isOpen sets this to 2 when the player is stopped by an obstacle actor and to 1 when stopped
	 * by level or battle-zone edges.
	 */
	private static int attackTimer;
	private static int mode;
	private static int dirB;
	int frameIndex = -1;
	private static int accumX;
	private static int accumY;
	private static int lastTypeId;
	static int cameraOffsetX;
	static int aliveCount;
	static AnimSet[] spriteSets = null;
	private static boolean[] isLoaded = null;
	private static boolean[] isBuilt = null;
	private static int[] imageSizes = null;
	static AnimSet[] altSprites = null;
	static boolean[] dirtyFlags = null;
	static boolean[] levelUnlocked = null;
	private static int[] layerMasksA = null;
	private static int[] layerMasksB = null;
	static Actor[] actorLists = new Actor[7];
	static Actor firstActor = null;

	/**
	 * Returns false as soon as segment A-B crosses a diagonal of any qualifying obstacle; polygon
	 * bodies are used when stats[11] is positive, otherwise the bounds rectangle, tested through
	 * both diagonals.
	 */
	private boolean isClear(int ax, int ay, int bx, int by) {
		int[] ptsA = { ax, ay };
		int[] ptsB = { bx, by };
		int[] ptsC = new int[2];
		int[] ptsD = new int[2];
		for (Actor cachedList = firstActor; cachedList != null; cachedList = cachedList.nextActor) {
			if (cachedList.type == 7) {
				if ((cachedList.stats[0] == 0 || cachedList.stats[0] == 13 && cachedList.stats[7] << 8 > heightOffset + 25) && (cachedList.flags & 0x1000) != 0) {
					if (cachedList.stats[11] > 0) {
						Actor cachedEntity = cachedList.getBody();
						ptsC[0] = cachedEntity.bboxB[0];
						ptsC[1] = cachedEntity.bboxB[1];
						ptsD[0] = cachedEntity.bboxB[4];
						ptsD[1] = cachedEntity.bboxB[5];
						if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
							return false;
						}
						ptsC[0] = cachedEntity.bboxB[2];
						ptsC[1] = cachedEntity.bboxB[3];
						ptsD[0] = cachedEntity.bboxB[6];
						ptsD[1] = cachedEntity.bboxB[7];
						if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
							return false;
						}
					} else {
						ptsC[0] = cachedList.bounds[0];
						ptsC[1] = cachedList.bounds[1];
						ptsD[0] = cachedList.bounds[2];
						ptsD[1] = cachedList.bounds[3];
						if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
							return false;
						}
						ptsC[0] = cachedList.bounds[2];
						ptsC[1] = cachedList.bounds[1];
						ptsD[0] = cachedList.bounds[0];
						ptsD[1] = cachedList.bounds[3];
						if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
							return false;
						}
					}
				}
			}
		}
		for (Actor cachedList = firstActor; cachedList != null; cachedList = cachedList.nextActor) {
			// Second pass covers charged actors on the same heightOffset; their boxes are shifted
			// by 8 to match the fixed-point segment before testing.
			if (cachedList.isCharged() && cachedList.heightOffset == this.heightOffset) {
				int[] ptsE = null;
				if (cachedList.type != 20 && cachedList.type != 21) {
					ptsE = cachedList.getTilesLayer1();
				} else {
					ptsE = cachedList.bounds;
				}
				if (ptsE != null) {
					ptsE = ptsE.clone();
					ptsE[0] <<= 8;
					ptsE[1] <<= 8;
					ptsE[2] <<= 8;
					ptsE[3] <<= 8;
					ptsC[0] = ptsE[0];
					ptsC[1] = ptsE[1];
					ptsD[0] = ptsE[2];
					ptsD[1] = ptsE[3];
					if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
						return false;
					}
					ptsC[0] = ptsE[2];
					ptsC[1] = ptsE[1];
					ptsD[0] = ptsE[0];
					ptsD[1] = ptsE[3];
					if (segmentsIntersect(ptsA, ptsB, ptsC, ptsD)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Takes the first of the ten enemy slots whose stats[0] is 0, and returns without spawning if
	 * every slot is busy or allocSlot returns a negative value.
	 */
	private static void spawnActor(int x, int y, int z, int w) {
		int i = 0;
		while (i < 10) {
			if (GameWorld.enemyLists[i].stats[0] == 0)
				break;

			i++;
		}
		// no free slot
		if (i >= 10)
			return;

		GameWorld.enemyLists[i].stats[3] = GameWorld.allocSlot(x, y, 1, GameWorld.enemyLists[i]);
		if (GameWorld.enemyLists[i].stats[3] < 0)
			return;

		GameWorld.enemyLists[i].stats[0] = 1;
		GameWorld.enemyLists[i].stats[1] = 5;
		GameWorld.enemyLists[i].stats[2] = 5;
		GameWorld.enemyLists[i].stats[4] = z;
		GameWorld.enemyLists[i].stats[5] = 0;
		// The unsigned shift keeps the random value non-negative, so the angle is 0..359 before it
		// is moved into fixed-point.
		int g = (MathUtil.nextRandom() >>> 1) % 360;
		GameWorld.enemyLists[i].stats[7] = g << 8;
		GameWorld.enemyLists[i].stats[6] = 32000 * 2;
		GameWorld.enemyLists[i].stats[8] = i;
		GameWorld.enemyLists[i].stats[9] = w;
		GameWorld.enemyLists[i].posX = x;
		GameWorld.enemyLists[i].posY = y;
	}

	/**
	 * Position advances by velocity times frameTime over 1024; for example velX 1024 with
	 * frameTime 50 adds 50. driftX is first shifted into fixed-point.
	 */
	private void move(boolean no) {
		int x = posX;
		int y = posY;
		// ok is false only when collision is requested and the start point is already closed, so
		// an actor caught inside an obstacle is never pushed back.
		boolean ok = no && !isOpen(x, y) ? false : true;
		posX += velX * MathUtil.frameTime >> 10;
		posY += velY * MathUtil.frameTime >> 10;
		posX += (driftX << 8) * MathUtil.frameTime >> 10;
		if (no && ok) {
			// Collision is only resolved strictly inside the battle-zone span between lastAction
			// and minDistance.
			if (GameWorld.battleZoneId != -1 && posX > GameWorld.lastAction && posX < GameWorld.minDistance) {
				// Sliding: if the full move is blocked, each axis is tried alone and only the
				// blocked axis is reverted.
				if (!isOpen(posX, posY) || isBlocked(posX, posY, false)) {
					if (!isOpen(posX, y) || isBlocked(posX, y, false)) {
						posX = x;
					}
					if (!isOpen(x, posY) || isBlocked(x, posY, false)) {
						posY = y;
					}
				}
			}
		}
	}

	/**
	 * Maps g 1..7 to return values 4..10 and animation ids 18..23 and 25, and any other g to 3 and
	 * 17; for g 7 it returns 10 with animation 25. Only type 45 stores the pair in stats[45] and
	 * stats[46].
	 */
	private int setAnimation(int g) {
		int aniID = 17;
		int rtns = 3;
		switch (g) {
		case 1:
			rtns = 4;
			aniID = 18;
			break;
		case 2:
			rtns = 5;
			aniID = 19;
			break;
		case 3:
			rtns = 6;
			aniID = 20;
			break;
		case 4:
			rtns = 7;
			aniID = 21;
			break;
		case 5:
			rtns = 8;
			aniID = 22;
			break;
		case 6:
			rtns = 9;
			aniID = 23;
			break;
		case 7:
			rtns = 10;
			aniID = 25;
			break;
		default:
			rtns = 3;
			aniID = 17;
			break;
		}
		if(type == 45){
		stats[45] = aniID;
		stats[46] = rtns;
		}
		return rtns;
	}

	/**
	 * Counts a positive timer down by frameTime and clamps it at 0; zero or negative input comes
	 * back unchanged.
	 */
	private static int decay(int i) {
		if (i > 0) {
			i -= MathUtil.frameTime;
			if (i <= 0) {
				i = 0;
			}
		}
		return i;
	}
	
	static void loadImage(int id) {
		if (LevelConfig.difficulty[id]) {
			if (isLoaded[id] && !isBuilt[id]) {
				// Reusing GameWorld.sprites leaves isBuilt false, so later calls check again and
				// can switch to a built layer.
				if(id == 1 && GameWorld.sprites[9] != null){
					spriteSets[id] = GameWorld.sprites[9];
				} else if(id == 2 && GameWorld.sprites[4] != null){
					spriteSets[id] = GameWorld.sprites[4];
				} else{
					spriteSets[id] = GameWorld.createLayerDefault(id, imageSizes[id],GameWorld.isAvailable(id), GameWorld.isAvailable(id));
					isBuilt[id] = true;
				}
			}
			// A new bonus sprite is created on every call for id 31 while difficulty is above 0.
			if(GameWorld.difficulty > 0 && spriteSets[31] != null && id == 31){
				bonusSprite = new MediaMixer(spriteSets[31], 200, 120);
				bonusSprite.switchSequence(1, 1);
			}
		}
	}

	private void reset(int x, int y) {
		updateFlags();
		playAnim(2, -1);
	}

	/**
	 * Marks the acquired actor with entityId 66666 and type -4 and draws it with
	 * GameWorld.sprites[12] at depth 11.
	 */
	public static void spawnEffect(int x, int y) {
		Actor cachedEntity = acquireEntity();
		cachedEntity.posX = x;
		cachedEntity.posY = y;
		cachedEntity.computeScreenPos();
		cachedEntity.entityId = 66666;
		cachedEntity.type = -4;
		cachedEntity.frameIndex = 12;
		cachedEntity.sprite.setLayer(GameWorld.sprites[12]);
		cachedEntity.sprite.setOrigin(x, y);
		cachedEntity.sprite.switchSequence(0, 1);
		cachedEntity.depth = 11;
	}

	/**
	 * Linear scan of one per-type chain, returning null when no entityId matches; type must index
	 * the seven-entry actorLists.
	 */
	static Actor findById(int id, int type) {
		Actor found = null;
		for (Actor i = actorLists[type]; i != null; i = i.next) {
			if (i.entityId == id) {
				found = i;
				break;
			}
		}
		return found;
	}

	/**
	 * Builds altSprites once per id: levelUnlocked is set at the end even when the module build is
	 * skipped, so later calls do nothing.
	 */
	static void loadTiles(int id) {
		if (dirtyFlags[id] && !levelUnlocked[id] && GameWorld.isAllowed(id, GameWorld.currentLevel)) {
			altSprites[id] = new AnimSet();
			altSprites[id].load(MathUtil.spriteData(id), 0);
			if (GameWorld.currentLevel == 5 || GameWorld.currentLevel == 7 ? (id == 0 ? false : GameWorld
					.isNotKey(id)) : GameWorld.isNotKey(id)) {
				// each set bit of the masks selects a palette / module range to build
				for (int i = 0; layerMasksA[id] >> i != 0; ++i) {
					if ((layerMasksA[id] >> i & 1) != 0) {
						switch (id) {
						case 0:
							altSprites[id].buildModules(i, 0, 342, -1);
							for (int j = 0; layerMasksB[id] >> j != 0; ++j) {
								if ((layerMasksB[id] >> j & 1) != 0) {
									switch (j) {
									case 1:
										altSprites[id].buildModules(i, 354, 359, -1);
										altSprites[id].buildModules(i, 361, 584, -1);
										break;
									case 2:
										altSprites[id].buildModules(i, 343, 353, -1);
										break;
									case 3:
										altSprites[id].buildModules(i, 361, 584, -1);
										altSprites[id].buildModules(i, 585, 610, -1);
										break;
									default:
										break;
									}
								}
							}
							break;
						case 1:
							altSprites[id].buildModules(i, 0, 194, -1);
							for (int j = 0; layerMasksB[id] >> j != 0; ++j) {
								if ((layerMasksB[id] >> j & 1) != 0) {
									switch (j) {
									case 1:
										altSprites[id].buildModules(i, 195, 231, -1);
										break;
									case 2:
										altSprites[id].buildModules(i, 315, 318, -1);
										break;
									case 3:
										altSprites[id].buildModules(i, 315, 328, -1);
										break;
									case 4:
										// Bits 4 and 5 only build on levels 3, 4 and 5, and both
										// include modules 243..268.
										if (GameWorld.currentLevel != 3 && GameWorld.currentLevel != 4 && GameWorld.currentLevel != 5) {
											break;
										}
										altSprites[id].buildModules(i, 232, 242, -1);
										altSprites[id].buildModules(i, 243, 268, -1);
										break;
									case 5:
										if (GameWorld.currentLevel != 3 && GameWorld.currentLevel != 4 && GameWorld.currentLevel != 5) {
											break;
										}
										altSprites[id].buildModules(i, 243, 268, -1);
										altSprites[id].buildModules(i, 269, 314, -1);
										break;
									default:
										break;
									}
								}
							}
							break;
						case 2:
							// For id 2 the AnimSet loaded above is replaced by a default layer
							// before its modules are built.
							altSprites[id] = GameWorld.createLayerDefault(id, 1, true, true);
							altSprites[id].buildModules(i, 0, 31, -1);
							for (int j = 0; layerMasksB[id] >> j != 0; ++j) {
								if ((layerMasksB[id] >> j & 1) != 0) {
									switch (j) {
									case 0:
										if(GameWorld.currentLevel != 0
										&& GameWorld.currentLevel != 1
										&& GameWorld.currentLevel != 2
										&& GameWorld.currentLevel != 6){
											break;
										}
										altSprites[id].buildModules(i, 32, 129, -1);
										break;
									case 1:
										if (GameWorld.currentLevel == 5) {
											altSprites[id].buildModules(i, 130, 238, -1);
										}
										break;
									case 2:
										if (GameWorld.currentLevel == 7) {
											altSprites[id].buildModules(i, 239, 366, -1);
										}
										break;
									default:
										break;
									}
								}
							}
							break;
						default:
							altSprites[id].buildModules(i, 0, -1, -1);
							break;
						}
					}
				}
				altSprites[id].finishBuild();
			}
			levelUnlocked[id] = true;
		}
	}

	/**
	 * Base speed is 2560 for peers 7 and 44, 512 for 53 and 1024 otherwise; with a second
	 * direction in dirB both axes get 1024 * 71 / 100 = 727.
	 */
	private void configureFacing(int facing, int peers) {
		setDirection(facing);
		sendAction(peers);
		lastTypeId = facing;
		queueAction2(peers);
		int prevAccumY = peers == 7 || peers == 44 ? 10240 >> 2 : peers == 53 ? 512 : 256 << 2;
		// diagonal movement: both components scaled by about 1/sqrt(2)
		int primaryScale = dirB != -1 ? prevAccumY * 71 / 100 : 0;
		if (dirB != -1) {
			prevAccumY = primaryScale;
		}
		accumX = DX_STEP[mode] * prevAccumY;
		accumY = prevAccumY * DY_STEP[mode];
		if (dirB != -1) {
			accumX += DX_STEP[dirB] * primaryScale;
			accumY += primaryScale * DY_STEP[dirB];
		}
	}

	/**
	 * Tests whether point i,j can be occupied; alternateMode skips every test.
	 */
	private boolean isOpen(int i, int j) {
		boolean valid = true;
		if (alternateMode) {
			return true;
		}
		// A disabled type 49 is always refused; a disabled type 45 is refused unless stats[45] is
		// 17.
		if (isDisabled && (type == 45 && stats[45] != 17 || type == 49)) {
			return false;
		}
		// The left edge applies to every type, but the right edge only applies to type 44; the
		// span is the battle zone while one is active, otherwise listCount to maxYBound.
		if (i - 34 * 256 >= (GameWorld.battleZoneId != -1 ? GameWorld.lastAction : GameWorld.listCount)
				&& (i + 34 * 256 <= (GameWorld.battleZoneId != -1 ? GameWorld.minDistance : GameWorld.maxYBound) || type != 44)) {
			for (Actor cachedList = firstActor; cachedList != null; cachedList = cachedList.nextActor) {
				if (cachedList.type == 7 && (cachedList.flags & 0x1000) != 0 && cachedList.stats[0] == 0) {
					if (cachedList.stats[11] > 0) {
						Actor cachedEntity = cachedList.getBody();
						if (isPointInRect(i, j, cachedEntity.bboxA) && pointInPolygon(i, j, cachedEntity.bboxB)) {
							if (this == GameWorld.player) {
								attackTimer = 2;
								blockingID = cachedList.entityId;
								new StringBuffer().append("Dang!!! MC got in col-Poly, m_uniqueID = ")
										.append(cachedList.entityId);
							}
							return false;
						}
					} else if (isPointInRect(i, j, cachedList.bounds)) {
						if (this == GameWorld.player) {
							attackTimer = 2;
							blockingID = cachedList.entityId;
						}
						return false;
					}
				}
			}
			if (j < 0) {
				valid = false;
			} else if (j >= MediaMixer.getLayerHeight(1) << 4 << 8) {
				valid = false;
			} else if (GameWorld.battleZoneId != -1 && (type == 44 || type == 45 || type == 49 || type == 50)) {
				Actor e = findByKey(GameWorld.battleZoneId);
				if (e != null) {
					if (i - 34 * 256 < e.bounds[0]) {
						if (this == GameWorld.player)
							attackTimer = 1;
						return false;
					}
					if (j < e.bounds[1]) {
						if (this == GameWorld.player)
							attackTimer = 1;
						return false;
					}
					if (i + 34 * 256 > e.bounds[2]) {
						if (this == GameWorld.player)
							attackTimer = 1;
						return false;
					}
					if (j > e.bounds[3]) {
						if (this == GameWorld.player)
							attackTimer = 1;
						return false;
					}
				}
			}
		} else {
			if (this == GameWorld.player) {
				attackTimer = 1;
			}
			valid = false;
		}
		return valid;
	}
}
