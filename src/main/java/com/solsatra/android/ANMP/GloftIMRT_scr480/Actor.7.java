/*
 * Holds the per-actor state used by the game loop, mainly for enemies and the actors linked to
 * them. Each actor type has its own setter that turns a numeric state into a sprite animation, and
 * most read params entries to choose among animation sets. Actors sit in singly linked lists:
 * actorLists[1] is walked through nextActor to find actors linked to a trigger id, and listHead is
 * walked through nextEnemy for hit checks. Static fields keep run-wide progress (experience, combo
 * count, coins, idle timer) that orb drops and kill streaks update.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr480;

final class Actor implements GameConstants, ActorConstants, DisplayConstants {
	/**
	 * Grows only through addExperience when it is called with a null actor, which then runs
	 * checkLevelUp.
	 */
	public static int experience;
	private static boolean damageDealt;
	/**
	 * Raised by updateKillStreak; Game.stats[2] keeps the highest value it has reached.
	 */
	static int comboCount;
	static int coins;
	static int idleTimer;
	private static int expTimer;
	static boolean fullscreen;
	/**
	 * When true, addExperience returns at once, so neither orbs nor direct experience are granted.
	 */
	static boolean aggressive = false;
	/**
	 * Heads of the actor lists; countEnemies and updateTargets walk actorLists[1] through
	 * nextActor.
	 */
	static Actor[] actorLists = new Actor[7];
	/**
	 * Head of the chain that attackNearbyEnemies walks through nextEnemy.
	 */
	static Actor listHead = null;
	private static int[] defaultParams;
	boolean animChanged;
	Actor nextActor;
	Actor nextEnemy;
	int uniqueId;
	private int lastAnim;
	private int animTime;
	private int animFrame2;
	int health;
	int maxHp;
	int state;
	private int angle;
	int type;
	int posX;
	int posY;
	private int depth;
	int flags;
	/**
	 * Per-type parameter slots: index 45 picks an animation variant, and index 43 (type 45), 0
	 * (types 41, 46) or 1 (types 49 to 51) holds the id of the trigger the actor is linked to.
	 */
	int[] params;
	private int cellOffset;
	private boolean busy;
	private int velX;
	private int velY;
	private int driftX;
	boolean disabled;
	private int cooldown4;
	private int cooldown5;
	int hitCountA;
	int x;
	int y;
	/**
	 * 0 or 1; several setters add it to an animation id to pick the left or right version.
	 */
	int facing = 1;
	private int effectId = -1;
	boolean dead = false;
	boolean finished = false;
	int heightOffset = 0;
	int hitCountB = 0;
	Actor owner = null;
	boolean canAttack = true;
	private boolean active = false;
	private int enemyCount2 = 0;
	private int bonusAmount = 0;
	/**
	 * Set by updateTargets to the uniqueId of the type 41 actor found on the same trigger.
	 */
	private int lastTargetId = -1847;
	/**
	 * Rows of boxes whose third entry is an id; clearHitBox sets that entry to -1.
	 */
	private int[][][] hitBoxes = null;
	public Sprite sprite = null;

	/**
	 * Remaps a generic animation id through the table chosen by params[45], then starts it with
	 * setAnimation, passing 1 while busy and -1 otherwise, the same encoding setMinotaurState uses
	 * for looping.
	 */
	private void playAnim(int animId) {
		// Map the generic animation id onto the set used by this enemy variant
		int resolvedAnim = animId;
		if (params[45] == 20)
		{
			switch(animId)
			{
				case 1:
					resolvedAnim = 38;
					break;
				case 2:
					resolvedAnim = 39;
					break;
				case 19:
					resolvedAnim = 40;
					break;
				case 5:
					resolvedAnim = 43;
					break;
				case 6:
					resolvedAnim = 44;
					break;
				case 7:
					resolvedAnim = 45;
					break;
				case 10:
					resolvedAnim = 42;
					break;
				case 97:
					resolvedAnim = 106;
					break;
				default:
					break;
			}
		}
        if (params[45] == 23)
        {
            switch(animId)
            {
                case 1:
                    // Variant 23 ids are written as a base plus 24, so request 1 becomes 83 + 24 =
                    // 107.
                    resolvedAnim = 83+24;
                    break;
                case 2:
                    resolvedAnim = 87+24;
                    break;
                case 3:
                    resolvedAnim = 91+24;
                    break;
                case 5:
                    resolvedAnim = 88+24;
                    break;
                case 6:
                    resolvedAnim = 89+24;
                    break;
                case 7:
                    resolvedAnim = 90+24;
                    break;
                default:
                    break;
            }
        }
		if (params[45] == 19) {
			switch (animId) {
			case 5:
				resolvedAnim = 43;
				break;
			case 6:
				resolvedAnim = 44;
				break;
			case 7:
				resolvedAnim = 45;
				break;
			case 97:
				resolvedAnim = 106;
				break;
			default:
				break;
			}
		}
		// Variant 22 logs every request and maps into a low id range, e.g. request 3 becomes 8.
		if (params[45] == 22){Game.log("CENTURION anim:"+animId);
			switch (animId) {
			case 1:
				resolvedAnim = 0;
				break;
			case 2:
				resolvedAnim = 2;
				break;
			case 3:
				resolvedAnim = 8;
				break;
			case 5:
				resolvedAnim = 4;
				break;
			case 6:
				resolvedAnim = 5;
				break;
			case 7:
				resolvedAnim = 6;
				break;
			default:
				break;
			}
		}
		if (params[45] == 21) {
			switch (animId) {
			case 1:
				resolvedAnim = 107;
				break;
			case 2:
				resolvedAnim = 111;
				break;
			default:
				break;
			}
		}
		if (animId == 74 || animId == 76 || animId == 77
				|| animId == 75) {
			animChanged = false;
		} else {
			animChanged = false;
		}
		if (animChanged) {
			if (lastAnim != animId) {
				animTime = 0;
				animFrame2 = 0;
			}
			lastAnim = animId;
		}
		setAnimation(resolvedAnim, busy ? 1 : -1);
		// These resolved ids are also reset to frame 0 after the animation is set.
		if (resolvedAnim == 10 || resolvedAnim == 42 || resolvedAnim == 41) {
			sprite.setFrame(0);
		}
		// Velocity survives only for resolved ids 2 and 39, so starting any other animation stops
		// the actor; variant 20 maps request 2 to 39 and keeps moving too.
		if (resolvedAnim != 2 && resolvedAnim != 39) {
			velY = 0;
			velX = 0;
		}
	}

	/**
	 * The sound id goes out with category 8 when params[2] is 5 or 7, and with category 9
	 * otherwise.
	 */
	private void playSound(int soundId) {
		if (params[2] == 5 || params[2] == 7) {
			Game.playSfxWithParam(1, 8, false, soundId);
		} else {
			Game.playSfxWithParam(1, 9, false, soundId);
		}
	}

	/**
	 * True only for an active, living actor of a vehicle type or type 41 whose type-specific link
	 * slot equals targetId; type 42 passes the outer check but has no case, so it gets false.
	 */
	private boolean canTarget(int targetId) {
		if (targetId == -1)
			return false;
		if (isVehicleType(type) || type == 41 || type == 42)
		{
			if (disabled)
				return false;
			if (dead) {
				return false;
			}
			// Besides rejecting the target, a depth equal to this exact constant sets the static
			// fullscreen flag.
			if (depth == 0xfffffc19) {
				fullscreen = true;
				return false;
			}
			switch (type) {
			case 45:
				if (params[43] == targetId) {
					return true;
				}
				break;
			case 49:
			case 50:
			case 51:
				if (params[1] == targetId) {
					return true;
				}
				break;
			case 46:
				if (params[0] == targetId) {
					return true;
				}
				break;
			case 41:
				if (params[0] == targetId) {
					return true;
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Selects the movement animation for state, where params[8] == 0 picks the alternate set, and
	 * then stores state whatever its value.
	 */
	private void setMoveState(int state) {
		int anim = 0;
		switch (state) {
		case 0:
			if (params[8] == 0) {
				setAnimation(3, -1);
			}else{
			setAnimation(0, -1);
			}
			break;
		case 1:
			if (params[8] == 0) {
				Actor hero = Game.hero;
				// Positions are fixed point with 8 fractional bits, so adding 128 before the shift
				// rounds to the nearest unit; posX 640 gives (640 + 128) >> 8 = 3.
				int paramLeft = Game.distanceSquared(posX + 128 >> 8, posY + 128 >> 8, hero.posX
						+ 128 >> 8, hero.posY + 128 >> 8);
				int paramRight = (posX + 128 >> 8) - (hero.posX + 128 >> 8);
				int direction = 1;
				int dist2 = paramRight * paramRight;
				// Side-facing frames are used when paramLeft is at most four times the squared
				// horizontal offset, e.g. an offset of 3 gives a bound of 36. The sign of the
				// offset picks 0 (actor right of hero) or 2 (left); otherwise direction stays 1
				// and animation 4 is used.
				if (paramRight > 0 && paramLeft <= dist2 << 2) {
					direction = 0;
				} else {
					if (paramRight < 0 && paramLeft <= dist2 << 2) {
						direction = 2;
					}
				}
				updateFacing2();
				anim = (direction == 0 || direction == 2) ? 5 : 4;
			} else {
				anim = 2;
			}
			setAnimation(anim, 1);
			break;
		case 2:
			effectId = 3;
			setAnimation(9, 1);
			// Entering state 2 counts a stat and drops an experience orb worth angle at this
			// actor's position.
			Game.stats[1]++;
			addExperience(this, angle);
			Game.onAnimStarted(this, 9);
			break;
		case 3:
			if (params[8] == 0) 
			{
				setAnimation(6, 1);
			}
			else
			{
				setAnimation(7, 1);
			}
			effectId = 3;
			break;
		case 4:
			// State 4 respawns at params[6], params[7] with full health, facing toward params[4].
			posX = params[6];
			posY = params[7];
			health = maxHp;
			updateScreenPos();
			facing = (posX > params[4] ? 0 : 1);
			sprite.setPosition(x, y);
			setAnimation(1, -1);
			break;
		case 5:
			setAnimation(11, 1);
			break;
		}
		this.state = state;
	}

	/**
	 * Creates a type -3 actor owned by this one, starting at state 0 and moving with its shooter's
	 * facing, and registers it with addToList under list 1.
	 */
	private Actor spawnClone(int mode)
	{
		Game.playSfx(1, 23, false);	
		Actor clone = new Actor();
		clone.owner = this;
		clone.type = -3;
		clone.active = true;
		clone.facing = facing;
		clone.params = new int[13];
		clone.state = 0;
		clone.params[0] = defaultParams[1];
		// params[10] holds horizontal speed, +200 when facing is 1 and -200 otherwise.
		clone.params[9+1] = 200*(facing == 1 ? 1 : -1);
		clone.hitCountB = 0;
		clone.params[12] = 0;
		clone.initAnimation();
		// Only type 45 copies its position; for other types the clone keeps the default posX and
		// posY of 0 and is placed by its height offset alone.
		if( type == 45 )
		{
			clone.posX = posX;
			// params[11] records the starting y.
			clone.params[9+2] = clone.posY = posY; 
		}
		if( type == 45 )
		{
            if(params[45] == 18)
            {
                clone.heightOffset = 11520;
            }
			else
            {
                // Evaluates to 16384, used for every variant except 18.
                clone.heightOffset = 8192 + 4 * 2048;
            }
		}
		else
		{
			// Non-45 owners give a cellOffset of -1 and a height 13824 above their own.
			clone.cellOffset = -1;
			clone.heightOffset = heightOffset + 13824;
		}
		clone.depth = depth;
		clone.updateScreenPos();
		addToList(clone, 1);
		return clone;
	}

	/**
	 * Clears drift, velocity and dead, maps the minotaur state to an animation and loop flag, and
	 * stores the state even when no case matches, in which case animId stays -1 and no animation
	 * starts.
	 */
	private void setMinotaurState(int state) {
		Game.log("minotaur set state:" + state);
		driftX = 0;
		velX = 0;
		velY = 0;
		dead = false;
		int animId = -1;
		boolean loop = false;
		switch (state) {
		case 24:
			animId = 18;
			loop = true;
			break;
		case 0:
			// States 0 and 1 mark the actor dead when params[0] is 1 and params[14] is 0; state 0
			// also sets cooldown4 to 5000.
			if (params[0] == 1 && params[14] == 0) {
				dead = true;
				cooldown4 = 5000;
			}
			animId = 0;
			loop = false;
			break;
		case 2:
			animId = 23;
			loop = true;
			break;
		case 18:
			animId = 3;
			loop = true;
			break;
		case 3:
			animId = 30;
			loop = false;
			break;
		case 1:
			if (params[0] == 1 && params[14] == 0) {
				dead = true;
			}
			animId = 1;
			loop = false;
			break;
		case 4:
			animId = 4;
			loop = true;
			break;
		case 6:
			animId = 6;
			loop = true;
			break;
		case 5:
			animId = 5;
			loop = true;
			break;
		case 7:
			loop = true;
			switch (params[5]) {
			case 0:
				animId = 8;
				break;
			case 1:
				animId = 7;
				break;
			default:
				break;
			}
			break;
		case 8:
			loop = true;
			animId = 9;
			break;
		case 9:
			loop = true;
			animId = 16;
			break;
		case 10:
			loop = true;
			animId = 10;
			break;
		case 11:
			animId = 11;
			loop = false;
			break;
		case 12:
			loop = true;
			animId = 12;
			break;
		case 26:
			animId = 20;
			loop = false;
			break;
		case 13:
			loop = true;
			// States 13 and 16 take their drift from the static expTimer.
			driftX = expTimer;
			animId = 24;
			break;
		case 25:
			loop = true;
			animId = 19;
			break;
		case 16:
			driftX = expTimer;
			hitCountA = 0;
			loop = true;
			animId = 21;
			break;
		case 27:
			loop = true;
			animId = 25;
			break;
		case 14:
			loop = false;
			// params[15] records the phase: 1 for state 14, 2 for state 15.
			params[15] = 1;
			animId = 26;
			break;
		case 15:
			params[15] = 2;
			hitCountA = 0;
			animId = 28;
			break;
		case 17:
			animId = 23;
			loop = true;
			break;
		case 22:
			loop = true;
			animId = 15;
			break;
		case 23:
			loop = true;
			animId = 17;
			break;
		case 28:
			loop = false;
			animId = 29;
			break;
		case 19:
			dead = true;
			loop = false;
			animId = 30;
			break;
		case 20:
		case 21:
			loop = false;
			animId = 14;
			break;
		case 30:
			loop = true;
			animId = 22;
			break;
		case 31:
			loop = true;
			animId = 21;
			break;
		case 29:
			loop = true;
			animId = 21;
			break;
		case 32:
			loop = true;
			animId = 31;
			break;
		case 33:
			loop = true;
			animId = 32;
			break;
		case 34:
			Game.playSfx(1, 8, false);
			loop = true;
			animId = 23;
			break;
		case 35:
			Game.log("gagalgagalgagalgagalgagalgagal_2");
			params[17] = 0;
			loop = true;
			animId = 5;
			break;
		}
		this.state = state;
		if (animId != -1) {
			if (this.state == 14) {
				// This state picks a facing-dependent animation directly on the sprite
				animId += facing;
				sprite.setAnim(animId, loop ? 1 : -1);
				flags = flags  &  0xfffffffe;
				sprite.transform = flags & 15;
			} else {
				setAnimation(animId, loop ? 1 : -1);
			}
			Game.onAnimStarted(this, animId);
		}
	}


	private void resetHealth(int state) {
		params[0] = 0;
		resetState();
	}

    /**
     * atkRange is compared with a squared screen distance, so a range of 40 pixels must be passed
     * as 1600.
     */
    private boolean isHeroNear(int atkRange)
    {
        Actor hero = Game.hero;
        int dx = hero.x - this.x;
        int dy = hero.y - this.y;

        return (dx * dx + dy * dy < atkRange);
    }

	/**
	 * params[3] picks one of two animation sets, and every id in set 1 is the set-0 id plus 14,
	 * e.g. 12 becomes 26 and facing + 5 becomes facing + 19.
	 */
	private void setArcherState(int value) {
		switch (value) {
		case 3:
			switch (params[3]) {
			case 0:
				sprite.setAnim(12, 1);
				Game.playSfx(1, 30, false);
				break;
			case 1:
				sprite.setAnim(12 + 14, 1);
				break;
			}
			break;
		case 2:
			switch (params[3]) {
				case 0:
					// this.state still holds the previous state here, because it is overwritten
					// only at the end; previous state 1 picks 8, anything else 9, plus facing.
					sprite.setAnim((this.state == 1 ? 8 : 9) + facing, 1);
					break;
				case 1:
					sprite.setAnim((this.state == 1 ? 8 + 14 : 9 + 14) + facing, 1);
					break;
			}
			break;
		case 4:

				switch (params[3]) {
				case 0:
					sprite.setAnim(9 + 4, 1);
					break;
				case 1:
					sprite.setAnim(9 + 18, 1);
					break;
				}
		
			break;
		case 1:
			
			switch (params[3]) {
			case 0:
				sprite.setAnim(facing + 5, -1);
				break;
			case 1:
				sprite.setAnim(facing + 19, -1);
				break;
			}
			break;
		case 0:
			switch (params[3]) {
			case 0:
				sprite.setAnim(4, -1);
				break;
			case 1:
				sprite.setAnim(4 + 14, -1);
				break;
			}
	
			break;
	
		}
		this.state = value;
	}

	/**
	 * Health may go below zero; the death game state is entered only while
	 * Game.deathTriggerEnabled is set.
	 */
	private void takeDamage(int amount) {
		health -= amount;
		if (health <= 0) {
			if (Game.deathTriggerEnabled) {
				Game.changeGameState(Game.deathState, true);
			}
		}
	}

	/**
	 * Clears the first box whose id matches and stops; the inner loop condition skips the row
	 * equal to params[10], and a null hitBoxes does nothing.
	 */
	private void clearHitBox(int id) {
		for (int r = 0; hitBoxes != null && r < hitBoxes.length; r++) {
			for (int k = 0; r != params[10] && k < hitBoxes[r].length; k++) {
				if (hitBoxes[r][k][2] == id) {
					hitBoxes[r][k][2] = -1;
					return;
				}
			}
		}
	}

	/**
	 * States 0 to 2 share animation 0; state 3 plays animation 1 with a sound.
	 */
	private void setSoldierState(int value) {
		switch (value) {
		case 3:
			sprite.setAnim(1, 1);
			Game.playSfx(1, 30, false);
			break;
		case 0:
		case 1:
		case 2:
			sprite.setAnim(0, -1);
			break;
		}
		state = value;
	}

	/**
	 * With params[0] 0 or 1 choosing the idle frame, state 2 only starts an animation when
	 * params[0] is 1.
	 */
	private void setGuardState(int value) {
		switch (value) {
		case 0:
		case 1:
			switch (params[0]) {
			case 0:
				sprite.setAnim(2, -1);
				break;
			case 1:
				sprite.setAnim(1, -1);
				break;
			}
			break;
		case 2:
			switch (params[0]) {
			case 1:
				sprite.setAnim(0, 1);
				break;
			}
			break;
		}
		state = value;
	}

	/**
	 * State 1 plays its sound only when hasWeapon() holds.
	 */
	private void setRangedState(int state) {
		switch (state) {
		case 4:case 5:
			sprite.setAnim(1, -1);
			break;
		case 3:
			sprite.setAnim(3, -1);
			break;
		case 2:
			sprite.setAnim(4, 1);
			break;
		case 1:
			sprite.setAnim(2, 1);
			if (hasWeapon()) {
				Game.playSfx(1, 38, false);
			}
			break;
		}
		this.state = state;
	}

	/**
	 * newState is used as the damage amount. Each enemy in the nextEnemy chain is hit only when
	 * alive, off cooldown, overlapping this actor's path mask and not in its type's own hit state;
	 * a hit sets cooldown5 to 2000 and clears canAttack.
	 */
	private void attackNearbyEnemies(int newState) {

		Actor enemy = Actor.listHead;
		while (enemy != null) {
			if (enemy.type == 44 && enemy.state != 4 && enemy.health > 0 && enemy.cooldown5 <= 0 && intersects(getPathMask0(), enemy.getPathMask1())) {
				enemy.cooldown5 = 2000;
				enemy.canAttack = false;
				Game.shakeScreen(3, 10);
				enemy.applyHit(newState);
				// Effect 3 when this actor is left of the enemy (posX - enemy.posX < 0), otherwise
				// 2.
				enemy.effectId = ((posX - enemy.posX < 0) ? 3 : 2);//set hit effect

			}
			else if (enemy.type == 45 && enemy.state != 34 && enemy.health > 0 && enemy.cooldown5 <= 0 && intersects(getPathMask0(), enemy.getPathMask1()) && enemy.isNonInteractiveState() && enemy.state != 21) {
				enemy.cooldown5 = 2000;
				enemy.canAttack = false;
				enemy.health -= newState;
				enemy.effectId = ((posX - enemy.posX < 0) ? 3 : 2);
				// Type 45 ends its encounter, then goes to state 22 once health reaches 0 or to
				// 34, the state that blocks further hits.
				enemy.endEncounter();
				if (enemy.health <= 0) 
				{
					enemy.changeState(22);
				} 
				else 
				{
					enemy.changeState(34);
				}
			}
			else if( enemy.type == 49 && enemy.state != 16 && enemy.health > 0 && enemy.cooldown5 <= 0 && intersects(getPathMask0(), enemy.getPathMask1()))
			{
				enemy.cooldown5 = 2000;
				enemy.canAttack = false;
				// Type 49 takes damage only in states 20 or 21, but cooldown5 and canAttack are
				// set even when no damage is done.
				if(enemy.state == 20 || enemy.state == 21)
				{
					enemy.health -= newState;
					enemy.effectId = ((posX - enemy.posX < 0) ? 3 : 2);
					enemy.setMinotaurState(16);
					Game.playSfx(1, 10, false);
					enemy.driftX =  0;
				}
			}
			enemy = enemy.nextEnemy;
		}
	}

	/**
	 * params[0] picks the knight variant and, for variant 0, params[6] swaps animations 33 and 34;
	 * state 4 in variants 1 and 2 sets cooldown4 to 100.
	 */
	private void setKnightState(int state) {
		switch (state) {
		case 3:
			switch (params[0]) {
			case 0:
				if (params[6] == 0) {
					sprite.setAnim(34, -1);
				} else {
					sprite.setAnim(33, -1);
				}
				break;
			case 1:
				sprite.setAnim(36, -1);
				break;
			}
			break;
		case 4:
			switch (params[0]) {
			case 0:
				if (params[6] == 0) {
					sprite.setAnim(31, 1);
					Game.shakeScreen(2, 12);
					Game.onAnimStarted(this, 31);
				} else {
					sprite.setAnim(32, 1);
					Game.onAnimStarted(this, 32);
				}
				break;
			case 1:
				sprite.setAnim(36, -1);
				cooldown4 = 100;
				break;
			case 2:
				sprite.setAnim(22, -1);
				cooldown4 = 100;
				break;
			}
			break;
		case 1:
			switch (params[0]) {
			case 0:
				if (params[6] == 0) {
					sprite.setAnim(33, -1);
				} else {
					sprite.setAnim(34, -1);
				}
				break;
			case 1:
				sprite.setAnim(35, -1);
				break;
			}
			break;
		}
		this.state = state;
	}

	/**
	 * Z component of the 2D cross product: a = (1, 0), b = (0, 1) gives 1.
	 */
	private static int cross(int[] a, int[] b) 
	{
		return a[0] * b[1] - b[0] * a[1];
	}

	/**
	 * With an actor, drops an orb of kind 3 worth newhealth at its position; with null, adds
	 * newhealth to experience straight away and checks for a level up.
	 */
	private static void addExperience(Actor enemy, int newhealth)
	{
		if( aggressive )
		{
			Game.log("god mode : not add exp!");
			return;
		}
		if (enemy != null) 
		{
			enemy.updateScreenPos();
			spawnOrb(enemy.posX, enemy.posY, 3, newhealth);
		}
		else
		{
			experience += newhealth;
			checkLevelUp(false);
		}
	}

	/**
	 * Type 45 variants 22 and 25 can't be guarded against; other attackers are blocked when this
	 * actor is in state 0 or 1, faces the attacker and the random roll is below 80.
	 */
	private boolean shouldGuard(Actor enemy) 
	{
		boolean flag = true;
		switch (enemy.type)
		{
            case 45:
            {
                switch (enemy.params[45])
                {
                    case 22:
                    case 25:
                    {
                        flag = false;
                        break;
                    }
                }
                break;
            }
		}
		if (flag){
			// Guard only while idle or moving and facing the attacker
			if ((state == 0 || state == 1) && (posX - enemy.posX > 0 ? 1 : 0) == (facing == 0 ? 1
					: 0)) {
				int value = Game.random(0, 100);
				Game.log("hero guard:" + value);
				if (value < 80) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Counts actors in actorLists[1] whose link slot equals uniqueId; a type 41 actor adds its
	 * params[2] instead of 1, so two linked type 45 actors and one type 41 with params[2] = 3 give
	 * 5.
	 */
	private void countEnemies() 
	{
        enemyCount2 = 0;
		for (Actor actor = actorLists[1]; actor != null; actor = actor.nextActor) 
		{
			if (actor.type == 45) {
				if (actor.params[43] == uniqueId) {
					enemyCount2++;
					Game.log("ENEMY ID:" + actor.uniqueId);
				}
			} else if (actor.type == 41) {
				if (actor.params[0] == uniqueId) {
					enemyCount2 += actor.params[2];
					Game.log("gen enemy:" + actor.params[2]);
				}
			}
			else if(actor.type == 46)
			{
				if (actor.params[0] == uniqueId) 
				{
					enemyCount2++;
					Game.log("ENEMY ID:" + actor.uniqueId);
				}
			}
			else if(actor.type == 49)
			{
				if( actor.params[1] == uniqueId)
				{
					enemyCount2++;
					Game.log("ENEMY ID:" + actor.uniqueId);
				}
			}
			else if( actor.type == 50)
			{
                if( actor.params[1] == uniqueId) 
                {
                        enemyCount2++;
                        Game.log("ENEMY ID:" + actor.uniqueId);
                }
			}
			else if(actor.type == 51)
			{
				if( actor.params[1] == uniqueId) 
				{
					enemyCount2++;
					Game.log("ENEMY ID:" + actor.uniqueId);
				}
			}
		}
		Game.log("Enemy count:" + enemyCount2 + "    "+uniqueId);
	}

	/**
	 * Does nothing without an active trigger. The first pass revives living actors linked to the
	 * trigger; for a type 41 actor it grows bonusAmount and remembers that actor. The second pass,
	 * run only if one was found, points every living linked actor at it through lastTargetId.
	 */
	static void updateTargets() 
    {
		if (Game.activeTriggerId == -1) 
        {
			return;
		}
		Actor enemy = null;
		Actor newTarget = actorLists[1];
		while (newTarget != null)
        {
        	if(newTarget.type ==45 || newTarget.type == 41 || newTarget.type == 49 || newTarget.type == 50 || newTarget.type == 51)
        	{
        		if(newTarget.type == 45)
        		{
        			if(newTarget.health <= 0)
        			{
        				newTarget = newTarget.nextActor;
        				continue;
        			}
					if (newTarget.params[43] == Game.activeTriggerId) 
                    {
						newTarget.dead = false;
						newTarget.finished = false;
						// Type 45 actors already in state 43 or 44 keep their state.
						if (newTarget.state != 43 && newTarget.state != 44)
                        {
                            newTarget.setEnemyState(0);
                        }
                        // cooldown4 is 250 when the sprite's animation mode is 1 and 1000
                        // otherwise.
                        if(newTarget.sprite.getAnimMode() != 1)
                        {
                            newTarget.cooldown4 = 1000;
                        }
                        else
                        {
                            newTarget.cooldown4 =  250;
                        }
					}
        		}
        		else if ( newTarget.type == 41)
        		{
        			if( newTarget.params[0] == Game.activeTriggerId)
        			{
        				newTarget.dead = false;
        				newTarget.finished = false;
     			
        				Actor actor2 = findById(Game.activeTriggerId, 3);
        				if(actor2 != null)
        				{
        					// bonusAmount grows by the looked-up actor's enemyCount2 minus
        					// params[2], e.g. 5 - 3 = 2; type 41 actors skip the health check.
        					newTarget.bonusAmount += actor2.enemyCount2 - newTarget.params[2];
        					enemy = newTarget;
        				}
        			}
        		}
        		else if(newTarget.type == 49)
        		{
        			if(newTarget.health <= 0)
        			{
        				newTarget = newTarget.nextActor;
        				continue;
        			}
        			if(newTarget.params[1] == Game.activeTriggerId)
        			{
        				newTarget.dead = false;
        				newTarget.finished = false;
        			}
        		}
        		else if(newTarget.type == 50)
        		{
        			if(newTarget.health <= 0)
        			{
        				newTarget = newTarget.nextActor;
        				continue;
        			}
        			if(newTarget.params[1] == Game.activeTriggerId)
        			{
        				newTarget.dead = false;
        				newTarget.finished = false;
        			}
        		}
        		else if(newTarget.type == 51)
        		{
        			if(newTarget.health <= 0)
        			{
        				newTarget = newTarget.nextActor;
        				continue;
        			}
        			if(newTarget.params[1] == Game.activeTriggerId)
        			{
        				newTarget.dead = false;
        				newTarget.finished = false;
        			}
        		}        		
        		
        	}
			newTarget = newTarget.nextActor;
		}
		// If several type 41 actors match, the last one in list order is the one that is used.
		if(enemy != null)
		{
			newTarget = actorLists[1];
			while (newTarget != null)
			{
                if(newTarget.type == 45)
                {
                	if(newTarget.health <= 0)
            		{
            			newTarget = newTarget.nextActor;
            			continue;
            		}
                    if( newTarget.params[43] == Game.activeTriggerId)
                    {
                        newTarget.lastTargetId = enemy.uniqueId;
                    }	
                }
                else if(newTarget.type == 49)
                {
                	if(newTarget.health <= 0)
            		{
            			newTarget = newTarget.nextActor;
            			continue;
            		}
					if( newTarget.params[1] == Game.activeTriggerId)
					{
						newTarget.lastTargetId = enemy.uniqueId;
					}
                }
				else if(newTarget.type == 50)
				{
					if(newTarget.health <= 0)
            		{
            			newTarget = newTarget.nextActor;
            			continue;
            		}
					if( newTarget.params[1] == Game.activeTriggerId)
					{
						newTarget.lastTargetId = enemy.uniqueId;
					}
				}
				else if(newTarget.type == 51)
				{
					if(newTarget.health <= 0)
            		{
            			newTarget = newTarget.nextActor;
            			continue;
            		}
					if( newTarget.params[1] == Game.activeTriggerId)
					{
						newTarget.lastTargetId = enemy.uniqueId;
					}
				}
				newTarget = newTarget.nextActor;
			}
		}
	}

	/**
	 * Acts only when damageDealt is set: raises the combo, records a new best in Game.stats[2],
	 * clears coins and sets idleTimer to 2000.
	 */
	private static void updateKillStreak() {
		if (damageDealt) 
		{
			if (++comboCount > Game.stats[2]) 
			{
				Game.stats[2] = comboCount;
			}
			coins = 0;
			idleTimer = 2000;
		}
	}

}
