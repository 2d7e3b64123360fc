package com.solsatra.android.ANMP.GloftIMRT_scr800;

final class Actor implements LayoutConstants, Updatable
{
	static int maxEnergy;
	public static int bonusTimer;
	static int bossCount;
	static Actor bossInstance;
	private static int frameDelta;
	private static boolean aborted;
	private static int lastAnimId;
	private static int lastPhase;
	private static int[] activeTable;
	private static int currentTier;
	// head of the linked list of actors, chained through nextUnit
	static Actor player = null;
	static boolean boosted = false;
	static boolean active2 = false;
	private static int[] scoreBuffer;
	private static int[] hitZones;
	private static int bossHealth;
	int spriteIndex;
	public Animator animator = null;
	int type;
	int posX;
	int posY;
	int facing = 1;
	private int indexOffset;
	private int layer;
	int health;
	int maxHealth;
	int state;
	Actor nextUnit;
	int[] params;
	private int dropCount;
	private int velX;
	private int velY;
	private int accelX;
	private int stateTimer2;
	private int cooldown2;
	private int counterGB;
	private int colIndexC;
	private int counterGD;
	private int counterGE;
	private int counterGF;
	private int counterGG;
	private int counterGH;
	private int stepCount;
	private int cooldownTimer2;
	private int alertTimer;
	private int frameIndex2;
	private boolean hidden;
	private boolean done;
	private int animIndex = -1;
	boolean dead = false;
	boolean removed = false;
	int heightOffset = 0;
	Actor owner = null;
	boolean invulnerable = false;
	int late_z_layer = -1;
	int actorSubKind = 0;
	private int animFrame2 = 0;
	private int phase = 0;
	private int colorIndex = 0;
	private int activeCount = 0;
	private int childCount2 = 0;
	private int groupId = -1847;

	private void update()
	{
		// Removal at a health threshold: the actor leaves once health falls to params[2] percent
		// of maxHealth, unless params[3] is -1 or 65535. Multiplying both sides avoids integer
		// division; for example, maxHealth 200 and params[2] 30 trigger at health 60 or less,
		// because 60*100 <= 30*200.
		if (params[3] != -1 && params[3] != 65535 && health * 100 <= params[2] * maxHealth)
		{
			Game.spawnPickup(100, params[4], params[3], -1, -1);
			removed = true;
			if (bossInstance == this)
			{
				bossInstance = null;
			}
			Game.hero.setState4(0);
			avoidOthers();

			// Both counters are lowered only when the zone actor exists, so the group count is
			// left alone outside a zone.
			Actor i = getById(Game.zoneId);
			if (i != null)
			{
				i.activeCount--;
				Actor cs = findAnyById(groupId);
				if (cs != null)
				{
					cs.childCount2--;
				}
			}
			return;
		}
		// Once health reaches zero, this returns every frame until the state is 103 or 104. A
		// state of 0 is left as it is.
		if (health <= 0 && state != 103 && state != 104)
		{
			if (state != 0)
			{
				setAction2(103);
			}
			return;
		}
		// A queued action of 100 or more is applied once, then cleared, and that whole frame is
		// spent on it.
		if (lastAnimId >= 100)
		{
			setAction2(lastAnimId);
			lastAnimId = -1;
			return;
		}
		// These timers count down by Game.frameDelta and can go below zero. Tests below use <= 0,
		// not == 0.
		if (stateTimer2 > 0)
		{
			stateTimer2 -= Game.frameDelta;
		}
		if (cooldown2 > 0)
		{
			cooldown2 -= Game.frameDelta;
		}
		if (cooldownTimer2 > 0)
		{
			cooldownTimer2 -= Game.frameDelta;
		}
		if (stepCount > 0)
		{
			stepCount -= Game.frameDelta;
		}
		if (alertTimer > 0)
		{
			alertTimer -= Game.frameDelta;
		}

		final int mode;
		// Tiers by health share, using truncating division. For maxHealth 200 the cut-offs are 90,
		// 132 and 190, so health 100 gives tier 12 and health 191 gives tier 10.
		if (health <= 0)
		{
			mode = 0;
		}
		else if (health <= maxHealth * 45 / 100)
		{
			mode = 13;
		}
		else if (health <= maxHealth * 66 / 100)
		{
			mode = 12;
		}
		else if (health <= maxHealth * 95 / 100)
		{
			mode = 11;
		}
		else
		{
			mode = 10;
		}
		if (mode != currentTier)
		{
			// A tier change is held back while the death states 103 and 104 run.
			if (state != 103 && state != 104)
			{
				setMode(mode);
			}
		}

		boolean frame10Triggered = false;

		// Holds whether the animator reports its animation finished. Most cases below advance only
		// on that.
		boolean onScreen = animator.isFinished();
		if (state == 109)
		{
			invulnerable = true;
		}
		else
		{
			invulnerable = false;
		}
		switch (state)
		{
			case 103:
				if (onScreen)
				{
					setAction2(104);
				}
				break;

			case 104:
				setMode(0);
				break;

			case 105:
			{
				if (onScreen)
				{
					resetTarget();

					if ((currentTier == 10) || (currentTier == 12))
					{
						setAction2(106);
					}
					else if ((currentTier == 11) || (currentTier == 13))
					{
						setAction2(114);
					}
				}
			}
			break;

			case 102:
			{
				if (onScreen)
				{
					Actor wp = findAnyById(params[11]);
					// The type-41 actor is triggered only while params[21] is 0. Setting it to 1
					// stops it firing again.
					if ((wp != null) && (wp.type == 41) && (wp.params[20] == 1) && (wp.params[21] == 0))
					{
						wp.setState3(1);
						wp.params[21] = 1;
					}

					setAction2(106);
					alertTimer = 7000;
				}
				break;
			}
			case 106:
			case 118:
			{
				boolean active_act = false;

				// Only tiers 10 and 12 go back to state 102, and only after alertTimer runs out
				// and the params[11] actor has one child or none.
				if ((currentTier == 10) || (currentTier == 12))
				{
					if (alertTimer <= 0)
					{
						Actor i = findAnyById(params[11]);
						if (i != null)
						{
							active_act = i.childCount2 <= 1;
						}
					}
				}

				if (active_act)
				{
					setAction2(102);
					return;
				}

				// An expired stepCount sets hidden, which lets the pattern table below pick the
				// next step.
				if (stepCount <= 0)
				{
					hidden = true;
				}
				else
				{
					if ((state == 106) && (cooldownTimer2 <= 0))
					{
						int targetX_ = (Game.random(0, 2) == 0) ? params[9] : params[10];
						int targetY_ = params[13];

						if ((currentTier == 11) || (currentTier == 13))
						{
							targetX_ = Game.hero.posX;
							targetY_ = Game.hero.posY;
						}
						moveTo(targetX_, targetY_, 118);

						stateTimer2 = 3000;
					}
					else if ((state == 118) && (stateTimer2 <= 0))
					{
						setAction2(106);
					}
					else if (state == 118)
					{
						move(true);

						if (cooldown2 <= 0)
						{
							// moveTo may overwrite stateTimer2. Restoring it keeps the 3000 limit
							// set on entry to state 118, so retargeting never extends it.
							int savedTimer = stateTimer2;
							int targetX_ = (Game.random(0, 2) == 0) ? params[9] : params[10];
							int targetY_ = params[13];

							if ((currentTier == 11) || (currentTier == 13))
							{
								targetX_ = Game.hero.posX;
								targetY_ = Game.hero.posY;
							}
							moveTo(targetX_, targetY_, 118);

							stateTimer2 = savedTimer;
						}
					}
				}
			}
			break;

			case 107:
				move(false);
				if (stateTimer2 <= 0)
				{
					setAction2(117);
				}
				break;

			case 108:
				if (onScreen)
				{
					moveTo(params[12], params[13], 109);
				}
				break;

			case 109:
			{
				moveTo(params[12], params[13], 109);
				move(false);
				// Finishing within this frame's delta snaps the actor exactly onto the target, so
				// it never overshoots.
				if (stateTimer2 <= Game.frameDelta)
				{
					posX = params[12];
					posY = params[13];
					setAction2(110);
				}
			}
			break;

			case 110:
			{
				if (onScreen)
				{
					setAction2(106);
					stepCount = 3000;
				}
			}
			break;

			case 122:
			{
				if (onScreen)
				{
					setAction2(106);
				}
			}
			break;

			case 111:
			{
				if (!onScreen)
				{
					break;
				}
				int airX = indexOffset;
				Game.playSound(1, 24, false);
				Actor a = new Actor();
				a.owner = this;
				a.late_z_layer = a.owner.late_z_layer;
				a.type = -10;
				a.params = new int[7];
				a.params[0] = 256;

				// hitZones holds three ints per entry, and indexOffset is shifted by 2, so
				// indexOffset -2 reads entries 0 and 1 and indexOffset 0 reads entries 6 and 7.
				// Its smallest value is -2.
				int spawnFrame = hitZones[3 * (airX + 2) + 0];
				int attackAngle = hitZones[3 * (airX + 2) + 1];
				a.facing = (airX > 0) ? 1 : 0;

				a.params[6] = 0;
				a.posX = posX;
				a.heightOffset = 100;
				// Positions use 8 fractional bits, so 10240 puts the spawn 40 pixels above the
				// actor.
				a.posY = posY - 10240;
				a.layer = layer + 1;
				a.params[4] = Game.cos(attackAngle) * 256;
				a.params[5] = Game.sin(attackAngle) * 256;
				a.health = 10;
				a.animFrame2 = spawnFrame;
				a.initAnimation();
				a.setAnimation(spawnFrame, -1);
				a.state = 9;
				a.updateScreenPosition();
				insertIntoList(a, 1);
				frame10Triggered = true;
			}
			break;

			case 112:
				if (onScreen)
				{
					moveTo(Game.hero.posX, Game.hero.posY, 113);
				}
				break;

			case 113:
			{
				int animFrame = animator.getCurrentAnimation();
				if (animFrame == 26)
				{
					if (onScreen)
					{
						resetCombo();
						setAnimation(27, -1);
					}

					// A hit needs the far box or the centre box to overlap the hero's near box,
					// and the two must also be close on Y.
					if ((rectsOverlap(getFarTiles(), Game.hero.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.hero.getNearTiles()) && isNearPlayerY()))
					{
						applyKnockback(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
				}
				if (animFrame == 27)
				{
					move(true);

					if ((rectsOverlap(getFarTiles(), Game.hero.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.hero.getNearTiles()) && isNearPlayerY()))
					{
						applyKnockback(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
					// Within 2560 (10 pixels) of the params[7]/params[8] target on both axes, or
					// when the timer runs out, the charge ends.
					if ((Game.abs(posX - params[7]) <= 2560) && (Game.abs(posY - params[8]) <= 2560))
					{
						setAnimation(28, 1);
					}
					else if (stateTimer2 <= 0)
					{
						setAnimation(28, 1);
					}
				}
				if (animFrame == 28)
				{
					if ((rectsOverlap(getFarTiles(), Game.hero.getNearTiles()) && isNearPlayerY()) || (rectsOverlap(getCenterTiles(), Game.hero.getNearTiles()) && isNearPlayerY()))
					{
						applyKnockback(40, (facing == 1 ? 1 : -1) * 20, true);
						frameIndex2 = 0;
						frame10Triggered = true;
					}
					// The end of animation 28 also counts as a finished attack step for the
					// pattern table.
					frame10Triggered = frame10Triggered | onScreen;
				}
			}
			break;

			case 114:
			{
				if (stepCount <= 3000)
				{
					if (animator.getCurrentAnimation() == 37)
					{
						setAnimation(38, 1);
					}
					else
					{
						if (onScreen)
						{
							setAction2(106);
							params[5] = 1;
						}
					}
					break;
				}
				int animFrame = animator.getCurrentAnimation();
				if (onScreen)
				{
					if (animFrame == 36)
					{
						setAnimation(37, -1);
						params[5] = 0;
					}
				}
			}
			break;

			case 115:
			{
				if (onScreen)
				{
					resetTarget();

					if ((currentTier == 10) || (currentTier == 12))
					{
						setAction2(121);
					}
					else if ((currentTier == 11) || (currentTier == 13))
					{
						setAction2(116);
					}
				}
			}
			break;

			case 121:
			{
				if (onScreen)
				{
					setAction2(106);
				}
			}
			break;

			case 116:
			case 117:
			{
				int[] box = getFarTiles();

				if ((box != null) && (Game.hero.state != 2) && (Game.hero.state != 4) && (Game.hero.dropCount <= 0) && isPositiveBox(box))
				{
					int[] obs = Game.hero.getNearTiles();

					if (obs == null)
					{
						// With no hero box, this returns before the pattern-table step.
						return;
					}

					if (rectsOverlap(obs, box) && isNearPlayerY())
					{
						applyKnockback(40, (facing == 1 ? 1 : -1) * 20, true);
					}
				}

				if (onScreen)
				{
					setAction2(106);
					stepCount = 5000;
				}
			}
			break;

			case 120:
			{
			}
			break;

			case 119:
			{
				if (!onScreen)
				{
					break;
				}

				// first point on the hero, the rest scattered around it
				for (int i = 0; i < 10; i++)
				{
					if (i == 0)
					{
						scoreBuffer[i << 1] = Game.hero.posX;
						scoreBuffer[(i << 1) + 1] = Game.hero.posY - 2048;
					}
					else
					{
						// random's upper bound is exclusive. X moves by ±40 to ±200 pixels and Y
						// by 0 to ±60 pixels. scoreBuffer must hold at least 20 ints.
						scoreBuffer[i << 1] = scoreBuffer[0] + (Game.random(0, 2) == 0 ? -1 : 1) * Game.random(1, 6) * 10240;
						scoreBuffer[(i << 1) + 1] = scoreBuffer[1] + (Game.random(0, 2) == 0 ? -1 : 1) * Game.random(0, 4) * 5120;
					}
				}

				for (int i = 0; i < 10; i++)
				{
					Actor spawned = spawnProjectile(2, 38400, scoreBuffer[i << 1], scoreBuffer[(i << 1) + 1], 10, false);
					spawned.animator.setAnimation(21, -1);
					spawned.spawnChild(0, scoreBuffer[i << 1], scoreBuffer[(i << 1) + 1]);
					spawned.setSeekAction(2);
					// Gives each projectile a staggered timer from 1400 to 2100.
					spawned.stateTimer2 = Game.random(4, 12) * 100 + 1000;
				}
				frame10Triggered = true;
			}
			break;
		}
		// advance through the attack pattern table, four entries per step
		if ((stepCount <= 0) && (hidden))
		{
			if (activeTable != null)
			{
				lastPhase++;
				// Each table step is four ints: action, stepCount, repeat count and closing
				// action. Past the end, it wraps to step 0.
				if ((lastPhase << 2) >= activeTable.length)
				{
					lastPhase = 0;
				}
				frameIndex2 = activeTable[(lastPhase << 2) + 2];
				setAction2(activeTable[lastPhase << 2]);
				stepCount = (cooldownTimer2 = stateTimer2 = 0);
				hidden = false;
			}
		}
		else if ((frame10Triggered) && (activeTable != null))
		{
			// frameIndex2 counts the repeats left. At zero, the closing action runs and stepCount
			// is reloaded.
			frameIndex2 -= 1;
			if (frameIndex2 <= 0)
			{
				setAction2(activeTable[(lastPhase << 2) + 3]);
				stepCount = activeTable[(lastPhase << 2) + 1];
				hidden = true;
			}
			else
			{
				// Marks a repeat of action 111 while already in state 111.
				if ((state == 111) && (111 == activeTable[lastPhase << 2]))
				{
					done = true;
				}
				setAction2(activeTable[lastPhase << 2]);
			}
		}
	}

	private void tryGrab()
	{
		int[] box = getNearTiles();
		if ((box != null) && (Game.hero.state != 2) && (Game.hero.state != 4) && (Game.hero.dropCount <= 0) && isPositiveBox(box))
		{
			int[] obs = Game.hero.getNearTiles();
			if (obs != null)
			{
				if (rectsOverlap(obs, box))
				{
					// A grab only happens while the hero is not in state 2 or 4 and its dropCount
					// is 0 or less.
					state = 2;
					Game.hero.spawn(health);
				}
			}
		}
	}

	private void updateBrawler()
	{
		boolean onScreen = animator.isFinished();
		if ((health <= 0) && (state != 4) && (state != 5))
		{
			applyAction(4);
		}
		if (stateTimer2 > 0)
		{
			stateTimer2 -= Game.frameDelta;
		}
		if (cooldown2 > 0)
		{
			cooldown2 -= Game.frameDelta;
		}
		// The first brawler to update with no boss set becomes the boss.
		if (bossInstance == null)
		{
			registerBoss(this);
		}
		switch (state)
		{
			case 0:
				// jump away from the hero when health drops below 70% and again below 30%
				if ((params[6] == 1) && (health * 100 <= maxHealth * 30))
				{
					params[6] = 2;
					// Aims at the point mirrored through this actor from the hero. For posX 1000
					// and hero at 800, the target is 1200.
					headTowards((posX << 1) - Game.hero.posX, posY, 3);
					return;
				}
				if ((params[6] == 0) && (health * 100 <= maxHealth * 70))
				{
					params[6] = 1;
					headTowards((posX << 1) - Game.hero.posX, posY, 3);
					return;
				}
				applyAction(1);
				return;

			case 1:
			{
				headTowards(Game.hero.posX, Game.hero.posY, 1);
				applyVelocity();
				int behavior = chooseBehavior();
				// roll runs from 0 to 99, so roll <= 25 gives a 26% chance.
				int roll = Game.random(0, 100);
				switch (behavior)
				{
					case 0:
						params[11] = -1;
						if (roll <= 25)
						{
							applyAction(9);
							return;
						}
						applyAction(6);
						return;

					case 1:
						if (params[11] == -1)
						{
							if (roll <= 50)
							{
								applyAction(11);
								return;
							}
							if (!tryFlank())
							{
								params[11] = 0;
							}
							return;
						}
						if (params[11] == 1)
						{
							params[11] = -1;
						}
						return;

					case 2:
						if (params[11] == -1)
						{
							if (roll <= 40)
							{
								applyAction(11);
								return;
							}
							if (!tryFlank())
							{
								params[11] = 1;
							}
							return;
						}
						if (params[11] == 2)
						{
							params[11] = -1;
						}
						return;

					default:
						return;
				}
			}

			case 2:
				applyVelocity();
				if (onScreen)
				{
					// Breaking out of the switch falls through to applyAction(0) after it.
					break;
				}
				return;

			case 3:
				applyVelocity();
				if (onScreen)
				{
					applyAction(17);
				}
				return;

			case 4:
				if (onScreen)
				{
					if (bossInstance == this)
					{
						bossInstance = null;
					}
					if ((params[2] != -1) && (params[2] != 65535))
					{
						Game.spawnPickup(100, params[3], params[2], -1, -1);
					}
					Game.hero.setState4(0);
					avoidOthers();

					Actor i = getById(Game.zoneId);
					if (i != null)
					{
						i.activeCount--;
						Actor cs = findAnyById(groupId);
						if (cs != null)
						{
							cs.childCount2--;
						}
					}
					applyAction(5);
				}
				return;

			case 5:
				if (onScreen)
				{
					type = -1;
				}
				return;

			case 6:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.hero.getNearTiles()))
				{
					applyKnockback(3, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						applyAction(7);
						return;
					}
					applyAction(0);
				}
				return;

			case 7:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.hero.getNearTiles()))
				{
					applyKnockback(3, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						applyAction(8);
						return;
					}
					applyAction(0);
				}
				return;

			case 8:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.hero.getNearTiles()))
				{
					applyKnockback(5, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					break;
				}
				return;

			case 9:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.hero.getNearTiles()))
				{
					applyKnockback(10, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					applyAction(15);
					// The 4000 cooldown is what states 15 and 16 wait out.
					cooldown2 = 4000;
				}
				return;

			case 10:
				if (isNearPlayerY() && rectsOverlap(getFarTiles(), Game.hero.getNearTiles()))
				{
					applyKnockback(5, (facing == 1 ? 1 : -1) * 20, false);
				}
				if (onScreen)
				{
					break;
				}
				return;

			case 11:
			{
				if (!onScreen)
				{
					return;
				}
				Game.playSoundOnChannel(1, 28, false, 4);
				Actor a = new Actor();
				a.owner = this;
				a.type = -10;
				a.params = new int[7];
				a.params[0] = 25600;
				a.posX = posX;
				a.heightOffset = 100;
				a.posY = posY - 10240;
				a.layer = layer + 1;
				int aimAngle = Game.angleOf(Game.hero.posX - posX, Game.hero.posY - posY);
				// Aims the projectile at the hero at speed 25600, using fixed-point
				// multiplication.
				a.params[4] = Game.fixedMul(25600, Game.cos(aimAngle));
				a.params[5] = Game.fixedMul(25600, Game.sin(aimAngle));
				a.health = 3;
				a.animFrame2 = 23;
				a.initAnimation();
				a.state = 8;
				a.updateScreenPosition();
				insertIntoList(a, 1);
			}
			break;

			case 12:
			case 13:
				applyVelocity();
				if (onScreen)
				{
					resetTarget();
					// A follow-up queued in params[10] is used only while the cooldown is still
					// running.
					if ((cooldown2 > 0) && (params[10] != 0))
					{
						switch (params[10])
						{
							case 1:
								applyAction(15);
								return;

							case 2:
								applyAction(16);
								return;

							default:
								return;
						}
					}
					applyAction(0);
				}
				return;

			case 14:
				if (onScreen)
				{
					resetTarget();
					if ((cooldown2 > 0) && (params[10] != 0))
					{
						switch (params[10])
						{
							case 1:
								applyAction(15);
								return;

							case 2:
								applyAction(16);
								return;

							default:
								return;
						}
					}
					applyAction(10);
				}
				return;

			case 15:
			case 16:
				if (cooldown2 <= 0)
				{
					applyAction(0);
					params[10] = 0;
				}
				return;

			case 17:
				if (onScreen)
				{
					Actor wp = findAnyById(params[6] == 1 ? params[4] : params[5]);
					if ((wp != null) && (wp.type == 41) && (wp.params[20] == 1) && (wp.params[21] == 0))
					{
						wp.setState3(1);
						wp.params[21] = 1;
					}
					applyAction(0);
				}
				return;

			case 18:
				if (onScreen)
				{
					applyAction(19);
					posX = params[8];
					posY = params[9];
					facing = Game.hero.posX < posX ? 0 : 1;
				}
				return;

			case 19:
				if (onScreen)
				{
					if (chooseBehavior() == 0)
					{
						// On difficulty above 0, the harder action 8 replaces action 6.
						if (Game.getDifficulty() > 0)
						{
							applyAction(8);
							return;
						}
						applyAction(6);
						return;
					}
					break;
				}
				return;

			default:
				return;
		}
		applyAction(0);
	}

	private void applyVelocity()
	{
		int oldX = this.posX;
		int oldY = this.posY;
		boolean wasFree = canMoveTo(oldX, oldY);
		// Velocity is scaled by frameDelta and shifted by 10. For example, velX 512 over a delta
		// of 50 moves the actor 25.
		this.posX += velX * Game.frameDelta >> 10;
		this.posY += velY * Game.frameDelta >> 10;
		this.posX += (accelX << 8) * Game.frameDelta >> 10;
		// undo the step along each axis that ends up blocked
		if (wasFree && (Game.zoneId != -1) && (this.posX > Game.zoneLeft) && (this.posX < Game.zoneRight)
				&& (!canMoveTo(this.posX, this.posY) || isBlocked(this.posX, this.posY, false)))
		{
			if (!canMoveTo(this.posX, oldY) || isBlocked(this.posX, oldY, false))
			{
				this.posX = oldX;
			}
			if (!canMoveTo(oldX, this.posY) || isBlocked(oldX, this.posY, false))
			{
				this.posY = oldY;
			}
		}
	}

	private int chooseBehavior()
	{
		// Returns 0 within bossHealth range, 1 within 10000, and 2 otherwise.
		return isNear(bossHealth) ? 0 : isNear(10000) ? 1 : 2;
	}

	private boolean tryFlank()
	{
		boolean conditionMet;
		if (Game.random(0, 100) <= 30)
		{
			// Tries the side the hero faces, 96 pixels out, then the opposite side.
			params[8] = Game.hero.posX + (Game.hero.facing == 0 ? -24576 : 24576);
			params[9] = Game.hero.posY;
			if (canMoveTo(params[8], params[9]))
			{
				applyAction(18);
			}
			else
			{
				params[8] = Game.hero.posX + (Game.hero.facing == 1 ? -24576 : 24576);
				if (canMoveTo(params[8], params[9]))
				{
					applyAction(18);
				}
			}
			// Returns true whenever the 30% roll hits, even if neither side was free and no action
			// started.
			conditionMet = true;
		}
		else
		{
			conditionMet = false;
		}
		return conditionMet;
	}

	private boolean canChangeState()
	{
		// These states cannot be interrupted.
		return (state != 4) && (state != 5) && (state != 2) && (state != 3) && (state != 6) && (state != 7) && (state != 8) && (state != 9) && (state != 10) && (state != 11) && (state != 17) && (state != 18) && (state != 19);
	}

	private void updateGridCell()
	{
		if (!removed)
		{
			// The level moves by params[1] for each 32 units of delta. It is then clamped to
			// params[3] and after that to params[5], so params[5] wins if the bounds cross.
			counterGH -= params[1] * (Game.frameDelta >> 5);
		}
		if (counterGH < params[3])
		{
			counterGH = params[3];
		}
		if (counterGH > params[5])
		{
			counterGH = params[5];
		}
		if (!removed)
		{
			int[] rect = Game.hero.getNearTiles();
			// The hero is caught when the level passes above the top of its near box, which is
			// scaled by 8 bits into world units.
			if ((counterGH < (rect[1] << 8)) && (Game.hero.state != 2))
			{
				aborted = true;
				spawn(Game.hero.health);
			}
			for (Actor p = player; p != null; p = p.nextUnit)
			{
				int[] rect2 = p.getNearTiles();
				if ((p.type == 45) && (p.health > 0) && (counterGH < (rect2[1] << 8)))
				{
					p.takeHit(p.health, 10, 4);
				}
			}
		}
		// convert world coordinates to screen pixels relative to the camera
		if ((params[2] >= Game.camera.posX) && (params[2] <= Game.camera.posX + 204800))
		{
			// The screen is 204800 (800 pixels) wide, and adding 128 rounds to the nearest pixel.
			// Off-screen edges use -1 or 801.
			counterGB = params[2] - Game.camera.posX + 128 >> 8;
			counterGF = counterGB;
		}
		else if (params[2] < Game.camera.posX)
		{
			counterGB = -1;
			counterGF = (params[2] - Game.camera.posX + 128 >> 8) % 80;
		}
		else if (params[2] > Game.camera.posX + 204800)
		{
			counterGB = 801;
			counterGF = 801;
		}
		if ((params[4] >= Game.camera.posX) && (params[4] <= Game.camera.posX + 204800))
		{
			counterGD = params[4] - Game.camera.posX + 128 >> 8;
		}
		else if (params[4] < Game.camera.posX)
		{
			counterGD = -1;
		}
		else if (params[4] > Game.camera.posX + 204800)
		{
			counterGD = 801;
		}

		// counterGD turns from a right edge into a width, measured from the clipped left edge.
		counterGD -= counterGB;
		if (counterGH < Game.camera.posY)
		{
			colIndexC = -1;
			counterGG = -1;
		}
		else if ((counterGH >= Game.camera.posY) && (counterGH <= Game.camera.posY + 122880))
		{
			// The screen is 122880 (480 pixels) tall. Off-screen edges use -1 or 481.
			colIndexC = counterGH - Game.camera.posY + 128 >> 8;
			counterGG = colIndexC;
		}
		else if (counterGH > Game.camera.posY + 122880)
		{
			colIndexC = 481;
			counterGG = 481;
		}
		if (params[5] < Game.camera.posY)
		{
			counterGE = -1;
		}
		else if ((params[5] >= Game.camera.posY) && (params[5] <= Game.camera.posY + 122880))
		{
			counterGE = params[5] - Game.camera.posY + 128 >> 8;
		}
		else if (params[5] > Game.camera.posY + 122880)
		{
			counterGE = 481;
		}
		// counterGE turns from a bottom edge into a height.
		counterGE -= colIndexC;
	}
}
