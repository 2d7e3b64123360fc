package com.solsatra.android.ANMP.GloftIMRT_scr800;

// Positions and sizes are stored in 8.8 fixed point (shifted left by 8).
final class Actor implements LayoutConstants, Updatable {
	private static int storedCount;
	static int sharedCount;
	static boolean sharedFlag;
	private static Actor anchor;
	private static int lastAnimId;
	static int z;
	private static int baseCount = 0;
	static boolean boosted = false;
	private static int hitCount = 0;
	static boolean globalFlag = false;
	private static int attackDamage;
	int id;
	int type;
	int posX;
	int posY;
	int screenX;
	int screenY;
	int health;
	int maxHealth;
	int state;
	boolean animating2;
	Actor nextUnit;
	int flags;
	int[] params;
	private boolean animating3;
	int facing = 1;
	boolean dead = false;
	private boolean attacked = false;
	int heightOffset = 0;
	int counter = 0;
	private int stepValue = 0;
	public Animator animator = null;
	private int[][] cachedRects = null;
	private boolean[] cachedValid = null;
	private int[] cachedY = null;
	private int[] cachedX = null;

	private int[] computeBounds(int x, int y, int index, int rangeA, int rangeB) {
		if (cachedValid == null) {
			cachedRects = new int[3][];
			cachedValid = new boolean[2];
			cachedX = new int[2];
			cachedY = new int[2];
		}
		int[] bounds;
		if (index < 2) {
			if (cachedRects[index] == null) cachedRects[index] = new int[4];
			// Slots 0 and 1 return the cached box untouched while x and y are unchanged, so the
			// returned array is shared and gets overwritten by the next call for the same index.
			if (cachedValid[index] && cachedX[index] == x && cachedY[index] == y) return cachedRects[index];
			bounds = cachedRects[index];
			cachedX[index] = x;
			cachedY[index] = y;
			cachedValid[index] = true;
		} else {
			// Indexes of 2 and above share one slot and are recomputed on every call.
			if (cachedRects[2] == null) cachedRects[2] = new int[4];
			bounds = cachedRects[2];
		}
		hitCount++;
		// heightOffset is 8.8 fixed point; adding 128 rounds to the nearest pixel, e.g. 640 (2.5)
		// gives 3.
		int offsetY = y - (heightOffset + 128 >> 8);
		// These fixed boxes are already left/top/right/bottom edges, so they skip the
		// width-to-edge conversion below.
		if (index == 1 && type != 43) {
			switch (type) {
				case 20:
				case 21:
				case 23:
				case 25:
				case 48:
					System.arraycopy(getDefaultBounds(), 0, bounds, 0, bounds.length);
					break;
				case 44:
					bounds[0] = -25;
					bounds[1] = -20;
					bounds[2] = 25;
					bounds[3] = 20;
					break;
				case 45:
				case 49:
				case 50:
				case 51:
					bounds[0] = -25;
					bounds[1] = -20;
					bounds[2] = 25;
					bounds[3] = 20;
					break;
			}
		} else if (animator != null) {
			if (type != 44 && type != 43) {
				animator.getSprite().getFrameRect(rangeA, rangeB, index, bounds, flags, true);
			} else {
				boolean notAnimating = !animating2;
				animator.getSprite().getFrameRect(rangeA, rangeB, index, bounds, facing == 1 ? 0 : 1, notAnimating);
			}
			if (bounds[2] + bounds[3] <= 0) {
				bounds[0] = -id;
				bounds[2] = -id;
			}
			// convert width/height into right/bottom edges
			bounds[2] = bounds[0] + bounds[2];
			bounds[3] = bounds[1] + bounds[3];
		}
		bounds[0] += x;
		bounds[1] += offsetY;
		bounds[2] += x;
		bounds[3] += offsetY;
		return bounds;
	}

	public static void resetFocus() {
		focusTarget = null;
		criticalEnabled = false;
	}

	private void updateFocusPosition() {
		if (criticalEnabled && focusTarget != null && state != 24) {
			posX = Game.clamp(posX, focusTarget.clampRect[0], focusTarget.clampRect[2]);
			posY = Game.clamp(posY, focusTarget.clampRect[1], focusTarget.clampRect[3]);
		}
	}

	private static Actor findNearestTarget() {
		Actor unit = player;
		// Shift binds after the addition, so the whole right edge is converted to 8.8.
		int maxX = Animator.getViewX(1) + Game.getViewWidth() << 8;
		int minX = Animator.getViewX(1) << 8;
		int minY = Animator.getViewY(1) << 8;
		int maxY = Animator.getViewY(1) + Game.getViewHeight() + 140 << 8;
		Actor nearest = null;
		for (; unit != null; unit = unit.nextUnit) {
			// 17920 is 70 pixels in 8.8, a margin on both sides of the view.
			if (unit.isDangerous() && unit.posX + 17920 >= minX && unit.posX - 17920 < maxX && unit.posY > minY && unit.posY < maxY && !unit.attacked) {
				// Narrowing maxX means a later match must lie less than 70 pixels right of the
				// previous match; the last match wins.
				maxX = unit.posX;
				nearest = unit;
			}
		}
		anchor = nearest;
		return nearest;
	}

	private static void applyDamageTick() {
		if (Game.mode == 2) {
			// The reward is half the hero's maximum health, e.g. 300 gives 150.
			applyReward(0, Game.hero.maxHealth * 50 / 100);
			// The reduced value is stored, so each tick in mode 2 compounds: 100, 70, 49.
			attackDamage = attackDamage * 70 / 100;
		}
		for (Actor unit = player; unit != null; unit = unit.nextUnit) {
			if (unit.attacked) {
				unit.aggroed = false;
				unit.health -= attackDamage;
				if (unit.health <= 0) {
					if (Game.effectsOn) {
						if (Game.useAltEffect) Game.playEffect(Game.altEffectId, true);
						else Game.playEffect(Game.effectId, true);
					}
					if (unit.type == 45 && unit.params[45] == 22) {
						unit.animating3 = true;
						unit.setAnimation(unit.chooseAnimation());
						unit.setState(22);
					}
				} else if (unit.type == 51) {
					lastAnimId = 115;
				} else if (unit.type == 45) {
					unit.setState(7);
					unit.animating3 = true;
					unit.setAnimation(unit.chooseAnimation());
				}
				// Clearing the mark applies each hit only once.
				unit.attacked = false;
			}
		}
	}

	private static void initBuffers() {
		animFramesA = new int[3];
		animFramesB = new int[3];
		animFramesC = new int[3];
		animFramesD = new int[3];
		animFramesE = new int[3];
	}

	private boolean isReady() {
		return !Game.isActive(0) ? false : !canAct() ? false : !boosted;
	}

	private boolean isSandwiched() {
		Actor unit = player;
		int foundLeft = 0;
		int foundRight = 0;
		boolean result;
		while (unit != null) {
			// Counts only living, on-screen units that are dangerous or of type 23.
			if (!unit.isDangerous() && unit.type != 23 || unit.health <= 0 || unit.dead || !(unit.screenY >= 0 && unit.screenY - (unit.heightOffset + 128 >> 8) <= Game.viewBottom && unit.screenX >= 0 && unit.screenX <= Game.viewRight)) {
				unit = unit.nextUnit;
				continue;
			}
			// A unit at exactly the same posX counts for neither side.
			if (unit.posX > posX) {
				foundRight = 1;
			}
			if (unit.posX < posX) {
				foundLeft = 1;
			}
			if (foundLeft == 1 && foundRight == 1) {
				result = false;
				return result;
			}
			unit = unit.nextUnit;
		}
		// Returns true only when every counted unit is on one side and facing matches that side.
		result = foundLeft == 0 && foundRight == 0 ? false : foundLeft == 1 && facing == 1 ? true : foundRight == 1 && facing == 0;
		return result;
	}

	private boolean isSpecialState() {
		return state == 34 || state == 36 || state == 35;
	}

	private static int[] animFramesA;
	private static int[] animFramesB;
	private static int[] animFramesC;
	private static int[] animFramesD;
	private static int[] animFramesE;
	static Actor player = null;
	private static Actor focusTarget = null;
	public static boolean criticalEnabled = false;
	private boolean aggroed = false;
}
