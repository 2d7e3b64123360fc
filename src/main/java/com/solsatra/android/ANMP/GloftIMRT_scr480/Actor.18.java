/*
 * Moves game entities, applies damage in both directions and reacts to scripted events, for
 * enemies, the hero, trigger actors and spawned helpers alike. Much of the shared state lives in
 * static fields and in GameEngine. aimAt, approachPoint and aimTowards set fixed-point velocities.
 * moveWithCollision then advances the position, resolving it against canPlaceAt and isBlockedAt
 * one axis at a time. applyDamage handles blows dealt to this actor, while hurtHero handles blows
 * this actor deals to GameEngine.hero. onTrigger applies event codes to flags, visibility and the
 * static mode flags, and createSubActor adds linked helper actors to list 1.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable {
	public Sprite sprite = null;
	/**
	 * Shared by every actor: in applyDamage, armored steers hurt and kill reactions toward state
	 * 24 and anim 87, and blocked switches the hurt anim to 101.
	 */
	public static boolean armored = false;
	public static boolean blocked = false;
	/**
	 * Next actor in the same singly linked list; the heads are kept in actorLists.
	 */
	Actor nextActor;
	int uniqueId;
	/**
	 * Usually 0 when the reference point lies at a smaller x than this actor and 1 otherwise;
	 * aimTowards inverts this for states 2 and 3.
	 */
	int facing = 1;
	int health;
	/**
	 * Hit effect selector from 0 to 3: odd values mean the hero stands at a smaller x, and 2 is
	 * added when isPlayerInSpecialState holds.
	 */
	private int effectId = -1;
	private Actor carried = null;
	int state;
	int type;
	boolean onGround;
	boolean dead = false;
	boolean finished = false;
	int posX;
	int posY;
	int heightOffset = 0;
	int hitCountB = 0;
	int flags;
	int[] params;
	Actor owner = null;
	int spriteIndex = -1;
	static boolean bgmPlaying = false;
	private int angle;

	/**
	 * Advances the position by velocity and drift scaled by the frame delta; for the player it
	 * then undoes whichever axis lands on a rejected spot.
	 */
	private void moveWithCollision(final boolean isPlayer) {
		final int oldPosX = this.posX;
		final int oldPosY = this.posY;
		boolean validPos = true;
		// A player who already stands on a rejected spot skips resolution this frame, so it can
		// walk out instead of being pinned.
		if (isPlayer && !this.canPlaceAt(this.posX, this.posY)) {
			validPos = false;
		}
		// velocities are fixed point, scaled by the frame delta
		this.posX += this.velX * GameEngine.frameDelta >> 10;
		this.posY += this.velY * GameEngine.frameDelta >> 10;
		// Drift is shifted up 8 bits before the same delta scaling, so the ±100 set by hurtHero
		// becomes 25600.
		this.posX += (this.driftX << 8) * GameEngine.frameDelta >> 10;
		// Resolution runs only for a player that started valid, inside an active area, and
		// strictly between boundLeft and boundRight.
		if (isPlayer && validPos && GameEngine.activeAreaId != -1) {
			if (this.posX > GameEngine.boundLeft && this.posX < GameEngine.boundRight
					&& (!this.canPlaceAt(this.posX, this.posY) || this.isBlockedAt(this.posX, this.posY, false))) {
				// Each axis is retried alone against the old value of the other, so a diagonal
				// move into a wall keeps the free axis and slides along it.
				if (!this.canPlaceAt(this.posX, oldPosY) || this.isBlockedAt(this.posX, oldPosY, false)) {
					this.posX = oldPosX;
				}
				if (!this.canPlaceAt(oldPosX, this.posY) || this.isBlockedAt(oldPosX, this.posY, false)) {
					this.posY = oldPosY;
				}
			}
		}
	}

	/**
	 * Types 47 to 51 take their own paths, and the default branch handles ordinary enemies.
	 * chaseDist keeps the actionCode of the last hit, so one action cannot hurt again while the
	 * actor is still in the hurt state it caused.
	 */
	private void applyDamage(int damage, int damageAnim, final int killType) {
		GameEngine.log(new StringBuffer().append("killType:").append(killType).toString());
		GameEngine.log(new StringBuffer().append("damageAnim:").append(damageAnim).toString());
		GameEngine.log(new StringBuffer().append("m_data.length:").append(this.params.length).toString());
		// Type 45 records whether the blow came from anim 12, 74, 75 or 117.
		if (this.type == 45) {
			switch (damageAnim) {
			case 12:
			case 74:
			case 75:
			case 117:
				this.flanking = true;
				break;
			default:
				this.flanking = false;
				break;
			}
		}
		// A holder lets go first: it selects animation 2 and this actor drops to state 0.
		if (this.holderActor != null) {
			this.holderActor.selectAnimation(2);
			this.holderActor = null;
			this.changeState(0);
		}
		if (Actor.activeSpawn >= 0) {
			GameEngine.playSound(1, Actor.activeSpawn, false);
			// Sound 26 plays once, after which activeSpawn is cleared; any other value plays again
			// on each hit.
			if (Actor.activeSpawn == 26) {
				Actor.activeSpawn = -1;
			}
		}
		switch (this.type) {
		case 47:
			this.hurtBoss(damage);
			break;
		case 49:
			// Ignored when not hittable, or when already in state 16 from this same action.
			if (!this.isHittable() || this.state == 16 && this.chaseDist == Actor.actionCode) {
				break;
			}
			this.chaseDist = Actor.actionCode;
			this.health -= damage;
			GameEngine.damageDealt += damage;
			if (isPlayerInSpecialState()) {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 3 : 2);
			} else {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 1 : 0);
			}
			// A kill raises stats[1], turns the actor away from the hero's facing, passes angle to
			// addExperience and adds score.
			if (this.health <= 0) {
				++GameEngine.stats[1];
				this.facing = ((GameEngine.hero.facing == 1) ? 0 : 1);
				this.setStateAndMove(2);
				addExperience(this, this.angle);
				GameEngine.addScore(4);
				GameEngine.playSound(1, 8, false);
				break;
			}
			this.facing = ((GameEngine.hero.posX < this.posX) ? 0 : 1);
			// Hero states 40, 19 and 14 put the actor in state 17 rather than 16.
			if (GameEngine.hero.state == 40 || GameEngine.hero.state == 19 || GameEngine.hero.state == 14) {
				this.setStateAndMove(17);
				break;
			}
			this.setStateAndMove(16);
			break;
		case 50:
			if (!this.canBeHurt() || ((this.state == 12 || this.state == 13 || this.state == 14) && this.chaseDist == Actor.actionCode)) {
				break;
			}
			this.chaseDist = Actor.actionCode;
			this.health -= damage;
			GameEngine.damageDealt += damage;
			if (isPlayerInSpecialState()) {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 3 : 2);
			} else {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 1 : 0);
			}
			if (this.health <= 0) {
				++GameEngine.stats[1];
				this.facing = ((GameEngine.hero.facing == 1) ? 0 : 1);
				this.enterState(4);
				addExperience(this, this.angle);
				GameEngine.addScore(4);
				GameEngine.playSound(1, 8, false);
				break;
			}
			this.facing = ((GameEngine.hero.posX < this.posX) ? 0 : 1);
			if (GameEngine.hero.state == 40 || GameEngine.hero.state == 19 || GameEngine.hero.state == 14) {
				this.enterState(14);
				break;
			}
			if (GameEngine.hero.state == 13) {
				this.enterState(13);
				break;
			}
			this.enterState(12);
			break;
		case 51:
			// Type 51 can be hit only while bgmPlaying or in state 114 or 105, and not again in
			// 105 by the same action.
			if (!(Actor.bgmPlaying || this.state == 114
					|| this.state == 105) || (this.state == 105 && this.chaseDist == Actor.actionCode)) {
				break;
			}
			this.chaseDist = Actor.actionCode;
			this.health -= damage;
			GameEngine.damageDealt += damage;
			if (isPlayerInSpecialState()) {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 3 : 2);
			} else {
				this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 1 : 0);
			}
			if (this.health <= 0) {
				++GameEngine.stats[1];
				this.facing = ((GameEngine.hero.facing == 1) ? 0 : 1);
				this.switchState(103);
				addExperience(this, this.angle);
				GameEngine.addScore(4);
				GameEngine.playSound(1, 8, false);
				break;
			}
			this.facing = ((GameEngine.hero.posX < this.posX) ? 0 : 1);
			if (GameEngine.hero.state == 40 || GameEngine.hero.state == 19 || GameEngine.hero.state == 14) {
				this.switchState(115);
				break;
			}
			this.switchState(105);
			break;
		default:
			// Needs a matching hit mask and a living actor. params[45] 25 blocks hits in state 49,
			// and states 6 and 49 ignore a repeat of the same action.
			if (matchesMask(this.getHitMask()) && !this.dead
					&& (this.params[45] != 25 || this.state != 49) && (this.state != 6
							&& this.state != 49 || this.chaseDist != Actor.actionCode)) {
				this.chaseDist = Actor.actionCode;
				if (this.isNonInteractiveState()) {
					this.endEncounter();
					final int[] array = this.params;
					final int n4 = 40;
					++array[n4];
					if (this.onGround) {
						// Grounded actors take eight times the damage, so 5 becomes 40.
						damage <<= 3;
					}
					if (this.carried != null) {
						this.carried = null;
					}
					final int health = this.health;
					final int n6 = damage;
					this.health = health - n6;
					GameEngine.damageDealt += n6;
					this.createFlashEffect();
					if (killType != 4) {
						if (isPlayerInSpecialState()) {
							this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 3 : 2);
						} else {
							this.effectId = ((this.posX - GameEngine.hero.posX > 0) ? 1 : 0);
						}
					}
					// Type 45 survives a killing blow from anim 76 or 74 with 1 health left.
					boolean doNotKill = false;
					if (this.health <= 0) {
						switch (this.type) {
						case 45:
							if (damageAnim == 76 || damageAnim == 74) {
								doNotKill = true;
								break;
							}
							break;
						}
					}
					if (doNotKill) {
						this.health = 1;
					}
					if (this.health <= 0) {
						if (GameEngine.effectsEnabled && killType != 2) {
							if (GameEngine.useAltKillEffect) {
								GameEngine.playEffect(GameEngine.altKillEffect, true);
							} else {
								GameEngine.playEffect(GameEngine.killEffect, true);
							}
						}
						++GameEngine.stats[1];
						if (this.heightOffset > 0) {
							this.changeState(20);
						}
						// A zero params[39] picks state 24 when armored, grounded and not in state
						// 40 or 35, provided the anim is not 12, 117 or 109 (unless params[45] is
						// 22 or 25); otherwise it picks 22. A nonzero params[39] uses 23.
						if (this.params[39] == 0) {
							if (this.params[36] != -1) {
								this.params[36] = -1;
							}
							this.busy = true;
							this.facing = ((GameEngine.hero.posX < this.posX) ? 0 : 1);
							this.hitCountB = Actor.animTimer << 8;
							if (this.heightOffset <= 0 && (damageAnim != 12 && damageAnim != 117 && damageAnim != 109
									|| this.params[45] == 22 || this.params[45] == 25) && this.state != 40
									&& this.state != 35 && Actor.armored) {
								this.changeState(24);
							} else {
								this.changeState(22);
							}
						} else {
							this.facing = ((GameEngine.hero.posX < this.posX) ? 0 : 1);
							this.changeState(23);
						}
						GameEngine.log(
								new StringBuffer().append("Killed :").append(GameEngine.stats[1]).toString());
						this.createFlashEffect();
					} else {
						if (this.heightOffset > 0) {
							GameEngine.log("Damage in air");
							this.changeState(20);
						} else if ((damageAnim != 12 && damageAnim != 117 || this.params[45] == 22
								|| this.params[45] == 25) && (damageAnim != 109 || this.params[45] == 22
										|| this.params[45] == 25)) {
							this.busy = true;
							if (this.state != 40 && this.state != 35) {
								// Armored actors enter state 24 whenever randomInt(0, 100) returns
								// below 50.
								if (Actor.armored && GameEngine.randomInt(0, 100) < 50) {
									this.changeState(24);
								} else {
									this.changeState(6);
									// Anim 10 alternates on repeated hits. When params[45] is 17
									// or the actor is airborne, the first hit keeps 10 and sets
									// isStuck, and the next plays 11 and clears it; grounded
									// actors of other kinds always get 55.
									if (damageAnim == 10) {
										if (this.params[45] != 17 && this.onGround) {
											damageAnim = 55;
										} else if (this.isStuck) {
											damageAnim = 11;
										}
										this.isStuck = !this.isStuck;
									}
									// Later checks override earlier ones: params[45] 22 or 25
									// forces 17 over blocked's 101, which beats armored's 87.
									int animToPlay = damageAnim;
									if (Actor.armored) {
										animToPlay = 87;
									}
									if (Actor.blocked) {
										animToPlay = 101;
									}
									if (this.params[45] == 22 || this.params[45] == 25) {
										animToPlay = 17;
									}
									this.playAnim(animToPlay);
								}
							}
							// Set for every hurt taken through this branch, including hits taken
							// in states 40 and 35 that change no state.
							this.cooldown3 = 250;
						} else if (this.params[45] == 20 && killType == 3) {
							this.changeState(8);
						} else {
							this.changeState(7);
							this.busy = true;
							if (this.params[45] == 20) {
								damageAnim = 42;
							}
							this.playAnim(damageAnim);
						}
						this.createFlashEffect();
						this.hitCountB = Actor.animTimer << 8;
						// A grounded hit with a positive timer clamps any negative heightOffset to
						// 0.
						if (this.heightOffset <= 0 && this.hitCountB > 0) {
							this.heightOffset = 0;
						}
					}
					GameEngine.onActorHit(this);
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * Stores the target in params[11] and params[12], faces it, enters the state and heads toward
	 * it at maxVelocity; cooldown4 becomes the travel time.
	 */
	private void aimAt(final int posX, final int posY, final int state) {
		int maxVelocity = 12800;
		this.params[11] = posX;
		this.params[12] = posY;
		this.facing = ((posX < this.posX) ? 0 : 1);
		this.setStateAndMove(state);
		final int diffX = posX - this.posX;
		final int diffY = posY - this.posY;
		switch (state) {
		case 20:
		case 21:
			// States 20 and 21 use the arena speeds: arenaRight when params[0] is 5, arenaLeft
			// otherwise.
			if (this.params[0] == 5) {
				maxVelocity = Actor.arenaRight;
				break;
			}
			maxVelocity = Actor.arenaLeft;
			break;
		}
		final int angle = GameEngine.angleTo(diffX, diffY);
		this.velX = GameEngine.mulFixed(maxVelocity, GameEngine.cos(angle));
		this.velY = GameEngine.mulFixed(maxVelocity, GameEngine.sin(angle));
		if (this.velX != 0) {
			// Inverts the move formula, so diffX 500 at velX 12800 gives (500 << 10) / 12800 = 40.
			// Y is used only for a purely vertical path, and no motion gives 0.
			this.cooldown4 = GameEngine.abs((diffX << 10) / this.velX);
		} else if (this.velY != 0) {
			this.cooldown4 = GameEngine.abs((diffY << 10) / this.velY);
		} else {
			this.cooldown4 = 0;
		}
		// State 20 adds a 2000 pause on top of the travel time.
		if (state == 20) {
			this.attackTimer3 = 2000;
			this.cooldown4 += this.attackTimer3;
		}
	}

	/**
	 * Builds a type -7 helper owned by this actor, records it in carried and inserts it into list
	 * 1 at the given point.
	 */
	private Actor createSubActor(final int mode, final int posX, final int posY) {
		final Actor child = new Actor();
		child.owner = this;
		this.carried = child;
		child.type = -7;
		child.spriteIndex = 28;
		child.params = new int[2];
		child.params[0] = mode;
		child.params[1] = 0;
		child.initAnimation();
		switch (mode) {
		case 0:
			child.setGuardState(0);
			break;
		case 1:
			child.setGuardState(1);
			if (GameEngine.activeAreaId != -1) {
				// Mode 1 links the helper to the first live, unfinished type-42 actor in list 1
				// whose params[0] equals activeAreaId.
				for (Actor candidate = Actor.actorLists[1]; candidate != null; candidate = candidate.nextActor) {
					if (candidate != null && candidate.type == 42 && !candidate.dead && !candidate.finished) {
						if (candidate.type == 42 && candidate.params[0] == GameEngine.activeAreaId) {
							child.carried = candidate;
							break;
						}
					}
				}
				break;
			}
			break;
		}
		child.posX = posX;
		child.posY = posY;
		// The helper copies this actor's depth so it sorts alongside it.
		child.depth = this.depth;
		child.updateScreenPos();
		addToList(child, 1);
		return child;
	}

	final void moveSprite(final int scrX, final int scrY) {
		// Facing is refreshed first so the sprite draws with the current direction.
		this.updateFacing();
		this.sprite.draw(scrX, scrY);
	}

	/**
	 * Stores the target in params[7] and params[8]. Speed depends on the state: 76800 for 113,
	 * 25600 for 107, 38400 for 109 and 10240 otherwise.
	 */
	private void approachPoint(final int posX, final int posY, final int state) {
		this.params[7] = posX;
		this.params[8] = posY;
		this.facing = ((posX < this.posX) ? 0 : 1);
		// State 118 restarts even when it is current; other states are entered only on a change.
		if (state == 118 || state != this.state) {
			this.switchState(state);
		}
		int velMax = 10240;
		if (state == 113) {
			velMax = 76800;
		} else if (state == 107) {
			velMax = 25600;
		} else if (state == 109) {
			velMax = 38400;
		}
		final int diffX = posX - this.posX;
		final int diffY = posY - this.posY;
		int angle = 0;
		// If angleTo throws, angle stays 0 and the velocity follows angle 0.
		try {
			angle = GameEngine.angleTo(diffX, diffY);
		} catch (Exception ex) {
		}
		this.velX = GameEngine.mulFixed(velMax, GameEngine.cos(angle));
		this.velY = GameEngine.mulFixed(velMax, GameEngine.sin(angle));
		int vDuration = 0;
		if (this.velX == 0 && this.velY == 0) {
			vDuration = 0;
			this.cooldown4 = 0;
		} else {
			this.cooldown4 = 0;
			if (this.velX != 0) {
				this.cooldown4 = GameEngine.abs((diffX << 10) / this.velX);
			}
			if (this.velY != 0) {
				vDuration = GameEngine.abs((diffY << 10) / this.velY);
			}
		}
		// Travel time is the longer of the X and Y estimates.
		this.cooldown4 = GameEngine.max(this.cooldown4, vDuration);
		// State 113 allows 50% more time, so 40 becomes 60.
		if (state == 113) {
			this.cooldown4 += this.cooldown4 >> 1;
		}
		if (state == 118) {
			this.attackTimer3 = 1000;
		}
	}

	private void aimTowards(final int posX, final int posY, final int state) {
		final int diffX = posX - this.posX;
		final int diffY = posY - this.posY;
		int spd = 12800;
		switch (state) {
		case 2:
		case 3:
			spd = 25600;
			// States 2 and 3 move at double speed while facing away from the point they move
			// toward.
			this.facing = ((posX < this.posX) ? 1 : 0);
			break;
		case 1:
			this.facing = ((posX < this.posX) ? 0 : 1);
			spd = 12800;
			break;
		}
		this.enterState(state);
		final int angle = GameEngine.angleTo(diffX, diffY);
		this.velX = GameEngine.mulFixed(spd, GameEngine.cos(angle));
		this.velY = GameEngine.mulFixed(spd, GameEngine.sin(angle));
	}

	/**
	 * Type 7 actors consume codes 10 to 12 and return. Any other code, for any type, reaches the
	 * shared switch below.
	 */
	final void onTrigger(final int type, final int data) {
		if (this.type == 7) {
			switch (type) {
			case 10:
				GameEngine.log(new StringBuffer().append("trigger #")
						.append(this.uniqueId).append(" activated").toString());
				// Activation and enabling both clear bit 0x4000; enabling also sets 0x1000, and
				// disabling clears it.
				this.flags &= 0xFFFFBFFF;
				this.executeTrigger();
				return;
			case 11:
				GameEngine.log(new StringBuffer().append("trigger #")
						.append(this.uniqueId).append(" enabled").toString());
				this.flags |= 0x1000;
				this.flags &= 0xFFFFBFFF;
				return;
			case 12:
				GameEngine.log(new StringBuffer().append("trigger #")
						.append(this.uniqueId).append(" disabled").toString());
				this.flags &= 0xFFFFEFFF;
				return;
			default:
				break;
			}
		}
		switch (type) {
		default:
			break;
		case 24:
			// Type -1 marks removal, except that with deferRemoval a type 9 actor only sets
			// expiring and keeps its type.
			if (GameConfig.deferRemoval) {
				if (this.type == 9) {
					this.expiring = true;
					break;
				}
				this.type = -1;
				break;
			} else {
				this.type = -1;
				break;
			}
		case 185:
			this.params[2] = 1;
			break;
		case 25:
			this.depth = data;
			break;
		case 190:
			// Data 0 sets both dead and finished, data 1 clears both, and other values change
			// nothing.
			if (data == 0) {
				this.dead = true;
				this.finished = true;
				break;
			}
			if (data == 1) {
				this.dead = false;
				this.finished = false;
				break;
			}
			break;
		case 186:
			// Toggles the shared aggressive mode. Entering it sets attackStage 3 and bitIndex 1
			// and clears bonusReady; leaving it restores 1 and 0.
			if (!Actor.aggressive) {
				this.attackStage = 3;
				this.bitIndex = 1;
				Actor.bonusReady = false;
				Actor.aggressive = true;
				break;
			}
			if (Actor.aggressive) {
				this.attackStage = 1;
				this.bitIndex = 0;
				Actor.aggressive = false;
				break;
			}
			break;
		case 199:
			setFocus(this);
			break;
		case 181:
			// Looks up the actor by id as the cinematic enemy and moves the hero into state 31.
			Actor.cinematicEnemy = findById(data);
			GameEngine.hero.setHeroState(31);
			break;
		case 20:
			this.dead = false;
			break;
		case 22:
			this.finished = true;
			break;
		case 21:
			this.dead = true;
			break;
		case 23:
			this.finished = false;
			break;
		}
	}

	/**
	 * Applies this actor's blow to GameEngine.hero after a chain of early exits for states that
	 * cannot be hurt, then picks the death, knockback or stagger reaction.
	 */
	final void hurtHero(final int damage, final int pushDirection, final int xShift, final boolean push) {
		GameEngine.log("+++++++++++++++++++++++++++ HurtHero!");
		// Knockback is never forced while aggressive mode is on.
		final boolean forcePush = Actor.aggressive ? false : push;
		if (Actor.bgmPlaying) {
			return;
		}
		if (GameEngine.hero.state == 4 || GameEngine.hero.state == 54) {
			GameEngine.log("Return 1");
			return;
		}
		if (GameEngine.hero.recoverTimer > 0) {
			GameEngine.log("Return 2");
			return;
		}
		switch (GameEngine.hero.state) {
		case 15:
			GameEngine.log("Return 3");
			return;
		default:
			if (GameEngine.hero.state == 27 || GameEngine.hero.state == 28 || GameEngine.hero.state == 29
					|| (Actor.aggressive && (GameEngine.hero.state == 13 || GameEngine.hero.state == 14))) {
				GameEngine.log("Return 4");
				return;
			}
			// Passes when damage is positive and the hero is not in state 2, 40, 9, 10, 34 or 35.
			// There is one exception: a type 49 actor with params[0] 5 may hit a hero in state 40.
			if (!(GameEngine.hero.state != 2 && GameEngine.hero.state != 40 && damage > 0
					&& GameEngine.hero.state != 9 && GameEngine.hero.state != 10
					&& GameEngine.hero.state != 34 && GameEngine.hero.state != 35
					|| GameEngine.hero.state == 40 && this.type == 49 && this.params[0] == 5)) {
				GameEngine.log("Return 5");
				return;
			}
			GameEngine.log(
					new StringBuffer().append("Hurt in state ").append(GameEngine.hero.state).toString());
			int heroDamage = damage;
			// While an earlier hit's flashTimer is still positive, blows of 100 or less do no
			// damage but still restart the 500 window; larger blows always land.
			if (Actor.flashTimer > 0 && heroDamage <= 100) {
				GameEngine.log("Hurt invuln");
				heroDamage = 0;
			}
			Actor.flashTimer = 500;
			if (GameEngine.hero.state == 2) {
				this.createFlashEffect();
			} else {
				GameEngine.hero.createFlashEffect();
			}
			GameEngine.hero.driftX = pushDirection;
			GameEngine.hero.hitCountB += 0;
			GameEngine.log("Taking damage");
			GameEngine.hero.health -= heroDamage;
			GameEngine.damageTaken += heroDamage;
			if (GameEngine.effectsEnabled) {
				GameEngine.playEffect(GameEngine.hurtEffect, false);
			}
			// Health is clamped at 0, and the hero turns toward the attacker before entering death
			// state 46 or 2.
			if (GameEngine.hero.health <= 0) {
				GameEngine.hero.health = 0;
				Actor.dirIndex = 1;
				if (Actor.alarmed || Actor.blocked) {
					Actor.dirIndex = 1;
				}
				if (this.posX < GameEngine.hero.posX) {
					GameEngine.hero.facing = 0;
				} else {
					GameEngine.hero.facing = 1;
				}
				if (GameEngine.useAltDeath) {
					GameEngine.hero.setHeroState(46);
				} else {
					GameEngine.hero.setHeroState(2);
				}
				GameEngine.log("Dying");
				return;
			}
			// Knockback pushes away from the attacker, for example driftX 100 when the attacker
			// stands at a smaller x, then sets state 9 and shakes the screen.
			if (forcePush && Actor.grabbedTarget == null) {
				if (this.posX < GameEngine.hero.posX) {
					GameEngine.hero.facing = 0;
					GameEngine.hero.driftX = 100;
				} else {
					GameEngine.hero.facing = 1;
					GameEngine.hero.driftX = -100;
				}
				GameEngine.hero.setHeroState(9);
				GameEngine.shakeScreen(3, 10);
			} else {
				GameEngine.log("OW!");
				// A hero carrying a type 48 actor switches to that carry mode's hurt state, 67 or
				// 70; other carry states are left alone.
				if (GameEngine.hero.carried != null && GameEngine.hero.carried.type == 48) {
					switch (GameEngine.hero.state) {
					case 65:
					case 66:
					case 71:
						GameEngine.hero.setHeroState(67);
						break;
					case 68:
					case 69:
						GameEngine.hero.setHeroState(70);
						break;
					default:
						break;
					}
				} else if (Actor.grabbedTarget != null) {
					GameEngine.hero.setHeroState(4);
					GameEngine.releaseGrab();
					Actor.grabbedTarget.setStateWithAnim(0);
					Actor.grabbedTarget.owner = null;
					Actor.grabbedTarget = null;
				} else if (this.type == 49 && (this.state == 8 || this.state == 20)) {
					GameEngine.hero.setHeroState(3);
				} else if (this.state != 39 && GameEngine.hero.state != 33
						&& (GameEngine.hero.carried == null || GameEngine.hero.carried.type != 48)) {
					GameEngine.hero.setHeroState(4);
				}
			}
			GameEngine.hurtFlash = 2;
			GameEngine.playSound(1, 3, false);
		}
	}

	final void setVisualState(final int state) {
		this.state = state;
		if (this.type == 45) {
			switch (state) {
			case 4:
				this.playAnim(2);
				return;
			default:
				return;
			}
		}
	}

	/**
	 * Same as hurtHero with no push direction, no shift and no forced knockback.
	 */
	final void hurt(final int damage) {
		this.hurtHero(damage, 0, 0, false);
	}

	private static int dirIndex;
	private static boolean alarmed;
	/**
	 * Code of the current attack; each damaged actor copies it into chaseDist to block repeat hits
	 * from the same action.
	 */
	private static int actionCode;
	private int attackStage = 0;
	private int bitIndex = 0;
	/**
	 * Hero hit window restarted to 500 by each accepted hurtHero call.
	 */
	private static int flashTimer;
	private static int animTimer;
	static boolean bonusReady = false;
	static boolean aggressive = false;
	/**
	 * Seven list heads chained through nextActor; createSubActor and the type-42 search use list
	 * 1.
	 */
	static Actor[] actorLists = new Actor[7];
	static Actor cinematicEnemy = null;
	private static int activeSpawn;
	private static int arenaLeft;
	private static int arenaRight;
	static Actor grabbedTarget;
	private int depth;
	private int cooldown3;
	private boolean busy;
	private int velX;
	private int velY;
	private int driftX;
	private int cooldown4;
	private int chaseDist;
	private int attackTimer3;
	private boolean isStuck = false;
	private Actor holderActor = null;
	private boolean expiring = false;
	private boolean flanking = false;
}
