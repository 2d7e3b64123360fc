/*
 * Actor is a game entity kept in one of seven slot lists ordered by a packed key, and this part
 * spawns child actors (units, projectiles, pickup effects, onagers), picks animation sequences,
 * applies damage, tests hits and draws the menu overlay. Positions use 8 fractional bits, so (v +
 * 128) >> 8 rounds a position to whole pixels. Units and projectiles are filled in, reset,
 * centered on a tile and linked into slot 1. Hit tests walk the chain that starts at player and
 * follows nextActive. Pickup effects live in a 30-entry pool in GameEngine and move through
 * fly-out, homing and finished phases, each frame of updateEffect advancing one step.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable
{
	static int cinematicState;
	private static int targetTimer;
	/**
	 * Set only when the hero's hit test succeeds: 3 for a special type, 4 for types 23 and 21 or
	 * for a hit against stored bounds.
	 */
	private static int blockReason;
	/**
	 * Holds the uid of the actor the hero last ran into in hitsUnitAt.
	 */
	private static int frameDelta;
	private static SoundManager effectLayer;
	private static boolean menuRendering;
	private static SoundManager gameMenu;
	/**
	 * When this is 12, spawnUnit launches from 20 pixels above the camera target instead of from
	 * this actor.
	 */
	private static int currentState;
	static Actor targetActor;
	static Actor lastTargetActor;
	private static int globalStep = 0;
	static int idCounter = 1;
	/**
	 * Heads of the seven doubly linked slot lists; removeAllActors leaves index 4 untouched.
	 */
	static Actor[] slotHeads = new Actor[7];
	static Actor player = null;
	static boolean menuOpen = false;
	public static boolean isFrozen = false;
	private static int attackType;
	/**
	 * Each row's first entry is an upper bound in health percent; getHpStage returns the first row
	 * the current percent fits under.
	 */
	private static int[][] hpThresholds;
	private static int auxCounter;
	/**
	 * A negative value means no pickup animation is running; updateEffect sets it to 0 when it
	 * starts one.
	 */
	private static int pickupEffectState;
	int[] params;
	private int spawnIndex;
	int health;
	int maxHealth;
	int state;
	int uid;
	int type;
	int posX;
	int posY;
	int screenX;
	int screenY;
	int[] bounds;
	boolean animLocked;
	private int depth;
	/**
	 * next and prevInSlot link the slot list; nextActive links the separate chain used by
	 * hitsUnitAt.
	 */
	Actor next;
	Actor nextActive;
	private int timer;
	private Actor prevInSlot;
	int facing = 1;
	private Actor attachedActor = null;
	boolean isDead = false;
	boolean isRemoved = false;
	int angle = 0;
	Actor owner = null;
	boolean firing = false;
	boolean active = true;
	int animId = -1;
	private boolean isChild = false;
	private int[][] boxCache = null;
	private int slotIndex = -1;
	private boolean isBackward = false;
	/**
	 * Indexed as [lane][step] = {x, y, occupant uid}, where -1 marks an empty step.
	 */
	private int[][][] pathGrid = null;
	public SoundManager sprite = null;

	private void setAnimState(int animType)
	{
		switch (animType)
		{
		case 0:
			switch (params[3])
			{
			case 0:
				sprite.play(4, -1);
				break;

			case 1:
				sprite.play(18, -1);
				break;

			default:
				break;
			}
			break;

		case 1:
			switch (params[3])
			{
			case 0:
				sprite.play(facing + 5, -1);
				break;

			case 1:
				sprite.play(facing + 19, -1);
				break;

			default:
				break;
			}
			break;

		case 2:
			switch (params[3])
			{
			case 0:
				sprite.play((state == 1 ? 8 : 9) + facing, 1);
				break;

			case 1:
				sprite.play((state == 1 ? 22 : 23) + facing, 1);
				break;

			default:
				break;
			}
			break;

		case 3:
			switch (params[3])
			{
			case 0:
				sprite.play(12, 1);
				GameEngine.startShake(1, 30, false);
				break;

			case 1:
				sprite.play(26, 1);
				break;

			default:
				break;
			}
			break;

		case 4:
			switch (params[3])
			{
			case 0:
				sprite.play(13, 1);
				break;

			case 1:
				sprite.play(27, 1);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
		state = animType;
	}

	static void updateMenuOverlay()
	{
		// The condition reduces to "menu closed, or open with a nonzero depth"; a closed menu
		// clears menuRendering and calls onMenuToggle here.
		if(!menuOpen || menuOpen && GameEngine.menuDepth != 0)
		{
			menuRendering = menuOpen;
			if(!menuOpen)
				onMenuToggle();
		}
		if(menuOpen)
		{
			// A positive depth draws the menu stack; otherwise the 320x240 screen is cleared to
			// black and the gameMenu animation runs, switching to looping sequence 0 once sequence
			// 1 has finished.
			if(GameEngine.menuDepth > 0)
			{
				GameEngine.drawMenu(GameEngine.currentMenu, true, true);
			} else
			{
				GameEngine.setColor(0);
				GameEngine.fillRect(0, 0, 320, 240);
				if(gameMenu.getSequenceIndex() == 1 && gameMenu.isFinished())
					gameMenu.play(0, -1);
				gameMenu.advance(GameEngine.frameTime);
				gameMenu.render();
			}
			menuRendering = false;
			onMenuToggle();
		}
	}

	private void applyDamage(int amount)
	{
		// Health is not clamped and may go negative; game over is requested only while
		// GameEngine.canDie is set.
		health -= amount;
		if(health <= 0 && GameEngine.canDie)
			GameEngine.setGameState(GameEngine.gameOverState, true);
	}

	static void removeAllActors()
	{
		player = null;
		for(int i = 0; i < 7; i++)
		{
			if(i != 4)
			{
				// The loop ends only when unlinkSlot takes the head out of the list, so each pass
				// removes one actor.
				while(slotHeads[i] != null)
				{
					slotHeads[i].destroy();
					slotHeads[i].unlinkSlot();
				}
			}
		}
		GameEngine.resetLevelState();
	}

	private void clearPathSlot(int followerId)
	{
		// Searches every lane except params[10], clears the first step that holds followerId and
		// stops; nothing happens when pathGrid is null.
		for(int lane = 0; pathGrid != null && lane < pathGrid.length; lane++)
		{
			for(int step = 0; lane != params[10] && step < pathGrid[lane].length; step++)
			{
				if(pathGrid[lane][step][2] == followerId)
				{
					pathGrid[lane][step][2] = -1;
					return;
				}
			}
		}
	}

	private int getHpStage()
	{
		// Integer division truncates, and a maxHealth of 0 throws ArithmeticException. Example: 30
		// of 120 gives 25, and with thresholds 10, 50, 100 the loop returns stage 1.
		int percent = health * 100 / maxHealth;
		new StringBuffer().append("Minotaur's hp_percent=").append(percent);
		int stage;
		for(stage = 0; stage < hpThresholds.length; stage++)
		{
			if(percent <= hpThresholds[stage][0])
				return stage;
		}
		// A percent above every threshold falls back to the last stage.
		stage = hpThresholds.length - 1;
		return stage;
	}

	private void setSimpleAction(int newState)
	{
		// States 0 to 2 loop sequence 0; state 3 plays sequence 1 once and shakes the screen.
		switch (newState)
		{
		case 0:
		case 1:
		case 2:
			sprite.play(0, -1);
			break;

		case 3:
			sprite.play(1, 1);
			GameEngine.startShake(1, 30, false);
			break;

		default:
			break;
		}
		state = newState;
	}

	private Actor spawnUnit(int kind, int speed, int targetX, int targetY, int hp, boolean lifted)
	{
		Actor actor = new Actor();
		actor.owner = this;
		actor.type = -5;
		// 10240 is 40 pixels, so targets within 40 pixels horizontally give facing 0.
		if(targetX - posX > 10240)
			actor.facing = 1;
		else
		if(targetX - posX < -10240)
			actor.facing = -1;
		else
			actor.facing = 0;
		actor.health = hp;
		actor.params = new int[9];
		actor.params[0] = kind;
		actor.params[1] = targetX;
		actor.params[2] = targetY;
		// params[6] is 0 for a lifted unit and 1 otherwise.
		if(lifted)
			actor.params[6] = 0;
		else
			actor.params[6] = 1;
		int originY = posY;
		if(currentState == 12)
			originY = GameEngine.cameraTarget.posY - 5120;

		GameEngine.angleTo(targetX - posX, targetY - originY);
		actor.params[8] = 0;
		actor.resetState();
		actor.setProjectileState(1);
		actor.posX = posX;
		actor.posY = originY;
		// A lifted unit starts 115 pixels higher, and its params[3] gets four times the speed
		// instead of params[4].
		if(lifted)
		{
			actor.posY -= 29440;
			actor.params[3] = speed << 2;
			actor.params[4] = speed;
		} else
		{
			actor.params[3] = speed;
			actor.params[4] = speed << 2;
		}
		actor.angle = 0;
		actor.depth = depth;
		actor.centerOnTile();
		// Position and depth are set before insertion because the slot list is ordered by packKey.
		insertIntoSlot(actor, 1);
		return actor;
	}

	private Actor spawnProjectile(int velocity, boolean fromAbove, int hp, Actor target, int kind, boolean altAnim)
	{
		Actor projectile = new Actor();
		projectile.owner = this;
		projectile.type = -10;
		projectile.isChild = true;
		projectile.isBackward = fromAbove;
		projectile.params = new int[7];
		projectile.params[0] = velocity;
		projectile.params[5] = velocity;
		projectile.params[6] = 0;
		projectile.timer = 1000;
		projectile.posX = posX;
		projectile.params[2] = kind;
		projectile.angle = 0;
		// Both branches place the projectile one depth above its owner; only a hero shot from
		// above starts 100 pixels up, every other shot starts 20 pixels up.
		if(fromAbove)
		{
			projectile.posY = posY - (projectile.owner == GameEngine.hero ? 25600 : 5120);
			projectile.depth = depth + 1;
		} else
		{
			projectile.posY = posY - 5120;
			projectile.depth = depth + 1;
		}
		if(projectile.owner == GameEngine.hero)
			projectile.params[3] = GameEngine.hero.posY;

		if(projectile.owner == GameEngine.hero)
		{
			if(target != null)
			{
				projectile.params[2] = 1;
				projectile.params[4] = 0;
			}
		} else
		if(GameEngine.sign(projectile.posY - GameEngine.hero.posY) == 0)
		{
			projectile.params[4] = attackType;
		} else
		{
			projectile.params[4] = projectile.params[5] * 591 >> 10;
		}
		projectile.health = hp;
		projectile.resetState();
		if(projectile.owner == GameEngine.hero)
		{
			if(altAnim)
				projectile.sprite.play(1, 1);
			else
				projectile.sprite.play(0, 1);
		} else
		if(projectile.params[2] == 0)
			projectile.sprite.play(17, -1);
		else
		if(projectile.params[2] == 2)
			projectile.sprite.play(14, -1);
		else
			projectile.sprite.play(13, -1);
		projectile.state = 1;
		projectile.centerOnTile();
		insertIntoSlot(projectile, 1);
		return projectile;
	}

	private Actor spawnProjectile(int velocity, boolean fromAbove, int hp, Actor target, boolean altAnim)
	{
		// Delegates with kind 1 and with fromAbove fixed to true.
		return spawnProjectile(velocity, true, hp, target, 1, altAnim);
	}

	private static void spawnEffect(int x, int y, int kind, int value)
	{
		int slot = -1;
		// Takes the first of the 30 pooled effects whose params[0] is 0; with none free, nothing
		// is spawned.
		for(int i = 0; i < 30; i++)
		{
			if(GameEngine.effectPool[i].params[0] != 0)
				continue;
			slot = i;
			break;
		}

		if(slot >= 0)
		{
			GameEngine.effectPool[slot].params[3] = GameEngine.addParticle(x, y, 1, GameEngine.effectPool[slot]);
			// The slot is marked in use only if the particle was registered, so a failed
			// addParticle leaves it free.
			if(GameEngine.effectPool[slot].params[3] >= 0)
			{
				GameEngine.effectPool[slot].params[0] = 1;
				GameEngine.effectPool[slot].params[1] = 5;
				GameEngine.effectPool[slot].params[2] = 5;
				GameEngine.effectPool[slot].params[4] = kind;
				GameEngine.effectPool[slot].params[5] = 0;
				// The unsigned shift keeps the random value non-negative, giving a start angle of
				// 0 to 359 stored with 8 fractional bits.
				int startAngle = (GameEngine.nextRandom() >>> 1) % 360;
				GameEngine.effectPool[slot].params[7] = startAngle << 8;
				// params[6] is the speed, params[5] the phase (0 fly-out, 1 homing, 2 finished)
				// and params[9] the value passed to grantPickup.
				GameEngine.effectPool[slot].params[6] = 64000;
				GameEngine.effectPool[slot].params[8] = slot;
				GameEngine.effectPool[slot].params[9] = value;
				GameEngine.effectPool[slot].posX = x;
				GameEngine.effectPool[slot].posY = y;
			}
		}
	}

	private static void setTarget(Actor actor)
	{
		// A dead or dying actor is never made the target; a live one is held for a 5000 timer.
		if(actor.health > 0)
		{
			targetActor = actor;
			lastTargetActor = actor;
			targetTimer = 5000;
		}
	}

	// Inserts the actor into the slot's list, kept sorted by packKey()
	static void insertIntoSlot(Actor actor, int slot)
	{
		actor.slotIndex = slot;
		Actor current = slotHeads[slot];
		int key = actor.packKey();
		Actor previous = null;
		// Because the comparison is strict, a new actor goes before existing actors with an equal
		// key.
		while(current != null && key > current.packKey())
		{
			previous = current;
			current = current.next;
		}
		actor.prevInSlot = previous;
		actor.next = current;
		if(previous == null)
			slotHeads[slot] = actor;
		else
			previous.next = actor;
		if(current != null)
			current.prevInSlot = actor;
	}

	// Moves a pickup effect: it first flies out, then homes in on the target point (-200, -200 means the hero)
	private static void updateEffect(Actor effect, int targetX, int targetY)
	{
		if(effect.params[0] == 1)
		{
			int dt = GameEngine.frameTime;
			if(effect.params[5] == 0)
			{
				// Movement is scaled by frameTime / 1000 along the stored angle, and speed falls
				// by 89600 per second of that scale until it reaches zero.
				int stepX = (effect.params[6] + 128 >> 8) * GameEngine.cos(GameEngine.normalizeAngle(effect.params[7] + 128 >> 8)) * dt / 1000;
				int stepY = (effect.params[6] + 128 >> 8) * GameEngine.sin(GameEngine.normalizeAngle(effect.params[7] + 128 >> 8)) * dt / 1000;
				effect.posX = stepX + effect.posX;
				effect.posY += stepY;
				effect.params[6] -= dt * 89600 / 1000;
				if(effect.params[6] <= 0)
				{
					// Homing starts at speed 51200 with an angle offset of 17920 (70 degrees), or
					// -5120 for kind 3, so the path curves before it lines up with the target.
					effect.params[5] = 1;
					effect.params[6] = 51200;
					effect.params[7] = 17920;
					if(effect.params[4] == 3)
						effect.params[7] = -5120;
				}
				GameEngine.setEffectPosition(effect.params[3], effect.posX, effect.posY);
			} else
			if(effect.params[5] == 1)
			{
				Actor hero = GameEngine.hero;
				int destX = SoundManager.getOffsetX(1) + targetX;
				int destY = SoundManager.getOffsetY(1) + targetY;
				// The pair -200, -200 aims at a point 20 pixels above the hero instead of at a
				// fixed screen point.
				if(targetX == -200 && targetY == -200)
				{
					destX = hero.posX + 128 >> 8;
					destY = (hero.posY + 128 >> 8) - 20;
				}
				// The frozen view is shifted down by 50 pixels, matching the offset spawnEffects
				// applies.
				if(isFrozen)
					destY += 50;
				int heading = GameEngine.angleTo(destX - (effect.posX + 128 >> 8), destY - (effect.posY + 128 >> 8)) * 360 - effect.params[7];
				// The offset shrinks by 5120 per second down to 0, so the heading turns straight
				// toward the destination.
				effect.params[7] -= dt * 5120 / 1000;
				if(effect.params[7] < 0)
					effect.params[7] = 0;
				int stepX = (effect.params[6] + 128 >> 8) * GameEngine.cos(GameEngine.normalizeAngle(heading + 128 >> 8)) * dt / 1000;
				int speed = effect.params[6] + 128 >> 8;
				heading += 128;
				int stepY = GameEngine.sin(GameEngine.normalizeAngle(heading >> 8)) * speed * dt / 1000;
				int oldX = effect.posX + 128 >> 8;
				int oldY = effect.posY + 128 >> 8;
				effect.posX = stepX + effect.posX;
				effect.posY = stepY + effect.posY;
				int newX = effect.posX + 128 >> 8;
				int newY = effect.posY + 128 >> 8;
				int[] effectParams = effect.params;
				int currentSpeed = effectParams[6];
				// Speed grows by 12800 per second while homing.
				effectParams[6] = dt * 12800 / 1000 + currentSpeed;
				GameEngine.setEffectPosition(effect.params[3], effect.posX, effect.posY);
				// The box swept from old to new pixel position is tested against a 40x40 box
				// around the destination, so a fast effect cannot skip past it in one frame.
				int minX = GameEngine.min(oldX, newX);
				int minY = GameEngine.min(oldY, newY);
				int maxX = GameEngine.max(oldX, newX);
				int maxY = GameEngine.max(oldY, newY);
				int left = destX - 20;
				int top = destY - 20;
				destX += 20;
				destY += 20;
				if(GameEngine.rectsIntersect(minX, minY, maxX, maxY, left, top, destX, destY))
				{
					effect.params[5] = 2;
					GameEngine.removeEffect(effect.params[3]);
					// Only one pickup animation plays at a time, however many effects arrive
					// together.
					if(pickupEffectState < 0)
					{
						if(targetX == -200 && targetY == -200)
							effectLayer.setPosition(hero.screenX, hero.screenY - 20);
						else
							effectLayer.setPosition(targetX, targetY);
						effectLayer.play(1, 1);
						pickupEffectState = 0;
					}
					grantPickup(effect.params[4], effect.params[9]);
				}
			} else
			if(GameEngine.effectData[effect.params[3]][4] == 0)
			{
				effect.params[0] = 0;
			}
		}
	}

	private static void spawnEffects(Actor source, int kind, int count, int value)
	{
		int originY = source.posY;
		// Type 23 in animation 26 with params[0] of 6 or 12 emits from 57 pixels higher.
		if(source.type == 23 && source.animId == 26 && (source.params[0] == 6 || source.params[0] == 12))
			originY -= 14592;
		for(int i = 0; i < count; i++)
		{
			if(isFrozen)
				spawnEffect(source.posX, originY + 12800, kind, value);
			else
				spawnEffect(source.posX, originY, kind, value);
		}
	}

	private void disableBattleZone(boolean disable, int zone, boolean triggerCinematic, int cinematicId, int cinematicArg)
	{
		// The zone is closed only when asked to, when the zone is not 65535 and a battle zone is
		// active; -1 and 65535 both mean "none".
		if(disable && zone != 65535 && GameEngine.battleZone != -1)
		{
			if(zone != GameEngine.battleZone && zone != -1)
			{
				new StringBuffer().append("Battlezone ").append(GameEngine.battleZone).append("  is not the same as enemy battlezone ")
						.append(zone);
			}
			new StringBuffer().append("Disabling battlezone ").append(zone);
			Actor trigger = findByType(GameEngine.battleZone, 3);
			if(trigger != null)
			{
				applyPowerup(trigger);
				if(trigger.params[0] != -1 && trigger.params[0] != 65535)
				{
					new StringBuffer().append("disable battle zone trigger cinematic").append(trigger.uid);
					GameEngine.triggerEvent(100, trigger.params[1], trigger.params[0], -1, -1);
				}
				trigger.unlinkSlot();
				if(GameEngine.heroLocked)
				{
					GameEngine.hero.setState(0);
					GameEngine.heroLocked = false;
				} else
				if(GameEngine.hero.attachedActor != null && GameEngine.hero.attachedActor.type == 48)
				{
					GameEngine.hero.setState(0);
					if(GameEngine.hero.attachedActor.state != 3)
						GameEngine.hero.attachedActor.setSimpleAction(0);
					GameEngine.hero.attachedActor.isRemoved = true;
					GameEngine.hero.attachedActor.owner = null;
					if(GameEngine.hero.attachedActor.attachedActor != null && GameEngine.hero.attachedActor.attachedActor.type == -7)
						GameEngine.hero.attachedActor.attachedActor.setDropState(3);
					GameEngine.hero.attachedActor = null;
				}
			}
			GameEngine.battleZone = -1;
			cinematicState = 0;
		}
		// This cinematic fires on its own terms, whether or not a zone was closed.
		if(triggerCinematic && cinematicId != -1 && cinematicId != 65535)
		{
			new StringBuffer().append("disable battle zone trigger cinematic2 :").append(uid);
			GameEngine.triggerEvent(100, cinematicArg, cinematicId, -1, -1);
		}
	}

	private void spawnOnager(int[] spot, boolean direct)
	{
		int[] data = new int[16];
		data[0] = 47;
		data[1] = GameEngine.nextUid++;
		if(direct)
		{
			data[2] = spot[0] + 128 >> 8;
			data[3] = spot[1] + 128 >> 8;
		} else
		if(spot[0] - bounds[0] <= bounds[2] - spot[0])
		{
			data[2] = bounds[0] + 128 >> 8;
			data[3] = spot[1] + 128 >> 8;
		} else
		{
			data[2] = bounds[2] + 128 >> 8;
			data[3] = spot[1] + 128 >> 8;
		}
		data[4] = 16;
		data[5] = 4;
		data[6] = 0;
		data[7] = 1;
		data[8] = 0;
		data[9] = 1;
		// data[10] to data[13] copy this actor's params 0, 6, 5 and 7 into the spawn record.
		data[10] = params[0];
		data[11] = params[6];
		data[12] = params[5];
		data[13] = params[7];
		data[14] = 5000;
		Actor onager = create(data);
		onager.resetState();
		onager.setAnimState(0);
		onager.owner = this;
		onager.spawnIndex = 50;
		new StringBuffer().append("Onager added at : ").append(onager.posX + 128 >> 8).append(" , ").append(onager.posY + 128 >> 8);
		int lane = spot[2];
		if(!direct)
		{
			// Pushes the followers already on the lane one step along the path
			int step = onager.posX == bounds[0] ? 0 : pathGrid[lane].length - 1;
			int followerId = onager.uid;
			while(true)
			{
				int previousId = pathGrid[lane][step][2];
				pathGrid[lane][step][2] = followerId;
				Actor follower = findFollowee(followerId);
				int pointX = pathGrid[lane][step][0];
				int pointY = pathGrid[lane][step][1];
				follower.params[5] = pointX;
				follower.params[6] = pointY;
				// The timer is the horizontal distance to the new point times 1000 over 25600,
				// i.e. time at 100 pixels per 1000 units.
				follower.timer = GameEngine.abs((pointX - follower.posX) * 1000 / 25600);
				follower.facing = pointX < follower.posX ? 0 : 1;
				step = (onager.posX == bounds[0] ? 1 : -1) + step;
				if(previousId == -1)
					return;
				followerId = previousId;
			}
		}
		// Reached only for direct placement, since the chain loop always returns.
		pathGrid[lane][spot[3]][2] = onager.uid;
	}

	private boolean hitsUnitAt(int x, int y, boolean againstProjectiles, Actor skipped)
	{
		int pixelX = x + 128 >> 8;
		int pixelY = y + 128 >> 8;
		// An actor that is not attackable never reports a hit.
		if(isAttackable())
		{
			Actor other = Actor.player;
			while(other != null)
			{
				if(other == skipped)
				{
					other = other.nextActive;
					continue;
				}
				if(type == 44 && !againstProjectiles || type != 44)
				{
					// Normal tests need a live, attackable actor of another type on the same
					// angle; type 44 testing projectiles instead needs an active projectile on the
					// same angle that is not in animation 17.
					if(!other.isAttackable() || other == this || type == other.type || other.isDead || other.angle != angle)
					{
						other = other.nextActive;
						continue;
					}
				} else
				if(!other.isActiveProjectile() || other.angle != angle || other.animId == 17)
				{
					other = other.nextActive;
					continue;
				}
				if(type == 45 && state == 13 && other.type == 44)
				{
					other = other.nextActive;
					continue;
				}
				if(type == 45 && other.type == 43)
				{
					other = other.nextActive;
					continue;
				}
				// A type 21 in animation 11 on sequence 0 gets its bounds rebuilt from frame 2's
				// size, and only type 45 can hit it.
				if(other.type == 21 && other.animId == 11 && other.sprite.getSequenceIndex() == 0)
				{
					other.bounds[0] = other.posX + 128 >> 8;
					other.bounds[1] = other.posY + 128 >> 8;
					other.bounds[2] = (other.posX + 128 >> 8) + other.sprite.getSequence().getFrameWidth(2);
					other.bounds[3] = (other.posY + 128 >> 8) + other.sprite.getSequence().getFrameHeight(2);
					if(type == 45 && other.bounds != null && hasPositiveArea(other.bounds) && rectsOverlap(getAdjustedBounds(pixelX, pixelY, 1), other.bounds) && !other.isDead)
						return true;
					other = other.nextActive;
				} else
				{
					// Types 20 and 24, and type 21 unless params[1] is 1, are tested against their
					// stored bounds; all others use computeHitBox.
					if(other.type != 20 && other.type != 24 && (other.type != 21 || other.params[1] == 1))
					{
						if(rectsOverlap(getAdjustedBounds(pixelX, pixelY, 1), other.computeHitBox()))
						{
							if(this == GameEngine.hero)
							{
								frameDelta = other.uid;
								if(isSpecialType(other.type))
									blockReason = 3;
								else
								if(other.type == 23 || other.type == 21)
									blockReason = 4;
							}
							return true;
						}
					} else
					if(other.bounds != null && hasPositiveArea(other.bounds) && rectsOverlap(getAdjustedBounds(pixelX, pixelY, 1), other.bounds) && !other.isDead)
					{
						if(this == GameEngine.hero)
						{
							blockReason = 4;
							frameDelta = other.uid;
						}
						return true;
					}
					other = other.nextActive;
				}
			}
			return false;
		}
		return false;
	}

	static boolean isPointInRect(int x, int y, int[] rect)
	{
		// The rectangle is {left, top, right, bottom} with inclusive edges.
		if(x < rect[0])
			return false;
		if(x > rect[2])
			return false;
		if(y < rect[1])
			return false;
		return y <= rect[3];
	}

	private boolean isInRange(boolean far, Actor actor)
	{
		// Type 49 in states 20 or 21 is never in range.
		if(actor.type == 49 && (actor.state == 20 || actor.state == 21))
			return false;
		if(GameEngine.abs((posY + 128 >> 8) - (actor.posY + 128 >> 8)) > 60)
			return false;
		// Distance is measured in the facing direction, so a target behind gives a negative value.
		// Example: facing 1 at 100 pixels with a target at 180 gives 80, in range for both bands.
		int distance = (posX + 128 >> 8) - (actor.posX + 128 >> 8);
		if(facing == 1)
			distance = (actor.posX + 128 >> 8) - (posX + 128 >> 8);

		if(far)
		{
			// The far band is 70 to 140 pixels and the near band 50 to 140.
			if(distance < 70 || distance > 140)
				return false;
		} else
		if(distance < 50 || distance > 140)
			return false;
		return true;
	}

	private static boolean rectsOverlap(int[] rect, int[] other)
	{
		// Edges are inclusive, so rectangles that only touch count as overlapping.
		if(rect[0] > other[2])
			return false;
		if(rect[2] < other[0])
			return false;
		if(rect[1] > other[3])
			return false;
		return rect[3] >= other[1];
	}

	private static boolean segmentsIntersect(int[] start, int[] end, int[] otherStart, int[] otherEnd)
	{
		int[] box = {
			GameEngine.min(start[0], end[0]), GameEngine.min(start[1], end[1]), GameEngine.max(start[0], end[0]), GameEngine.max(start[1], end[1])
		};
		int[] otherBox = {
			GameEngine.min(otherStart[0], otherEnd[0]), GameEngine.min(otherStart[1], otherEnd[1]), GameEngine.max(otherStart[0], otherEnd[0]), GameEngine.max(otherStart[1], otherEnd[1])
		};
		// Cheap bounding-box rejection runs first; the cross-product test then checks that each
		// segment's ends lie on opposite sides of the other or on it.
		if(rectsOverlap(box, otherBox))
		{
			int[] direction = subtractVec(end, start);
			int[] otherDirection = subtractVec(otherEnd, otherStart);
			int side = cross(subtractVec(otherStart, start), direction);
			// Using >= 0 counts touching endpoints and collinear overlaps as intersections.
			if(cross(direction, subtractVec(otherEnd, start)) * side >= 0 && cross(subtractVec(start, otherStart), otherDirection) * cross(otherDirection, subtractVec(end, otherStart)) >= 0)
				return true;
		}
		return false;
	}

	private boolean isInvisible()
	{
		// A firing actor, or type 45 in state 25, counts as invisible.
		if(firing)
			return true;
		if(type == 45)
		{
			switch (state)
			{
			case 25:
				return true;

			default:
				break;
			}
		}
		return false;
	}
}
