/*
 * Actor holds the state of one world object and a set of static helpers that act on all of them.
 * Live actors sit in singly linked lists whose heads are in actorBuckets, chained through next.
 * The update routines each run an actor as a state machine keyed on state, advanced by
 * GameEngine.frameTime and sprite.isDone(). Static fields hold a boss reference, a slot table that
 * updateSlots re-syncs, and the points/endX counters, which the save and restore helpers copy to
 * and from GameEngine. drawHud draws an overlay picked by cinematicState3, but only while several
 * engine conditions hold.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable {
	private static int cinematicState3;
	static int x_offset;
	static int y_offset;
	public static int points;
	public static int endX;
	private static int slotCount;
	private static int expiredCount;
	private static int frameDelta;
	private static int[] slotOwners;
	static Actor bossActor;
	private static int frameCounter = 0;
	static boolean[] resourceEnabled = null;
	static int idCounter = 1;
	/**
	 * Seven list heads. create puts type 9 in bucket 5, type 40 in bucket 3, type 22 in none and
	 * every other type in bucket 1.
	 */
	static Actor[] actorBuckets = new Actor[7];
	static Actor player = null;
	/**
	 * Cache of the actor objects that match the uids in slotOwners. updateSlots only reads indices
	 * below slotCount, so slotCount must not exceed 10.
	 */
	private static Actor[] slotObjects = new Actor[10];
	private static Actor controlledActor = null;
	public static boolean isFrozen = false;
	private static int collisionFlags;
	int[] params;
	int health;
	int maxHealth;
	int state;
	int uid;
	int type;
	int posX;
	int posY;
	int screenY;
	int flags;
	int[] bounds;
	private int aimX;
	private int animTimer;
	private int depth;
	boolean active2;
	Actor next;
	private int timer;
	private int waitTimer2;
	int facing = 1;
	private Actor attachedActor = null;
	boolean isDead = false;
	boolean isRemoved = false;
	int angle = 0;
	int aiTimer = 0;
	Actor owner = null;
	boolean active = true;
	private int groundY = -1; 
	int animId = -1; 
	private int animFrame = 0; 
	private int attackers = 0;
	private int linkCount = 0;
	private int targetId = -1847;
	private int[][][] pathGrid = null;
	private boolean useTimer = true;
	public SoundManager sprite = null; 

	/**
	 * Clears params[16]. It then marks as dead every type-21 actor in bucket 1 that is not already
	 * removed or dead, has animId 1 and whose sprite is on sequence 2.
	 */
	private void resetFlags() {
		params[16] = 0; 
		Actor j = actorBuckets[1];
		while (j != null) {
			if (j.type == 21 && !j.isRemoved && !j.isDead && j.animId == 1 && j.sprite.getSequenceIndex() == 2)
				j.isDead = true;
			j = j.next;
		}
		return;
	}
	
	/**
	 * Runs a cyclic timed phase machine. Phase 0 goes to 4 with a wait of params[0]. Phase 4 goes
	 * to 1 after params[1]. Phase 1 goes to 3 or 2, or to 5 if its time runs out. Phase 3 goes to
	 * 2, phase 2 goes to 5 after params[2], and phase 5 goes back to 4. Phases 1, 2 and 3 deal
	 * params[3] damage every frame through damageTargets.
	 */
	private void updateStateTimer() {
		boolean sequence = sprite.isDone();

		switch (state) {
			default:
				break;
			case 0: 
				setAnimStateB(4); 
				waitTimer2 = params[0]; 
				timer = 0;
				break;
			case 5: 
				// With useTimer, adding params[0] instead of assigning it keeps the overshoot, so
				// phases do not drift. For example, waitTimer2 10 and frameTime 25 give -15, and
				// -15 + 1000 = 985.
				if (useTimer) {
					waitTimer2 -= GameEngine.frameTime;
					if (waitTimer2 <= 0) {
						setAnimStateB(4); 
						waitTimer2 += params[0]; 
						timer = 0; 
					} 
				}
				else {
					if (waitTimer2 > 0) {
						waitTimer2 -= GameEngine.frameTime;
						break;
					}
					setAnimStateB(4); 
					waitTimer2 = params[0];
				}	
				break;
			case 4: 
				if (useTimer) {
					waitTimer2 -= GameEngine.frameTime;
					if (waitTimer2 <= 0) {
						setAnimStateB(1); 
						waitTimer2 += params[1];
					} 
				} else {
					if (waitTimer2 <= 0) {
						setAnimStateB(1); 
						waitTimer2 = 0;
					}
					else {
						waitTimer2 -= GameEngine.frameTime;
						break;
					}
				}
				break;
			case 2: 
				damageTargets(params[3]);
				if (useTimer) {
					waitTimer2 -= GameEngine.frameTime;
					if (waitTimer2 <= 0) {
						setAnimStateB(5); 
						waitTimer2 += params[2];
					} 
				} else {
					if (waitTimer2 > 0) {
						waitTimer2 -= GameEngine.frameTime;
						break;
					}
					if (sequence) {
						setAnimStateB(5);
						waitTimer2 = params[2];
					}
				}
				break;
			case 3: 
				damageTargets(params[3]);
				if (useTimer) {
					waitTimer2 -= GameEngine.frameTime;
					if (waitTimer2 <= 0) {
						setAnimStateB(2); 
						waitTimer2 += timer;
					} 
				} else {
					if (waitTimer2 <= 0) {
						setAnimStateB(2);
						waitTimer2 = timer;
					}
					else {
						waitTimer2 -= GameEngine.frameTime;
					}					
				}
				
				break;
			case 1: 
				damageTargets(params[3]);
				if (useTimer) {
					waitTimer2 -= GameEngine.frameTime;
					// timer adds up the time spent in phase 1 so phase 3 can later restore it as
					// its own hold time.
					timer += GameEngine.frameTime;
					if (waitTimer2 <= 0) {
						setAnimStateB(5); 
						waitTimer2 += params[2];
						break;
					}
					if (sequence) {
						// When the sequence ends with time still left, that remaining time carries
						// over into phase 3. Otherwise the machine goes straight to phase 2.
						if ((waitTimer2 - timer) > 0) {
							waitTimer2 -= timer;
							setAnimStateB(3);
						}
						else
							setAnimStateB(2);
			
					} 
				} else {
					waitTimer2 -= GameEngine.frameTime;
					// Here waitTimer2 is allowed to go negative. The phase ends only once it has
					// fallen params[1] below zero.
					if (waitTimer2 + params[1] <= 0) {
						setAnimStateB(5);
						waitTimer2 = params[2];
						break;
					}
					if (sequence) {
						// the remaining time becomes the hold time of the next phase
						timer = -waitTimer2;
						// Example with params[1] = 1000 and waitTimer2 = -300 when the sequence
						// finishes: timer becomes 300 and waitTimer2 becomes 1000 - 600 = 400, so
						// the machine goes to phase 3. With -600 instead, 1000 - 1200 = -200, so
						// it goes to phase 2.
						waitTimer2 = params[1] + (waitTimer2 << 1);
						if (waitTimer2 > 0) {
							setAnimStateB(3);
							break;
						}
						setAnimStateB(2);
					}
				}
				
				break;
		}
	}
	
	/**
	 * Returns the z component of the 2-D cross product of (a[0], a[1]) and (b[0], b[1]). Its sign
	 * shows which side of a the vector b lies on, and it is zero when the two are parallel.
	 */
	private static int cross(int[] a, int[] b) {
		return a[0] * b[1] - b[0] * a[1];
	}
	
	/**
	 * Builds an actor from a parameter array and links it into the bucket chosen by type. A
	 * type-22 actor is returned without being placed in any bucket.
	 */
	static Actor create(int[] params) {
		Actor actor = new Actor();
		actor.loadParams(params);
		if (actor.type == 9) {
			insertIntoSlot(actor, 5);
		} else if (actor.type != 22) {
			if (actor.type == 40)
				insertIntoSlot(actor, 3);
			else
				insertIntoSlot(actor, 1);
		}
		return actor;
	}
	
	/**
	 * Per-frame logic for a melee actor that also throws projectiles. Most cases return early.
	 * Cases that break fall through to setAnimation2(0) at the end of the method.
	 */
	private void think() {
		boolean sequenceDone = sprite.isDone();
		// A health of zero or less forces the dying state 4, unless the actor is already dying (4)
		// or finished (5).
		if (health <= 0 && state != 4 && state != 5) {
			setAnimation2(4);
		}
		if (timer > 0)
			timer -= GameEngine.frameTime;
		if (waitTimer2 > 0)
			waitTimer2 -= GameEngine.frameTime;
		if (bossActor == null) {
			setSpotlight(this);
		}
		switch (state) {
			case 0: 
				// params[6] records the health phase: 0 becomes 1 at 70% health, and 1 becomes 2
				// at 30%. Both checks use integer math, so maxHealth 200 triggers the 70% step at
				// health 140. At each step the actor moves to the point mirrored across itself
				// from the hero, 2*posX - hero.posX. For example, posX 100 and hero at 60 give a
				// target of 140, away from the hero.
				if (params[6] == 1 && health * 100 <= maxHealth * 30) {
					params[6] = 2;
					int mapX = GameEngine.hero.posX;
					int constant = (posX << 1) - mapX;
					moveTowards(constant, posY, 3);
					return;
				}
				if (params[6] == 0 && health * 100 <= maxHealth * 70) {
					params[6] = 1;
					int mapX = GameEngine.hero.posX;
					int constant = (posX << 1) - mapX;
					moveTowards(constant, posY, 3);
					return;
				}
				setAnimation2(1);
				return;
			case 1: {
				moveTowards(GameEngine.hero.posX, GameEngine.hero.posY, 1);
				applyMovement();
				int range = rangeCategory();
				int roll = GameEngine.random(0, 100);
				// params[11] blocks further decisions after a failed reposition. A failure in
				// range 1 sets it to 2, which is cleared only in range 2. A failure in range 2
				// sets it to 1, which is cleared only in range 1. Range 0 always resets it to -1.
				switch (range) {
					case 0:
						params[11] = -1;
						if (roll <= 25) {
							setAnimation2(9);
							return;
						}
						setAnimation2(6);
						return;
					case 1:
						if (params[11] == -1) {
							if (roll <= 50) {
								setAnimation2(11);
								return;
							}
							if (!tryReposition()) {
								params[11] = 2;
							}
							return;
						}
						if (params[11] == 1) {
							params[11] = -1;
						}
						return;
					case 2:
						if (params[11] == -1) {
							if (roll <= 40) {
								setAnimation2(11);
								return;
							}
							if (!tryReposition()) {
								params[11] = 1;
							}
							return;
						}
						if (params[11] == 2) {
							params[11] = -1;
						}
						return;
					default:
						return;
				}
			}
			case 2:
				applyMovement();
				if (sequenceDone)
					break;
				return;
			case 3:
				applyMovement();
				if (sequenceDone)
					setAnimation2(17);
				return;
			case 4:
				if (sequenceDone) {
					if (bossActor == this)
						bossActor = null;
					// No drop is spawned when params[2] is -1 or 65535.
					if (params[2] != -1 && params[2] != 65535)
						GameEngine.spawnDrop(100, params[3], params[2], -1, -1);
					GameEngine.hero.setState(0);
					scanEnemies();
					// Undoes this actor's share of the area bookkeeping: the area actor loses one
					// attacker, and the actor linked through targetId loses one link.
					Actor j = findByType(GameEngine.currentArea);
					if (j != null) {
						j.attackers -= 1;
						Actor linked = findFollowee(targetId);
						if (linked != null)
							linked.linkCount -= 1;
					}
					setAnimation2(5);
				}
				return;
			case 5:
				if (sequenceDone)
					type = -1;
				return;
			case 6: 
				// During an active hit frame, if the attack box overlaps the hero's body box, this
				// calls moveToward with a push of 20 in the facing direction (+20 when facing is
				// 1, otherwise -20).
				if (canHit() && rectsOverlap(getAttackBox(), GameEngine.hero.getBodyBox()))
					moveToward(3, (facing == 1 ? 1 : -1) * 20, false);
				if (sequenceDone) {
					if (rangeCategory() == 0) {
						setAnimation2(7);
						return;
					}
					setAnimation2(0);
				}
				return;
			case 7: 
				if (canHit() && rectsOverlap(getAttackBox(), GameEngine.hero.getBodyBox()))
					moveToward(3, (facing == 1 ? 1 : -1) * 20, false);
				if (sequenceDone) {
					if (rangeCategory() == 0) {
						setAnimation2(8);
						return;
					}
					setAnimation2(0);
				}
				return;
			case 8:
				if (canHit() && rectsOverlap(getAttackBox(), GameEngine.hero.getBodyBox()))
					moveToward(5, (facing == 1 ? 1 : -1) * 20, false);
				if (sequenceDone)
					break;
				return;
			case 9: 
				if (canHit() && rectsOverlap(getAttackBox(), GameEngine.hero.getBodyBox()))
					moveToward(10, (facing == 1 ? 1 : -1) * 20, false);
				if (sequenceDone) {
					setAnimation2(15);
					// Holds state 15 for 4000 units of frameTime. Case 15 waits for the decrement
					// near the top of think to bring waitTimer2 to zero.
					waitTimer2 = 4000;
				}
				return;
			case 10: 
				if (canHit() && rectsOverlap(getAttackBox(), GameEngine.hero.getBodyBox()))
					moveToward(5, (facing == 1 ? 1 : -1) * 20, false);
				if (sequenceDone)
					break;
				return;
			case 11: 
				if (sequenceDone) {
					GameEngine.playSound(1, 27, false, 4);
					// Spawns a projectile 5*1024 above this actor. The projectile moves at speed
					// 25600, split into x and y parts using the cosine and sine of the angle
					// toward the hero.
					Actor j = new Actor();
					j.owner = this;
					j.type = -10;
					j.params = new int[7];
					j.params[0] = 25600;
					j.posX = posX;
					j.angle = 50;
					j.posY = posY - 5 * 1024;
					j.depth = depth + 1;
					int ang = GameEngine.angleOf(GameEngine.hero.posX - posX, GameEngine.hero.posY - posY);
					j.params[4] = GameEngine.fixedMul(25600, GameEngine.cos(ang));
					j.params[5] = GameEngine.fixedMul(25600, GameEngine.sin(ang));
					j.health = 3;
					j.animFrame = 23;
					j.resetState();
					j.state = 8;// force state
					j.centerOnTile();
					insertIntoSlot(j, 1);
					break;
				}
				return;
			case 12: 
			case 13: 
				applyMovement();
				if (sequenceDone) {
					clearFlag();
					// While the hold timer is still running, params[10] chooses hold state 15 or
					// 16. Any other nonzero value keeps the current state.
					if (waitTimer2 > 0 && params[10] != 0) {
						switch (params[10]) {
							case 1:
								setAnimation2(15);
								return;
							case 2:
								setAnimation2(16);
								return;
							default:
								return;
						}
					}
					setAnimation2(0);
				}
				return;
			case 14: 
				if (sequenceDone) {
					clearFlag();
					if (waitTimer2 > 0 && params[10] != 0) {
						switch (params[10]) {
							case 1:
								setAnimation2(15);
								return;
							case 2:
								setAnimation2(16);
								return;
							default:
								return;
						}
					}
					setAnimation2(10);
				}
				return;
			case 15: 
			case 16: 
				if (waitTimer2 <= 0) {
					setAnimation2(0);
					params[10] = 0;
				}
				return;
			case 17: 
				if (sequenceDone) {
					// Uses params[4] or params[5] as the uid to look up, depending on whether the
					// health phase is 1. The type-41 actor found is triggered only once, because
					// params[21] is set to 1 afterwards.
					Actor j = findFollowee(params[6] == 1 ? params[4] : params[5]);
					if (j != null && j.type == 41 && j.params[20] == 1 && j.params[21] == 0) {
						j.setState3(1);
						j.params[21] = 1;
					}
					setAnimation2(0);
				}
				return;
			case 18:
				if (sequenceDone) {
					setAnimation2(19);
					posX = params[8];
					posY = params[9];
					// Faces the hero after teleporting: facing 0 when the hero is to the left, 1
					// otherwise.
					facing = GameEngine.hero.posX < posX ? 0 : 1; 
				}
				return;
			case 19:
				if (sequenceDone) {
					if (rangeCategory() == 0) {
						if (GameEngine.randomSign() > 0) {
							setAnimation2(8);
							return;
						}
						setAnimation2(6);
						return;
					}
					break;
				}
				return;
			default:
				return;
		}
		setAnimation2(0);
	}

	/**
	 * Spawner logic. pathGrid[params[10]][0][2] holds the uid of the escort it spawned, with -1
	 * meaning empty. A new escort is spawned whenever that entry is empty and waitTimer2 has run
	 * out.
	 */
	private void updateWave() {
		if ((pathGrid != null) && (params[10] != -1)) {
			if (waitTimer2 <= 0) {
				if (pathGrid[params[10]][0][2] == -1) {
					int num = GameEngine.randomSign() > 0 ? 1 : 0;
					int[] spawnParams = new int[18];
					spawnParams[0] = 43;
					spawnParams[1] = GameEngine.nextUid++;
					if (num != 0)
						spawnParams[2] = (bounds[0] - 4 * 1024) + 128 >> 8;
					else
						spawnParams[2] = (bounds[2] + 4 * 1024) + 128 >> 8;
					spawnParams[3] = pathGrid[params[10]][0][1] + 128 >> 8;
					spawnParams[4] = 18;
					spawnParams[5] = 3;
					spawnParams[7] = 0;
					spawnParams[8] = 1;
					spawnParams[9] = 0;
					spawnParams[10] = 1;
					spawnParams[11] = -1;
					spawnParams[12] = 0;
					spawnParams[13] = 5;
					spawnParams[14] = 5;
					spawnParams[15] = 6;
					Actor j = create(spawnParams);
					j.resetState();
					j.walkTo(num != 0 ? bounds[2] - 4 * 1024 : bounds[0] + 4 * 1024, posY);
					pathGrid[params[10]][0][2] = j.uid;
					j.owner = this;
				}
			} else
				waitTimer2 -= GameEngine.frameTime;
		}
		switch (state) {
			// Opening burst: places up to params[1] enemies in free slots, drawing on params[8],
			// the total still to spawn.
			case 1: 
				if (params[1] > 0) {
					int[][] slots = collectFreeSlots();
					for (int i = 0; (slots != null) && (i < slots.length) && (i < params[1]) && (params[8] > 0); i++) {
						spawnOnager(slots[i], true); 
						params[8] -= 1;
					}
				}
				setState3(2);
				if (params[8] <= 0) {
					active2 = true;
					setState3(0);
				}
				break;
			case 2: 
				if (params[1] != -1) {
					// Counts occupied slots in every pathGrid row except the escort row. If the
					// count has reached params[1], or if the next wave of size params[9] would not
					// fit, the state stays at 2 and checks again next frame.
					int total = 0;
					for (int i = 0; i < pathGrid.length; i++) {
						if (i != params[10]) {
							for (int j = 0; j < pathGrid[i].length; j++)
								if (pathGrid[i][j][2] != -1)
									total += 1;
						}
					}
					if (total >= params[1])
						break;
					if (params[9] + total > params[1]) {
						if (params[9] > params[1]) {
							new StringBuffer().append("Wave size : ").append(params[4]);
							new StringBuffer().append(params[9]).append(" : WAVE SIZE BIGGER THAN ENEMIES ALLOWED ON SCREEN! :").append(params[1]);
						}
						break;
					}
				}
				setState3(3);
				break;
			case 3: 
				int[][] slots = collectFreeSlots();
				if (slots != null) {
					spawnOnager(slots[0], false);
					params[9] -= 1;
					new StringBuffer().append("Wave enemy: ").append(params[9]);
					if (params[9] == 0) {
						// When a wave is used up, the next wave size is a random number from 1 to
						// params[4], capped by the enemies left in params[8].
						params[9] = GameEngine.min(GameEngine.random(1, params[4] + 1), params[8]);
						new StringBuffer().append("Readying next wave of ").append(params[9]);
					}
					params[8] -= 1;
					new StringBuffer().append("Only : ").append(params[8]).append(" enemies left");
				}
				setState3(2);
				if (params[8] <= 0) {
					active2 = true;
					setState3(0);
				}
				break;
			
		}
	}

	/**
	 * Per-frame update for an actor steered by the player. In state 1 it turns its owner depending
	 * on its horizontal offset from that owner.
	 */
	private void updateControl() {
		boolean sequence = sprite.isDone();
		
		switch (state) {
			default:
				break;
			case 2:
				movePlayer();
				if (sequence)
					setAnimStateA(1);
				break;
			case 1:
				movePlayer();
				// Sets the owner's facing to -1, 0 or 1 based on a 50-pixel dead zone. For
				// example, an offset of -20000 gives -1. setSimpleAction(1) is called only when
				// the facing actually changes.
				if (owner.state == 1) {
					int dir = owner.facing;
					if (posX - owner.posX <= -12800) { // -50 * 256
						owner.facing = -1;
					} else if (posX - owner.posX >= 12800) { // 50 * 256
						owner.facing = 1;
					} else {
						owner.facing = 0;
					}
					if (owner.facing != dir) {
						owner.setSimpleAction(1);
					}

				}
				break;
			case 3:
				type = -1;
				break;
		}
	}
	
	/**
	 * Diagonal keys are read after the cardinal keys, so a diagonal overrides both axes.
	 */
	private void movePlayer() {
		int dx = 0;
		int dy = 0;
		if (GameEngine.isKeyPressed(1028)) { // BUT_LEFT
			dx = -1;
		} else if (GameEngine.isKeyPressed(2304)) { // BUT_RIGHT
			dx = 1;
		} else if (GameEngine.isKeyPressed(4112)) { // BUT_UP
			dy = -1;
		} else if (GameEngine.isKeyPressed(8256)) { // BUT_DOWN
			dy = 1;
		}
		if (GameEngine.isKeyPressed(2)) { // BUT_DPAD_UPLEFT
			dx = -1;
			dy = -1;
		} else if (GameEngine.isKeyPressed(8)) { // BUT_DPAD_DOWNLEFT
			dx = -1;
			dy = 1;
		} else if (GameEngine.isKeyPressed(128)) { // BUT_DPAD_UPRIGHT
			dx = 1;
			dy = -1;
		} else if (GameEngine.isKeyPressed(512)) { // BUT_DPAD_DOWNRIGHT
			dx = 1;
			dy = 1;
		}
		// frameTime * 25600 >> 10 works out to 25 units per unit of frameTime. For example, a
		// frameTime of 40 moves the actor 1000 units.
		int x = dy * (GameEngine.frameTime * 25600 >> 10);// x <-> y?!
		int y = dx * (GameEngine.frameTime * 25600 >> 10); // move speed
		posX += x;
		posY += y;
		if (GameEngine.currentArea != -1) {
			// Clamps the position one pixel (256 units) inside the area's top or bottom edge, so
			// the next frame starts inside the band.
			if (posY <= GameEngine.areaTop) // top screen border
				posY = GameEngine.areaTop + 256;
			else if (posY >= GameEngine.areaBottom) // bottom screen border
				posY = GameEngine.areaBottom - 256;
			if (attachedActor != null) {
				// Limits movement to the attached actor's bounds, widened by 5*1024 on every side.
				if (posX >= attachedActor.bounds[2] + 5 * 1024) {
					posX = attachedActor.bounds[2] + 5 * 1024;
				} else if (posX <= attachedActor.bounds[0] - 5 * 1024) {
					posX = attachedActor.bounds[0] - 5 * 1024;
				}
				if (posY <= attachedActor.bounds[1] - 5 * 1024) {
					posY = attachedActor.bounds[1] - 5 * 1024;
				} else if (posY >= attachedActor.bounds[3] + 5 * 1024)
					posY = attachedActor.bounds[3] + 5 * 1024;
			}
		}
	}
	
	/**
	 * Places the actor 160 pixels beyond the screen edge on the side away from the hero, using a
	 * 320-pixel view from the scroll origin. The sum is shifted into 1/256 units.
	 */
	private void faceTarget() {
		if (GameEngine.hero.posX < posX) {
			posX = SoundManager.getScrollX(1) + 320 + 160 << 8;
			facing = 0;
		} else {
			posX = SoundManager.getScrollX(1) - 160 << 8;
			facing = 1;
		}
		// Takes the hero's row only once waitTimer2 has run out. With params[0] equal to 6, each
		// such alignment also uses up one count of params[10].
		if (waitTimer2 <= 0) {
			posY = GameEngine.hero.posY;
			clampY();
			if (params[0] == 6)
				params[10] -= 1;
		} 
	}

	/**
	 * Aims at a point 320 pixels from the screen center (scroll + 160) in the facing direction, in
	 * 1/256 units.
	 */
	private void spawnAtEdge() {
		aimAt(SoundManager.getScrollX(1) + 160 + (facing == 1 ? 1 : -1) * 320 << 8, posY, 21);
	}
	
	/**
	 * Flags the actor as removed and does the same boss, hero and area bookkeeping as the state-4
	 * death in think.
	 */
	private void destroy() {
		isRemoved = true;
		if (bossActor == this)
			bossActor = null;
		GameEngine.hero.setState(0);
		scanEnemies();
		Actor j = findByType(GameEngine.currentArea);
		if (j != null) {
			j.attackers -= 1;
			j = findFollowee(targetId);
			if (j != null)
				j.linkCount -= 1;
		}
	}
	
	/**
	 * slotOwners holds uids, with 0 meaning a free slot. The cached object is looked up again when
	 * its uid no longer matches, and non-positive ids clear it. A slot is freed, and expiredCount
	 * increased, when its actor is missing, is not type 45, or has no health left.
	 */
	public static void updateSlots() {
		for (int i = 0; i < slotCount; i++) {
			if (slotOwners[i] != 0) {
				int id = slotOwners[i];
				if (slotObjects[i] == null || slotObjects[i].uid != id) {
					if (id > 0)
						slotObjects[i] = findFollowee(id);
					else
						slotObjects[i] = null;
				}
				Actor j = slotObjects[i];
				if (j == null || j.type != 45 || j.health <= 0) {
					expiredCount += 1;
					slotOwners[i] = 0;
				}			
			}
		}
	}
	
	public static void resetSlots() {
		controlledActor = null;
		isFrozen = false;
	}
	
	/**
	 * Two passes over bucket 1. The first revives the current area's living members of types 45,
	 * 49, 50 and 51, and its type-41 actors, then picks the last type-41 with a linked area actor
	 * as the new target. The second pass points every living member's targetId at that target.
	 */
	static void updateTargets() {
		if (GameEngine.currentArea == -1)
			return;
		Actor j = actorBuckets[1];
		Actor newTarget = null;
		while (j != null) {
			if (j.type != 45 && j.type != 41 && j.type != 49 && j.type != 50 && j.type != 51) {
				j = j.next;
				continue;
			}
			if (j.type == 45) { 
				if (j.health <= 0) {
					j = j.next;
					continue;
				}
				// Type 45 stores its area in params[43], type 41 in params[0], and types 49 to 51
				// in params[1].
				if (j.params[43] == GameEngine.currentArea) {
					j.isDead = false;
					j.isRemoved = false;
					if (j.state != 43 && j.state != 44)
						j.setState3(0);
					if (j.sprite.getSequenceIndex() == 1)
						j.timer = 250;
					else
						j.timer = 1000;
				}
			} else if (j.type == 41) { 
				if (j.params[0] == GameEngine.currentArea) { 
					j.isDead = false;
					j.isRemoved = false;
					Actor area = findLinked(GameEngine.currentArea, 3);
					if (area != null) {
						// Adds the area actor's attacker count, less params[2], to the target's
						// link count.
						j.linkCount += area.attackers - j.params[2];
						newTarget = j;
					}
				}
			} else if (j.type == 49) { 
				if (j.health <= 0) {
					j = j.next;
					continue;
				}
				if (j.params[1] == GameEngine.currentArea) { 
					j.isDead = false;
					j.isRemoved = false;
				}
			} else if (j.type == 50) { 
				if (j.health <= 0) {
					j = j.next;
					continue;
				}
				if (j.params[1] == GameEngine.currentArea) { 
					j.isDead = false;
					j.isRemoved = false;
				}
			} else if (j.type == 51) { 
				if (j.health <= 0) {
					j = j.next;
					continue;
				}
				if (j.params[1] == GameEngine.currentArea) { 
					j.isDead = false;
					j.isRemoved = false;
				}
			}
			j = j.next;
		}
		if (newTarget != null) {
			j = actorBuckets[1];
			while (j != null) {
				if (j.type == 45) {
					if (j.health <= 0) {
						j = j.next;
						continue;
					}
					if (j.params[43] == GameEngine.currentArea)
						j.targetId = newTarget.uid;
				} else if (j.type == 49) {
					if (j.health <= 0) {
						j = j.next;
						continue;
					}
					if (j.params[1] == GameEngine.currentArea) 
						j.targetId = newTarget.uid;
				} else if (j.type == 50) {
					if (j.health <= 0) {
						j = j.next;
						continue;
					}
					if (j.params[1] == GameEngine.currentArea) 
						j.targetId = newTarget.uid;
				} else if (j.type == 51) {
					if (j.health <= 0) {
						j = j.next;
						continue;
					}
					if (j.params[1] == GameEngine.currentArea) 
						j.targetId = newTarget.uid;
				}
				j = j.next;
			}
		}
	}
	
	/**
	 * Resets both the live counters and the stored copies: points to 0 and endX to 1.
	 */
	public static void resetCounters2() {
		GameEngine.storedPoints = 0;
		points = 0;
		GameEngine.storedEndX = 1;
		endX = 1;
	}
	
	/**
	 * Type 45 cannot be hit when params[50] is 1 or while it is in states 15, 19, 25 or 40. Type
	 * 43 cannot be hit in state 8.
	 */
	private boolean isAttackable() {
		switch (type) {
			default:
				return false;
			case 23:
			case 24:
			case 21:
			case 20:
			case 25:
				return true;
			case 44:
			case 48:
			case 49:
			case 50:
			case 51:
				return true;
			case 45:
				if (params[50] == 1)
					return false;
				switch (state) {
					default: break;
					case 25:
					case 15:
					case 19:
					case 40:
						return false;
				}
				return true;
			case 43:
				return state != 8;
		}
	}
	
	/**
	 * saveState writes the stored pair, saveGlobals writes the saved pair, and restoreState reads
	 * only the saved pair. checkLevelUp(false) runs before each save, and checkLevelUp(true) runs
	 * after the restore.
	 */
	public static void saveState() {
		checkLevelUp(false);
		GameEngine.storedPoints = points;
		GameEngine.storedEndX = endX;
	}
	
	public static void saveGlobals() {
		checkLevelUp(false);
		GameEngine.savedPoints = points;
		GameEngine.savedEndX = endX;
	}
	
	public static void restoreState() {
		points = GameEngine.savedPoints;
		endX = GameEngine.savedEndX;
		checkLevelUp(true);
	}
	
	/**
	 * Draws nothing unless cinematicState3 is not -1, a hero exists, gameState is 11, subState is
	 * 0 and the hero is not in state 2.
	 */
	public static void drawHud() {
		if (cinematicState3 == -1)
			return;
		if (GameEngine.hero == null)
			return;
		if (GameEngine.gameState != 11)
			return;
		if (GameEngine.subState != 0)
			return;
		if (GameEngine.hero.state == 2)
			return;
		switch (cinematicState3) {
			case 103:
				GameEngine.sprites[5].paintFrame(GameEngine.graphics, 1, 0, GameEngine.hudY, 0);
				break;
			case 104:
				GameEngine.sprites[5].paintFrame(GameEngine.graphics, 1, 0, 75, 0);
				GameEngine.sprites[2].setPalette(0);
				// The message string id is endX + 146, so endX 1 shows string 147.
				int sc = endX + 148 - 2;
				String msg = GameEngine.getString(sc);
				GameEngine.wrappedText = GameEngine.sprites[2].wrapText(msg, 230);
				GameEngine.sprites[2].prepareText(GameEngine.wrappedText);
				GameEngine.sprites[2].drawPage(GameEngine.graphics, GameEngine.wrappedText, 160, 22, 0x3);
				GameEngine.sprites[3].setPalette(0);
				// blink the prompt
				if ((System.currentTimeMillis() & 512L) != 0L)
					GameEngine.sprites[3].setPalette(2);
				GameEngine.sprites[3].drawString(GameEngine.graphics, GameEngine.getString(145), 160, 190, 0x21);
				break;
			case 105:
				GameEngine.sprites[5].paintFrame(GameEngine.graphics, 1, 0, GameEngine.hudY, 0);
				break;
		}
		return;
	}
}
