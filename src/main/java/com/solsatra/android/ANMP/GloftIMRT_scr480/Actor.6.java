/*
 * Manages game actors: static lists hold them, and each frame buildDrawList walks list 1 through
 * nextActor, drops actors outside a camera-centred rectangle and links the rest through nextEnemy
 * into a chain headed by listHead, sorted by drawOrder. render then calls drawAll to walk that
 * chain, or draws a world or overlay backdrop first while bgmPlaying is set. buildDrawList must
 * run before drawing, since drawAll trusts whatever chain listHead holds. initAnimation builds
 * each actor's sprite and starting state by type, and canMoveDir decides through several veto
 * checks whether a move is allowed.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {

	/*----------------------------------------------------------------*/
	/*
	 * /STATIC DATA
	 */

	static boolean aggressive	= false;
	/**
	 * Frame sets picked by spriteIndex when the packed source bits are 0; sprite index 27 is used
	 * for projectiles owned by the hero.
	 */
	static FrameData[] sprites			= null;
	/**
	 * Frame sets for type 43 to 51 actors and for the hero, chosen by spriteIndex.
	 */
	static FrameData[] collisionModels = null;
	/**
	 * Seven actor lists linked through nextActor. releaseAll empties every list except index 4,
	 * and type 45 setup copies params from actors it finds in list 4.
	 */
	static Actor[]	actorLists		= new Actor[7];
	/**
	 * Head of the per-frame draw chain linked through nextEnemy; rebuilt from scratch by
	 * buildDrawList and cleared by releaseAll.
	 */
	static Actor listHead		= null;

	private static boolean iconShown			= false;
	private static boolean bubbleShown			= false;
	/**
	 * Culling rectangle as left, top, right, bottom in world coordinates with 8 fractional bits.
	 */
	private static int[]			cullBounds		= new int[4];

	/**
	 * Still drawn while flag 2 limits drawing to marked actors.
	 */
	static Actor		cinematicEnemy	= null;
	private static Actor		assistant		= null;

	static boolean		bgmPlaying		= false;

	/**
	 * While set, canMoveDir refuses every move; clearPending resets it.
	 */
	public static boolean		blocked			= false;

	private static Actor		anchor			= null;
	private static Actor		nextRef			= null;

	/**
	 * Set by setPending; while set, canMoveDir refuses every move.
	 */
	public static boolean		armored			= false;

	// hero
	private static int			countA			= 0;
	private static int			countB			= 0;

	/**
	 * Backdrop shown when bgmPlaying is set and no state is pending; once animation 1 finishes, it
	 * switches to animation 0.
	 */
	private static Sprite 		overlay;
	/**
	 * Written by setMode2; the values 3 and 2 also force facing to 1 and 0.
	 */
	private static int			facing2;
	private static boolean			invulnerable	= false;
	private static int				cameraShake		= 0;
	private static int				cameraShakeTimer;
	private static boolean			allowAll;
	/**
	 * Value 2 gives bossRef sprite 8 instead of 6, and value 1 changes the animations chosen in
	 * setState4.
	 */
	private static int				difficulty		= 0;
	private static Actor			bossRef			= null;
	private static Actor			activeRef		= null;
	private static boolean			alarmed			= false;

	private static int[]			defaultParams;
	/**
	 * One row per animationPlayers slot: world x and world y with 8 fractional bits, then a flag
	 * that is 1 only for slot 0.
	 */
	private static int[][]			frameTable;
	/**
	 * Three shared players for type 28 actors; initAnimation fills only the slots that are still
	 * null.
	 */
	private static Sprite[]			animationPlayers;
	private static int				activeSlot;

	/*----------------------------------------------------------------*/
	/*
	 * /UPDATABLE DATA
	 */

	Actor				nextActor;
	/**
	 * Link in the draw chain; buildDrawList overwrites it every frame, so it is only meaningful
	 * after that call.
	 */
	Actor				nextEnemy;

	/*----------------------------------------------------------------*/
	/*
	 * /ACTOR DATA
	 */

	boolean				animChanged;
	/**
	 * Sort key for the draw chain, drawn in ascending order. A new actor goes before the first one
	 * whose order is equal or greater, so among equal orders the actor inserted last is drawn
	 * first.
	 */
	private int							drawOrder;
	int					uniqueId;
	int					health;
	int					maxHp;
	int					state;
	private int							angle;
	int					type;
	boolean				onGround;
	/**
	 * posX and posY are world coordinates with 8 fractional bits; x and y hold the screen position
	 * derived from them.
	 */
	int					posX;
	int					posY;
	private int							depth;
	/**
	 * Per-type parameters. Type 45 uses indices up to 66, including override pairs at 55 to 66.
	 */
	int[]		params;
	int[]		bounds;
	/**
	 * Culling bounds that a type 7 actor borrows from the actor linked by its params[11].
	 */
	private int[]		boundsData;
	private int							avoidState;
	private int					cooldown4;
	private int					stunTimer;
	private int					attackTimer3;
	int				x;
	int				y;
	/**
	 * Set to 1 or 0 from directions 3 and 2; type 48 starts at -1.
	 */
	int					facing				= 1;

	/**
	 * -1 means no effect is playing; updateEffect resets this and effectFrame once the last frame
	 * has been shown.
	 */
	private int							effectId			= -1;
	private int							effectFrame			= -1;
	private int							lastFrame			= 0;
	private int							labelIndex			= -1;
	private Actor						carried				= null;

	boolean				dead				= false;
	boolean				finished			= false;
	Actor				owner				= null;
	/**
	 * When true, isReadyState returns true whatever the type or state.
	 */
	boolean				alwaysActive		= !GameConfig.cullInactive;
	/**
	 * For generic objects the top four bits choose the frame source and the low 28 bits give the
	 * index.
	 */
	int					spriteIndex			= -1;
	private int					animIndex			= 0;
	/**
	 * Looked up lazily from params[11]; if the lookup returns null, it is tried again on the next
	 * call.
	 */
	private Actor						cachedLinked		= null;
	public Sprite					sprite				= null;
	private Sprite						carried2			= null;

	/*----------------------------------------------------------------*/
	/*
	 * /LOGIC
	 */

	private static void drawAll() {

		// Walks the chain built by buildDrawList. The existing comment below explains flag 2: a
		// type -2 actor in the chain clears the flag, so every actor after it is drawn normally.
		for (Actor m_actor = listHead; m_actor != null; m_actor = m_actor.nextEnemy) {

			if (GameEngine.hasFlag(2)) {
				// while flag 2 is set, only the marked actors are drawn
				if (m_actor.type == -2) {
					GameEngine.clearFlag(2);
					continue;
				}
				if (!(m_actor.type == 44 || (m_actor.type == 21 && m_actor.spriteIndex == 2) || (m_actor == Actor.cinematicEnemy) || m_actor == assistant)) {
					continue;
				}
				GameEngine.log("Drawing actor " + m_actor.uniqueId);
			}
			m_actor.render2();
		}
		// The icon is drawn only when bgmPlaying is off. Both indicators run shared animation 28,
		// restarting it only if another animation is active, and each flag is cleared after one
		// frame, so callers must set it again every frame.
		if (iconShown && !bgmPlaying) {
			if (GameEngine.gfx.getAnimation() != 28) {
				GameEngine.gfx.playAnimation(28, -1);
			} else {
				GameEngine.gfx.tick(GameEngine.frameTime);
			}
			GameEngine.gfx.setOrigin(GameConfig.originX, GameConfig.originY);
			GameEngine.gfx.present();
			iconShown = false;
		}

		if (bubbleShown) {
			if (GameEngine.gfx.getAnimation() != 28) {
				GameEngine.gfx.playAnimation(28, -1);
			} else {
				GameEngine.gfx.tick(GameEngine.frameTime);
			}
			GameEngine.gfx.setOrigin(GameConfig.originX, GameConfig.originY);
			GameEngine.gfx.present();
			bubbleShown = false;
		}
	}

	static void render() {
		// Without bgmPlaying, the chain is drawn once here. With it, the backdrop comes first (the
		// full world if pendingState is positive, otherwise the overlay on a 480 by 320 clip) and
		// the chain is drawn over it.
		if (!bgmPlaying || (bgmPlaying && GameEngine.pendingState != 0)) {
			allowAll = bgmPlaying;
			if (!bgmPlaying) {
				drawAll();
			}
		}
		if (bgmPlaying) {

			if (GameEngine.pendingState > 0) {
				GameEngine.renderWorld(GameEngine.canvas, true, true);
			} else {
				GameEngine.setColor(0);
				GameEngine.setClip(0, 0, 480, 320);
				if (overlay.getAnimation() == 1 && overlay.isFinished()) {
					overlay.playAnimation(0, -1);
				}
				overlay.tick(GameEngine.frameTime);
				overlay.present();
			}
			allowAll = false;
			drawAll();
		}
	}

	static void releaseAll() {
		// listHead is cleared first so that no draw pass walks released actors.
		listHead = null;
		int i;
		for (i = 0; i < 7; i++) {
			if (i == 4) {
				continue;
			}
			// The loop ends only once remove() has taken the head out of actorLists[i].
			while (actorLists[i] != null) {
				actorLists[i].release();
				actorLists[i].remove();
			}
		}
		GameEngine.clearWorld();
	}

	private Actor getLinkedActor() {
		if (cachedLinked == null) {
			cachedLinked = findById(params[11]);
		}
		return cachedLinked;
	}

	static void buildDrawList() {
		int moved;
		if (GameEngine.cameraX != Sprite.getCameraX(1)
				|| GameEngine.cameraY != Sprite.getCameraY(1)) {
			moved = 1;
		} else {
			moved = 0;
		}
		// The camera position is stored for the rest of the engine before the draw chain is
		// rebuilt.
		GameEngine.cameraX = Sprite.getCameraX(1);
		GameEngine.cameraY = Sprite.getCameraY(1);
		Actor actor = actorLists[1];
		Actor u = null;
		listHead = null;

		int cx = Sprite.getCameraX(1);
		int cy = Sprite.getCameraY(1);
		// The view grows by 320 pixels on each side, plus padding on the right and bottom, then
		// shifts into fixed point. For example, a camera x of 100 gives a left edge of (100 - 320)
		// << 8 = -56320.
		cullBounds[0] = (cx - 320) << 8;
		cullBounds[1] = (cy - 320) << 8;
		cullBounds[2] = (cx + 320 + GameEngine.viewPadX) << 8;
		cullBounds[3] = (cy + 320 + GameEngine.viewPadY) << 8;
		int visible;
		while (actor != null) {
			// The next list entry is saved first because nextEnemy, not nextActor, is rewritten
			// during insertion.
			u = actor.nextActor;
			// Type 7 actors with params[0] of 0 are culled by bounds, using their linked actor's
			// boundsData when params[11] is positive; all other actors use isOnScreen.
			if (actor.type == 7 && actor.params[0] == 0) {
				if (actor.params[11] > 0) {
					visible = intersects(
							actor.getLinkedActor().boundsData,
							cullBounds) ? 1
							: 0;
				} else {
					visible = intersects(actor.bounds, cullBounds) ? 1
							: 0;
				}
			} else {
				visible = actor.isOnScreen() ? 1 : 0;
			}
			if (visible == 0) {
				actor = u;
				continue;
			}
			// insert sorted by draw order
			if (listHead == null) {
				listHead = actor;
				actor.nextEnemy = null;
			} else {
				Actor curr = listHead;
				Actor prev = null;
				for (int order = actor.drawOrder; curr != null
						&& order > curr.drawOrder; curr = curr.nextEnemy) {
					prev = curr;
				}
				actor.nextEnemy = curr;
				if (prev == null) {
					listHead = actor;
				} else {
					prev.nextEnemy = actor;
				}
			}
			actor = u;
		}
	}

	private boolean isSpecialState() {
		// A negative health value rules the actor out; zero still passes to the type checks.
		if (health < 0) {
			return false;
		}
		return (type == 45 && state != 22 && state != 25)
				|| (type == 49 && canAttack())
				|| (type == 50 && canBeHurt())
				|| type == 51;
	}

	private void updateEffect() {
		if (!GameEngine.effectsOn) {
			return;
		}
		if (effectId != -1) {
			// effectFrame advances when the global frame counter, taken modulo the effect's frame
			// count, changes value, and on every call while lastFrame is 0. For example, with 4
			// frames, counter 9 gives frame 1, which differs from 0, so effectFrame goes from -1
			// to 0.
			int frame = GameEngine.frameCounter % sprites[0]
					.getFrameCount(effectId);
			if (lastFrame != frame
					|| lastFrame == 0) {
				effectFrame++;
				lastFrame = frame;
			}
			if (GameEngine.hasFlag(16)) { // bit4 = 0x10

				// With flag 16 set, the effect is drawn inside layer 14 using the engine's current
				// layer parameter; either way it sits 20 pixels above the actor.
				GameEngine.beginLayer(14);
				GameEngine.setLayerParam(14, 0, GameEngine.layerParam);
				sprites[0]
						.draw(GameEngine.canvas, effectId,
								effectFrame, x, y - 20, 0);
				GameEngine.endLayer(14);
			} else {
				sprites[0].draw(GameEngine.canvas,
						effectId, effectFrame, x, y - 20, 0);
			}

			// The last frame is drawn once, and then the effect state returns to idle.
			if (effectFrame < sprites[0]
					.getFrameCount(effectId) - 1) {
				return;
			}
			effectId = -1;
			effectFrame = -1;
			lastFrame = 0;
		}
	}

	private boolean isReadyState() {
		// Type 45 actors in state 25 also count as ready.
		if (alwaysActive) {
			return true;
		}
		if (type == 45) {
			switch (state) {
			case 25:
				return true;
			default:
				break;
			}
		}
		return false;
	}

	private void initAnimation() {

		// This local shadows the type field; the switch reads this.type, while the local holds the
		// frame source decoded from spriteIndex.
		int type;
		GameEngine.log("M_uniqueID : " + uniqueId + "  anim: " + animIndex
				+ "  m_sprite:" + spriteIndex);
		onGround = false;
		animChanged = false;

		switch (this.type) {
		case -12:
			if (sprite == null) {
				sprite = new Sprite(GameEngine.sprites[13], x, y);
				sprite.playAnimation(0, 1);
				// This effect is marked dead as soon as its sprite exists.
				dead = true;
			}
			return;
		case -10:
			if (sprite == null) {
				// Hero-owned projectiles use frame set 27 with a second argument of 1; others
				// reuse the owner's frames with -1.
				if (owner == GameEngine.hero) {
					sprite = new Sprite(sprites[27], x, y);
					sprite.playAnimation(animIndex, 1);
				} else {
					sprite = new Sprite(owner.sprite.getFrameData(), x, y);
					sprite.playAnimation(animIndex, -1);
				}
				buildBounds();
			}
			return;
		case -9:
			if (sprite == null) {
				sprite = new Sprite(GameEngine.sprites[13], x, y);
				sprite.playAnimation(animIndex, -1);
				buildBounds();
			}
			return;
		case -7:
			if (sprite == null) {
				type = (spriteIndex & 0xf0000000) >>> 28;
				int index = spriteIndex & 0xfffffff;

				if (type == 0) {
					GameEngine.log(index + " Object: " + uniqueId);
					sprite = new Sprite(sprites[index], x, y);
				} else if (type == 1) {
					sprite = new Sprite(GameEngine.sprites[index], x, y);
				}

				sprite.playAnimation(animIndex, -1);
			}
			return;
		case -5:
			if (sprite == null) {
				sprite = new Sprite(owner.sprite.getFrameData(), x, y);
				sprite.playAnimation(animIndex, -1);
				buildBounds();
			}
			return;
		case -3:
			// Built only for an owner of type 45 whose params[45] is 18.
			if (sprite == null && owner.type == 45
					&& owner.params[45] == 18) {
				sprite = new Sprite(owner.sprite.getFrameData(), x, y);
				playAnimation(defaultParams[0], 1);
			}
			return;
		case -2:
			GameEngine.pendingEvent = -1;
			return;
		// These types, and type 23 after linking its carried actor, fall through to the generic
		// sprite setup after the switch.
		case 21:
		case 22:
		case 25:
		case 27:
			break;
		case 23:
			if (params[15] > 0) {
				carried = findById(params[15]);
				// Only a type 21 actor is taken as carried and given this actor as owner.
				if (carried != null && carried.type == 21) {
					carried.owner = this;
				}
			}
			break;
		case 24:
			if (sprite == null) {
				sprite = new Sprite(sprites[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				playAnimation(animIndex, -1);
				setMinotaurState(0);
				buildBounds();
			}
			return;
		case 26: {
			if (sprite == null) {
				type = (spriteIndex & 0xf0000000) >>> 28;
				int index = spriteIndex & 0xfffffff;

				if (type == 0) {
					GameEngine.log(index + " Object: " + uniqueId);
					sprite = new Sprite(sprites[index], x, y);
				} else if (type == 1) {
					sprite = new Sprite(GameEngine.sprites[index], x, y);
				}

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				sprite.playAnimation(animIndex, -1);
				buildBounds();
			}
			// Unlike sprite creation, the rest of this case runs on every call and places the
			// actor again.
			state = 1;
			cooldown4 = params[4];
			FrameData spr = sprite.getFrameData();
			int px = spr.getLeft(sprite.getFrameIndex());
			int i = spr.getSpan(sprite.getFrameIndex())
					+ px;
			// enter from the left or the right edge of the screen
			if (params[2] != 1) {
				px = 480 + GameEngine.toScreenX(px);
			} else {
				px = 0 - GameEngine.toScreenX(i);
			}
			x = px;
			// Adding 128 before shifting rounds to the nearest pixel; for example, posY 1000 gives
			// 1128 >> 8 = 4. A random amount up to params[1] is then added, and syncPosition
			// writes the result back to world space.
			px = posY + 128 >> 8;
			y = px + GameEngine.randomRange(0, params[1]);
			syncPosition();
			return;
		}
		case 28: {
			type = (spriteIndex & 0xf0000000) >>> 28;
			int index = spriteIndex & 0xfffffff;
			for (int slot = 0; slot < 3; slot++) {
				if (animationPlayers[slot] == null) {
					if (type == 0) {
						GameEngine.log(index + " Object: " + uniqueId);
						animationPlayers[slot] = new Sprite(sprites[index], x, y);
					} else if (type == 1) {
						animationPlayers[slot] = new Sprite(GameEngine.sprites[index], x, y);
					}

					GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
							+ animIndex);

					animationPlayers[slot].playAnimation(animIndex, 1);
					buildBounds();
					if (animationPlayers[slot] == null) {
						GameEngine.log("animationPlayers[i] null---- ");
					}
					if (animationPlayers[slot].getFrameData() == null) {
						GameEngine.log("animationPlayers[i].GetSprite() null---- ");
					}
					int Y_posi = animationPlayers[slot].getFrameData().getBaseY(
							animationPlayers[slot].getFrameIndex());

					// Each player starts at a random x across the 480-pixel view and above the
					// view top by its frame's base y, both in world fixed point; the sum is taken
					// before shifting.
					frameTable[slot][0] = Sprite.getCameraX(1)
							+ GameEngine.randomRange(0, 480) << 8;

					frameTable[slot][1] = Sprite.getCameraY(1) - Y_posi << 8;
					if (slot == 0) {
						frameTable[slot][2] = 1;
					} else {
						frameTable[slot][2] = 0;
					}
				}
			}
			activeSlot = 0;
			state = 0;
			cooldown4 = params[0];
			// stunTimer starts at a random value between 500 and 800.
			stunTimer = GameEngine.randomRange(500, 800);
			return;
		}
		case 29:
			if (sprite == null) {
				sprite = new Sprite(sprites[spriteIndex], x, y);

				GameEngine.log("FRAG_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				sprite.playAnimation(animIndex, 1);
				buildBounds();
			}
			return;
		case 43:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex + "  m_sprite:" + spriteIndex);

				playAnimation(animIndex, -1);
				selectAnimation(0);
				buildBounds();
			}
			return;
		case 44:
			facing = 1;
			countA = -1;
			countB = -1;
			alarmed = false;
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);
			}
			playAnimation(animIndex, -1);
			if (carried2 == null) {
				carried2 = new Sprite();
			}
			resetHeroState();
			buildBounds();
			GameEngine.log("Hero's m_uniqueID : " + uniqueId + "  anim: "
					+ animIndex);
			// When spawnCount is positive, a companion actor is built off screen at world pixel
			// (-480, -320), since -1920 * 64 is -480 << 8. It is flagged finished and dead and
			// added to list 1, the list buildDrawList walks.
			if (GameEngine.spawnCount > 0) {
				bossRef = new Actor();
				bossRef.type = -8;
				bossRef.posX = -1920 * 64;
				bossRef.posY = -1280 * 64;
				bossRef.depth = GameEngine.hero.depth;
				bossRef.updateScreenPos();

				if (difficulty == 2) {
					bossRef.spriteIndex = 8;
				} else {
					bossRef.spriteIndex = 6;
				}
				bossRef.finished = true;
				bossRef.dead = true;
				if (bossRef.sprite == null) {
					bossRef.sprite = new Sprite(
							collisionModels[bossRef.spriteIndex],
							bossRef.x, bossRef.y);
					bossRef.playAnimation(2, -1);
				}
				addToList(bossRef, 1);
			}
			return;
		case 45: {
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);
			}
			// The actor from list 4 named by params[45] supplies params[5] to params[20]; the one
			// named by params[46] supplies the stats below.
			Actor baseTemplate = findInList(params[45], 4);
			for (int k = 0; k < 16; k++) {
				params[k + 5] = baseTemplate.params[k];
			}
			Actor statsTemplate = findInList(params[46], 4);
			// params[3] takes the current facing only when the actor is left of the hero;
			// otherwise it is 0.
			params[3] = posX < GameEngine.hero.posX ? facing : 0;
			params[21] = statsTemplate.params[0];
			if (labelIndex > 1) {
				// labelIndex above 1 scales the stats. For base health 40 and labelIndex 3, the
				// result is 40 + 40 * 2 / 2 = 80, and params[23] and params[24] each gain (3 - 1)
				// << 1 = 4.
				params[22] = statsTemplate.params[1] + statsTemplate.params[1] * (labelIndex - 1) / 2;
			} else {
				params[22] = statsTemplate.params[1];
			}
			params[23] = statsTemplate.params[2];
			params[24] = statsTemplate.params[3];
			if (labelIndex > 1) {
				params[23] += labelIndex - 1 << 1;
				params[24] += labelIndex - 1 << 1;
			}
			params[25] = statsTemplate.params[4];
			// The sum is taken before shifting, then scaled by 24/16. For example, a stat of 2
			// gives (8 << 8) * 24 / 16 = 3072.
			params[26] = (statsTemplate.params[5] + 6 << 8) * 24 / 16;
			params[27] = (statsTemplate.params[6] << 8) * 24 / 16;
			params[28] = statsTemplate.params[7];
			params[29] = statsTemplate.params[8] << 8;
			params[30] = statsTemplate.params[9];
			params[31] = statsTemplate.params[10];
			params[32] = statsTemplate.params[11];
			params[33] = statsTemplate.params[12];
			if (labelIndex > 1) {
				int base = statsTemplate.params[13];
				angle = statsTemplate.params[13] * (labelIndex - 1) / 3 + base;
			} else {
				angle = statsTemplate.params[13];
			}
			params[34] = 0;
			// override pairs: (slot, value) for slots that are set
			for (int k = 55; k <= 65; k += 2) {
				if (params[k] != -1 && params[k] != 65535) {
					params[params[k] + 5] = params[k + 1];
				}
			}
			startAnimation(animIndex, -1);
			maxHp = health = params[22];
			buildBounds();
			state = 0;
			cooldown4 = 500;
			avoidState = -1;
			if (params[54] > 0) {
				carried = findById(params[54]);
				if (carried != null) {
					carried.owner = this;
				}
			}
			return;
		}
		case 46:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				playAnimation(animIndex, -1);
				setRangedState(0);
				health = 100;
				maxHp = 100;
				// The first attack delay is random between params[3] and twice that.
				attackTimer3 = GameEngine.randomRange(params[3],
						params[3] << 1);
				buildBounds();
			}
			return;
		case 47:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				sprite.playAnimation(animIndex, -1);
				setArcherState(0);

				health = 10;
				maxHp = 10;
				attackTimer3 = 0;
				buildBounds();
			}
			return;
		case 48:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);
				sprite.playAnimation(animIndex, -1);
				facing = -1;
				setSoldierState(0);
				buildBounds();
			}
			return;
		case 49:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);
				playAnimation(animIndex, -1);
				setMode(0);
				buildBounds();
			}
			return;
		case 50:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				playAnimation(animIndex, -1);
				setMoveState(0);
				buildBounds();
			}
			return;
		case 51:
			if (sprite == null) {
				sprite = new Sprite(collisionModels[spriteIndex], x, y);

				GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
						+ animIndex);

				playAnimation(animIndex, -1);
				setStateAndMove(0);
				buildBounds();
			}
			return;
		default:
			return;
		}

		// generic object: sprite source packed in the top four bits
		if (sprite == null) {
			type = (spriteIndex & 0xf0000000) >>> 28;
			int index = spriteIndex & 0xfffffff;

			if (type == 0) {
				GameEngine.log(index + " Object: " + uniqueId);
				sprite = new Sprite(sprites[index], x, y);
			} else if (type == 1) {
				sprite = new Sprite(GameEngine.sprites[index], x, y);
			}

			GameEngine.log("M_uniqueID : " + uniqueId + "  anim: "
					+ animIndex);

			sprite.playAnimation(animIndex, -1);
			buildBounds();
		}
	}

	private void syncPosition() {
		// This is the inverse of the screen conversion: the camera offset is added first, and then
		// the sum is shifted to fixed point.
		posX = Sprite.getCameraX(1) + x << 8;
		posY = Sprite.getCameraY(1) + y << 8;
	}

	public static void clearPending(int actorId) {
		// blocked is always cleared; the anchor is removed only if its id matches.
		blocked = false;
		if (anchor != null && anchor.uniqueId == actorId) {
			anchor.remove();
		}
	}

	public static void setPending(int actorId) {
		// nextRef may be null if no actor has that id; armored is set regardless and blocks
		// canMoveDir.
		nextRef = findById(actorId);
		armored = true;
	}

	private void setMode2(int value) {
		facing2 = value;
		// Values other than 2 and 3 only update facing2.
		if (facing2 == 3) {
			facing = 1;
		}
		if (facing2 == 2) {
			facing = 0;
		}
	}

	private static int decayTimer(int time) {
		// The timer never drops below 0, and values that are already zero or negative come back
		// unchanged. For example, 30 with a frame time of 50 gives 0.
		if (time > 0) {
			time -= GameEngine.frameTime;
			if (time <= 0) {
				time = 0;
			}
		}
		return time;
	}

	private void setState4(int state) {
		this.state = state;
		int loop, anim;
		switch (state) {
		// Unknown states share state 7's animation 0. A loop value of 1 becomes the argument 1 to
		// playAnimation, and 0 becomes -1.
		default:
		case 7:
			anim = 0;
			loop = 1;
			break;
		case 0:
			createEffectActor();
			anim = 2;
			loop = 0;
			break;
		case 6:
			if (difficulty == 1) {
				anim = 7;
			} else {
				anim = 4;
			}
			loop = 1;
			break;
		case 2:
			// The actor snaps 22 pixels left of activeRef and 1 pixel below it, in fixed point,
			// before the sound plays.
			posX = Actor.activeRef.posX - 22 * 256;
			posY = Actor.activeRef.posY + 1 * 256;
			GameEngine.playSound(1, 27, false, 4);
			anim = 6;
			loop = 1;
			break;
		case 3:
			anim = 2;
			loop = 0;
			break;
		case 4:
			anim = 6;
			loop = 1;
			break;
		case 5:
			anim = 1;
			loop = 1;
			break;
		case 1:
			if (difficulty == 1) {
				// On difficulty 1 this also sets the shared invulnerable flag and picks a random
				// animation.
				invulnerable = true;
				anim = GameEngine.randomRange(3, 6);
			} else {
				anim = 3;
			}
			loop = 1;
		}
		playAnimation(anim, loop != 0 ? 1 : -1);
	}

	private static void setPendingIndex(int index) {
		// If the index equals facing2 it is written to cameraShake; otherwise it goes to
		// cameraShakeTimer.
		if (index == facing2) {
			cameraShake = index;
		} else {
			cameraShakeTimer = index;
		}
	}

	private boolean canMoveDir(int dir) {
		// These checks are vetoes in order: the input mode or direction against facing needs
		// engine flags 2, 6, 4 or 8; then ground, armored and blocked each refuse the move. Only
		// states 11 to 13 can return true.
		if (aggressive) {
			return false;
		}
		if ((facing == 1 && GameEngine.inputMode == 3 || facing == 0
				&& GameEngine.inputMode == 5)
				&& !GameEngine.isFlagSet(2)) {
			return false;
		}
		if ((facing == 1 && dir == 3 || facing == 0 && dir == 4)
				&& !GameEngine.isFlagSet(2)) {
			return false;
		}
		if ((facing == 1 && GameEngine.inputMode == 5 || facing == 0
				&& GameEngine.inputMode == 3)
				&& !GameEngine.isFlagSet(6)) {
			return false;
		}
		if ((facing == 1 && dir == 4 || facing == 0 && dir == 3)
				&& !GameEngine.isFlagSet(6)) {
			return false;
		}
		if (GameEngine.inputMode == 7 && !GameEngine.isFlagSet(4)) {
			return false;
		}
		if (dir == 2 && !GameEngine.isFlagSet(4)) {
			return false;
		}
		if (GameEngine.inputMode == 1 && !GameEngine.isFlagSet(8)) {
			return false;
		}
		if (dir == 1 && !GameEngine.isFlagSet(8)) {
			return false;
		}
		if (onGround) {
			return false;
		}
		if (armored) {
			return false;
		}
		if (blocked) {
			return false;
		}
		if (this.state == 11 || state == 12 || state == 13) {
			// Direction 5 is accepted at once. The others are remapped for computePath: with
			// facing 1, direction 3 becomes 5 and 4 becomes 6; 1 becomes 3, 2 becomes 4, and
			// anything else becomes 3.
			switch (dir) {
			case 5:
				return true;
			case 3:
				if (facing != 0) {
					dir = 5;
				} else {
					dir = 6;
				}
				break;
			case 1:
				dir = 3;
				break;
			case 4:
				if (facing == 0) {
					dir = 5;
				} else {
					dir = 6;
				}
				break;
			case 2:
				dir = 4;
				break;
			default:
				dir = 3;
			}
			int[] bounds = computePath(posX + 128 >> 8, posY + 128 >> 8,
					dir, 2, 0);
			if (isPathClear(bounds)) {
				// The move succeeds only if the path is clear and overlaps a living, unfinished
				// type 45 actor in the current draw chain, so only actors that survived culling
				// are checked.
				for (Actor e = listHead; e != null; e = e.nextEnemy) {
					if (e.type == 45) {
						if (e.health <= 0 || e.dead || e.finished) {
							continue;
						}
						int[] bounds2 = e.getPathMask1();
						if (intersects(bounds, bounds2)) {
							return true;
						}
					}
				}
			}
			return false;
		}
		return false;
	}

	private void setFacing(int dir) {
		if (dir == 3) {
			facing = 1;
		}
		if (dir == 2) {
			facing = 0;
		}
		// params[3] stores the raw direction even when it is neither 2 nor 3 and facing is left
		// unchanged.
		params[3] = dir;
	}
}
