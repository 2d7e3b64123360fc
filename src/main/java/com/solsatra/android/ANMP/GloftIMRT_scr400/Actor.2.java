/*
 * Holds the per-actor state for world objects, along with static pools that all actors share:
 * sprite and enemy animation sets with their load flags and counts, list heads, and a table of
 * monster slots. refreshSprite builds an actor's MediaMixer from its type code, its packed
 * frameIndex, its stats and its owner's sprite, and it also resets the timers and state that
 * belong to that type. initSprites must run first, because it allocates the load tables and marks
 * which sets the level needs; unloadSprites frees them again. posX and posY are fixed point with 8
 * fraction bits and are kept alongside the pixel values screenX and screenY.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

/**
 * Each actor can sit in two chains at once: one of the actorLists buckets through next, and the
 * chain that starts at firstActor through nextActor.
 */
final class Actor implements LayoutConstants, Renderable {
	private static int shieldLinger;
	private static int frameLastIcePlay;
	private static int nextBonusSpawn;
	private static int m_ms_monsMaxNb;
	/**
	 * Budget of monster slots allocSlot may still hand out; every grant decrements it, and at zero
	 * or below no slot is granted.
	 */
	private static int difficultyScaler;
	/**
	 * Holds entity ids per slot, where 0 marks a free entry; allocSlot scans it up to
	 * m_ms_monsMaxNb.
	 */
	private static int[] m_ms_mons;
	private static int mode;
	private static int difficulty;
	private static int dirB2;
	private static int heroTier;
	private static Actor bossCharacter;
	private static Actor heroBody;
	private static boolean enraged;
	private static boolean tagQueued;
	static int shieldHitDelay;
	static boolean attacksBlocked = false;
	static AnimSet[] spriteSets = null;
	private static boolean[] objectPreLoaded = null;
	private static boolean[] objectLoaded = null;
	private static int[] objectLoaded_nb = null;
	static AnimSet[] enemyPreLoaded = null;
	static boolean[] enemyLoaded = null;
	static boolean[] enemyLoadedAlt = null;
	private static int[] enemyCount = null;
	private static int[] enemyRefCount = null;
	/**
	 * Indexed by GameWorld.currentLevel, so the level must stay within its nine entries;
	 * initSprites copies a nonzero entry into GameWorld.difficulty only when the level is below 3.
	 */
	private static int[] heroTierBonus = {0, 2, 1, 2, 1, 2, 1, 2, 0};
	static Actor[] actorLists = new Actor[7];
	static Actor firstActor = null;
	public static boolean targetLocked = false;
	private static Actor lockedTarget = null;
	private static Actor skydoor = null;
	public static boolean dashFrozen = false;
	private static int[] m_ms_droppedBombs;
	private static int[] projectileAnims;
	private static int[][] hpBrackets;
	/**
	 * One row per guard sprite: fixed-point x, fixed-point y, and a flag that is 1 only for row 0.
	 */
	private static int[][] frameTable;
	private static MediaMixer[] guardSprites;
	private static int activePlatform;
	int entityId;
	int[] stats;
	int type;
	int posX;
	int posY;
	int screenX;
	int screenY;
	int squashFlag;
	int health;
	int maxHealth;
	int state;
	boolean isIdling;
	boolean isDisabled;
	private int depth;
	private int groupId;
	private int levelScaledValue;
	Actor next;
	Actor nextActor;
	private int actor_s_id;
	private int attackTimer2;
	private int actionTimer2;
	private int attackCooldown;
	private int m_ms_targetXs;
	int facing = 1;
	/**
	 * Stays -1 unless set elsewhere; in refreshSprite, values above 1 scale the stats of type 45.
	 */
	private int m_maxNb = -1;
	private Actor attackTarget = null;
	boolean dead = false;
	boolean isRemoved = false;
	Actor owner = null;
	/**
	 * Several types pack a bank selector into the top four bits and an index into the low 28 bits;
	 * types 24, 29 and 43 to 51 use it directly as an index into spriteSets or enemyPreLoaded.
	 */
	int frameIndex = -1;
	private int animId = 0;
	public MediaMixer sprite = null;
	private MediaMixer sprite2 = null;

	/**
	 * Most types build a sprite only while sprite is null, so repeated calls keep the existing
	 * one; types 26, 28, 44 and 45 still rerun part of their setup on every call.
	 */
	private void refreshSprite() {
		new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId).append("  m_sprite:")
				.append(frameIndex);
		isDisabled = false;
		isIdling = false;
		switch (type) {
		case -12:
			if (sprite == null) {
				sprite = new MediaMixer(GameWorld.commonSprites[13], screenX, screenY);
				sprite.switchSequence(0, 1);
				// Type -12 plays sequence 0 with count 1 and marks itself dead right after
				// creating its sprite.
				dead = true;
			}
			return;

		case -10:
			if (sprite == null) {
				// A projectile owned by the player draws from spriteSets[27] with count 1; any
				// other owner must already have a sprite, whose layer is shared with count -1.
				if (owner == GameWorld.player) {
					sprite = new MediaMixer(spriteSets[27], screenX, screenY);
					sprite.switchSequence(animId, 1);
				} else {
					sprite = new MediaMixer(owner.sprite.getLayer(), screenX, screenY);
					sprite.switchSequence(animId, -1);
				}
				getBounds();
			}
			return;

		case -9:
			if (sprite == null) {
				sprite = new MediaMixer(GameWorld.commonSprites[13], screenX, screenY);
				sprite.switchSequence(animId, -1);
				getBounds();
			}
			return;

		case -7:
			if (sprite == null) {
				// upper four bits select the sprite bank, the rest is the index in it
				int i1 = (frameIndex & 0xf0000000) >>> 28;
				int j1 = frameIndex & 0xfffffff;
				if (i1 == 0) {
					new StringBuffer().append(j1).append(" Object: ").append(entityId);
					sprite = new MediaMixer(spriteSets[j1], screenX, screenY);
				} else if (i1 == 1) {
					sprite = new MediaMixer(GameWorld.commonSprites[j1], screenX, screenY);
				}
				sprite.switchSequence(animId, -1);
			}
			return;

		case -5:
			if (sprite == null) {
				sprite = new MediaMixer(owner.sprite.getLayer(), screenX, screenY);
				sprite.switchSequence(animId, -1);
				getBounds();
			}
			return;

		case -3:
			// Only an owner of type 45 whose stats[45] is 18 gets a sprite here; for any other
			// owner the sprite stays null. owner must not be null.
			if (sprite == null && owner.type == 45 && owner.stats[45] == 18) {
				sprite = new MediaMixer(owner.sprite.getLayer(), screenX, screenY);
				playAnim2(projectileAnims[0], 1);
			}
			return;

		case -2:
			GameWorld.markerIndex = -1;
			return;

		// These types break out of the switch to the shared bank-decoding code after it, and type
		// 23 runs its link step first.
		case 21:
		case 22:
		case 25:
		case 27:
			break;

		case 23:
			// stats[15] holds the id of a linked entity; when that entity has type 21, its owner
			// becomes this actor.
			if (stats[15] > 0) {
				attackTarget = findById(stats[15]);
				if (attackTarget != null && attackTarget.type == 21) {
					attackTarget.owner = this;
				}
			}
			break;

		case 24:
			if (sprite == null) {
				sprite = new MediaMixer(spriteSets[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				playAnim2(animId, -1);
				setAttackState(0);
				getBounds();
			}
			return;

		case 26: {
			if (sprite == null) {
				int j2 = (frameIndex & 0xf0000000) >>> 28;
				int k2 = frameIndex & 0xfffffff;
				if (j2 == 0) {
					new StringBuffer().append(k2).append(" Object: ").append(entityId);
					sprite = new MediaMixer(spriteSets[k2], screenX, screenY);
				} else if (j2 == 1) {
					sprite = new MediaMixer(GameWorld.commonSprites[k2], screenX, screenY);
				}
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				sprite.switchSequence(animId, -1);
				getBounds();
			}
			// This runs on every call, so each refresh restarts the pass: the timer is reset from
			// stats[4] and a new entry edge and height are chosen.
			state = 1;
			actionTimer2 = stats[4];
			int l2 = sprite.getLayer().getFrameX(sprite.getCurrentFrame());
			int i3 = sprite.getLayer().getFrameWidth(sprite.getCurrentFrame()) + l2;
			// When stats[2] is 1, the start is left of the view by the frame's right edge (frame x
			// plus width); otherwise it is the frame's x offset beyond the 400-pixel view width.
			screenX = (stats[2] == 1) ? (0 - MathUtil.tilesToPixels(i3)) : (MathUtil.tilesToPixels(l2) + 400);
			// posY is rounded to pixels and then offset at random; for example, posY 25600 gives
			// (25728 >> 8) = 100, plus randomBetween(0, stats[1]).
			screenY = (posY + 128 >> 8) + MathUtil.randomBetween(0, stats[1]);
			// Writes the new pixel position back into fixed-point posX and posY.
			syncPosition();
			return;
		}

		case 28: {
			int n = (frameIndex & 0xf0000000) >>> 28;
			int i1 = frameIndex & 0xfffffff;
			// Only empty guard slots are created, so slots filled by an earlier call keep their
			// sprite and their frameTable row.
			for (int index = 0; index < 3; index++) {
				if (guardSprites[index] == null) {
					if (n == 0) {
						new StringBuffer().append(i1).append(" Object: ").append(entityId);
						guardSprites[index] = new MediaMixer(spriteSets[i1], screenX, screenY);
					} else if (n == 1) {
						guardSprites[index] = new MediaMixer(GameWorld.commonSprites[i1], screenX, screenY);
					}
					new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
					guardSprites[index].switchSequence(animId, 1);
					getBounds();
					final int i2 = guardSprites[index].getLayer().getFrameY(guardSprites[index].getCurrentFrame());
					// Shift binds after addition, so the scroll x plus a random offset in 0..400
					// is shifted as a whole into fixed point.
					frameTable[index][0] = MediaMixer.getScrollX(1) + MathUtil.randomBetween(0, 400) << 8;
					// The frame's y offset is subtracted so that the frame's offset lands at the
					// scroll y, then the result is shifted into fixed point.
					frameTable[index][1] = MediaMixer.getScrollY(1) - i2 << 8;
					frameTable[index][2] = ((index != 0) ? 0 : 1);
				}
			}
			activePlatform = 0;
			state = 0;
			actionTimer2 = stats[0];
			attackCooldown = MathUtil.randomBetween(500, 800);
			return;
		}

		case 29:
			if (sprite == null) {
				sprite = new MediaMixer(spriteSets[frameIndex], screenX, screenY);
				new StringBuffer().append("FRAG_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				sprite.switchSequence(animId, 1);
				getBounds();
			}
			return;

		case 43:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId)
						.append("  m_sprite:").append(frameIndex);
				playAnim2(animId, -1);
				updateAnimation(0);
				getBounds();
			}
			return;

		case 44:
			// Static hero counters are reset each time the hero is refreshed.
			facing = 1;
			frameLastIcePlay = -1;
			nextBonusSpawn = -1;
			tagQueued = false;
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
			}
			playAnim2(animId, -1);
			if (sprite2 == null) {
				sprite2 = new MediaMixer();
			}
			initArrays();
			getBounds();
			new StringBuffer().append("Hero's m_uniqueID : ").append(entityId).append("  anim: ").append(animId);
			// At a nonzero difficulty, a type -8 companion is created that is already removed and
			// dead and parked at negative coordinates. It uses enemy set 8 when heroTier is 2 and
			// set 6 otherwise, which are the sets initSprites marks for difficulty 2 and 1. It is
			// inserted into bucket 1.
			if (GameWorld.difficulty > 0) {
				(bossCharacter = new Actor()).type = -8;
				bossCharacter.posX = -102400;
				bossCharacter.posY = -61440;
				bossCharacter.depth = GameWorld.player.depth;
				bossCharacter.computeScreenPos();
				if (heroTier == 2) {
					bossCharacter.frameIndex = 8;
				} else {
					bossCharacter.frameIndex = 6;
				}
				bossCharacter.isRemoved = true;
				bossCharacter.dead = true;
				if (bossCharacter.sprite == null) {
					bossCharacter.sprite = new MediaMixer(enemyPreLoaded[bossCharacter.frameIndex], bossCharacter.screenX, bossCharacter.screenY);
					bossCharacter.playAnim2(2, -1);
				}
				insertIntoList(bossCharacter, 1);
			}
			return;

		case 45: {
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
			}

			// The template chosen by stats[45] fills stats[5..20] from its stats[0..15]; the
			// template chosen by stats[46] supplies the values for stats[21..33].
			Actor mon1 = findTemplate(stats[45], 4);
			stats[5] = mon1.stats[0];
			stats[6] = mon1.stats[1];
			stats[7] = mon1.stats[2];
			stats[8] = mon1.stats[3];
			stats[9] = mon1.stats[4];
			stats[10] = mon1.stats[5];
			stats[11] = mon1.stats[6];
			stats[12] = mon1.stats[7];
			stats[13] = mon1.stats[8];
			stats[14] = mon1.stats[9];
			stats[15] = mon1.stats[10];
			stats[16] = mon1.stats[11];
			stats[17] = mon1.stats[12];
			stats[18] = mon1.stats[13];
			stats[19] = mon1.stats[14];
			stats[20] = mon1.stats[15];

			Actor mon2 = findTemplate(stats[46], 4);

			stats[3] = ((posX < GameWorld.player.posX) ? facing : 0);
			stats[21] = mon2.stats[0];

			if (m_maxNb > 1) {
				// Health grows by half the base for each level above 1; for example, a base of 100
				// with m_maxNb 3 gives 100 + 200 / 2 = 200.
				stats[22] = mon2.stats[1] + ((mon2.stats[1] * (m_maxNb - 1)) / 2);
			} else {
				stats[22] = mon2.stats[1];
			}
			stats[23] = mon2.stats[2];
			stats[24] = mon2.stats[3];

			if (m_maxNb > 1) {
				// Each level above 1 adds 2 to both values, so m_maxNb 3 adds 4.
				stats[23] += (m_maxNb - 1) << 1;
				stats[24] += (m_maxNb - 1) << 1;
			}

			stats[25] = mon2.stats[4];
			// Shifting by 12 and dividing by 16 leaves the value shifted by 8; for example,
			// stats[5] of 2 gives (8 << 12) / 16 = 2048, which is 8 in fixed point.
			stats[26] = (((mon2.stats[5] + 6) << 8) << 4) / 16;
			stats[27] = ((mon2.stats[6] << 8) << 4) / 16;
			stats[28] = mon2.stats[7];
			stats[29] = (mon2.stats[8] << 8);
			stats[30] = mon2.stats[9];
			stats[31] = mon2.stats[10];
			stats[32] = mon2.stats[11];
			stats[33] = mon2.stats[12];
			if (m_maxNb > 1) {
				int mon2Stat = mon2.stats[13];
				// Adds a third of the base for each level above 1; for example, 90 with m_maxNb 4
				// gives 270 / 3 + 90 = 180.
				levelScaledValue = (mon2.stats[13] * (m_maxNb - 1)) / 3 + mon2Stat;
			} else {
				levelScaledValue = mon2.stats[13];
			}
			stats[34] = 0;
			// Six pairs override chosen stats: the first entry of a pair is an index offset by 5,
			// and the second is the value. -1 or 65535 marks an unused pair. For example,
			// stats[55] 2 with stats[56] 40 sets stats[7] to 40.
			if (stats[55] != -1 && stats[55] != 65535) {
				stats[stats[55] + 5] = stats[56];
			}
			if (stats[57] != -1 && stats[57] != 65535) {
				stats[stats[57] + 5] = stats[58];
			}
			if (stats[59] != -1 && stats[59] != 65535) {
				stats[stats[59] + 5] = stats[60];
			}
			if (stats[61] != -1 && stats[61] != 65535) {
				stats[stats[61] + 5] = stats[62];
			}
			if (stats[63] != -1 && stats[63] != 65535) {
				stats[stats[63] + 5] = stats[64];
			}
			if (stats[65] != -1 && stats[65] != 65535) {
				stats[stats[65] + 5] = stats[66];
			}
			playAnim(animId, -1);
			// Reads stats[22] after the scaling and the overrides, so an override of index 17 also
			// changes the starting health.
			maxHealth = health = stats[22];
			getBounds();
			state = 0;
			actionTimer2 = 500;
			actor_s_id = -1;
			if (stats[54] > 0) {
				attackTarget = findById(stats[54]);
				if (attackTarget != null)
					attackTarget.owner = this;
			}
			return;
		}

		case 46:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				playAnim2(animId, -1);
				updateState(0);
				health = 100;
				maxHealth = 100;
				// The first attack delay is drawn between stats[3] and twice stats[3].
				attackTimer2 = MathUtil.randomBetween(stats[3], stats[3] << 1);
				getBounds();
			}
			return;

		case 47:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				sprite.switchSequence(animId, -1);
				setSpriteForState(0);
				health = 10;
				maxHealth = 10;
				attackTimer2 = 0;
				getBounds();
			}
			return;

		case 48:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				sprite.switchSequence(animId, -1);
				facing = -1;
				setFlag(0);
				getBounds();
			}
			return;

		case 49:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				playAnim2(animId, -1);
				setMinotaurState(0);
				getBounds();
			}
			return;

		case 50:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				playAnim2(animId, -1);
				setBruteState(0);
				getBounds();
			}
			return;

		case 51:
			if (sprite == null) {
				sprite = new MediaMixer(enemyPreLoaded[frameIndex], screenX, screenY);
				new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
				playAnim2(animId, -1);
				updateBossState(0);
				getBounds();
			}
			return;

		default:
			return;
		}
		// Types 21, 22, 23, 25 and 27 arrive here and decode frameIndex into a bank and an index,
		// the same way as type -7.
		if (sprite == null) {
			int k1 = (frameIndex & 0xf0000000) >>> 28;
			int l1 = frameIndex & 0xfffffff;
			if (k1 == 0) {
				new StringBuffer().append(l1).append(" Object: ").append(entityId);
				sprite = new MediaMixer(spriteSets[l1], screenX, screenY);
			} else if (k1 == 1) {
				sprite = new MediaMixer(GameWorld.commonSprites[l1], screenX, screenY);
			}
			new StringBuffer().append("M_uniqueID : ").append(entityId).append("  anim: ").append(animId);
			sprite.switchSequence(animId, -1);
			getBounds();
		}
	}

	/**
	 * Returns true only for types 45, 46, 47, 49, 50 and 51; types 44 and 48 both return false.
	 */
	public static boolean isMinionState(int i) {
		boolean flag;

		switch (i) {
		case 45:
		case 46:
		case 47:
		case 49:
		case 50:
		case 51:
			flag = true;
			break;

		default:
			flag = false;
			break;
		}
		return flag;
	}

	private int computeKey() {
		// Packs a sort key with depth from bit 20, rounded pixel y plus groupId from bit 10, and
		// entityId mod 50 in the low bits. For example, depth 1, posY 25600, groupId 0 and id 123
		// give 1048576 + 102400 + 23 = 1150999.
		return (depth << 20) + ((posY + 128 >> 8) + groupId << 10) + entityId % 50;
	}

	public static void cancelPending(int i) {
		// Always clears the lock, but unlinks lockedTarget only when its id matches.
		targetLocked = false;
		if (lockedTarget != null && lockedTarget.entityId == i) {
			lockedTarget.unlinkSlot();
		}
	}

	/**
	 * Returns a free slot index, recorded in actor_s_id, or -1. The actor must lie inside layer 1,
	 * whose dimensions are shifted by 4 and then 8 bits into posX units. releaseSlot runs first,
	 * so an actor never keeps an older slot.
	 */
	private int allocSlot() {
		int slot;
		if (posX >= 0 && posX <= MediaMixer.getLayerWidth(1) << 4 << 8 && posY >= 0 && posY <= MediaMixer.getLayerHeight(1) << 4 << 8) {
			releaseSlot();
			if (difficultyScaler <= 0) {
				slot = -1;
			} else {
				// Counts the live type 45 actors in bucket 1 through next.
				Actor actor1 = actorLists[1];
				int count = 0;
				while (actor1 != null) {
					if (!actor1.dead && actor1.type == 45 && !actor1.isRemoved && !actor1.dead) {
						count++;
					}
					actor1 = actor1.next;
				}
				// An actor inside the 400 by 240 view always competes for a slot; an actor off
				// screen gets one only while the live count does not exceed the remaining budget.
				if (screenY >= 0 && screenY <= 240 && screenX >= 0 && screenX <= 400 || count <= difficultyScaler) {
					for (slot = 0; slot < m_ms_monsMaxNb; slot++) {
						if (m_ms_mons[slot] == 0) {
							difficultyScaler--;
							m_ms_mons[slot] = entityId;
							int j1 = MathUtil.randomBetween(1, 3);
							int k1 = 0;
							for (; m_ms_droppedBombs[j1] != -1; j1 = (j1 + 1) % 3) {
								if (++k1 >= 3) {
									break;
								}
							}
							m_ms_targetXs = j1;
							m_ms_droppedBombs[j1] = slot;
							actor_s_id = slot;
							// The first zero entry wins; when every entry is taken the budget is
							// left unchanged and -1 is returned.
							return slot;
						}
					}
					return -1;
				}
				slot = -1;
			}
		} else {
			slot = -1;
		}
		return slot;
	}

	public static void setTarget(int i) {
		skydoor = findById(i);
		// Setting dashFrozen makes canAttack refuse every attack.
		dashFrozen = true;
	}

	private int pickAttackAnim() {
		// Type 45 with stats[45] of 22 or 25 always gets 12; otherwise 12 is chosen when
		// randomBetween(0, 99) is below 50, and 117 in all other cases.
		return type == 45 && (stats[45] == 22 || stats[45] == 25) ? 12 : MathUtil.randomBetween(0, 99) < 50 ? 12 : 117;
	}

	private void setModeFacing(int newMode) {
		// Mode 3 sets facing to 1 and mode 2 sets it to 0; other modes keep the current facing.
		mode = newMode;
		if (newMode == 3) {
			facing = 1;
		}
		if (mode == 2) {
			facing = 0;
		}
	}

	private int getHpBracket() {
		// maxHealth must be nonzero. The percent is truncated; for example, 45 of 120 gives 37,
		// and the first bracket whose threshold is at least 37 is returned.
		int i = (health * 100) / maxHealth;
		new StringBuffer().append("Minotaur's hp_percent=").append(i);
		for (int j = 0; j < hpBrackets.length; j++) {
			if (i <= hpBrackets[j][0]) {
				return j;
			}
		}

		// A percent above every threshold falls back to the last bracket.
		return hpBrackets.length - 1;
	}

	/**
	 * Chooses animation j for the new state; flag true plays it with count 1 and flag false with
	 * count -1.
	 */
	private void setState2(int i) {
		int j = 3;
		state = i;
		boolean flag;
		switch (i) {
			case 0:
				findNearestTarget();
				j = 2;
				flag = false;
				break;

			case 1:
				if (heroTier == 1) {
					j = MathUtil.randomBetween(3, 6);
					enraged = true;
				}
				flag = true;
				break;

			case 2:
				// heroBody must be set; the actor snaps 18 pixels left of it (4608 / 256) and 1
				// pixel below it.
				posX = heroBody.posX - 4608;
				posY = heroBody.posY + 256;
				GameWorld.playSound(1, 27, false, 4);
				flag = true;
				j = 6;
				break;

			case 3:
				j = 2;
				flag = false;
				break;

			case 4:
				flag = true;
				j = 6;
				break;

			case 5:
				flag = true;
				j = 1;
				break;

			case 6:
				if (heroTier == 1) {
					j = 7;
				} else {
					j = 4;
				}
				flag = true;
				break;

			default:
				flag = true;
				j = 0;
				break;
		}
		playAnim2(j, ((!flag) ? -1 : 1));
	}

	static void initSprites() {
		// An existing spriteSets array and its loaded sets are kept, while the flag and count
		// tables are recreated on every call.
		if (spriteSets == null) {
			spriteSets = new AnimSet[35];
		}
		objectPreLoaded = new boolean[35];
		objectLoaded = new boolean[35];
		objectLoaded_nb = new int[35];
		if (heroTierBonus[GameWorld.currentLevel] > 0 && GameWorld.currentLevel < 3) {
			GameWorld.difficulty = heroTierBonus[GameWorld.currentLevel];
		}
		if (GameWorld.difficulty > 0) {
			objectPreLoaded[31] = true;
			objectLoaded_nb[31] = 1;
		}

		enemyPreLoaded = new AnimSet[11];
		enemyLoaded = new boolean[11];
		enemyLoadedAlt = new boolean[11];
		enemyCount = new int[11];
		enemyRefCount = new int[11];

		// Marks the enemy set for the companion that refreshSprite creates: set 8 for difficulty 2
		// and set 6 for difficulty 1.
		if (GameWorld.difficulty == 2) {
			enemyLoaded[8] = true;
			enemyCount[8] = 1;
			enemyRefCount[8] = 1;
		} else if (GameWorld.difficulty == 1) {
			enemyLoaded[6] = true;
			enemyCount[6] = 1;
			enemyRefCount[6] = 1;
		}

		heroTier = GameWorld.difficulty;
		objectPreLoaded[0] = true;
		objectLoaded_nb[0] = 1;
	}

	private static void setLevelMode(int i) {
		// A value equal to the current mode is stored in difficulty; any other value is stored in
		// dirB2.
		if (i == mode) {
			difficulty = i;
		} else {
			dirB2 = i;
		}
	}

	private void syncPosition() {
		// Shift binds after addition; for example, scroll 50 with screenX 10 gives 60 << 8 =
		// 15360.
		posX = MediaMixer.getScrollX(1) + screenX << 8;
		posY = MediaMixer.getScrollY(1) + screenY << 8;
	}

	/**
	 * The checks run in order: a global block, then directional input that needs its key held,
	 * then the disabled, frozen and locked flags. After those, only states 11 to 13 can attack.
	 * Kind 5 passes at once; other kinds build a hit box whose type depends on i and facing.
	 */
	private boolean canAttack(int i) {
		int boxType = 5;
		boolean result;
		if (attacksBlocked) {
			result = false;
		} else if ((facing == 1 && GameWorld.inputDirection == 3 || facing == 0 && GameWorld.inputDirection == 5) && !GameWorld.isKeyPressed(2)) {
			result = false;
		} else if ((facing == 1 && GameWorld.inputDirection == 5 || facing == 0 && GameWorld.inputDirection == 3) && !GameWorld.isKeyPressed(6)) {
			result = false;
		} else if (GameWorld.inputDirection == 7 && !GameWorld.isKeyPressed(4)) {
			result = false;
		} else if (GameWorld.inputDirection == 1 && !GameWorld.isKeyPressed(8)) {
			result = false;
		} else if (isDisabled) {
			result = false;
		} else if (dashFrozen) {
			result = false;
		} else if (targetLocked) {
			result = false;
		} else if (state == 11 || state == 12 || state == 13) {
			if (i != 5) {
				if (i == 1) {
					boxType = 3;
				} else if (i == 2) {
					boxType = 4;
				} else if (i == 3) {
					if (facing == 0) {
						boxType = 6;
					}
				} else if (i != 4) {
					boxType = 3;
				} else if (facing != 0) {
					boxType = 6;
				}
				// The box is built at the rounded pixel position and tested against every actor
				// reached from firstActor through nextActor.
				int[] box = buildAttackBox(posX + 128 >> 8, posY + 128 >> 8, boxType, 2, 0);
				if (isValidBox(box)) {
					Actor actor = firstActor;
					while (actor != null) {
						// Only living type 45 actors that are not removed can be hit.
						if (actor.type == 45 && actor.health > 0 && !actor.dead && !actor.isRemoved) {
							if (boxesOverlap(box, actor.getHitBox())) {
								return true;
							}
						}
						actor = actor.nextActor;
					}
				}
				result = false;
			} else {
				result = true;
			}
		} else {
			result = false;
		}
		return result;
	}

	static void unloadSprites() {
		// Enemy sets are unloaded and then the whole table is dropped, so initSprites must run
		// before the next refreshSprite.
		if (enemyPreLoaded != null) {
			for (int i = 0; i < 11; i++) {
				if (enemyPreLoaded[i] != null) {
					enemyPreLoaded[i].unload();
					enemyPreLoaded[i] = null;
				}
			}
			enemyPreLoaded = null;
		}
		enemyLoaded = null;
		enemyLoadedAlt = null;
		enemyCount = null;
		enemyRefCount = null;
		if (spriteSets != null) {
			for (int i = 0; i < 35; i++) {
				// sets 1 and 2 are only dropped, not unloaded
				if (spriteSets[i] != null && i != 1 && i != 2) {
					spriteSets[i].unload();
					spriteSets[i] = null;
				}
				if (i == 1 || i == 2) {
					spriteSets[i] = null;
				}
			}
		}
		objectPreLoaded = null;
		objectLoaded = null;
		objectLoaded_nb = null;
	}

	private void setHeading(int i) {
		// Heading 3 sets facing to 1 and heading 2 sets it to 0, the same mapping as
		// setModeFacing. stats[3] always receives the raw heading.
		if (i == 3) {
			facing = 1;
		}
		if (i == 2) {
			facing = 0;
		}
		stats[3] = i;
	}
}
