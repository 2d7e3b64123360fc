/*
 * Holds one actor's state and position and switches it between numbered states, each of which
 * picks an animation and may change velocity, timers, flags or linked actors. Each of the three
 * state setters uses its own lookup to choose a sequence: setActionState uses params[4] and the
 * animId field, setEnemyState uses params[45], the static airborne and isFrozen flags and the
 * player's position, and applyState reads sequence ids from params. Every setter records the new
 * value in state, and setEnemyState does so only after its switch has run. Static fields such as
 * actorBuckets, airborne, isFrozen, lockedY and baseDamage are shared by every actor, and
 * unlinkSlot removes an actor from the bucket lists.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable
{
	private static int blockReason;
	private static int baseDamage;
	/**
	 * Heads of seven doubly linked lists that are chained through next and prevInSlot; slotIndex
	 * records which head an actor belongs to.
	 */
	static Actor[] actorBuckets=new Actor[7];
	static Actor player=null;
	/**
	 * Shared by all actors; setEnemyState checks this flag in states 2, 25 and 26 to choose a
	 * different animation or outcome.
	 */
	public static boolean airborne=false;
	public static boolean isFrozen=false;
	/**
	 * Static, so only the posY of the last actor to enter enemy state 38 is kept.
	 */
	private static int lockedY;
	/**
	 * Per-actor settings: params[4] selects sequences in setActionState, params[45] selects them
	 * in setEnemyState, and params[0] to params[9] hold the sequence ids for applyState. Entries
	 * 10, 12, 13 and 72 are written by the state setters.
	 */
	int[] params;
	private int spawnIndex;
	int health;
	int maxHealth;
	/**
	 * Last state set by any of the three setters; setEnemyState still reads the previous value
	 * here while its switch runs.
	 */
	int state;
	int uid;
	int type;
	int posX;
	int posY;
	int posZ;
	boolean hidden;
	private int idleTimer;
	boolean animLocked;
	boolean onGround;
	private boolean skillLocked;
	private boolean attacking;
	Actor next;
	private int settleTicks;
	private int attackVariant;
	private int stateTimer;
	private int deathDelay;
	private int remainingCharges;
	private int chargeTicks;
	private int velX;
	private int velY;
	private int hitDamage;
	/**
	 * Previous node in the bucket list, or null when this actor is the head of its bucket.
	 */
	private Actor prevInSlot;
	int facing=1;
	private boolean isRemoved=false;
	private int cameraOwnerId=-1;
	private Actor attachedActor=null;
	boolean isDead=false;
	boolean isHit=false;
	boolean firing=false;
	/**
	 * In setActionState this field is read as a variant (0 or 5) and chooses between sequence
	 * sets; the method's local animId shadows it.
	 */
	int animId=-1;
	/**
	 * -1 means the actor is in no bucket, which makes unlinkSlot do nothing.
	 */
	private int slotIndex=-1;
	private int attackers=0;
	private Actor heldActor=null;
	private int linkCount=0;
	private int targetId=-1847;
	public SoundManager sprite=null;

	/**
	 * Picks the sequence for an action state from the actor kind in params[4]
	 * and the variant in animId, then plays it.
	 */
	final void setActionState(int state)
	{
		// -1 means no sequence is played, but the state number is still stored.
		int animId=-1;
		boolean isOneShot=false;
		switch(state)
		{
		case 0:
			switch(this.params[4])
			{
			case 1:
				animId=1;
				break;
			case 2:
				animId=38;
				break;
			case 3:
			case 4:
				// For kinds 3 and 4 the variant in the animId field decides the sequence. For
				// example, params[4]=4 with animId=5 gives 24, and a variant other than 0 or 5
				// leaves -1.
				if(this.animId==0)
					animId=1;
				else if(this.animId==5)
					animId=this.params[4]==3 ? 5 : 24;
				break;
			case 8:
				// Turns toward the player: facing becomes 0 when the player's posX is less than
				// this actor's posX, otherwise 1.
				facing=GameEngine.player.posX < posX ? 0 : 1;
				animId=1;
				break;
			}
			break;

		case 1:
		case 2:
			if(this.animId==0)
				animId=1;
			else if(this.animId==5)
				animId=this.params[4]==3 ? 5 : 24;
			break;

		case 3:
			if(this.animId==0)
				animId=124;
			else if(this.animId==5)
				animId=this.params[4]==3 ? 8 : 27;
			isOneShot=true;
			break;

		case 5:
			switch(this.params[4])
			{
			case 1:
				animId=125;
				isOneShot=true;
				break;
			case 2:
				animId=72;
				isOneShot=true;
				break;
			case 8:
				animId=123;
				isOneShot=true;
				break;
			}
			break;

		case 6:
			switch(this.params[4])
			{
			case 1:
				animId=124;
				isOneShot=true;
				break;
			case 2:
				animId=70;
				isOneShot=true;
				break;
			case 8:
				animId=116;
				isOneShot=true;
				break;
			}
			break;

		case 7:
			switch(this.params[4])
			{
			case 3:
			case 4:
			case 8:
				if(this.animId==0)
					animId=4;
				else if(this.animId==5)
					animId=this.params[4]==3 ? 4 : 23;
				break;
			}
			break;

		case 8:
			// Before entering state 8, any attached actor is returned to enemy state 0 and both
			// ends of the link are cleared, so neither actor refers to the other afterwards.
			if (attachedActor != null)
			{
				attachedActor.setEnemyState(0);
				attachedActor.heldActor = null;
				attachedActor = null;
			}
			switch(this.params[4])
			{
			case 1:
				animId=21;
				isOneShot=true;
				break;
			case 3:
			case 4:
				GameEngine.triggerActorEvent(this, 10);
				animId=10;
				isOneShot=true;
				break;
			case 7:
				GameEngine.triggerActorEvent(this, 4);
				animId=4;
				isOneShot=true;
				break;
			case 8:
				if (GameEngine.eventsEnabled)
				{
					GameEngine.fireEvent(GameEngine.Event_NpcStart, false);
				}
				animId=21;
				isOneShot=true;
				break;
			}
			break;

		case 9:
			switch(this.params[4])
			{
			case 1:
				animId=4;
				break;
			case 2:
				animId=19;
				break;
			}
			break;

		case 10:
			switch(this.params[4])
			{
			case 3:
			case 4:
				animId=9;
				break;
			}
			break;

		case 11:
			switch(this.params[4])
			{
			case 1:
			case 8:
				animId=23;
				isOneShot=true;
				break;
			case 3:
			case 4:
				animId=5;
				isOneShot=true;
				break;
			}
			break;

		case 12:
			if(this.params[4]==8)
			{
				animId=5;
				isOneShot=true;
			}
			break;

		case 13:
			if(this.params[4]==8)
			{
				animId=55;
				isOneShot=true;
			}
			break;

		default:
			animId=-1;
		}
		this.state=state;
		if(animId!=-1)
			playSequence(animId, isOneShot ? 1 : -1);
	}//setActionState

	public final void setEnemyState(int state)
	{
		// debug text, never printed
		if(params[45] == 20)
			new StringBuffer().append("Sheild EnemyState==").append(state).append("  ").append(uid);
		new StringBuffer().append("EnemyState==").append(state).append("  ").append(uid);
		// Cleared on every call; only state 40 sets it back to true, and it stays set until the
		// next call.
		this.animLocked = false;
		switch(state)
		{
		case 0:
			attacking=false;
			setIdleState();
			clearFlag();
			break;

		case 2:
			// The order matters: params[45]==17 on the ground wins, then isFrozen, then airborne,
			// and 19 is used otherwise.
			if(params[45] == 17 && onGround)
			{
				setAnimation(47);
				break;
			}
			if(isFrozen)
			{
				setAnimation(85);
				break;
			}
			if(airborne)
			{
				setAnimation(99);
				break;
			}
			setAnimation(19);
			break;

		case 3:
			attacking=false;
			setAnimation(19);
			// Four times params[29]; for example, params[29]=1000 gives velX=4000.
			velX=params[29] << 2;
			break;

		case 4:
			playAnimation(2, -1);
			break;

		case 5:
			setIdleState();
			break;

		case 6:
			heldActor=null;
			isHit=false;
			break;

		case 7:
			// Half the time the result is 0; otherwise it is +10240 or -10240 with equal odds, so
			// each sign comes up a quarter of the time.
			params[72] = GameEngine.randomRange(0, 99) < 50 ? 0 : (GameEngine.randomRange(0, 99) < 50 ? 10240 : -10240);
			break;

		case 8:
			attacking=true;
			setAnimation(41);
			break;

		case 9:
			if(params[45] != 22 && params[45] != 25)
				playAnimation(21, -1);
			else
				playAnimation(29, -1);
			break;

		case 10:
			setAnimation(56);
			break;

		case 11:
			findSpawnPosition();
			playAnimation(2, -1);
			stateTimer=3000;
			break;

		case 12:
			attacking=true;
			// The sign comes from which side of the player the actor is on: +15360 when posX is
			// greater than the player's posX.
			if(posX > GameEngine.player.posX)
				velX=15360;
			else
				velX=-15360;
			setAnimation(82);
			break;

		case 13:
			attacking=true;
			setAnimation(83);
			break;

		case 14:
			attacking=true;
			setAnimation(97);
			break;

		case 15:
			attacking=true;
			// Each entry into state 15 uses up one charge and restarts chargeTicks at 0.
			remainingCharges--;
			chargeTicks=0;
			firing=true;
			setAnimation(104);
			break;

		case 16:
			firing=false;
			attacking=true;
			facing=posX - GameEngine.player.posX > 0 ? 0 : 1;
			setAnimation(105);
			break;

		case 17:
			attacking=true;
			facing=posX > GameEngine.player.posX ? 0 : 1;
			// Only params[45]==17 can get 63, and only when the random roll is 0. Kind 25 gets 38,
			// and every other case, including 17 when the roll misses, gets 91.
			if(GameEngine.randomRange(0, 2) == 0 && params[45] == 17) {
				this.setAnimation(63);
			}else if( params[45]==25){
				this.setAnimation(38);
			}
			else{
				this.setAnimation(91);
			}
			break;

		case 18:
			attacking=false;
			if(params[45]!=22&&params[45]!=25) this.playAnimation(19, -1);
			else this.playAnimation(2, -1);

			// Twice params[29], signed by facing; for example, params[29]=500 with facing 0 gives
			// -1000.
			velX=facing == 1 ? params[29] << 1 : -(params[29] << 1);
			stateTimer=1500;
			break;

		case 19:
			setAnimation(92);
			if(params[2] != 5)
				GameEngine.playSound(1, 34, false);
			break;

		case 20:
			attacking=true;
			setAnimation(18);
			break;

		case 21:
			attacking=true;
			setAnimation(15);
			break;

		case 22:
			// The event is posted only when health has already reached zero before this state is
			// entered.
			if (this.health <= 0) {
				GameEngine.postEvent(3, 10);
			}
			this.isHit = false;
			// When a hidden actor with params[45]==20 enters state 22, the engine's shared focus
			// fields are reset and the actor is unhidden.
			if (this.params[45] == 20 && this.hidden) {
				GameEngine.focusedActorId = -1;
				GameEngine.focusTimer = 0;
				GameEngine.focusActive = false;
				this.hidden = false;
			}
			params[72] = GameEngine.randomRange(0, 99) < 50 ? 0 : (GameEngine.randomRange(0, 99) < 50 ? 10240 : -10240);
			if (params[45] == 17 && this.onGround) {
				this.setAnimation(56);
			}
			playWaveSound();
			break;

		case 23:
			playWaveSound();
			break;

		case 24:
			attacking=true;
			setAnimation(88);
			playWaveSound();
			break;

		case 25:
			// this.state still holds the previous state here, so entering from 22, 23, 35, 40, 19
			// or 24 skips the wave sound.
			if(this.state != 22 && this.state != 23 && this.state != 35
					&& this.state != 40 && this.state != 19 && this.state != 24)
				playWaveSound();
			health=0;
			// The effect spawns only on the first entry into state 25; a repeated entry with state
			// already 25 skips it.
			if(GameEngine.player != null && this.state != 25)
				spawnEffect(this, spawnIndex);
			// The first entry into 25 lowers the tracked actor's attackers and the followee's
			// linkCount by one.
			if(this.state != 25){
				Actor tracked=findByType(GameEngine.trackedType);
				if(tracked!=null){
					tracked.attackers--;
				}
				releaseCarriedEnemies();
				Actor followee=findFollowee(targetId);
				if(followee!=null){
					followee.linkCount--;
				}
			}
			attacking=true;
			// The first matching branch wins. If the current sequence is 13, 117 or 109, only
			// skillLocked is set. If frozen or airborne, isDead is set and no new animation is
			// played. After that come player state 33, a previous state of 40, then params[45] and
			// sequence 14.
			if(sprite.getSequenceIndex()==13||sprite.getSequenceIndex()==117||sprite.getSequenceIndex()==109)
			{
				skillLocked=true;
			}
			else if (isFrozen)
			{
				isDead = true;
			}
			else if (airborne)
			{
				isDead = true;
			}
			else if (GameEngine.player.state == 33)
			{
				if (params[45] == 25)
					setAnimation(39);
				else if (params[45] == 22)
					setAnimation(31);
				else
					setAnimation(26);
			}
			else if (this.state == 40)
			{
				if (params[45] == 22)
					setAnimation(44);
				else if (params[45] != 25)
					setAnimation(16);
			}
			else if (params[45] == 25)
			{
				setAnimation(39);
			}
			else if (params[45] == 22)
			{
				setAnimation(31);
			}
			else if (sprite.getSequenceIndex() == 14)
			{
				setAnimation(16);
			}
			else
			{
				setAnimation(110);
			}
			// Set on every entry, repeats included.
			deathDelay=1500;
			break;

		case 26:
			// stateTimer becomes 2000 in every branch, but attacking and a new animation are set
			// only when onGround, isFrozen or airborne is true.
			if(onGround)
			{
				attacking=true;
				setAnimation(52);
				stateTimer=2000;
			}else
			if(isFrozen)
			{
				attacking=true;
				setAnimation(86);
				stateTimer=2000;
			}else
			if(airborne)
			{
				attacking=true;
				setAnimation(100);
				stateTimer=2000;
			}else
			stateTimer = 2000;
			break;

		case 27:
			playAnimation(2, -1);
			break;

		case 28:
			attacking=true;
			setAnimation(21);
			break;

		case 29:
			if(params[45] == 23)
			{
				playAnimation(2, -1);
				break ;
			}
			setAnimation(19);
			break;

		case 30:
			attacking=true;
			if(params[45] == 25)
			{
				setAnimation(7);
				break ;
			}
			setAnimation(3);
			break;

		case 31:
			attacking=true;
			setAnimation(9);
			break;

		case 32:
			resetSteering();
			attacking=true;
			settleTicks=0;
			attackVariant=0;
			// attackVariant stays 0 unless type is 45 and params[45] is 18; then it is 1 or 2 with
			// equal odds.
			if(type == 45 && params[45] == 18)
				attackVariant=GameEngine.randomRange(0, 99) < 50 ? 1 : 2;
			if(params[45] == 18)
				setAnimation(8);
			break;

		case 33:
			stateTimer=5000;
			break;

		case 34:
			attacking=true;
			if(params[45] != 22 && params[45] != 25)
				setAnimation(10);
			else
				setAnimation(12);
			break;

		case 35:
			setAnimation(25);
			scanEnemies();
			playWaveSound();
			break;

		case 37:
			if(params[45]==25){
				attacking=true;
				setAnimation(40);
			}
			break;

		case 38:
			setSpotlight(this);
			facing=posX > GameEngine.player.posX ? 0 : 1;
			if(params[45] != 22 && params[45] != 25)
				setAnimation(94);
			else
				setAnimation(26);
			// Stores this actor's height in the shared lockedY.
			lockedY=posY;
			break;

		case 39:
			attacking=true;
			if(params[45] != 22 && params[45] != 25)
				setAnimation(95);
			else
				setAnimation(27);
			break;

		case 40:
			stateTimer=500;
			attacking=true;
			animLocked=true;
			if(params[45] != 22 && params[45] != 25)
				setAnimation(116);
			else
				setAnimation(28);
			// params[2]==5 selects 16 for notifyMovement; any other value selects 26.
			if(params[2] == 5)
				notifyMovement(16);
			else
				notifyMovement(26);
			break;

		case 41:
			attacking=true;
			facing=GameEngine.player.posX - posX < 0 ? 0 : 1;
			if(params[45] != 22 && params[45] != 25)
				setAnimation(98);
			else
				setAnimation(11);
			break;

		case 42:
			attacking=true;
			setAnimation(10);
			break;

		case 43:
			attacking=true;
			setAnimation(5);
			break;

		case 44:
			attacking=true;
			setAnimation(63);
			break;

		case 45:
			stateTimer=3000;
			attacking=false;
			setAnimation(1);
			break;

		case 46:
			attacking=true;
			setAnimation(10);
			break;

		case 47:
			attacking=true;
			setAnimation(98);
			break;

		case 48:
			attacking=false;
			setIdleState();
			heldActor=null;
			idleTimer=2000;
			break;

		case 49:
			attacking=true;
			setAnimation(37);
			GameEngine.playSound(1, 36, false);
			break;

		case 50:
			if(params[45] == 22)
			{
				attacking=true;
				setAnimation(19);
			}
			break;

		case 51:
			if(params[45] == 22)
			{
				attacking=true;
				setAnimation(20);
			}
			break;

		default:
			break;
		}
		// Runs after the main switch, so state 14's sound comes after its animation has been set.
		switch(state)
		{
		case 14:
			GameEngine.playSound(1, 28, false);
			break;
		default:
			break;
		}
		// Assigned last so that the cases above can still compare against the previous state.
		this.state=state;
	}//setEnemyState

	/**
	 * Sequence ids come from params instead of constants: params[0] for state 0, params[5] for
	 * states 1 and 2, params[6] or params[7] by facing for state 3, params[8] for state 4 and
	 * params[9] for state 5.
	 */
	final void applyState(int state)
	{
		int animId=-1;
		boolean isOneShot=false;
		switch(state)
		{
		case 0:
			// facing becomes 1 only when params[1] is exactly 1; any other value gives 0.
			facing=params[1]!=1 ? 0 : 1;
			animId=params[0];
			break;

		case 1:
			facing=params[1]!=1 ? 0 : 1;
			animId=params[5];
			break;

		case 2:
			// State 2 writes params[12] and params[13] with the sign of the direction, 12800 and
			// 0x19000 (102400) or their negatives, and starts a 750 timer.
			if(params[1]==1)
			{
				facing=1;
				params[12]=12800;
				params[13]=0x19000;
			} else
			{
				facing=0;
				params[12]=-12800;
				params[13]=-0x19000;
			}
			animId=params[5];
			stateTimer=750;
			break;

		case 3:
			animId=facing!=1 ? params[6] : params[7];
			isOneShot=true;
			break;

		case 4:
			animId=params[8];
			isOneShot=true;
			break;

		case 5:
			animId=params[9];
			break;

		default:
			animId=-1;
		}
		this.state=state;
		if( animId!=-1)
			sprite.play(animId, isOneShot ? 1 : -1);
	}//applyState

	final void setSecondaryState(int state)
	{
		// Damage and both velocities are reset on every entry; only states 12 and 13 then set
		// hitDamage, to the shared baseDamage.
		this.hitDamage=0;
		this.velX=0;
		this.velY=0;
		int animId;
		boolean isOneShot;
		switch(state)
		{
		case 0:
			isOneShot=false;
			animId=0;
			break;

		case 1:
			isOneShot=false;
			animId=2;
			break;

		case 2:
		case 3:
			animId=36;
			isOneShot=true;
			break;

		case 4:
			animId=19;
			isOneShot=true;
			break;

		case 5:
			animId=31;
			isOneShot=true;
			break;

		case 6:
			animId=4;
			isOneShot=true;
			break;

		case 7:
			animId=5;
			isOneShot=true;
			break;

		case 8:
			animId=6;
			isOneShot=true;
			break;

		case 9:
			animId=8;
			isOneShot=true;
			break;

		case 10:
			animId=21;
			isOneShot=true;
			break;

		case 11:
			animId=22;
			isOneShot=true;
			break;

		case 12:
			this.hitDamage=baseDamage;
			animId=12;
			isOneShot=true;
			break;

		case 13:
			this.hitDamage=baseDamage;
			animId=13;
			isOneShot=true;
			break;

		case 14:
			animId=19;
			isOneShot=true;
			break;

		case 15:
			// States 15 and 16 record 1 or 2 in params[10] and loop their sequences instead of
			// playing them once.
			this.params[10]=1;
			animId=25;
			isOneShot=false;
			break;

		case 16:
			this.params[10]=2;
			animId=29;
			isOneShot=false;
			break;

		case 17:
			animId=32;
			isOneShot=true;
			break;

		case 18:
			animId=42;
			isOneShot=true;
			break;

		case 19:
			animId=41;
			isOneShot=true;
			break;

		default:
			animId=-1;
			isOneShot=false;
		}
		this.state=state;
		if(animId!=-1)
			playSequence(animId, isOneShot ? 1 : -1);
	}//setSecondaryState

	/** Removes this actor from the linked list of its bucket. */
	final void unlinkSlot()
	{
		// A negative slotIndex means the actor is already unlinked, so a second call does nothing.
		if(this.slotIndex>=0)
		{
			// With no previous node this actor is the bucket head, so the head moves on to next.
			if(this.prevInSlot!=null) this.prevInSlot.next=this.next;
			else Actor.actorBuckets[this.slotIndex]=this.next;
			if(this.next!=null) this.next.prevInSlot=this.prevInSlot;
			// Clearing all three links means a later insert starts from an unlinked node.
			this.slotIndex=-1;
			this.next=null;
			this.prevInSlot=null;
		}
	}//unlinkSlot
}//Actor
