package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
	private static int mode;
	private static int actionIndex;
	private static int lastAnimId;
	private static int lastPhase;
	private static int[] activeTable;

	// Tables selected by setMode
	private static int[] dropTableA;
	private static int[] dropTableB;
	private static int[] dropTableC;
	private static int[] dropTableD;

	private static int currentTier;
	private static int damageDealt = 0;

	private static int altBank = 0;

	// Effect image slots
	static Image[] effects;
	private static boolean[] frameLoaded;
	private static boolean[] frameUsed;
	private static int[] frameCounts;

	// Animation frame slots
	static Image[] animFrames;
	static boolean[] cellEnabled;
	static boolean[] cellLoaded;
	private static int[] cellMaskA;
	private static int[] cellMaskB;

	// Weapon class per game mode
	private static int[] hitTypes = { 0, 2, 1, 2, 1, 2, 1, 2, 0 };

	// Heads of the actor lists, walked through next
	static Actor[] actorLists = new Actor[7];

	int id;
	int type;
	int posX;
	int posY;
	int screenX;
	int screenY;
	int health;
	int[] params;

	Actor next; // next actor in the same actorLists list
	Actor nextUnit; // next actor in the list starting at player
	static Actor player = null;

	int state;
	private int stateTimer2;
	private int cooldown2;
	private int cooldown4;

	private boolean hidden;
	private boolean done;

	private int stepCount;
	private int cooldownTimer2;

	private int alertTimer;
	private int frameIndex2;

	private int accelX;

	private int animIndex = -1;
	int heightOffset = 0;
	boolean active = true;
	int spriteIndex = -1;
	public Animator animator = null;

	private void setAction(int action) {
		switch(action) {
		case 0:
		case 1:
		case 2:
			animator.setAnimation(0, -1);
			break;

		case 3:
			animator.setAnimation(1, 1);
			Game.playSound(1, 31, false);
			break;

		default:
			break;
		}

		// The state is stored for every action, including ones with no animation change.
		this.state = action;
	}

	// Spawns a marker actor above this one, animated according to actionIndex
	private Actor spawnClone() {
		Actor clone = Actor.acquireFromPool();
		clone.posX = this.posX;
		// Positions carry 8 fractional bits, so 0x5000 (20480) lifts the marker 80 whole units
		// above this actor, plus heightOffset.
		clone.posY = this.posY - 0x5000 - heightOffset;
		clone.updateScreenPosition();
		clone.id = 66666;
		clone.type = -4;
		clone.spriteIndex = 12;
		clone.animator.setSprite(Game.sprites[12]);
		clone.animator.setPosition(this.screenX, this.screenY);

		// actionIndex is static, so the last value set by any actor picks the marker's animation.
		boolean cloneFacingRight = actionIndex == 0 || actionIndex == 1 || actionIndex == 2;
		if (cloneFacingRight) {
			clone.animator.setAnimation(0, 1);
		} else {
			clone.animator.setAnimation(1, 1);
		}
		return clone;
	}

	private void setMoveAction(int action) {
		switch(action) {
		case 0:
		case 1:
			switch(params[0]) {
			case 0:
				animator.setAnimation(2, -1);
				break;

			case 1:
				animator.setAnimation(1, -1);
				break;

			default:
				break;
			}
			break;

		case 2:
			switch(params[0]) {
			case 1:
				animator.setAnimation(0, 1);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		this.state = action;
	}

	// Allocates the effect slot tables (35 entries) and animation slot tables (11 entries)
	static void initTables() {
		// effects survives releaseTables and is reused here. Every other table is reallocated on
		// each call.
		if (effects == null) {
			effects = new Image[35];
		}
		frameLoaded = new boolean[35];
		frameUsed = new boolean[35];
		frameCounts = new int[35];

		// hitTypes is read before the mode check, so gameMode must lie in 0..8. Only modes 0 to 2
		// override weaponClass.
		if (hitTypes[Game.gameMode] > 0 && Game.gameMode < 3) {
			Game.weaponClass = hitTypes[Game.gameMode];
		}
		if (Game.weaponClass > 0) {
			frameLoaded[31] = true;
			frameCounts[31] = 1;
		}

		animFrames = new Image[11];
		cellEnabled = new boolean[11];
		cellLoaded = new boolean[11];
		cellMaskA = new int[11];
		cellMaskB = new int[11];

		// Enable only the weapon-specific animation slot
		if (Game.weaponClass == 2) {
			cellEnabled[8] = true;
			cellMaskA[8] = 1;
			cellMaskB[8] = 1;
		} else if (Game.weaponClass == 1) {
			cellEnabled[6] = true;
			cellMaskA[6] = 1;
			cellMaskB[6] = 1;
		}
		// mode takes weaponClass after the override above, so it matches the animation slot just
		// enabled.
		mode = Game.weaponClass;

		// Slots that are always loaded
		frameLoaded[0] = true;
		frameCounts[0] = 1;
		frameLoaded[34] = true;
		frameCounts[34] = 1;
	}

	private void setAttackAction(int action) {
		switch(action) {
		case 1:
			animator.setAnimation(2, 1);
			if (isMoving()) {
				Game.playSound(1, 39, false);
			}
			break;

		case 2:
			animator.setAnimation(4, 1);
			break;

		case 3:
			animator.setAnimation(3, -1);
			break;

		case 4:
			animator.setAnimation(1, -1);
			break;

		case 5:
			animator.setAnimation(1, -1);
			break;

		default:
			break;
		}

		this.state = action;
	}

	// Releases animation frames (0-10) and effect images (0-34; slots 1 and 2 are only cleared)
	// and drops the flag tables
	static void releaseTables() {
		if (animFrames != null) {
			for (int i = 0; i < 11; i++) {
				if (animFrames[i] != null) {
					animFrames[i].release();
					animFrames[i] = null;
				}
			}
			animFrames = null;
		}
		cellEnabled = null;
		cellLoaded = null;
		cellMaskA = null;
		cellMaskB = null;
		if (effects != null) {
			for (int i = 0; i < 35; i++) {
				if (effects[i] != null && i != 1 && i != 2) {
					effects[i].release();
					effects[i] = null;
				}
				if (i == 1 || i == 2) {
					effects[i] = null;
				}
			}
		}
		frameLoaded = null;
		frameUsed = null;
		frameCounts = null;
	}

	// Hits actors of types 44, 45 and 49 whose tiles overlap this actor's near tiles
	private void damageOverlapping(int damage) {
		for (Actor p = player; p != null; p = p.nextUnit) {
			if (p.type == 44 && p.state != 4 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles())) {
				// The 2000 cooldown keeps the same target from being hit again on later passes
				// until it runs down to 0 or below.
				p.cooldown4 = 2000;
				p.active = false;
				Game.triggerEvent(3, 10);
				p.spawn(damage);
				// 3 when this actor is left of the target. Equal positions give 2.
				p.animIndex = posX - p.posX < 0 ? 3 : 2;
			} else if (p.type == 45 && p.state != 34 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles()) && p.canBeHit()
					&& p.state != 21) {
				p.cooldown4 = 2000;
				p.active = false;
				p.health -= damage;
				p.animIndex = posX - p.posX < 0 ? 3 : 2;
				p.resetHitFlags();
				if (p.health <= 0) {
					p.setState(22);
				} else {
					p.setState(34);
				}
			} else if (p.type == 49 && p.state != 16 && p.health > 0 && p.cooldown4 <= 0
					&& rectsOverlap(getNearTiles(), p.getFrontTiles())) {
				p.cooldown4 = 2000;
				p.active = false;
				// The cooldown is already spent here, so a type 49 hit outside states 20 and 21
				// deals no damage but still blocks hits for the cooldown.
				if (p.state == 20 || p.state == 21) {
					p.health -= damage;
					p.animIndex = posX - p.posX < 0 ? 3 : 2;
					p.setMinotaurState(16);
					Game.playSound(1, 10, false);
					p.accelX = 0;
				}
			}
		}
	}

	// params[6] selects between the two animation variants of params[0] == 0
	private void setSeekAction(int action) {
		switch(action) {
		case 1:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(32, -1);
				} else {
					animator.setAnimation(33, -1);
				}
				break;

			case 1:
				animator.setAnimation(34, -1);
				break;

			default:
				break;
			}
			break;

		case 3:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(33, -1);
				} else {
					animator.setAnimation(32, -1);
				}
				break;

			case 1:
				animator.setAnimation(35, -1);
				break;

			default:
				break;
			}
			break;

		case 4:
			switch(params[0]) {
			case 0:
				if (params[6] == 0) {
					animator.setAnimation(30, 1);
					Game.triggerEvent(2, 12);
					Game.attachEffect(this, 30);
				} else {
					animator.setAnimation(31, 1);
					Game.attachEffect(this, 31);
				}
				break;

			case 1:
				animator.setAnimation(35, -1);
				stateTimer2 = 100;
				break;

			case 2:
				animator.setAnimation(22, -1);
				stateTimer2 = 100;
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}

		this.state = action;
	}

	private int[] getCenterTiles() {
		// The + binds tighter than >>, so adding 128 rounds to the nearest whole unit: 4736 (18.5)
		// gives 19, not 18.
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 3);
	}

	private void setTargetAction(int action) {
		int target = -1;
		boolean hasEffect = false;

		switch(action) {
		case 0:
			switch(params[13]) {
			case 0:
				target = params[0];
				break;

			case 1:
				target = params[10];
				break;

			case 2:
				target = params[11];
				break;

			default:
				break;
			}
			break;

		case 1:
			target = params[6];
			Game.attachEffect(this, target);
			hasEffect = true;
			break;

		case 2:
			// Choose by which side the player is on
			if (Game.player.posX > this.posX) {
				target = params[7];
			} else {
				target = params[8];
			}
			Game.attachEffect(this, target);
			hasEffect = true;
			break;

		case 3:
			target = params[9];
			break;

		default:
			break;
		}

		// state is set even when no animation is chosen. An unknown action or params[13] outside
		// 0..2 leaves target at -1.
		this.state = action;
		if (target != -1) {
			// Actions that attach an effect play with count 1, and the others with -1.
			playAnimation(target, hasEffect ? 1 : -1);
		}
	}

	private int[] getFrontTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 1);
	}

	private void applyMoveStep(int params1) {
		int dir = this.params[1];
		int speed = this.params[2];
		int duration = this.params[3];

		// Speed doubles only when params[10] and params[11] are both non-negative. Mode 1 always
		// forces speed 1, and a zero duration becomes 5.
		if (params1 == 2 && this.params[10] >= 0 && this.params[11] >= 0) {
			speed <<= 1;
		} else if (params1 == 1) {
			if (duration == 0) {
				speed = 1;
				duration = 5;
			} else {
				speed = 1;
			}
		}

		// Directions 0 and 1 are swapped
		switch(dir) {
		case 0:
			dir = 1;
			break;

		case 1:
			dir = 0;
			break;

		case 2:
			dir = 2;
			break;

		default:
			break;
		}

		drawTrail(this, dir, speed, duration);
	}

	private int[] getNearTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 0);
	}

	private int[] getFarTiles() {
		return getAimPoint(posX + 128 >> 8, posY + 128 >> 8, 2);
	}

	static void updateAll() {
		for (int i = 0; i < 7; i++) {
			for (Actor a = actorLists[i]; a != null; a = a.next) {
				a.updateSelf();
			}
		}
	}

	// Switches to a new tier, resetting counters and selecting its table
	private void setMode(int mode) {
		// Repeating the current tier changes nothing. Counters reset only on a real change.
		if (currentTier != mode) {
			currentTier = mode;
			lastPhase = -1;
			params[5] = 0;
			lastAnimId = -1;
			frameIndex2 = 0;
			alertTimer = 0;
			cooldown2 = 0;
			stateTimer2 = 0;
			cooldownTimer2 = 0;
			stepCount = 0;
			done = false;
			hidden = false;
			resetAnimation();
			switch(currentTier) {
			case 0:
				activeTable = null;
				setAction2(-1);
				break;

			case 10:
				activeTable = dropTableA;
				setAction2(106);
				break;

			case 11:
				activeTable = dropTableB;
				// 48640 is 190 whole units at 8 fractional bits.
				moveTo(posX, posY + 48640, 107);
				break;

			case 12:
				activeTable = dropTableC;
				setAction2(108);
				break;

			case 13:
				activeTable = dropTableD;
				moveTo(posX, posY + 48640, 107);
				break;

			// Any other tier resets the counters but keeps the previous activeTable.
			default:
				break;
			}
		}
	}
}
