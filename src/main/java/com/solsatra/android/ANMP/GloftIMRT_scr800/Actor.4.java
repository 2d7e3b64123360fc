package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {

	static int spawnCount;
	private static Animator activeSprite;
	private static boolean isPaused;
	private static int baseDelay;
	private static int behaviorMode;
	private static int hitTargetId;
	static int battleZoneState;
	private static Animator bannerSprite;
	private static int currentTier;
	static int counter = 0;
	static int scaleFactor = 1;
	static Actor[] actorLists = new Actor[7];
	static Actor firstUnit = null;
	private static boolean hintShown = false;
	private static boolean isDead = false;
	static Actor cinematicOwner = null;
	private static Actor pendingActor = null;
	static boolean paused = false;
	public static boolean criticalEnabled = false;
	private static int arrowDriftY;
	private static int activeIndex;
	private static int baseRange;
	private static int rangeNear;
	private static int rangeMid;
	private static int rangeFar;
	private static int[] hitZones;

	boolean removed = false;
	Actor owner = null;
	boolean active = true;
	Actor next;
	private Actor prev;
	int[] params;
	private int lastAnim;
	int type;
	int spriteIndex = -1;
	int id;
	int posX;
	int posY;
	int[] bounds;
	private boolean isProjectile = false;
	int facing = 1;
	private int[][] cachedRects = null;
	boolean dead = false;
	private int stateTimer2;
	int heightOffset = 0;
	private int layer;
	private int accelX;
	int screenX;
	int screenY;
	private int listIndex = -1;
	private int indexOffset;
	private Actor owner2 = null;
	int health;
	private boolean done;
	private boolean flagFw = false;
	private int[][][] attackPaths = null;
	Actor nextUnit;
	int maxHealth;
	private int cooldownTimer2;
	int state;
	private int cooldown;
	public Animator animator = null;

	/**
	 * Sets the new state and starts the animation that belongs to it.
	 * 
	 * @param newState
	 */
	private void setAction2(int newState) {
		state = newState;
		// Reset acceleration for that state
		if (state != 103 && state != 105) {
			accelX = 0;
		}
		boolean loop = false;
		int anim = -1;
		switch (state) {
		case 102:
			dashToSide();

			anim = 12;
			loop = true;

			Game.queueEvent(1, 36, false, 15);

			break;
		case 103:
			anim = 32;
			loop = true;
			break;

		case 104:
			anim = 39;

			Game.queueEvent(1, 8, false, 15);

			break;

		case 105:
			if (currentTier == 10 || currentTier == 12) {
				anim = 31;
			} else {
				anim = 30;
			}
			loop = true;
			accelX = baseDelay;
			break;

		case 106:
			dashToSide();

			if (currentTier == 10 || currentTier == 12) {
				anim = 2;
			} else {
				anim = 0;
			}
			// Timer is a whole number of seconds from 1000 ms upward; a random value of 1 gives
			// 2000.
			cooldownTimer2 = Game.randomInt(0, 2) * 1000 + 1000;
			break;

		case 107:
			anim = 33;
			loop = true;
			break;

		case 108:

			facing = params[12] < posX ? 0 : 1;

			anim = 7;
			loop = true;
			break;

		case 109:
			anim = 8;

			break;

		case 110:
			anim = 9;
			loop = true;
			break;

		case 111:
			dashToSide();

			// Pick the animation from the angle towards the player
			int angle = Game.angleOf(Game.player.posX - posX, Game.player.posY - posY);
			if (angle >= 0 && angle < baseRange)
				indexOffset = 2;
			else if (angle >= baseRange && angle < rangeNear)
				indexOffset = 1;
			else if (angle >= rangeNear && angle < rangeMid)
				indexOffset = 0;
			else if (angle >= rangeMid && angle < rangeFar)
				indexOffset = -1;
			else if (angle >= rangeFar && angle < Game.fullAngle)
				indexOffset = -2;
			else
				indexOffset = 0;

			// Bucket the angle into an offset of -2..2 and read every third entry: offset -1 reads
			// hitZones[5]. hitZones needs at least 15 entries.
			anim = hitZones[(indexOffset + 2) * 3 + 2];
			loop = true;
			break;

		case 112:
			dashToSide();

			anim = 25;
			loop = true;
			break;

		case 113:
			anim = 26;
			loop = true;
			break;

		case 114:
			dashToSide();

			anim = 36;
			loop = true;
			break;

		case 115:
			anim = 32;
			loop = true;
			break;

		case 116:
			params[5] = 1;
			anim = 14;
			loop = true;
			break;

		case 117:
			params[5] = 1;
			anim = 34;
			loop = true;
			break;

		case 118:
			anim = 3;
			if (currentTier == 10 || currentTier == 12)
				anim = 4;
			break;

		case 119:
			anim = 20;
			loop = true;
			break;

		case 120:
			anim = 35;
			break;

		case 121:
			anim = 15;
			loop = true;
			break;

		case 122:
			dashToSide();

			anim = 29;
			loop = true;
			break;
		}
		if (anim != -1) {
			lastAnim = animator.getSequence();
			moveTo(anim, loop ? 1 : -1);
			// if done after setting the animation -> rewind to the frame before
			// the first tagged one
			if (done) {
				for (int frame = 0; frame < animator.getFrameCount(); frame++) {
					int animCode = animator.getLayout().getFrameCode(
							animator.getSequence(), frame);
					if (animCode == 134
							|| animCode == 148
							|| animCode == 271) {
						int newFrame = frame > 0 ? frame - 1 : frame;
						animator.setFrame(newFrame);
						break;
					}
				}
				done = false;
			}
		}
	}

	/**
	 * Draws the units and the banners.
	 */
	private static void updateActors2() {
		Actor actorX = firstUnit;
		for (; actorX != null; actorX = actorX.nextUnit) {
			// While key 2 is held, only the listed actors draw, and a type -2 actor stops event 2
			// instead.
			if (Game.isKeyPressed(2)) {
				if (actorX.type == -2) {
					Game.stopEvent(2);
				} else if (actorX.type == 44
						|| actorX.type == 21 && actorX.spriteIndex == 2
						|| actorX == cinematicOwner
						|| actorX == pendingActor) {
					actorX.draw();
				}
			} else {
				actorX.draw();
			}
		}

		// Show and update the banner
		if (hintShown && !paused) {
			if (Game.bannerSprite.getSequence() != 28)
				Game.bannerSprite.play(28, -1);
			else
				Game.bannerSprite.update(Game.frameDelta);
			Game.bannerSprite.setPosition(697, 419);
			Game.bannerSprite.render();
			hintShown = false;
		}
		if (isDead) {
			if (Game.bannerSprite.getSequence() != 28)
				Game.bannerSprite.play(28, -1);
			else
				Game.bannerSprite.update(Game.frameDelta);
			Game.bannerSprite.setPosition(697, 419);
			Game.bannerSprite.render();
			isDead = false;
		}
	}

	/**
	 * Renders the actors, or the paused screen while paused.
	 */
	static void renderFrame() {

		// Same as !paused || sceneState != 0. Actors are drawn exactly once per frame: here when
		// running, or after the paused screen so they appear over it.
		if (!paused || paused && Game.sceneState != 0) {

			isPaused = paused;

			if (!paused)
				updateActors2();
		}

		// If we are paused, render the paused screen
		if (paused) {
			if (Game.sceneState > 0) {
				Game.showScreen(Game.screenId, true, true);
			} else {
				Game.setMode(0);
				Game.setClip(0, 0, 800, 480);

				// Once sequence 1 is still playing, it switches to looping sequence 0.
				if (activeSprite.getSequence() == 1
						&& activeSprite.isPlaying())
					activeSprite.play(0, -1);
				activeSprite.update(Game.frameDelta);
				activeSprite.render();
			}
			isPaused = false;
			updateActors2();
		}

	}

	/**
	 * Sets the new mode.
	 * 
	 * @param newMode
	 */
	private void applyMode(int newMode) {
		switch (newMode) {
		case 0:

			Game.setCameraPos(params[1], params[2]);
			break;

		default:
			break;
		}
		// The mode number is stored as the state, and only mode 0 moves the camera.
		this.state = newMode;
	}

	private static int approxDistance(int dx, int dy, int ex, int ey) {
		int dx2 = dx - ex;
		int dy2 = dy - ey;
		if (dx2 < 0)
			dx2 = -dx2;
		if (dy2 < 0)
			dy2 = -dy2;
		// Approximates the Euclidean distance as larger + smaller² × 110 / 256 / larger, with
		// deltas in whole units. For deltas 30 and 40: 30 × 30 × 110 / 40 = 2475, >> 8 = 9, giving
		// 49 against a true 50. A zero larger delta returns 0 instead of dividing by zero. The
		// product stays within int only while the smaller delta is below about 4400.
		return dy2 >= dx2 ? dy2 == 0 ? 0 : (dx2 * dx2 * 110 / dy2 >> 8) + dy2
				: dx2 == 0 ? 0 : dx2 + (dy2 * dy2 * 110 / dx2 >> 8);
	}

	/**
	 * Creates a projectile.
	 * 
	 * @param animId
	 *            Stored as the first parameter of the projectile.
	 * @param speed
	 *            Speed value of the projectile.
	 * @param targetX
	 *            Destination X position.
	 * @param targetY
	 *            Destination Y position.
	 * @param health
	 *            Health of the projectile.
	 * @param zoomed
	 *            Zoomed flag
	 * @return
	 */
	private Actor spawnProjectile(int animId, int speed, int targetX,
			int targetY, int health, boolean zoomed) {
		Actor projectile = new Actor();
		projectile.owner = this;
		projectile.type = -5;
		// Set the direction from this actor's position
		if (targetX - posX > 20480)
			projectile.facing = 1;
		else if (targetX - posX < -20480)
			projectile.facing = -1;
		else
			projectile.facing = 0;

		projectile.health = health;

		projectile.params = new int[9];
		projectile.params[0] = animId;
		projectile.params[1] = targetX;
		projectile.params[2] = targetY;

		if (zoomed)
			projectile.params[6] = 0;
		else
			projectile.params[6] = 1;

		int yOffset = posY;
		// Tier 12 launches from 40 units above the focus actor rather than from this actor.
		if (currentTier == 12)
			yOffset = Game.focusActor.posY - 10240;

		Game.angleOf(targetX - posX, targetY - yOffset);
		projectile.params[8] = 0;

		projectile.createAnimator();
		projectile.setSeekAction(1);
		projectile.posX = posX;
		projectile.posY = yOffset;
		// Zoomed shots start 230 units higher and swap which speed slot gets the ×4 factor. With
		// speed 10, params[3] is 40 and params[4] is 10.
		if (zoomed) {
			projectile.posY -= 58880;
			projectile.params[3] = speed << 2;
			projectile.params[4] = speed;
		} else {
			projectile.params[3] = speed;
			projectile.params[4] = speed << 2;
		}
		projectile.heightOffset = 0;
		projectile.layer = layer;
		// Runs after the final posY so screen coordinates match the spawn point.
		projectile.updateScreenPosition();
		Actor.insertIntoList(projectile, 1);

		return projectile;
	}

	/**
	 * Spawns a missile.
	 * 
	 * @param speed
	 * @param raised
	 * @param health
	 * @param target
	 * @param kind
	 * @param zoomed
	 * @return
	 */
	private Actor spawnMissile(int speed, boolean raised, int health,
			Actor target, int kind, boolean zoomed) {
		Actor arrow = new Actor();
		arrow.owner = this;
		arrow.type = -10;
		arrow.isProjectile = true;
		arrow.flagFw = raised;
		arrow.params = new int[7];
		arrow.params[0] = speed;

		arrow.params[5] = speed;
		arrow.params[6] = 0;
		arrow.stateTimer2 = 1000;
		arrow.posX = posX;
		arrow.params[2] = kind;
		arrow.heightOffset = 0;
		if (raised) {
			// Player shots start 200 units up, others 40 units. Both branches draw one layer above
			// the shooter.
			arrow.posY = posY - (arrow.owner == Game.player ? 51200 : 10240);
			arrow.layer = layer + 1;
		} else {
			arrow.posY = posY - 10240;
			arrow.layer = layer + 1;
		}

		if (arrow.owner == Game.player) // Source position of arrow
			arrow.params[3] = Game.player.posY;

		if (arrow.owner == Game.player) {
			if (target != null) {
				// A player shot with a target is forced to kind 1 with no drift.
				arrow.params[2] = 1;
				arrow.params[4] = 0;
			}
		} else {
			// Enemy arrows at the player's quantized height use arrowDriftY. Otherwise drift is
			// speed × 591 / 1024, so speed 1024 gives 591.
			if (Game.quantize(arrow.posY - Game.player.posY) == 0)
				arrow.params[4] = arrowDriftY;
			else
				arrow.params[4] = arrow.params[5] * 591 >> 10;
		}

		arrow.health = health;

		arrow.createAnimator();
		if (arrow.owner == Game.player) {
			if (zoomed)
				arrow.animator.play(1, 1);
			else
				arrow.animator.play(0, 1);
		} else {
			if (arrow.params[2] == 0)
				arrow.animator.play(17, -1);
			else if (arrow.params[2] == 2)
				arrow.animator.play(14, -1);
			else
				arrow.animator.play(13, -1);
		}
		arrow.state = 1;
		arrow.updateScreenPosition();
		Actor.insertIntoList(arrow, 1);

		return arrow;
	}

	/**
	 * Spawns a missile (simplified version).
	 * 
	 * @param speed
	 * @param flag
	 * @param health
	 * @param target
	 * @param zoomed
	 * @return
	 */
	private Actor spawnMissileSimple(int speed, boolean flag, int health,
			Actor target, boolean zoomed) {
		// Always launches raised with kind 1, whatever flag is passed.
		return spawnMissile(speed, true, health, target, 1, zoomed);
	}

	static Actor createFromParams(int[] init) {
		Actor actor = new Actor();
		actor.loadFromData(init);
		// Enqueue into the actor list
		if (actor.type == 9)
			insertIntoList(actor, 5);
		else if (actor.type == 22)
			insertIntoList(actor, 6);
		else if (actor.type == 40)
			insertIntoList(actor, 3);
		else
			insertIntoList(actor, 1);
		return actor;
	}

	static void insertIntoList(Actor object, int listIndex) {
		object.listIndex = listIndex;
		Actor current = actorLists[listIndex];
		int priority = object.getPriority();
		Actor prev = null;
		// Keeps each list sorted by ascending priority. A new actor goes before existing ones of
		// equal priority. The object must not already be linked, since prev/next are overwritten
		// without unlinking.
		while (current != null && priority > current.getPriority()) {
			prev = current;
			current = current.next;
		}
		object.prev = prev;
		object.next = current;
		if (prev == null) // Special case when it's the first element
			actorLists[listIndex] = object;
		else
			prev.next = object;
		if (current != null)
			current.prev = object;
	}

	/**
	 * Updates the movement of a movable object.
	 * 
	 * @param object
	 */
	private static void updateMovement(Actor object, int ex, int ey) {
		if (object.params[0] == 1) {
			int dt = Game.frameDelta;
			if (object.params[5] == 0) {
				// First phase: fly along the launch angle
				int ax = (object.params[6] + 128 >> 8)
						* Game.cos(Game.normalizeAngle(object.params[7] + 128 >> 8))
						* dt / 1000;
				int ay = (object.params[6] + 128 >> 8)
						* Game.sin(Game.normalizeAngle(object.params[7] + 128 >> 8))
						* dt / 1000;
				object.posX += ax;
				object.posY += ay;
				object.params[6] -= dt * 89600 / 1000;
				// Once phase 0 speed is spent, switch to homing at 51200 (200 units), with a start
				// angle of 17920, or -5120 when params[4] is 3.
				if (object.params[6] <= 0) {
					object.params[5] = 1;
					object.params[6] = 51200;
					object.params[7] = 17920;
					if (object.params[4] == 3)
						object.params[7] = -5120;
				}
				Game.updateSprite(object.params[3], object.posX, object.posY);
			} else if (object.params[5] == 1) {
				// Second phase: steer towards the target

				Actor player = Game.player;

				int targetX = Animator.getOffsetX(1) + ex;
				int targetY = Animator.getOffsetY(1) + ey;

				// (-200, -200) targets the player
				if (ex == -200 && ey == -200) {
					targetX = player.posX + 128 >> 8;
					targetY = (player.posY + 128 >> 8) - 20;
				}

				if (criticalEnabled) {
					targetY += 100;
				}

				int key = Game.angleOf(targetX - (object.posX + 128 >> 8), targetY
						- (object.posY + 128 >> 8)) * 360
						- object.params[7];
				// The angle bias decays at 5120 per second and is clamped at 0, while speed grows
				// by 12800 per second.
				object.params[7] -= dt * 5120 / 1000;
				if (object.params[7] < 0)
					object.params[7] = 0;
				int ax = (object.params[6] + 128 >> 8)
						* Game.cos(Game.normalizeAngle(key + 128 >> 8)) * dt / 1000;
				int ay = (object.params[6] + 128 >> 8)
						* Game.sin(Game.normalizeAngle(key + 128 >> 8)) * dt / 1000;
				int oldX = object.posX + 128 >> 8;
				int oldY = object.posY + 128 >> 8;
				object.posX += ax;
				object.posY += ay;
				int newX = object.posX + 128 >> 8;
				int newY = object.posY + 128 >> 8;
				object.params[6] += dt * 12800 / 1000;
				Game.updateSprite(object.params[3], object.posX, object.posY);
				// Sweeps the box between the old and new rounded positions so a fast step cannot
				// jump over the 40 × 40 target box.
				int minX = Game.min(oldX, newX);
				int minY = Game.min(oldY, newY);
				int maxX = Game.max(oldX, newX);
				int maxY = Game.max(oldY, newY);
				int left = targetX - 20;
				int top = targetY - 20;
				targetX += 20;
				targetY += 20;
				if (Game.overlaps(minX, minY, maxX, maxY, left, top, targetX, targetY)) {
					object.params[5] = 2;
					Game.releaseSlot(object.params[3]);

					// Show the hit sprite on the first hit
					if (activeIndex < 0) {
						if (ex == -200 && ey == -200)
							bannerSprite.setPosition(player.screenX,
									player.screenY - 20);
						else
							bannerSprite.setPosition(ex, ey);
						bannerSprite.play(1, 1);
						activeIndex = 0;
					}

					// Requires params of at least 10 entries.
					applyReward(object.params[4], object.params[9]);

				}
			} else {
				// Phase 2 holds until the sprite slot reports 0 in entry 4, then clears the
				// movement flag.
				if (Game.cachedRects[object.params[3]][4] == 0)
					object.params[0] = 0; // movement off
			}
		}
	}

	/**
	 * Spawns particles at the actor's position.
	 * 
	 * @param color
	 * @param count
	 * @param speed
	 */
	private static void drawTrail(Actor actor, int color, int count, int speed) {
		int py = actor.posY;
		if (actor.type == 23 && actor.spriteIndex == 26) {
			// This sprite lifts the trail by 29184 (114 units) in params[0] states 6 and 12.
			if (actor.params[0] == 6 || actor.params[0] == 12)
				py -= 29184;
		}
		for (int i = 0; i < count; i++) {
			// Critical mode drops the trail by 100 units, matching the +100 aim offset in
			// updateMovement.
			if (criticalEnabled) {
				spawnEnemy(actor.posX, py + 25600, color, speed);
			} else 
			spawnEnemy(actor.posX, py, color, speed);
		}
	}

	private void disableBattleZone(boolean trigger1, int param1,
			boolean trigger2, int param2, int sequenceId) {

		// Disable battle zone
		if (trigger1 && param1 != 65535 && Game.battleZoneId != -1) {
			if (param1 != Game.battleZoneId && param1 != -1)
				new StringBuffer().append("Battlezone ").append(Game.battleZoneId)
						.append("  is not the same as enemy battlezone ")
						.append(param1);
			new StringBuffer().append("Disabling battlezone ").append(param1);
			Actor battleZone = findByUniqueId(Game.battleZoneId, 3);
			if (battleZone != null) {
				// Music and cinematic are taken from the zone before it is unlinked.
				setMusicFromData(battleZone);

				if (battleZone.params[0] != -1
						&& battleZone.params[0] != 65535) {

					new StringBuffer()
							.append("disable battle zone trigger cinematic")
							.append(battleZone.id);

					Game.startCinematic(100, battleZone.params[1],
							battleZone.params[0], -1, -1);
				}

				battleZone.unlink();

				if (Game.tutorialShown) {
					Game.player.setState4(0);
					Game.tutorialShown = false;
				} else if (Game.player.owner2 != null
						&& Game.player.owner2.type == 48) {
					Game
							.player
							.setState4(0);
					if (Game.player.owner2.state != 3)
						Game.player.owner2.setAction(0);
					Game.player.owner2.removed = true;
					Game.player.owner2.owner = null;

					// Reads the nested owner before player.owner2 is cleared below.
					if (Game.player.owner2.owner2 != null
							&& Game.player.owner2.owner2.type == -7)
						Game.player.owner2.owner2.setMoveAction(3);

					Game.player.owner2 = null;
				}

			}
			// The zone id is reset even when no zone actor was found.
			Game.battleZoneId = -1;
			battleZoneState = 0;

		}

		if (trigger2 && param2 != -1 && param2 != 65535) {
			new StringBuffer().append("disable battle zone trigger cinematic2 :").append(this.id);
			Game.startCinematic(100, sequenceId, param2, -1, -1);
		}

	}

	private void spawnOnager(int[] spawn, boolean left) {
		int[] params = new int[16];
		params[0] = 47;
		params[1] = Game.nextId++;
		if (left) {
			params[2] = spawn[0] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;
		} else if (spawn[0] - bounds[0] <= bounds[2] - spawn[0]) {
			params[2] = this.bounds[0] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;
		} else {
			params[2] = this.bounds[2] + 128 >> 8;
			params[3] = spawn[1] + 128 >> 8;

		}
		params[4] = 0x10;
		params[5] = 0x04;
		params[6] = 0;
		params[7] = 1;
		params[8] = 0;
		params[9] = 1;
		params[10] = this.params[0];
		params[11] = this.params[6];

		params[12] = this.params[5];
		params[13] = this.params[7];
		params[14] = 5000;
		Actor actor = createFromParams(params);
		actor.createAnimator();

		actor.setSubState(0);
		actor.owner = this;

		actor.cooldown = 50;

		new StringBuffer().append("Onager added at : ").append(actor.posX + 128 >> 8)
				.append(" , ").append(actor.posY + 128 >> 8);

		int path = spawn[2];

		if (!left) {
			// Walk the path and give each unit on it its slot as destination
			int pathIndex = actor.posX == this.bounds[0] ? 0
					: attackPaths[path].length - 1;
			int entityId = actor.id;
			// Pushes units along the path. Each slot takes the previous occupant's id, and that
			// unit gets the slot's point as its destination. The loop ends at the first slot that
			// was empty (-1), so the path must have enough slots, and every id stored in it must
			// resolve through findAnyById.
			for (;;) {
				int nextId = attackPaths[path][pathIndex][2];
				attackPaths[path][pathIndex][2] = entityId;
				Actor targetActor = findAnyById(entityId);
				int targetX = attackPaths[path][pathIndex][0];
				int targetY = attackPaths[path][pathIndex][1];
				targetActor.params[5] = targetX;
				targetActor.params[6] = targetY;
				// Walk time in ms at 25600 per second (100 units/s). A distance of 51200 gives
				// 2000 ms.
				targetActor.stateTimer2 = Game
						.abs((targetX - targetActor.posX) * 1000 / 25600);
				targetActor.facing = targetX < targetActor.posX ? 0 : 1;
				pathIndex += actor.posX == this.bounds[0] ? 1 : -1;
				if (nextId == -1)
					return;
				entityId = nextId;
			}
		}
		// A left spawn takes slot spawn[3] directly without shifting anyone.
		attackPaths[path][spawn[3]][2] = actor.id;
	}

	/**
	 * Tests if the actor's tip of weapon can hit its target.
	 * 
	 * @param dx
	 * @param dy
	 * @param hittingMe
	 * @return
	 */
	private boolean canHit(int dx, int dy, boolean hittingMe) {
		return findHitTarget(dx, dy, hittingMe, null);
	}

	private boolean findHitTarget(int localX, int localY, boolean hittingMe,
			Actor excepted) {
		// The weapon tip is tested as a one-unit box in whole units.
		int px = localX + 128 >> 8;
		int py = localY + 128 >> 8;

		if (!isActiveActor())
			return false;

		Actor target = firstUnit;
		while (target != null) {
			if (target == excepted) {
				target = target.nextUnit;
				continue;
			}
			// Type 44 hitting itself uses the collidable filter. Every other case skips itself,
			// inactive or dead units, its own type, and other heights.
			if (type == 44 && !hittingMe || type != 44) {
				// Skip ourself, inactive and dead units, our own type and
				// other heights
				if (!target.isActiveActor() || target == this
						|| type == target.type || target.dead
						|| target.heightOffset != heightOffset) {
					target = target.nextUnit;
					continue;
				}
			} else if (!target.isCollidable()
					|| target.heightOffset != heightOffset
					|| target.spriteIndex == 17) {
				target = target.nextUnit;
				continue;
			}
			if (type == 45 && state == 13 && target.type == 44) {
				target = target.nextUnit;
				continue;
			}
			if (type == 45 && target.type == 43) {
				target = target.nextUnit;
				continue;
			}
			// This sprite's footprint is rebuilt from frame 2 size on every test, and only type 45
			// can hit it.
			if (target.type == 21 && target.spriteIndex == 11
					&& target.animator.getSequence() == 0) {
				// Refresh the footprint from the current frame
				target.bounds[0] = target.posX + 128 >> 8;
				target.bounds[1] = target.posY + 128 >> 8;
				target.bounds[2] = (target.posX + 128 >> 8)
						+ target.animator.getLayout().getWidth(2);
				target.bounds[3] = (target.posY + 128 >> 8)
						+ target.animator.getLayout().getHeight(2);
				if (type == 45 && target.bounds != null
						&& isPositiveBox(target.bounds)
						&& rectsOverlap(makeRect(px, py, 1), target.bounds)
						&& !target.dead)
					return true;
				target = target.nextUnit;
				continue;
			}

			// Types 20 and 24, and type 21 with params[1] other than 1, are hit through bounds;
			// all others through front tiles.
			if (target.type != 20 && target.type != 24
					&& (target.type != 21 || target.params[1] == 1)) {
				if (rectsOverlap(makeRect(px, py, 1),
						target.getFrontTiles())) {
					// A player hit records the target id and behaviour mode as a side effect.
					if (this == Game.player) {
						hitTargetId = target.id;
						if (isBonusType(target.type))
							behaviorMode = 3;
						else if (target.type == 23
								|| target.type == 21)
							behaviorMode = 4;
					}
					return true;
				}
			} else if (target.bounds != null && isPositiveBox(target.bounds)
					&& rectsOverlap(makeRect(px, py, 1), target.bounds)
					&& !target.dead) {
				if (this == Game.player) {
					behaviorMode = 4;
					hitTargetId = target.id;
				}
				return true;
			}

			target = target.nextUnit;
		}

		return false;
	}

	/**
	 * Edges are inclusive; rect is [left, top, right, bottom].
	 */
	static boolean pointInRect(int px, int py, int[] rect) {
		if (px < rect[0])
			return false;
		if (px > rect[2])
			return false;
		if (py < rect[1])
			return false;
		if (py <= rect[3])
			return true;
		return false;
	}

	/**
	 * Tests if the given actor is within attack distance of this actor.
	 * 
	 * @param speed
	 * @param actor
	 * @return
	 */
	private boolean inRange(boolean speed, Actor actor) {
		// Type 49 cannot be targeted in states 20 and 21.
		if (actor.type == 49) {
			if (actor.state == 20 || actor.state == 21)
				return false;
		}
		if (Game.abs((this.posY + 128 >> 8)
				- (actor.posY + 128 >> 8)) > 120)
			return false;

		int xDelta = (this.posX + 128 >> 8)
				- (actor.posX + 128 >> 8);
		// xDelta is measured in the facing direction, so targets behind come out negative and
		// fail.
		if (facing == 1)
			xDelta = (actor.posX + 128 >> 8)
					- (this.posX + 128 >> 8);
		// Window is 175..350 units when speed is set, else 125..350.
		if (speed) {
			if (xDelta < 175 || xDelta > 350)
				return false;
		} else {
			if (xDelta < 125 || xDelta > 350)
				return false;
		}
		return true;
	}

	/**
	 * Inclusive on all edges, so boxes that only touch count as overlapping.
	 */
	private static boolean rectsOverlap(int[] a, int[] b) {
		if (a[0] > b[2])
			return false;
		if (a[2] < b[0])
			return false;
		if (a[1] > b[3])
			return false;
		if (a[3] < b[1])
			return false;
		return true;
	}

	private static boolean segmentsIntersect(int[] p1, int[] q1, int[] p2,
			int[] q2) {
		int[] r1 = {
				Game.min(p1[0], q1[0]),
				Game.min(p1[1], q1[1]),
				Game.max(p1[0], q1[0]),
				Game.max(p1[1], q1[1])
		};
		int[] r2 = {
				Game.min(p2[0], q2[0]),
				Game.min(p2[1], q2[1]),
				Game.max(p2[0], q2[0]),
				Game.max(p2[1], q2[1])
		};

		// "Fast-reject" if the bounds do not overlap
		if (!rectsOverlap(r1, r2))
			return false;

		int d1[] = subtractVectors(q1, p1);
		int d2[] = subtractVectors(q2, p2);
		int u1 = cross(subtractVectors(p2, p1), d1);
		int u2 = cross(d1, subtractVectors(q2, p1));
		// Zero cross products pass, so touching or collinear segments count as intersecting. Both
		// products must fit in int.
		if (u1 * u2 >= 0) {
			u1 = cross(subtractVectors(p1, p2), d2);
			u2 = cross(d2, subtractVectors(q1, p2));
			if (u1 * u2 >= 0)
				return true;
		}
		return false;
	}

}
