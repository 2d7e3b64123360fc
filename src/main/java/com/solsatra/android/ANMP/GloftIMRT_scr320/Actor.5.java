/*
 * Drives an enemy actor's per-frame behaviour relative to the hero and camera. updateAI picks a
 * side to walk toward, or an attack, from horizontal and vertical distances. updateMovement steers
 * toward a point offset from the hero, checking each step with canMoveTo and isBlocked.
 * tryStartAttack answers certain hero states with a dodge or a move to a new spot. The methods
 * share the params array by fixed index, and params[37] is a countdown that makes updateAI and
 * updateMovement skip calls while it is positive.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

final class Actor implements Updatable, Renderable{
	int posX;
    int posY;
    int screenX;
    int type;
    private int depth;
    int state;
    int[] params;
    boolean onGround;
    boolean isDead = false;
    boolean defeated = false;
    private boolean attacking;
    private boolean isPathClear;
    private boolean canRetreat = false;

    private int targetX3;
    private int targetY;
    private int timer;
    private int direction2;
    private int attackMode;
    private static int frameDelta;

    // ---- Static members ----
    static Actor player = null;
    public static boolean airborne = false;
    public static boolean isFrozen = false;
    /**
     * Link to the next actor in the list that starts at the static player field; null ends the
     * walk.
     */
    Actor nextActive;


private void updateAI() {

    // While params[37] is positive it is decremented once per call, and the method continues only
    // on the call where it reaches zero; a value of 3 makes two calls return early and lets the
    // third run.
    if (params[37] > 0) {
        params[37]--;
        if (params[37] > 0) return;
    }
    // For states other than 33 and 27, the actor chases. It moves sideways when it is more than
    // params[27] plus 5120 from the hero or within 4096 of either camera edge. Otherwise it moves
    // vertically when more than 8960 away. Otherwise it idles facing the hero.
    if (state != 33 && state != 27) {
        // choose a direction from the distance to the hero
        if (posX - GameEngine.hero.posX > params[27] + 5120 && posX > GameEngine.hero.posX || posX - GameEngine.camera.posX + 4096 > 81920) {
			setSide(2);
			moveTowardTarget();
        } else if (GameEngine.hero.posX - posX > params[27] + 5120 && posX < GameEngine.hero.posX || posX - GameEngine.camera.posX - 4096 < 0) {
			setSide(3);
            moveTowardTarget();
        } else if (posY - GameEngine.hero.posY > 8960) {
            setSide(0);
            moveTowardTarget();
        } else if (GameEngine.hero.posY - posY > 8960) {
            setSide(1);
            moveTowardTarget();
        } else {
            if (posX > GameEngine.hero.posX) {
                setSide(2);
            } else {
                setSide(3);
            }
            setIdleState();
        }
        // If isPlayerAttacking is true, state 32 replaces whatever movement was chosen above.
        if (isPlayerAttacking()) {
            setEnemyState(32);
        }
    } else{
        // States 33 and 27 first check whether the hero is within 33280 of the camera edge on the
        // actor's side. If so, params[42] is cleared, timer is set to 3000 and decideTactic takes
        // over. For example, with the hero at 40000 and the camera at 10000, an actor to the
        // hero's left triggers this, since 6720 < 10000.
        if (posX < GameEngine.hero.posX && GameEngine.hero.posX - 33280 < GameEngine.camera.posX) {
            params[42] = 0;
            timer = 3000;
            decideTactic();
        } else if (posX > GameEngine.hero.posX && GameEngine.hero.posX + 33280 > GameEngine.camera.posX + 81920) {
            params[42] = 0;
            timer = 3000;
            decideTactic();
        } else if ((posX > GameEngine.hero.posX && posX - GameEngine.hero.posX < 33280) || (posX <= GameEngine.hero.posX && GameEngine.hero.posX - posX > 43520)|| posX < GameEngine.camera.posX) {
            if (params[45] == 18) {
				faceAndAttack();
			} else {
                setSide(3);
                chooseMovement();
            }
        }else if ((posX < GameEngine.hero.posX && GameEngine.hero.posX - posX < 33280) || (posX >= GameEngine.hero.posX && posX - GameEngine.hero.posX > 43520)|| posX > GameEngine.camera.posX + 81920) {
            if (params[45] == 18) {
				faceAndAttack();
			} else {
                setSide(2);
                chooseMovement();
            }
        }else if ((params[45] == 18 && posY - GameEngine.hero.posY > 2048) || (state == 27 && posY - GameEngine.hero.posY > 2560)) {
            setSide(0);
            chooseMovement();
        } else if ((params[45] == 18 && GameEngine.hero.posY - posY > 2048) || (state == 27 && GameEngine.hero.posY - posY > 2560)) {
            setSide(1);
            chooseMovement();
        } else {
            if (posX > GameEngine.hero.posX) {
                setSide(2);
            } else {
                setSide(3);
            }
            // When the actor is inside the band and aligned, state 33 falls back to 32 and state
            // 27 to 29.
            switch (state) {
                case 33:
                    setEnemyState(32);
                    break;
                case 27:
                    setEnemyState(29);
                    break;
            }
        }
    }
}

/**
 * Faces the hero by comparing x positions, then enters state 32.
 */
private void faceAndAttack()
{
	if (posX > GameEngine.hero.posX) 
		setSide(2);
	else
		setSide(3);
	
	setEnemyState(32);
}

private void updateMovement() {

    int offsetY = 0;

    if (params[37] > 0) {
        params[37]--;
        if (params[37] > 0) {
            return;
        }
    }

    // A direction2 of 0 aims 6400 below the hero's posY and 2 aims 6400 above it; any other value
    // aims at posY itself.
    if (direction2 == 0) {
        offsetY = -6400;
    } else if (direction2 == 2) {
        offsetY = 6400;

    }

    int dirX;
    int dirY;

    // Side 3 is chosen when the actor is more than params[26] left of the hero or screenX is under
    // 20. Side 2 is chosen in the mirrored case or when screenX is over 300. -1 means no
    // horizontal move; vertically, a 3840 dead zone applies.
    if (posX + params[26] < GameEngine.hero.posX || screenX < 20) {
        dirX = 3;
    } else if (posX - params[26] > GameEngine.hero.posX || screenX > 300) {
        dirX = 2;
    } else {
        dirX = -1;
    }
    if (posY - (GameEngine.hero.posY + offsetY) >= 3840) {
        dirY = 0;
    } else if (GameEngine.hero.posY + offsetY - posY >= 3840) {
        dirY = 1;
    } else {
        dirY = -1;
    }
    if (posX < GameEngine.hero.posX) {
        setSide(3);
    } else {
        setSide(2);
    }
    // drop a direction whose next step cannot be taken
    if (dirX == 3) {
        // Step size is params[29] * speedFactor >> 10; params[29] 512 with speedFactor 1024 gives
        // 512.
        if (!canMoveTo(posX + (params[29] * GameEngine.speedFactor >> 10), posY) || isBlocked(posX + (params[29] * GameEngine.speedFactor >> 10), posY, false)) {
            dirX = -1;
        }
    } else if (dirX == 2 && (!canMoveTo(posX - (params[29] * GameEngine.speedFactor >> 10), posY) || isBlocked(posX - (params[29] * GameEngine.speedFactor >> 10), posY, false))) {
        dirX = -1;
    }
    if (dirY == 0) {
        if (!canMoveTo(posX, posY - (params[29] * GameEngine.speedFactor >> 10)) || isBlocked(posX, posY - (params[29] * GameEngine.speedFactor >> 10), false)) {
            dirY = -1;
        }
    } else if (dirY == 1 && (!canMoveTo(posX, posY + (params[29] * GameEngine.speedFactor >> 10)) || isBlocked(posX, posY + (params[29] * GameEngine.speedFactor >> 10), false))) {
        dirY = -1;
    }

    // isPathClear is set only when neither axis can move, and the attack check below requires it.
    if (dirX == -1 && dirY == -1) {
        isPathClear = true;

        setIdleState();
    } else {
        isPathClear = false;

        // A params[47] of 1 or 2 is consumed by setting it to -1. decideNextAction then replaces
        // this call's movement, and the attack check is skipped.
        if (params[47] == 1 || params[47] == 2) {
            params[47] = -1;
            decideNextAction();
            return;
        }

        // When random returns 1, a free horizontal direction is preferred; otherwise a free
        // vertical one is.
        if (GameEngine.random(0, 2) == 1) {
            if (dirX == -1) {
                setSide(dirY);
            } else {
                setSide(dirX);
            }
        } else if (dirY != -1) {
            setSide(dirY);
        } else {
            setSide(dirX);
        }

        moveTowardTarget();
    }

    // It walks the active list. If another live type-45 actor is already in state 26, this one
    // idles and waits params[25] calls through params[37].
    if (isPlayerAttacking() && isPathClear == true && !GameEngine.hero.isSpecialState()) {
        Actor actor = player;
        boolean isSel = false;
        while (actor != null) {
            if (actor.type == 45 && actor != this && actor.isDead == false) {
                if (actor.state == 26) {
                    setIdleState();
                    params[37] = params[25];
                    isSel = true;
                    break;
                }
            }
            actor = actor.nextActive;
        }

        if (isSel)
            return;
        if (!GameEngine.hero.isSpecialState()) {
            setEnemyState(26);
        } else {
            setEnemyState(0);
        }

        // Only off the ground and with both static flags clear, params[47] selects animation 5, 6
        // or 7; other values leave the animation as it is.
        if (!onGround && isFrozen == false && airborne == false) {
            attacking = true;
            switch (params[47]) {
                case 0:
                    setAnimation(5);
                    break;
                case 1:
                    setAnimation(6);
                    break;
                case 2:
                case 3:
                    setAnimation(7);
                    break;
            }
        }
    }
}

private void tryStartAttack() {

    // This runs only for params[45] 21 or 23, in states 0, 1, 4, 17 or 11, while isPlayerBusy is
    // true. For hero states 37 to 40 the actor must be within 15360 on either side of the hero.
    // Otherwise facing 1 needs the actor at or up to 15360 right of the hero, and facing 0 at or
    // up to 15360 left of it.
    if (!isFrozen && !airborne && (params[45] == 21 || params[45] == 23) && (state == 0 || state == 1 || state == 4 || state == 17 || state == 11) && state != 12 && isPlayerBusy() &&
        (GameEngine.hero.state == 37 || GameEngine.hero.state == 39 || GameEngine.hero.state == 40 || GameEngine.hero.state == 38 ? (posX <= GameEngine.hero.posX + 15360 && posX >= GameEngine.hero.posX - 15360)
            : (GameEngine.hero.facing != 1 || posX >= GameEngine.hero.posX && posX <= GameEngine.hero.posX + 15360)
                && (GameEngine.hero.facing != 0 || posX <= GameEngine.hero.posX && posX >= GameEngine.hero.posX - 15360))) {
        faceHero();
        // For type 23, a roll below 30 gives state 12, 30 to 59 tries to reposition, and 60 or
        // more does nothing. Type 21 gives state 12 on a roll below 60.
        int roll = GameEngine.random(0, 100);

        if (params[45] == 23) {
            if (roll < 30) {
                resetSteering();
                setEnemyState(12);
            } else if (roll < 60) {
                roll = GameEngine.random(0, 150);
                canRetreat = false;

                // up to 10 tries for a random reachable spot on screen at the hero's depth
                if (roll < 50) {
                    for (int _i = 0; _i < 10; _i++) {
                        // The screen column from random(34, 286) is added to the scroll and
                        // shifted left by 8; scroll 100 and column 60 give 160 << 8 = 40960.
                        targetX3 = SoundManager.getScrollX(1) + GameEngine.random(34, 286) << 8;
                        targetY = GameEngine.hero.posY;

                        if (canMoveTo(targetX3, targetY)) {
                            attackMode = 2;
                            canRetreat = true;

                            setEnemyState(15);
                            break;
                        }
                    }
                }

                // A second roll of 50 to 99 tries hero.posX + 11520 first, and 100 or more tries -
                // 11520 first, each falling back to the other side. A failed search after a roll
                // below 50 also lands here, with sign 1.
                if (roll >= 50 || !canRetreat) {
                    targetY = GameEngine.hero.posY;

                    int sign = roll < 100 ? 1 : -1;

                    targetX3 = GameEngine.hero.posX + sign * 11520;

                    if (canMoveTo(targetX3, targetY)) {
                        attackMode = 2;

                        setEnemyState(15);
                    } else {
                        targetX3 = GameEngine.hero.posX + sign * -1 * 11520;

                        if (canMoveTo(targetX3, targetY)) {
                            attackMode = 2;
                            setEnemyState(15);
                        }
                    }
                }
            }
        } else if (roll < 60) {
            resetSteering();
            setEnemyState(12);
        }
    }
}
}
