/*
 * Runs one kind of game object, whose update routine depends on its role: a spawner that emits
 * enemy waves from int records, a projectile that speeds up and checks hits, an enemy attack/death
 * state machine, and an airborne shot with a height offset. Actors share static lists: listHead is
 * chained through nextEnemy, and actorLists[1] is chained through nextActor and scanned for
 * targets. Positions are fixed point with 8 fractional bits, so "+128 >> 8" rounds to whole units.
 * Motion is scaled by GameEngine.frameDelta and shifted right by 10. The static armored and
 * blocked flags change animation, range bands and where spawned units are placed.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements Updatable, Drawable, Collidable 
{
	/**
	 * Per-axis distance limits that updateAi2 uses when looking for type 43 actors close enough to
	 * attack or strike.
	 */
	private static int hitRangeX, hitRangeY;
	/**
	 * Furthest a player-owned projectile in updateMovement may travel vertically from params[3]
	 * before it is clamped and retired.
	 */
	private static int maxDropDist;
	private static int attackType2;
	
	// Global instances.
	static Actor activeHead;
	static Actor listHead = null;
	/**
	 * Slot 1 is the list that checkPlayerHit, updateAi2 and checkBulletHits walk through nextActor
	 * to find targets.
	 */
	static Actor[] actorLists = new Actor[7];
	
	/**
	 * Global mode flags: either one makes inDesiredRange2 and moveToRange2 force params[42] to 0
	 * and switches animations and spawn placement.
	 */
	public static boolean		blocked			= false, armored = false;
	private static int[]		defaultParams;
	
	Actor nextActor, nextEnemy;
	int type, heightOffset, x, 
		state, health, posX, posY, uniqueId;
	/**
	 * Set to 2 on an actor that takes a melee hit in updateAi2.
	 */
	private int effectId = -1, driftX;
	boolean dead, finished, disabled, onGround;
	public boolean disabled2 = false;
	/**
	 * The meaning of each params slot depends on the routine: params[4] is a horizontal speed in
	 * updateMovement but a target x in updateAi2 state 4.
	 */
	int[] params, bounds;
	int facing = 1;
	Actor owner = null;
	
	public Sprite sprite = null;
	/**
	 * On a spawner, bonusAmount counts live emitted units, phase cycles 0..2 and randomB counts
	 * down between spawns; on a spawned unit, lastTargetId holds the spawner's uniqueId.
	 */
	private int enemyCount2 = 0, bonusAmount = 0, phase = 0, randomB = 0, lastTargetId = -1847;
	private Actor holderActor = null;
	
	private boolean hasFired = false, flagSide = false;
	private int anpBlock;
	private int isShielded;
	private int timerB;
	
	private void resetVelocity() {
		velX = 0;
		velY = 0;
		this.driftX = 0;
		this.pendingCounter = 0;
	}
	
	/**
	 * True when this actor's vertical distance to the player is below the threshold, in
	 * fixed-point units.
	 */
	private boolean isWithinVerticalRange() {
		if (GameEngine.abs(posY - GameEngine.player.posY) < 13440) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns 12 or 117 with a roughly even split, except that type 45 actors whose params[45] is
	 * 22 or 25 always get 12.
	 */
	private int randomAnimId() {
		if (type != 45) {
			return (GameEngine.randomRange(0, 99) < 50) ? 12 : 117;
		} else {
			if (params[45] == 22 || params[45] == 25) {
				return 12;
			}
			return (GameEngine.randomRange(0, 99) < 50) ? 12 : 117;
		}
	}
	
	/**
	 * Walks listHead through nextEnemy and moves every type 45 actor that has a holder into state
	 * 48, unless that holder's params[4] is 8.
	 */
	private static void reviveLinked() {
		Actor a = listHead;
		while (a != null) {
			if (a.type == 45 && a.holderActor != null) {
				if (a.holderActor.params[4] != 8) {
					a.setState5(48);
				}
			}
			a = a.nextEnemy;
		}
	}
	
	private void playIdleSound() {
		if (params[2] != 5) {
			GameEngine.play(1, 34, false);
		}
	}
	
	/**
	 * Tries up to three random placements and keeps the first that canPlaceAt accepts; a fourth
	 * attempt falls back to a fixed point. The result goes into targetX/targetY. The y offset is
	 * (randomRange(60,100)-60)<<8, so a draw of 75 gives 15<<8 = 3840 below the player.
	 */
	private void chooseSpawnPoint() {
		int posX;
		int posY;
		boolean bl;
		int attempt = 0;
		while (true) {
			bl = true;
			attempt++;
			// The fallback also sets timerB to 500 and uses the player's position when off view,
			// otherwise this actor's own position.
			if (attempt > 3) {
				// Give up and fall back to a fixed position.
				timerB = 500;
				if (!isInView()) {
					posX = GameEngine.player.posX;
					posY = GameEngine.player.posY;
				} else {
					posX = ((Actor) this).posX;
					posY = ((Actor) this).posY;
				}
				break;
			} else {
				// With a cached actor for playerIndex, x is drawn between its bounds[0] and
				// bounds[2]; without one, x is drawn ahead of the player.
				Actor friend = getCachedById(GameEngine.playerIndex);
				if (friend != null) {
					posX = GameEngine.randomRange(friend.bounds[0],
							friend.bounds[2]);
					posY = GameEngine.player.posY + ((GameEngine.randomRange(
							60, 100) - 60) << 8);
				} else {
					posX = GameEngine.player.posX + ((GameEngine.randomRange(
							360, 480) - 360) << 8);
					posY = GameEngine.player.posY + ((GameEngine.randomRange(
							60, 100) - 60) << 8);
				}
				// An actor that is off view is lined up with the player's y so that it enters at
				// the player's height.
				if (!isInView()) {
					GameEngine.log("Setting offscreen guy to target spidermans Y");
					posY = GameEngine.player.posY;
				}
			}
			if (!canPlaceAt(posX, posY)) {
				bl = false;
			}
			if (bl) {
				break;
			}
		}
		targetX = posX;
		targetY = posY;
	}
	
	private void selectAnimation() {
		if (type != 45) {
			if (armored) {
				playAnim(84);
				if(params[45] == 21){
					timerB = 1500;
				}
			} else if (blocked) {
				playAnim(99);
			} else {
				playAnim(1);
			}
			return;
		}
		// Only params[2] values 0..7 change the animation for type 45; any other value leaves the
		// current animation playing.
		switch (params[2]) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
			if (onGround) {
				playAnim(47);
			} else {
				if (armored) {
					playAnim(84);
				}  else if (blocked) {
					playAnim(99);
				}
				else
				{
					playAnim(1);
				}
			}
			break;
		}
		return;
	}
	
	/**
	 * True while the sprite plays any of the four animations 1, 47, 48 or 38.
	 */
	private boolean isInAirState() {
		if (sprite.getAnimId() == 1 || sprite.getAnimId() == 47
				|| sprite.getAnimId() == 48 || sprite.getAnimId() == 38) {
			return true;
		} else {
			return false;
		}
	}
	
	private void updateFacing2() {
		if (this.posX < GameEngine.player.posX) {
			this.facing = 1;
		} else {
			this.facing = 0;
		}
	}
	
	private int velX;
	private int velY;
	private int pendingCounter;
	private int targetX, targetY;
	/**
	 * Only on screen; params[42] picks a horizontal band around the player. Band 0 is under 23040
	 * but not the same x, band 1 is 30720..57600 and band 2 is 57600..76800 (bounds exclusive).
	 * For example, dx 40000 in band 1 is in range. Being on the ground or in either mode rewrites
	 * params[42] to 0, so this call changes state.
	 */
	private boolean inDesiredRange2() {
		boolean range = false;
		
		if (!isOnScreen()) {
			range = false;
		} else {
			if (onGround) {
				params[42] = 0;
			}
			if (armored) {
				params[42] = 0;
			}
			if (blocked) {
				params[42] = 0;
			}
			switch (params[42]) {
			case 0:
				range = (GameEngine.abs(this.posX - GameEngine.player.posX) < 23040)
						&& (GameEngine.abs(this.posX - GameEngine.player.posX) > 0);
				break;
			case 1:
				range = (GameEngine.abs(this.posX - GameEngine.player.posX) < 57600)
						&& (GameEngine.abs(this.posX - GameEngine.player.posX) > 30720);
				break;
			case 2:
				range = (GameEngine.abs(this.posX - GameEngine.player.posX) < 76800)
						&& (GameEngine.abs(this.posX - GameEngine.player.posX) > 57600);
				break;
			default:
				GameEngine.log("SHOULD NEVER GET HERE. BAD RANGE IN inDesiredRange()");
				range = false;
				break;
			}
		}
		return range;
	}
	
	/**
	 * Picks a move code (2 gives a negative velX, any other value a positive one) and a facing
	 * code, starts walk animation 2, and sets velX to ±params[29]. velY also moves toward the
	 * player's y when the gap is at least 5760, and is 0 otherwise.
	 */
	private void moveToRange2() {
		int lastMovement = 0;
		int facing;
		
		if (onGround) {
			this.params[42] = 0;
		}
		if (armored) {
			this.params[42] = 0;
		}
		if (blocked) {
			this.params[42] = 0;
		}
		
		switch (this.params[42]) {
		case 0:
			// Band 0 closes in from beyond 7680 on either side; inside that distance it keeps the
			// current facing as its move code.
			if (this.posX < (GameEngine.player.posX - 7680)) {
				lastMovement = 3;
			} else if (this.posX > (GameEngine.player.posX + 7680)) {
				lastMovement = 2;
			} else {
				lastMovement = this.facing;
			}
			facing = lastMovement;
			break;
		case 1:
			if (this.posX > GameEngine.player.posX) {
				facing = 2;
			} else {
				facing = 3;
			}
			// Band 1 keeps its distance: it backs off to the right when it is right of the player
			// and closer than 49920. It closes in when left of the player and farther than 65280,
			// or when left of the camera actor; otherwise it moves left.
			if ((this.posX > GameEngine.player.posX)
					&& (this.posX - GameEngine.player.posX < 49920)) {
				lastMovement = 3;
			} else if ((this.posX <= GameEngine.player.posX)
					&& (GameEngine.player.posX - this.posX > 65280)) {
				lastMovement = 3;
			} else if (this.posX < GameEngine.cameraActor.posX) {
				lastMovement = 3;
			} else {
				lastMovement = 2;
			}
			break;
		case 2:
			if (this.posX < GameEngine.player.posX) {
				// Band 2 stays between 57600 and 76800, and turns back when the player sits too
				// near a camera-relative edge. Actors with params[45] 18 test the left edge from
				// either side.
				if ((GameEngine.player.posX - 57600 + GameEngine.cameraActor.posX >= 0)
						&& (GameEngine.player.posX - this.posX <= 76800)) {
					lastMovement = 2;
					facing = 3;
				} else {
					lastMovement = 3;
					facing = 3;
				}
			} else if (this.params[45] == 18) {
				if ((GameEngine.player.posX - 57600 + GameEngine.cameraActor.posX >= 0)
						&& (this.posX - GameEngine.player.posX <= 76800)) {
					lastMovement = 3;
					facing = 2;
				} else {
					lastMovement = 2;
					facing = 2;
				}
			} else if ((GameEngine.player.posX + 57600 + GameEngine.cameraActor.posX <= 122880)
					&& (this.posX - GameEngine.player.posX <= 76800)) {
				lastMovement = 3;
				facing = 2;
			} else {
				lastMovement = 2;
				facing = 2;
			}
			break;
		default:
			GameEngine.log("SHOULD NEVER GET HERE. BAD RANGE IN moveToRange()");
			facing = 0;
		}
		
		setFacing(facing);
		this.setAnimation(2, -1);
		
		if (lastMovement == 2) {
			this.velX = -this.params[29];
		} else {
			this.velX = this.params[29];
		}
		if ((this.posY - GameEngine.player.posY) >= 5760) {
			this.velY = -this.params[29];
		} else if ((GameEngine.player.posY - this.posY) >= 5760) {
			this.velY = this.params[29];
		} else {
			this.velY = 0;
		}
	}
	
	/**
	 * Spawner state machine. State 1 waits for room under the cap params[1] (-1 means no cap) and
	 * for the params[20]/params[21] gate. State 3 starts a wave and state 2 emits one unit each
	 * time randomB runs out. When the total params[13] reaches 0, the spawner disables itself.
	 */
	private void updateSpawner() {
		switch (state) {
		case 0:
			break;
		case 1:
			if (this.params[1] != -1) {
				if (this.bonusAmount >= this.params[1]) {
					break;
				}
				// A wave starts only if it fits completely: with cap 5, 3 live and a wave size of
				// 3, 3+3 > 5, so it waits.
				if (this.bonusAmount + this.params[8] > this.params[1]) {
					if (this.params[8] > this.params[1]) {
						GameEngine.log(new StringBuffer().append(
								"Wave size : ").append(this.params[8])
								.toString());
						GameEngine
								.log(new StringBuffer().append(
										this.params[8])
										.append(
												" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :")
										.append(this.params[1]).toString());
					}
					break;
				}
			}
			// params[20] 0 starts at once; params[20] 1 needs the trigger params[21] to be 1,
			// which state 3 clears again.
			if ((this.params[20] == 0) || ((this.params[20] == 1) && (this.params[21] == 1))) {
				setState2(3);
			}
			break;
		case 2:
			this.randomB -= GameEngine.frameDelta;
			if (this.randomB <= 0) {
				// Builds the 37-slot record that createUnit reads: slot 0 is type 45 and slot 1 a
				// fresh id from GameEngine.nextId.
				int[] object = new int[37];
				this.bonusAmount++;
				object[0] = 45;
				object[1] = GameEngine.nextId++;
				object[4] = 37;
				object[7] = 1;
				object[8] = 0;
				object[9] = 1;
				object[11] = this.params[0];
				object[12] = this.params[10];
				object[14] = this.params[15];
				
				// phase rotates 0,1,2, so successive units take their kind from params[3..5] and
				// slot 35 from params[16..18] in turn.
				object[10] = this.params[this.phase + 3];
				object[35] = this.params[this.phase + 16];
				
				this.phase++;
				if (this.phase >= 3) {
					this.phase = 0;
				}
				
				int i2 = this.setFacingFrames(object[10]);
				Actor a2;
				// The lookup must find an actor, because its params[9] is read directly into slot
				// 5.
				a2 = findById(i2, 4);
				object[5] = a2.params[9];
				
				switch (object[10]) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 6:
					object[13] = 0;
					break;
				case 5:
				case 7:
					object[13] = 1;
					break;
				default:
					break;
				}
				
				int i3;
				
				// Redraws until the drawn entrance bit is set in params[7], so the mask must hold
				// at least one bit the draw can produce.
				do {
					i3 = GameEngine.randomRange(0, 4);
				} while ((this.params[7] & (1 << i3)) == 0);
				
				GameEngine.log(new StringBuffer().append(
						"Random Entrance: ").append(i3).toString());
				
				// i4 and i5 mark the horizontal span of the view in whole units, taken from the
				// camera actor's x.
				int i4 = GameEngine.cameraActor.posX + 128 >> 8;
				int i5 = i4 + 480;
				int facing;
				switch (i3) {
				case 0:
				case 1:
					// params[6] picks the entry side: 1 is left, 2 is right and 3 picks one at
					// random. The unit starts 20 units outside that edge and faces inward.
					switch (this.params[6]) {
					case 0:
						GameEngine.log(
								"Hey dummy! Enemy cannot run or sommersault if you dont give him a valid side!");
						
						facing = 1;
						break;
					case 1:
						object[2] = i4 - 20;
						facing = 1;
						break;
					case 2:
						object[2] = i5 + 20;
						facing = 0;
						break;
					case 3:
						if (GameEngine.randomRange(0, 2) == 0) {
							object[2] = i4 - 20;
							facing = 1;
						} else {
							object[2] = i5 + 20;
							facing = 0;
						}
						break;
					default:
						facing = 1;
						break;
					}
					object[3] = GameEngine.randomRange(this.params[12],
							this.params[11] + 1);
					GameEngine.log(
							new StringBuffer().append("Side enemy!  ").append(
									object[2]).append(" , ").append(object[3])
									.toString());
					break;
				case 2:
					// Jumping units use y params[11]. Kind 7 starts 20 units inside an edge; other
					// kinds start at a random x across the view.
					object[3] = this.params[11];
					if (object[10] == 7) {
						switch (this.params[6]) {
						case 0:
							GameEngine
									.log("Hey dummy! Enemy cannot run or sommersault if you dont give him a valid side!");
							
							facing = 1;
							break;
						case 1:
							i4 += 20;
							object[2] = i4;
							facing = 1;
							break;
						case 2:
							object[2] = i5 - 20;
							facing = 0;
							break;
						case 3:
							if (GameEngine.randomRange(0, 2) == 0) {
								i4 += 20;
								object[2] = i4;
								facing = 1;
							} else {
								object[2] = i5 - 20;
								facing = 0;
							}
							break;
						default:
							facing = 1;
							break;
						}
					} else {
						object[2] = GameEngine.randomRange(i4, i5);
						if (this.posX < GameEngine.player.posX) {
							facing = 1;
						} else {
							facing = 0;
						}
					}
					GameEngine.log(
							new StringBuffer().append("Jumping enemy!  ")
									.append(object[2]).append(" , ").append(
											object[3]).toString());
					break;
				case 3:
					object[3] = GameEngine.randomRange(this.params[12],
							this.params[11] + 1);
					object[2] = GameEngine.randomRange(i4, i5);
					GameEngine.log(
							new StringBuffer().append("Falling enemy!  ")
									.append(object[2]).append(" , ").append(
											object[3]).toString());
					if (this.posX < GameEngine.player.posX) {
						facing = 1;
					} else {
						facing = 0;
					}
					break;
				default:
					facing = 1;
				}
				
				// The record's odd slots 21..31 are set to -1 before createUnit reads the record.
				object[6] = 1;
				object[21] = -1;
				object[23] = -1;
				object[25] = -1;
				object[27] = -1;
				object[29] = -1;
				object[31] = -1;
				Actor a = Actor.createUnit(object);
				a.lastTargetId = this.uniqueId;
				a.facing = facing;
				a.initAnimation();
				// The modes override the unit's placement; otherwise onGround depends on whether
				// the tile under its rounded position is solid.
				if (armored) {
					a.posY = GameEngine.player.posY;
				} else if (blocked) {
					a.posX = GameEngine.player.posX;
					a.posY = Sprite.computeOffset(1) << 8;
				} else {
					if (GameEngine.isSolidAt(a.posX + 128 >> 8,
							a.posY + 128 >> 8)) {
						a.onGround = true;
					} else {
						a.onGround = false;
					}
				}
				GameEngine.log(
						new StringBuffer().append("Enemy added at : ").append(
								a.posX + 128 >> 8).append(" , ").append(
								a.posY + 128 >> 8).toString());
				// The entrance decides the starting state: a side entrance normally gets state 2
				// with a 2000 timer and a shield flag from params[19], and each other entrance has
				// its own state.
				switch (i3) {
				case 0:
					if (armored) {
						a.setState5(1);
					} else if (blocked) {
						a.setState5(1);
					} else {
						a.setState5(2);
						a.timerB = 2000;
					}
					if (this.params[19] == 1) {
						a.isShielded = 1;
					} else {
						a.isShielded = 0;
					}
					break;
				case 1:
					a.setState5(36);
					break;
				case 2:
					a.setState5(37);
					break;
				case 3:
					// Falling units start raised by 5<<14 through heightOffset.
					a.heightOffset = 5 << 14;
					a.setState5(20);
				}
				
				// params[13] counts units left in total and params[14] units left in this wave;
				// randomB restarts at the interval params[9].
				this.params[13] = this.params[13] - 1;
				GameEngine.log(
						new StringBuffer().append("Only : ").append(
								this.params[13]).append(" enemies left")
								.toString());
				this.params[14] = this.params[14] - 1;
				this.randomB = this.params[9];
				
				if (this.params[14] <= 0) {
					setState2(1);
					if (this.params[13] <= 0) {
						this.disabled = true;
						this.state = 0;
						GameEngine.log("Generator idle...");
					}
				}
			}
			break;
		case 3:
			setState2(2);
			this.params[14] = this.params[8];
			if (this.params[14] > this.params[13]) {
				this.params[14] = this.params[13];
			}
			GameEngine.log(
					new StringBuffer().append("Wave enemy: ").append(
							this.params[14]).toString());
			this.randomB = this.params[9];
			if ((this.params[20] == 1) && (this.params[21] == 1)) {
				this.params[21] = 0;
			}
			break;
		}
		
		return;
	}
	
	/**
	 * Moves a projectile. State 1 moves it by speed*frameDelta>>10 and then grows each speed by
	 * 1/32: a speed of 1024 with delta 16 moves 16 and becomes 1056. State 2 marks it for removal
	 * with type -1. States 8 and 9 grow by 1/16 and call tryGrab, and state 9 moves at half rate
	 * because of the >>11.
	 */
	private void updateMovement() {
		switch (state) {
		case 1:
			timerB -= GameEngine.frameDelta;
			this.params[6] += GameEngine.frameDelta;
			// params[2] 0 moves left and 2 moves right; any other value moves only vertically, and
			// flagSide chooses up or down.
			if (this.params[2] == 0) {
				this.posX -= this.params[4] * GameEngine.frameDelta >> 10;
			} else if (this.params[2] == 2) {
				this.posX += this.params[4] * GameEngine.frameDelta >> 10;
			}
			
			if (this.flagSide) {
				this.posY -= this.params[5] * GameEngine.frameDelta >> 10;
			} else {
				this.posY += this.params[5] * GameEngine.frameDelta >> 10;
			}
			
			// A player-owned shot that travels past maxDropDist is clamped to that distance, given
			// one last hit check and retired.
			if (this.owner == GameEngine.player) {
				if (GameEngine.distance(this.params[3] - this.posY) > maxDropDist) {
					this.posY = (this.params[3] - maxDropDist);
					checkPlayerHit();
					this.state = 2;
					break;
				}
			}
			
			this.params[5] += (this.params[5] >> 5);
			this.params[4] += (this.params[4] >> 5);
			
			if (!(isOnScreen()))
				this.state = 2;
			checkPlayerHit();
			// params[6] is the shot's age; shots not owned by the player switch sequences at 500
			// and again at 1000.
			if ((this.params[6] > 500) && (this.params[6] < 1000)) {
				if (this.owner != GameEngine.player) {
					if (params[2] == 0) {
						this.sprite.playSequence(24, -1);
					} else if (params[2] == 2) {
						this.sprite.playSequence(21, -1);
					} else {
						this.sprite.playSequence(20, -1);
					}
				}
			} else if ((this.params[6] >= 1000) && (this.owner != GameEngine.player)) {
				if (params[2] == 0) {
					this.sprite.playSequence(31, -1);
				} else if (params[2] == 2) {
					this.sprite.playSequence(28, -1);
				} else {
					this.sprite.playSequence(27, -1);
				}
			}
			
			break;
		case 2:
			this.type = -1;
			break;
		case 8:
			this.posX += this.params[4] * GameEngine.frameDelta >> 10;
			this.posY += this.params[5] * GameEngine.frameDelta >> 10;
			this.params[5] += this.params[5] >> 4;
			this.params[4] += this.params[4] >> 4;
			
			if (!(isOnScreen()))
				this.state = 2;
			tryGrab();
			break;
		case 9:
			this.posX += this.params[4] * GameEngine.frameDelta >> 11;
			this.posY += this.params[5] * GameEngine.frameDelta >> 11;
			this.params[5] += this.params[5] >> 4;
			this.params[4] += this.params[4] >> 4;
			
			if (!(isOnScreen()))
				this.state = 2;
			tryGrab();
			break;
		}
	}
	
	/**
	 * Player-owned shots hit the first type 46 actor in actorLists[1] that overlaps them closely
	 * enough and is not in states 2..5 or disabled2. Other shots hit the player. A shot's damage
	 * is its own health, and it retires on the first hit.
	 */
	private void checkPlayerHit() {
		int[] mask = getPathMask0();
		if ((mask != null) && (isClearPath(mask))) {
			if (this.owner == GameEngine.player) {
				Actor enemy = actorLists[1];
				while (enemy != null) {
					if (enemy.type != 46) {
						enemy = enemy.nextActor;
						continue;
					}
					int[] enemyMask = enemy.getPathMask0();
					if (((enemy.posY - this.posY) < 38400)
							&& (intersects(enemyMask, mask))
							&& (GameEngine.distance(enemy.posX - this.posX) <= 6144)
							&& (enemy.state != 3) && (enemy.state != 2)
							&& (enemy.state != 4) && (enemy.state != 5)
							&& (!enemy.disabled2)) {
						enemy.health -= this.health;
						if (enemy.health <= 0) {
							enemy.setMoveState(2);
						} else {
							enemy.setMoveState(3);
						}
						this.state = 2;
						return;
					}
					enemy = enemy.nextActor;
				}
			} else {	
				int[] plMask = GameEngine.player.getPathMask0();
				if ((plMask != null)
						&& ((GameEngine.player.posY - this.posY) < 38400)
						&& (intersects(plMask, mask))) {
					this.state = 2;
					// In shoot mode the damage is subtracted directly and the player enters state
					// 45, unless the player is already in state 45 or 46.
					if (GameEngine.shootMode) {
						GameEngine
								.log("+++++++++++++++++++++ isInShootMode!");
						if ((GameEngine.player.state != 45)
								&& (GameEngine.player.state != 46)) {
							GameEngine.player.health -= this.health;
							GameEngine.shootState = 2;
							GameEngine.player.setState(45);
						}
					} else {
						GameEngine
								.log("+++++++++++++++++++++ NOT isInShootMode!");
						GameEngine.player.takeHit(this.health);
					}
				}
			}
		}
		return;
	}
	
	int hitCountB;
	private int attackTimer3;
	private void updateAi2() {

		if (disabled2)
			return;
		int[] arrayOfInt = null;
		boolean isAnimDone = sprite.isAnimDone();
		// Any actor with no health left and not already dying or dead is forced into state 2
		// first.
		if ((this.health <= 0) && (this.state != 2) && (this.state != 5)) {
			setMoveState(2);
		}
		Actor a;
		switch (this.state) {
		default:
			break;
		case 0: //Idle state
			// Idle actors attack only in shoot mode and when params[0] equals playerIndex.
			// params[8] 0 always attacks, 1 needs a type 43 actor within range, and any other
			// value never attacks. attackTimer3 is the cooldown before the attack.
			if (GameEngine.shootMode) {
				if (params[0] == GameEngine.playerIndex) {
					boolean bool = false;
					if (params[8] != 0) {
						if (params[8] != 1) {
							break;
						}
						a = Actor.actorLists[1];
						while (a != null) {
							if (a.type == 43) {
								int x = GameEngine.distance(this.posX - a.posX);
								int y = GameEngine.distance(this.posY - a.posY);
								if ((x < hitRangeX) && (y < hitRangeY)) {
									bool = true;
									break;
								} 
							}
							a = a.nextActor;
						}
						// Only attack when a target is in range.
						if (!bool) {
							break;
						}
					}
					if (this.attackTimer3 <= 0) {
						setMoveState(1);
					} else {
						this.attackTimer3 -= GameEngine.frameDelta;
					}
				}
			}
			break;
		case 1: //Attack state
			if (params[8] == 0) {
				// Ranged attack: fires once at the trigger frame, with side 1 for animation 4, 2
				// when facing is 1, and 0 otherwise. The next cooldown is drawn between params[3]
				// and twice params[3].
				if((GameEngine.isTriggered(sprite, GameConfig.triggerButton)) && (!hasFired)){
					hasFired = true;

					int side = 0;

					if(sprite.getAnimId() == 4){
						side = 1;
					}else if(facing == 1){
						side = 2;
					}
					spawnEffect(attackType2, false, 5, GameEngine.player, side, false);
				}
				if(isAnimDone){
					GameEngine.play(1, 23, false);
					hasFired = false;
					setMoveState(0);
					this.attackTimer3 = GameEngine.randomRange(this.params[3], this.params[3] << 1);
				}
			} else {
				Actor a2;

				// Melee: the first type 43 actor in range whose mask overlaps loses params[9]
				// health and may die. hasFired limits each animation to one strike.
				if (!this.hasFired) {
					a2 = Actor.actorLists[1];
					while (a2 != null) {
						if (a2.type == 43) {
							int x = GameEngine.distance(this.posX - a2.posX);
							int y = GameEngine.distance(this.posY - a2.posY);
							if ((x < hitRangeX) && (y < hitRangeY)) {
								arrayOfInt = a2.getPathMask0();
								if (intersects(arrayOfInt, getPathMask2())) {
									a2.health -= this.params[9];
									a2.effectId = 2;
									if (a2.health <= 0) {
										a2.applyState(8);
									}
									this.hasFired = true;
									break;
								}
							}
						}
						a2 = a2.nextActor;
					}
				}
				if (isAnimDone) {
					this.hasFired = false;
					setMoveState(0);
					this.attackTimer3 = this.params[3];
				}
			}
			break;
		case 2: // Death state
			// When the death animation ends the actor moves to state 5 and anpBlock is awarded as
			// experience.
			if (isAnimDone) {
				setMoveState(5);
				addExperience(this, this.anpBlock);
			}
			break;
		case 3: // Bump response state.
			if (isAnimDone) {
				setMoveState(0);
			}
			break;

		case 4:
			// Slides 5 units per frame toward x params[4] and snaps to it, then returns to idle.
			if (this.facing == 0) {
				this.posX -= 5 << 8;
				if (this.posX <= this.params[4]) {
					this.posX = this.params[4];
					setMoveState(0);
				}
			} else {
				this.posX += 5 << 8;
				if (this.posX >= this.params[4]) {
					this.posX = this.params[4];
					setMoveState(0);
				}
			}
			break;
		case 5:
			if (isAnimDone) {
				// While spares remain, a params[8] 0 actor re-enters through state 4. Otherwise
				// the cached actor's enemy count and the spawner's bonusAmount drop, and the actor
				// is removed with type -1.
				if ((this.params[8] == 0) && (GameEngine.spareCount > 0)) {
					setMoveState(4);
					GameEngine.spareCount -= 1;
				} else {
					a = Actor.getCachedById(GameEngine.playerIndex);
					if (a != null) {
						a.enemyCount2 -= 1;

						Actor tE = findById(this.lastTargetId);
						if (tE != null) {
							tE.bonusAmount -= 1;
						}
					}
					scanEnemies();
					this.type = -1;
				}
			}
			break;
		}
		return;
	}
	
	/**
	 * Airborne shot. State 0 plays its launch while checking hits, then switches to flight in
	 * state 1. Flight moves by (speed*frameDelta>>10)<<8, which drops the fractional part before
	 * scaling, and removes the shot once x leaves 0..480 in its facing direction.
	 */
	private void updateAirborne() {
		boolean isAnimDone = sprite.isAnimDone();
		switch (this.state) {
		case 0:
			if (this.owner.type == 44) {
				checkBulletHits();
			} else {
				checkPlayerContact();
			}
			if ((isAnimDone)
					|| ((this.owner.type == 45) && (this.owner.params[45] == 18))) {
				setState2(1);
				setPose(defaultParams[0], -1);
				this.heightOffset += this.hitCountB * GameEngine.frameDelta >> 10 << 8;
				this.posX += this.params[10] * GameEngine.frameDelta >> 10 << 8;
				this.posY += this.params[12] * GameEngine.frameDelta >> 10 << 8;
			}
			break;
		case 1:
			this.heightOffset += this.hitCountB * GameEngine.frameDelta >> 10 << 8;
			// Horizontal flight uses GameConfig.positionShift where the other axes use 10.
			this.posX += this.params[10] * GameEngine.frameDelta >> GameConfig.positionShift << 8;
			this.posY += this.params[12] * GameEngine.frameDelta >> 10 << 8;
			if (this.owner.type == 44) {
				checkBulletHits();
				if ((this.x < 0) && (this.facing == 0)) {
					this.state = 3;
					this.type = -1;
					break;
				}
				if ((this.x > 480) && (this.facing == 1)) {
					this.state = 3;
					this.type = -1;
					break;
				}
			} else {
				checkPlayerContact();
				if ((this.x < 0) && (this.facing == 0)) {
					this.type = -1;
					break;
				}
				if ((this.x > 480) && (this.facing == 1)) {
					this.type = -1;
					break;
				}
			}
		}
	}
	
	/**
	 * Hits the first vehicle-type actor in actorLists[1] that is alive, has params[1] other than
	 * 6, lies within 60<<8 of the y params[11] and overlaps. A type 45 target gets an effect and
	 * any other target triggers a spawn. The target becomes the focus when there is no activeHead
	 * or it has no health left. A shot that misses every actor is still removed when its tile is
	 * not free.
	 */
	private void checkBulletHits() {
		int[] mask = getPathMask0();
		Actor enemy = actorLists[1];
		while (enemy != null) {
			// Skip targets of the wrong type, excluded ones and those already dead.
			if (enemy == null || !Actor.isVehicleType(enemy.type) || enemy.params[1] == 6
					|| (enemy.dead) || (enemy.finished) || (enemy.health <= 0)) {
				enemy = enemy.nextActor;
				continue;
			}
			if (GameEngine.abs(enemy.posY - params[11]) > 60 << 8) {
				GameEngine.log(new StringBuffer().append("Y : ")
						.append(enemy.posY + 128 >> 8).append("  bullY: ")
						.append(this.params[11] + 128 >> 8).toString());
				enemy = enemy.nextActor;
				continue;
			}
			int[] enemyMask = enemy.getPathMask0();
			if (intersects(enemyMask, mask)) {
				if (enemy.type == 45) {
					enemy.triggerEffect(1, 10, 0);
				} else {
					spawn(this.posX, this.posY - this.heightOffset);
				}
				if ((activeHead == null) || ((activeHead != null) && (activeHead.health <= 0))) {
					setFocus(enemy);
				}
				this.type = -1;
				return;
			}
			enemy = enemy.nextActor;
		}
		int x = this.posX + 128 >> 8;
		int y = this.posY + 128 >> 8;
		if (!(GameEngine.isFreeAt(x, y))) {
			GameEngine.log("Collide!!!");
			this.type = -1;
		}
		return;
	}

	/**
	 * When the masks overlap within 150*64 of the player's y, this actor's own takeHit is called
	 * with params[0]. A type 45 owner with params[45] 18 also marks this actor for removal.
	 */
	private void checkPlayerContact() {
		int[] arrayOfInt = getPathMask0();
		if (isClearPath(arrayOfInt)) {
			if (GameEngine.abs(GameEngine.player.posY - this.posY) < 150 * 64) {
				if (intersects(GameEngine.player.getPathMask0(), arrayOfInt)) {
					if ((this.owner.type == 45)
							&& (this.owner.params[45] == 18)) {
						this.type = -1;
					}
					this.takeHit(this.params[0]);
				}
			}
		}
	}

}
