package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable {
	private static int cinematicState;
	private static int cinematicCounter;
	private static Animator activeSprite;
	private static int storedX;
	private static int storedY;
	private static int actionIndex;
	private static int baseDelay;
	private static int attackRange;
	private static int attackDamage;
	private static boolean attacking;
	private static int firstSpawnId;
	private static boolean collisionFlag;
	static int previousState;
	private static int dirX;
	private static int attackSeed;
	private static int chargeLevel;
	private static int chargeMax;
	private static Actor bossTarget;
	private static boolean bonusPending;
	private static boolean bonusActive;
	private static boolean aborted;
	static int x;
	static int y;
	static boolean boosted = false;
	static boolean altMoveset = false;
	static boolean[] switches = null;
	static int counter = 0;
	static int w = 1;
	static Actor player = null;
	public static int[] counters = new int[4];
	private static Actor pendingActor = null;
	static boolean paused = false;
	private static boolean isFalling = false;
	public static boolean charging = false;
	public static boolean specialMode = false;
	private static boolean forceTurn = false;
	private static int idleTimer;
	private static int idleReset;
	public static final int[] levelTable;
	private static int effectId;
	static Actor arena;
	private static Actor linkedActor;
	private int lastAnim;
	private int animFrame;
	private int animCount;
	int type;
	boolean frozen;
	int posX;
	int posY;
	private int layer;
	int screenX;
	int screenY;
	int state;
	private int cooldown;
	boolean animating;
	Actor nextUnit;
	int flags;
	int[] params;
	private int burstTicks;
	private int dropCount;
	private int stateTimer;
	int animTick;
	int facing = 1;
	private int frameIndex = -1;
	boolean dead = false;
	boolean removed = false;
	private int phase = 0;
	public boolean flagged = false;
	public Animator animator = null;
	private Animator auxAnimator = null;

	final void setState(int nextState) {
		// A pending event 14 is dropped while forceTurn is still set from the previous state. The
		// switch below may change forceTurn.
		if (forceTurn && Game.eventCode == 14) {
			Game.eventCode = 0;
		}

		previousState = state;
		if (state != nextState) {
			new StringBuffer().append("MCstate==").append(nextState);
		}

		state = nextState;
		actionIndex = -1;
		// For the attack states 11 to 14, when not frozen and isSandwiched() holds, facing flips
		// between 0 and 1. This happens before the animation is picked, so the new facing also
		// sets the animation and the sign of burstTicks and baseDelay.
		if ((nextState == 11 || nextState == 12 || nextState == 13
				|| nextState == 14)
				&& !frozen && isSandwiched()) {
			facing = (facing + 1) % 2;
		}
		if (isPlayerBusy()) {
			clearFlags();
		}

		// Sound 34 starts in state 37 and keeps playing only while moving on to states 38 or 39.
		if (nextState != 39 && nextState != 38) {
			Game.stopSound(34);
		}
		int anim = -1;
		boolean loop = false;
		switch (nextState) {
		case 0:
			if (frozen) {
				anim = 92 + facing;
			} else if (specialMode) {
				anim = 80 + facing;
			} else if (charging) {
				anim = 66 + facing;
			} else {
				anim = 1 + facing;
			}
			break;
		case 2:
			attacking = false;
			if (aborted) {
				if (specialMode) {
					// frameBox is the shared static counters array, not a private buffer.
					int frameBox[] = counters;
					animator.getSprite().getFrameRect(frameBox, animator.getAnimation(),
							animator.getFrame(), this.screenX, this.screenY, flags);
					// The shift binds looser than the subtraction, so the frame height in pixels
					// is converted to the 8-bit fixed-point scale before it is added.
					this.posY += frameBox[3] - frameBox[1] << 8;
					updateScreenPosition();
				}
				anim = 121 + facing;
				frozen = false;
				forceTurn = false;
				resetCounters();
				charging = false;
			} else if (specialMode) {
				anim = 87 + facing;
				attacking = true;
				chargeLevel = 0;
				chargeMax = 0;
			} else if (frozen) {
				anim = 69 + facing;
				attacking = true;
				chargeMax = 0;
			} else if (charging) {
				anim = 69 + facing;
			} else {
				anim = 21 + facing;
			}
			cinematicState = -1;
			cinematicCounter = -1;
			spawnClone();
			Game.playSound(1, 4, false);
			loop = true;
			break;

		case 1:
			// never true, so the previous state is never restored here
			if (previousState == 11 && previousState == 12
					&& previousState == 13 && previousState == 14) {
				state = previousState;
				break;
			} else if (frozen) {
				forceTurn = true;
				animating = true;
				// animating was just set to true, so this branch always uses 98 + dirX. dirX 3
				// faces 1 and any other value faces 0.
				if (animating) {
					anim = 98 + dirX;
					if (dirX == 3) {
						facing = 1;
					} else {
						facing = 0;
					}
				} else {
					anim = 93 + dirX;
				}
			} else if (specialMode) {
				forceTurn = false;
				animating = false;
				// In special mode, state 1 has its own animation only for dirX 2 or 3. Otherwise
				// it falls back to state 0.
				if (dirX == 2 || dirX == 3) {
					anim = 83 + facing;
				} else {
					// The nested call does all the setup for state 0 and stores 1 as
					// previousState. This call then continues with anim still -1, so it does not
					// replace the state 0 animation.
					setState(0);
					break;
				}
			} else if (charging) {
				forceTurn = false;
				animating = false;
				anim = 66 + facing;
			} else {
				forceTurn = false;
				animating = false;
				anim = 3 + facing;
			}
			break;

		case 3:
			anim = 56 + facing;
			loop = true;
			break;

		case 4:
			if (specialMode) {
				animating = true;
				anim = 86 + facing;
			} else if (charging) {
				anim = 68 + facing;
			} else {
				animating = false;
				if (frozen) {
					anim = 103 + facing;
				} else {
					anim = 23 + facing;
				}
			}
			stateTimer = 999999;
			Game.playSound(1, 3, false);
			loop = true;
			break;

		case 6:
			animating = true;
			anim = 39 + facing;
			Game.playSound(1, 7, false);
			loop = true;
			break;

		case 5:
			animating = true;
			anim = 41 + facing;
			loop = true;
			break;

		case 7:
			anim = 4 + facing;
			break;

		case 8:
			anim = 26 + facing;
			loop = true;
			break;

		case 9:
			anim = 24 + facing;
			loop = true;
			break;

		case 10:
			anim = 25 + facing;
			animTick = 3000;
			dropCount = 3000;
			loop = true;
			break;

		case 11:
			animating = false;
			if (frozen) {
				// face the nearest type 45 actor within range
				Actor enemy = new Actor();
				Actor entity = player;
				int range = -1;

				// This scans the whole nextUnit list for the nearest live type 45 actor. Positions
				// carry 8 fractional bits, and +128 >> 8 rounds them to whole pixels. On equal
				// distances the first actor found is kept.
				while (entity != null) {
					if (entity.type == 45 && entity != this
							&& !entity.dead) {
						if (range == -1) {
							range = Game.distanceSq(this.posX + 128 >> 8,
									this.posY + 128 >> 8,
									entity.posX + 128 >> 8,
									entity.posY + 128 >> 8);
							enemy = entity;
						}
						if (Game.distanceSq(this.posX + 128 >> 8,
								this.posY + 128 >> 8,
								entity.posX + 128 >> 8,
								entity.posY + 128 >> 8) < range) {
							range = Game.distanceSq(this.posX + 128 >> 8,
									this.posY + 128 >> 8,
									entity.posX + 128 >> 8,
									entity.posY + 128 >> 8);
							enemy = entity;
						}
						entity = entity.nextUnit;
					} else {
						entity = entity.nextUnit;
					}
				}

				// The limit is a squared pixel distance: 150 * 150 = 22500. Inside it, 44 means
				// the target is mostly below, 43 mostly above and 42 mostly sideways. Whether the
				// target is left or right does not change the result.
				if (enemy != null && range <= 150 * 150) {
					if (enemy.posX > this.posX) {
						if (enemy.posY > this.posY) {
							if (Game.abs(enemy.posY - this.posY) > Game
									.abs(enemy.posX - this.posX)) {
								anim = 44;
							} else {
								anim = 42;
							}
						} else if (Game.abs(enemy.posY - this.posY) > Game
								.abs(enemy.posX - this.posX)) {
							anim = 43;
						} else {
							anim = 42;
						}
					} else if (enemy.posY > this.posY) {
						if (Game.abs(enemy.posY - this.posY) > Game
								.abs(enemy.posX - this.posX)) {
							anim = 44;
						} else {
							anim = 42;
						}
					} else if (Game.abs(enemy.posY - this.posY) > Game
							.abs(enemy.posX - this.posX)) {
						anim = 43;
					} else {
						anim = 42;
					}
				} else {
					anim = 42 + facing;
				}
			} else if (specialMode) {
				anim = 84 + facing;
				actionIndex = 14;
			} else if (charging) {
				anim = 67 + facing;
				actionIndex = 14;
			} else {
				if (altMoveset) {
					anim = 127 + facing;
				} else {
					anim = 5 + facing;
				}
				actionIndex = 0;
			}
			resetAttackState();
			loop = true;
			break;
		case 12:
			if (specialMode) {
				anim = 85 + facing;
				actionIndex = 15;
			} else {
				if (altMoveset) {
					anim = 128 + facing;
				} else {
					anim = 6 + facing;
				}
				actionIndex = 1;
			}
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 13:
			if (altMoveset) {
				anim = 129 + facing;
			} else {
				anim = 7 + facing;
			}
			actionIndex = 2;
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 14:
			if (altMoveset) {
				anim = 130 + facing;
			} else {
				anim = 8 + facing;
			}
			actionIndex = 3;
			animating = false;
			resetAttackState();
			loop = true;
			break;
		case 15:
			anim = 30 + facing;
			actionIndex = 11;
			resetAttackState();
			loop = true;
			break;
		case 18:
			anim = 10 + facing;
			actionIndex = 4;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 19:
			anim = 14 + facing;
			actionIndex = 8;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 20:
			anim = 12 + facing;
			actionIndex = 6;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 21:
			anim = 15 + facing;
			actionIndex = 9;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 22:
			anim = 13 + facing;
			actionIndex = 7;
			resetAttackState();
			loop = true;
			break;
		case 23:
			anim = 11 + facing;
			actionIndex = 5;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 24:
			anim = 27 + facing;
			actionIndex = 10;
			resetAttackState();
			animating = false;
			loop = true;
			break;
		case 25:
			anim = 28 + facing;
			actionIndex = 10;
			animating = false;
			break;
		case 26:
			anim = 29 + facing;
			actionIndex = 10;
			animating = false;
			loop = true;
			break;
		case 54:
			anim = 76 + facing;
			loop = true;
			break;
		case 31:
			anim = 31 + facing;
			loop = true;
			break;
		case 33:
			anim = 33 + facing;
			Game.playSound(1, 27, false);
			loop = true;
			break;
		case 32:
			anim = 32 + facing;
			Game.playSound(1, 7, false);
			break;
		case 37:
			Game.warningActive = false;
			if (altMoveset) {
				anim = 133 + facing;
			} else {
				anim = 16 + facing;
			}
			Game.playSound(1, 34, false);
			loop = true;
			break;
		case 38:
			if (altMoveset) {
				anim = 134 + facing;
			} else {
				anim = 17 + facing;
			}
			loop = true;
			break;
		case 39:
			if (altMoveset) {
				anim = 135 + facing;
			} else {
				anim = 18 + facing;
			}
			break;
		case 40:
			if (altMoveset) {
				anim = 136 + facing;
			} else {
				anim = 19 + facing;
			}
			actionIndex = 12;
			Game.playSound(1, 25, false);
			loop = true;
			break;
		case 17:
			anim = 55 + facing;
			loop = true;
			break;
		case 16:
			if (previousState == 40) {
				// Coming from state 40, state is put back to 40 and anim stays -1, so the current
				// animation keeps running.
				state = previousState;
				break;
			}
			anim = 54 + facing;
			loop = true;
			break;
		case 41:
			anim = 91 + facing;
			loop = true;
			break;
		case 35:
			anim = 52 + facing;
			animating = true;
			Game.overlayAnimator.play(0, 1, true);
			Game.playSound(1, 27, false);
			loop = true;
			break;
		case 34:
			anim = 51 + facing;
			animating = true;
			bonusPending = true;
			bonusActive = true;
			break;
		case 36:
			// pendingActor must be set before entering state 36. Values 22 and 25 queue the same
			// sound at three delays, 8, 20 and 35.
			if (pendingActor.params[45] == 22
					|| pendingActor.params[45] == 25) {
				anim = 53 + facing;
				Game.queueSound(1, 3, false, 8);
				Game.queueSound(1, 3, false, 20);
				Game.queueSound(1, 3, false, 35);
			} else {
				anim = 23 + facing;
				Game.playSound(1, 3, false);
			}
			animating = false;
			loop = true;
			break;
		case 29:
			anim = 114 + facing;
			actionIndex = 16;
			loop = true;
			break;
		case 28:
			anim = 113 + facing;
			Actor boss = bossTarget;
			boss.posX = Animator.getAnchorX(1)
					- -125 << 8;
			boss.posY = Animator.getAnchorY(1)
					+ 240 << 8;
			boss.layer = Game.mainActor
					.layer;
			boss.phase = 2;
			boss.facing = 1;
			boss.removed = false;
			boss.dead = false;
			activeSprite.setAnimation(1, 1);
			boss.applyState(0);
			break;
		case 30:
			actionIndex = 18;
			anim = 115 + facing;
			boosted = true;
			Game.playSound(1, 5, false);
			initBuffers();
			loop = true;
			break;
		case 27:
			paused = true;
			anim = 112 + facing;
			Game.x = 15;
			Game.y = 15;
			Game.playSound(1, 40, false);
			loop = true;
			break;
		case 65:
			anim = 105 + facing;
			Game.notifyEvent(3);
			break;
		case 67:
			anim = 106 + facing;
			loop = true;
			break;
		case 66:
			anim = 107 + facing;
			loop = true;
			break;
		case 68:
			anim = 108 + facing;
			loop = true;
			break;
		case 69:
			anim = 109 + facing;
			break;
		case 70:
			anim = 110 + facing;
			loop = true;
			break;
		case 71:
			anim = 111 + facing;
			loop = true;
			break;
		case 50:
			actionIndex = 17;
			anim = 61 + facing;
			loop = true;
			break;
		case 57:
			anim = 79 + facing;
			Game.playSoundAt(1, 30, false, 9);
			loop = true;
			break;
		case 44:
			forceTurn = false;
			animating = false;
			if (dirX == 2 || dirX == 3) {
				anim = 62 + facing;
			} else {
				// With dirX other than 2 or 3, state 44 hands over to state 42 and leaves anim at
				// -1 here.
				setState(42);
				break;
			}
			break;
		case 42:
			anim = 57;
			Game.notifyEvent(7);
			break;
		case 43:
			actionIndex = 13;
			anim = 58;
			loop = true;
			break;
		case 47:
			anim = 59 + facing;
			loop = true;
			break;
		case 48:
			anim = 60 + facing;
			loop = true;
			break;
		case 49:
			anim = 60 + facing;
			break;
		case 45:
			anim = 63 + facing;
			Game.playSound(1, 3, false);
			loop = true;
			break;
		case 46:
			anim = 64;
			loop = true;
			break;

		case 51:
			anim = 73 + facing;
			loop = true;
			break;

		case 53:
			anim = 75 + facing;
			arena.applyAnimation(1);
			break;

		case 52:
			anim = 74 + facing;
			arena.applyAnimation(0);
			Game.notifyEvent(5);
			break;

		case 55:
			anim = 77 + facing;
			loop = true;
			break;

		case 56:
			anim = 78 + facing;
			break;

		case 58:
			anim = 5 + facing;
			isFalling = false;
			loop = true;
			break;

		case 59:
			anim = 6 + facing;
			isFalling = false;
			loop = true;
			break;

		case 60:
			anim = 7 + facing;
			isFalling = false;
			loop = true;
			break;

		case 61:
			anim = 10 + facing;
			isFalling = false;
			loop = true;
			break;

		case 62:
			anim = 126 + facing;
			isFalling = false;
			loop = true;
			break;

		case 63:
			anim = 8 + facing;
			isFalling = false;
			loop = true;
			break;

		case 64:
			anim = 24 + facing;
			isFalling = false;
			loop = true;
			break;

		case 72:
			resetCounters();
			stateTimer = 2000;
			anim = 112 + facing;
			Game.stats[3]++;
			// params[2] is a 1-based item number, so it must be at least 1 to index itemFound.
			Game.lastItem = linkedActor.params[2];
			Game.itemFound[linkedActor.params[2] - 1] = true;
			Game.notifyEvent(8);
			Game.playSound(1, 32, false);
			loop = true;
			break;

		default:
			anim = -1;
			loop = false;
		}

		if (actionIndex != -1) {
			// Table entries 0 and 2 are doubled and made negative when facing is 0, so they point
			// the way the actor faces.
			this.burstTicks = Game.actionTable[actionIndex][0]
					* 2 * (facing == 1 ? 1 : -1);
			baseDelay = Game.actionTable[actionIndex][2]
					* 2 * (facing == 1 ? 1 : -1);
			attackRange = Game.actionTable[actionIndex][3];
			attackDamage = Game.actionTable[actionIndex][4];
			// upgrade bonus in percent
			int bonus = 0;
			switch (actionIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 10:
			case 11:
			case 14:
			case 15:
				if (Game.upgradeLevels[0] > 0) {
					// Each upgrade owns a block of upgradeValues, and level n reads block start +
					// n - 1. Level 0 skips the lookup and leaves the bonus at 0 percent.
					bonus = Game.upgradeValues[Game.upgradeLevels[0] + 3 - 1];
				}
				break;
			case 4:
			case 5:
				if (Game.upgradeLevels[8] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[8] + 43 - 1];
				}
				break;
			case 6:
			case 7:
				if (Game.upgradeLevels[7] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[7] + 38 - 1];
				}
				break;
			case 8:
				if (Game.upgradeLevels[6] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[6] + 33 - 1];
				}
				break;
			case 9:
				if (Game.upgradeLevels[5] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[5] + 28 - 1];
				}
				break;
			case 12:
				if (Game.upgradeLevels[4] > 0) {
					bonus = Game.upgradeValues[Game.upgradeLevels[4] + 23 - 1];
				}
				break;

			case 16:
				if (Game.heroType == 2) {
					if (Game.upgradeLevels[9] > 0) {
						bonus = Game.upgradeValues[Game.upgradeLevels[9] + 48 - 1];
					}
				} else {
					if (Game.upgradeLevels[10] > 0) {
						bonus = Game.upgradeValues[Game.upgradeLevels[10] + 53 - 1];
					}
				}
				break;
			}

			// The bonus is a percentage added to 100, and integer division truncates. Example:
			// base damage 40 with a 20 percent upgrade gives 120 * 40 / 100 = 48. With boosted set
			// and no boost upgrade it becomes 48 * 150 / 100 = 72.
			bonus += 100;
			int damage = bonus * attackDamage / 100;
			if (boosted) {
				int boostBonus;
				if (Game.upgradeLevels[1] > 0) {
					boostBonus = Game.upgradeValues[Game.upgradeLevels[1] + 8 - 1];
				} else {
					boostBonus = 0;
				}

				bonus = boostBonus + 150;
				damage = damage * bonus / 100;
			}

			attackDamage = damage;
			collisionFlag = false;
			// actionIndex sits in the low digits and the random part in the thousands. Example:
			// actionIndex 5 with a roll of 37 gives 37005, so attackSeed % 1000 recovers the
			// action.
			attackSeed = actionIndex
					+ Game.random(0, 100) * 1000;

		}

		// storedX and storedY survive only into states 1, 7, 8, 15, 44 and 53. Every other state
		// clears them.
		if (nextState != 1 && nextState != 7 && nextState != 44
				&& nextState != 53
				&& nextState != 8 && nextState != 15) {
			Actor.storedX = 0;
			Actor.storedY = 0;
		}

		if (anim != -1) {
			// The frame counters restart only while animating is set and the id differs from the
			// last one. lastAnim holds the id before the facing adjustment.
			if (this.animating) {
				if (lastAnim != anim) {
					this.animFrame = 0;
					this.animCount = 0;
				}

				lastAnim = anim;
			}

			// Animation ids come in pairs, base + facing. For facing 1 this subtraction undoes the
			// +1, so both facings play the base id and updateFlip() mirrors it. Example: state 3
			// with facing 1 gives 56 + 1 - 1 = 56. The directional ids for frozen state 11, and
			// states 42 and 43, are kept as chosen.
			if (facing == 1
					&& (nextState != 11 || !frozen)
					&& nextState != 42
					&& nextState != 43) {
				anim -= facing;
			}

			this.animator.setAnimation(anim, loop ? 1 : -1);
			// Frozen state 11 picked a directional animation itself, so it is not mirrored.
			if (nextState != 11 || !frozen) {
				this.updateFlip();
			}
		}

		effectId = -1;

		// idleTimer and effectId stay -1 unless the new state sets them below. Attack states rearm
		// idleTimer from idleReset.
		idleTimer = -1;
		switch (nextState) {
		case 11:
		case 12:
		case 13:
		case 15:
		case 18:
		case 26:
			idleTimer = idleReset;
			effectId = 26;
			break;

		case 14:
			if (altMoveset) {
				// With the alternate moveset, state 14 queues a sound instead of arming idleTimer
				// and an effect.
				Game.queueSound(1, 27, false, 10);
			} else {
				idleTimer = idleReset;
				effectId = 27;
			}
			break;

		case 16:
			Game.playSound(1, 29, false);
			break;

		case 19:
		case 21:
		case 22:
		case 23:
			idleTimer = idleReset;
			effectId = 27;
			break;

		case 20:
			effectId = 30;
			break;

		case 43:
			Game.queueSound(1, 24, false, 3);
			break;

		case 50:
			Game.queueSound(1, 24, false, 0);
			Game.queueSound(1, 24, false, 1);
			Game.queueSound(1, 24, false, 2);
			break;

		case 58:
		case 59:
		case 60:
			Game.playSound(1, 26, false);
			break;

		case 61:
		case 62:
		case 63:
			Game.playSound(1, 27, false);
			break;

		case 64:
			Game.playSound(1, 3, false);
			break;

		default:
			break;
		}

	}
}
