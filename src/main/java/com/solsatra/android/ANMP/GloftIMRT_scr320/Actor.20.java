/*
 * Draws an actor each frame and applies its damage to the player. paint() switches on the numeric
 * type field. Most cases place the sprite Frame at screenX/screenY, lift it by altitude and render
 * it. Some cases also draw a ground shadow from sprite sheet 10, play the shared
 * GameEngine.drawable prompt, or change positions and engine flags as a side effect. takeHit()
 * reads GameEngine.player.state, drops hits the player ignores, then lowers health and picks a
 * death, knockback or hurt state. Static fields such as the trail history arrays, hurtCooldown and
 * the layer flags are shared by every Actor.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

/**
 * Instance fields hold the state of a single actor. The static fields are one copy for all actors,
 * so a value set while painting one actor is still there when the next actor is painted or hit.
 */
final class Actor
        implements AnimationSet, Drawable {

    /**
     * Drives a one-shot overlay in the type 44 branch of paint. When the value minus 10000 is a
     * valid frame of sequence 117, that frame is drawn and the value goes up by one. For example,
     * 10002 draws frame 2 and becomes 10003.
     */
    static int attackCooldown;
    static int globalTimer;
    private static int chargeSkill;
    private static int comboCount;
    /**
     * takeHit sets this to 500 on every hit it accepts. While it is positive, hits of 100 or less
     * deal zero damage.
     */
    private static int hurtCooldown;
    private static int dropCount;
    /**
     * takeHit sets this to 1 when the player's health reaches zero.
     */
    private static int attackTimer;
    /**
     * Gives the type 44 vertical bob while skillLocked is set. The value is shifted right by 10,
     * then rounded to pixels. For example, 262144 >> 10 = 256, and (256 + 128) >> 8 = 1 pixel.
     */
    private static int bobOffset;
    /**
     * When this is not -1, the trail ghost in the type 44 branch is drawn 2000 fixed-point units
     * (about 8 pixels) ahead in the stored facing direction.
     */
    private static int slotIndex;
    /**
     * Together with hitCountsB to E, forms a three-entry history used to draw a trail behind type
     * 44. A holds x, B holds y, C holds the sequence index, D holds the frame counter and E holds
     * facing. Index 2 is the newest entry and index 0 the oldest, so each array needs at least 3
     * elements.
     */
    private static int[] hitCountsA;
    private static int[] hitCountsB;
    private static int[] hitCountsC;
    private static int[] hitCountsD;
    private static int[] hitCountsE;
    /**
     * Drawn by the type -9 branch only while effectIndex is zero or more.
     */
    private static Frame effectLayer;
    /**
     * Compared with the group test in paint (type 44, type -8 or isHostile()). While moveX is set,
     * actors whose test result equals this flag return without drawing.
     */
    private static boolean drawPassiveLayer;
    /**
     * When set, type 44 adds the bobOffset shift to its sprite's y position.
     */
    private static boolean skillLocked;
    private static Frame overlayFrame;
    private static boolean instantDeath;
    /**
     * The type 51 prompt can only show while this is 11 or 13.
     */
    private static int currentState;
    /**
     * Type 7 with params[0] == 2 renders GameEngine.gameMenu only while this is true and
     * GameEngine.selectedIndex is -1.
     */
    private static boolean showMenu = false;
    /**
     * While true, type 44 records trail history on each paint and renders its sprite a second time
     * through effect 14.
     */
    static boolean energyDraining = false;
    /**
     * In takeHit this forces knockback off and makes player states 13 and 14 ignore hits.
     */
    static boolean paused = false;
    /**
     * Indexed by animId for type 20 and at index 1 for the linked-actor effect of type 23.
     */
    static SpriteSheet[] effectSprites = null;
    /**
     * The sprite for types 44 and 45 is built lazily from actorSpriteDefs[animId] on the first
     * paint that finds sprite null.
     */
    static SpriteSheet[] actorSpriteDefs = null;
    static int w = 0;
    static int x = 1;
    static int y = 1;
    /**
     * Type 46 draws a looping marker above the actor whose uid matches this one's.
     */
    private static Actor lastOpponent = null;
    private static int spawnIndex = 0;
    static Actor focusActor = null;
    /**
     * paint sets this to true for types 45, 48 and 51 whenever it draws a prompt or a carried
     * actor. Nothing in paint sets it back to false.
     */
    private static boolean pendingClear = false;
    /**
     * Set to true by type 25 when it draws its pickup prompt.
     */
    private static boolean pickupPromptShown = false;
    /**
     * Static scratch buffer that getBounds fills with four values. It is shared by all actors, so
     * it is read right after each call. The prompt's x is the midpoint of entries 0 and 2: 100 and
     * 140 give (240 >> 1) = 120.
     */
    public static int[] bounds2 = new int[4];
    /**
     * When set, takeHit returns at once and the type 51 prompt is not drawn. It also turns on the
     * layer split at the top of paint.
     */
    static boolean moveX = false;
    /**
     * Hides the shadows of types 44 and 45. In takeHit it sits beside instantDeath in the death
     * path.
     */
    public static boolean airborne = false;
    /**
     * Hides the shadows of types 44 and 45 and the ground marker of type 21.
     */
    public static boolean isFrozen = false;
    /**
     * While non-null, hits on the player release it instead of knocking the player back, and type
     * 25 shows no pickup prompt.
     */
    static Actor aimTarget;
    /**
     * Type -9 draws effectLayer only while this is zero or more.
     */
    private static int effectIndex;
    /**
     * Each row read by type 28 holds world x, world y and a visible flag (1 means draw). Only rows
     * 0 to 2 are read, each at indexes 0 to 2.
     */
    private static int[][] gridTable;
    /**
     * Frames drawn by type 28, matched to gridTable by index. Null entries are skipped.
     */
    private static Frame[] screenList;
    /**
     * Drives blinking. Types 23 and 25 blink while it is below 4000 and 1000. Types 44 and 49
     * blink while it is positive. Blinking tests bit 0x40 of the millisecond clock, which flips
     * every 64 ms, so the sprite shows for 64 ms and hides for the next 64.
     */
    int waitTimer;
    /**
     * Per-type parameters whose slots mean different things by type. For type 20, params[0] is a
     * phase: 0 waiting, 1 rising, -1 settled. For type 21, it is a reveal range in pixels.
     */
    int[] params;
    private int subType;
    int health;
    int maxHealth;
    int state;
    int uid;
    int type;
    /**
     * posX and posY carry 8 fractional bits. (v + 128) >> 8 rounds them to pixels, so 25600
     * becomes 100.
     */
    int posX;
    int posY;
    int screenX;
    int screenY;
    /**
     * Passed to getBounds along with the sprite's sequence and frame.
     */
    int flags;
    /**
     * Type 21 shows its ground marker while this is below 1500 if params[1] is 1. Type 45 shows
     * its overlay once it is at least 2 if params[45] is 20.
     */
    private int deathTimer;
    int[] bounds;
    private int baseOffset;
    /**
     * aimX and aimX2 are subtracted from screenX and screenY while animLocked is set, for types 44
     * and 45 and for the charge overlay.
     */
    private int aimX;
    boolean animLocked;
    private int aimX2;
    /**
     * Set to 0 when a type 20 actor starts rising and to 9 when it settles back at groundY.
     */
    private int depth;
    boolean onGround;
    /**
     * When true, type 45 flickers on the 64 ms clock bit. The flicker happens only when phase is 0
     * and stage is 11.
     */
    private boolean blinking;
    /**
     * rectX, rectY, rectWidth and rectHeight define the screen panel that type 27 fills and tiles.
     */
    private int rectX;
    private int rectY;
    private int rectWidth;
    private int rectHeight;
    /**
     * scrollX and scrollY give the start of the row of tiles that type 27 repeats across its
     * panel.
     */
    private int scrollX;
    private int scrollY;
    /**
     * 1 or 0. takeHit sets the player's facing to 0 when the attacker's posX is smaller, otherwise
     * to 1.
     */
    int facing = 1;
    /**
     * When set, type 23 also draws a looping effect from effectSprites[1], params[14] pixels below
     * itself.
     */
    private boolean hasLinkedActor = false;
    /**
     * An actor drawn together with this one. Type 23 draws it before itself. Type 45 moves it onto
     * its own sprite. takeHit checks the player's attachedActor for type 48.
     */
    private Actor attachedActor = null;
    boolean isDead = false;
    boolean collected = false;
    /**
     * Together with chargeSkill 101 or 102, makes type 44 render the per-actor drawable overlay.
     */
    private boolean chargeReady = false;
    int altitude = 0;
    /**
     * Type 21 draws its sprite only while this is null.
     */
    Actor owner = null;
    /**
     * While true, types 43, 44, 49, 50 and 51 skip their ground shadow.
     */
    boolean firing = false;
    /**
     * -1 until type 20 triggers. It then holds the resting y that the rise stops at. Type 21 uses
     * it as the y of its ground marker.
     */
    private int groundY = -1;
    /**
     * Index into the sprite sheet arrays. For type 21, 0 means never drawn, while 1 and 2 also
     * change input flags.
     */
    int animId = -1;
    /**
     * Sequence that type 20 draws from effectSprites[animId].
     */
    int actionArg = 0;
    /**
     * Sequence played when a type 44 or 45 sprite is created lazily.
     */
    private int animFrame = 0;
    /**
     * Passed to setSpeed for types 43, 44, 45 and 50. Type 44 skips its shadow when it is 3.
     */
    private int attackCount = 0;
    private int blendMode = 0;
    private int targetIndex = -1;
    public Frame sprite = null;
    /**
     * Per-actor overlay frame. It is the charge effect for type 44 and a timed overlay for type
     * 45.
     */
    private Frame drawable = null;

    /**
     * Draws this actor according to its type and state.
     */
    final void paint() {
        // In layered mode only one of the two actor layers is drawn, chosen by drawPassiveLayer.
        if (moveX && (type == 44 || type == -8 || isHostile()) == drawPassiveLayer) {
            // Skips this actor in this pass because it belongs to the layer not being drawn.
            return;
        }
        // Dead actors draw nothing, except types -2, 7 and -11, whose branches have side effects
        // beyond drawing.
        if (!isDead || type == -2 || type == 7 || type == -11) {
            switch (type) {
                default:
                    break;

                case -10: // -10
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    break;

                case -11: // -11
                    if (GameEngine.stage == 11) {
                        // The text is wrapped again only when GameEngine.dirty is set. The cached
                        // handle is then reused until the source text changes.
                        if (GameEngine.dirty) {
                            GameEngine.cachedHandle = GameEngine.sprites[2].wrapText(GameEngine.sourceBuffer, 290, 0x000F423F);
                            GameEngine.dirty = false;
                        }
                        // Draws at x 160, half of the 320-pixel width used by setClip. The y comes
                        // from posY rounded to pixels.
                        GameEngine.sprites[2].drawWrappedText(GameEngine.graphics, GameEngine.sourceBuffer, GameEngine.cachedHandle, 160, posY + 128 >> 8, 0, GameEngine.drawAnchor, 17);
                    }
                    break;

                case -9: // -9
                    if (params[4] != 3 && effectIndex >= 0) {
                        if (params[4] == 3) {
                            effectLayer.setPendingSequence(2);
                        } else if (params[4] == 1) {
                            effectLayer.setPendingSequence(1);
                        } else {
                            effectLayer.setPendingSequence(0);
                        }
                        effectLayer.render();
                    }
                    // While params[0] is 1, the event is applied on every paint of this actor, not
                    // once.
                    if (params[0] == 1) {
                        GameEngine.applyEvent(params[3], params[4]);
                    }
                    break;

                case -8: // -8
                    if (isDead || sprite == null) {
                        return;
                    }
                    sprite.setPosition(screenX, screenY);
                    clearWaitTimer();
                    sprite.render();
                    break;

                case -7: // -7
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    break;

                case -6: // -6
                    GameEngine.runScript(GameEngine.graphics, params);
                    break;

                case -5: // -5
                case 23: // '\027'
                    // Lifts the sprite by altitude in pixels. For example, an altitude of 2560
                    // gives (2560 + 128) >> 8 = 10 pixels up.
                    sprite.setPosition(screenX, screenY - (altitude + 128 >> 8));
                    // The linked type 21 actor is rendered before this sprite, so it appears
                    // underneath.
                    if (type == 23 && attachedActor != null && attachedActor.type == 21 && !attachedActor.isDead) {
                        attachedActor.sprite.setPosition(attachedActor.screenX, attachedActor.screenY);
                        attachedActor.sprite.render();
                    }
                    // In state 3 with params[12] == 1, the sprite flickers until waitTimer reaches
                    // 4000. Outside stage 11, or when phase is not 0, it always renders.
                    if (type == 23 && state == 3 && params[12] == 1) {
                        if (waitTimer < 4000) {
                            if ((System.currentTimeMillis() & 0x40L) != 0L || GameEngine.phase != 0 || GameEngine.stage != 11) {
                                sprite.render();
                            }
                        } else {
                            sprite.render();
                        }
                    } else {
                        sprite.render();
                    }
                    if (type == 23 && hasLinkedActor && effectSprites != null && effectSprites[1] != null) {
                        // Picks the frame as tick modulo the frame count, so the effect loops.
                        effectSprites[1].draw(GameEngine.graphics, 23, GameEngine.tick % effectSprites[1].getFrameCount(23), screenX, screenY + params[14], 0);
                    }
                    break;

                case -4: // -4
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    break;

                case -3: // -3
                    sprite.getSequence().setSpeed(1);
                    sprite.setPosition(screenX, screenY - (altitude + 128 >> 8));
                    sprite.render();
                    break;

                case -2: // -2
                    // Resets the clip to the full 320x240 screen and the layers. It then returns
                    // early, so nothing else is drawn for this actor.
                    GameEngine.setClip(0, 0, 320, 240);
                    Frame.setupLayers(GameEngine.graphics, 0, 0, 1);
                    if ((GameEngine.frameFlags & 0x10) == 0) {
                        // Music starts only when bit 0x10 of frameFlags is clear.
                        GameEngine.playMusic(GameEngine.bgIndex, false);
                    }
                    return;

                case 7: // '\007'
                    if (params[0] == 16) {
                        GameEngine.setCamera(params[7], params[8], params[9]);
                        GameEngine.drawCameraMark(screenX, screenY, params[1], params[2]);
                    }
                    if (params[0] == 2 && showMenu && GameEngine.selectedIndex == -1) {
                        GameEngine.gameMenu.render();
                    }
                    break;

                case 20: // '\024'
                    if (params[0] == 0) {
                        // Triggers the rise when the player is within approxDistance 10000. posY
                        // is pushed down 12800 (50 pixels), and each later paint moves it up 1280
                        // (5 pixels). It reaches groundY after 10 paints, so the rise speed
                        // depends on how often paint runs.
                        if (GameEngine.approxDistance(posX + 128 >> 8, posY + 128 >> 8, GameEngine.player.posX + 128 >> 8, GameEngine.player.posY + 128 >> 8) <= 10000) {
                            groundY = posY;
                            posY += 12800;
                            params[0] = 1;
                            depth = 0;
                        }
                        // Breaks before drawing, so the actor stays invisible while it waits and
                        // on the paint that triggers it.
                        break;
                    }
                    if (params[0] == 1) {
                        posY -= 1280;
                        if (posY <= groundY) {
                            posY = groundY;
                            params[0] = -1;
                            depth = 9;
                        }
                    }
                    effectSprites[animId].setBlendMode(blendMode);
                    effectSprites[animId].draw(GameEngine.graphics, actionArg, screenX, screenY, 0, 0, 0);
                    break;

                case 21: // '\025'
                    if (isDead) {
                        return;
                    }
                    if (sprite != null && owner == null && params[1] != 1) {
                        // A positive params[0] draws the sprite only when the player is within
                        // that many pixels on both axes. The player's screenY is shifted down by
                        // its altitude for this test.
                        if (type == 21 && params[0] > 0) {
                            int playerX = GameEngine.player.screenX;
                            int playerY = GameEngine.player.screenY + (GameEngine.player.altitude + 128 >> 8);
                            int range = params[0];
                            if (GameEngine.absValue(screenX - playerX) > range || GameEngine.absValue(screenY - playerY) > range) {
                                break;
                            }
                        }
                        // Once animId 2 sets frozenInput, later paints skip this render as long as
                        // the flag stays set.
                        if (animId != 0 && !GameEngine.frozenInput) {
                            sprite.getSequence().setBlendMode(blendMode);
                            sprite.setPosition(screenX, screenY);
                            sprite.render();
                            if (animId == 1) {
                                GameEngine.controlMode = 0;
                                GameEngine.allowInput = false;
                            }
                            if (animId == 2) {
                                GameEngine.frozenInput = true;
                            }
                        }
                    }
                    // && binds tighter than ||. The marker shows for params[1] == 1 while
                    // deathTimer is under 1500, and always for params[1] == 2.
                    if (params[1] == 1 && deathTimer < 1500 || params[1] == 2) {
                        int markerY = (groundY + 128 >> 8) - Frame.getScrollY(1);
                        // When the actor is above the screen top but its ground line is below y
                        // 60, an indicator is pinned at y 60.
                        if (screenY < 0 && 60 < markerY) {
                            GameEngine.sprites[9].draw(GameEngine.graphics, 26, screenX, 60, 0);
                        }
                        if (!isFrozen) {
                            int tmpY = (groundY + 128 >> 8) - Frame.getScrollY(1);
                            GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, tmpY, 0, 0, 0);
                        }
                    }
                    if (params[1] == 4) {
                        int limitY = Frame.getScrollY(1) + 160 << 8;
                        if (posY > limitY) {
                            int markerX = GameEngine.screenWidth >> 1;
                            // The indicator sits 80 pixels left or right of the screen centre, on
                            // the same side as the actor.
                            if (screenX < markerX) {
                                markerX -= 80;
                            } else {
                                markerX += 80;
                            }
                            GameEngine.sprites[9].draw(GameEngine.graphics, 26, markerX, 160, 0);
                        }
                    }
                    break;

                case 24: // '\030'
                case 47: // '/'
                    if (sprite != null) {
                        sprite.setPosition(screenX, screenY);
                        sprite.render();
                    }
                    break;

                case 25: // '\031'
                    if (sprite != null) {
                        sprite.setPosition(screenX, screenY);
                        if (state == 5 && params[10] == 1) {
                            if (waitTimer < 1000) {
                                if ((System.currentTimeMillis() & 0x40L) != 0L || GameEngine.phase != 0 || GameEngine.stage != 11) {
                                    sprite.render();
                                }
                            } else {
                                sprite.render();
                            }
                        } else {
                            sprite.render();
                        }
                        // Shows the pickup prompt when the player's hit box overlaps this body,
                        // the actor is not in the air and nothing is aimed. Sequence 29 is started
                        // once and then advanced by frameDelta on each paint.
                        if (aimTarget == null && rectsOverlap(GameEngine.player.computeHitBox(), getBodyBox()) && altitude <= 0) {
                            if (GameEngine.drawable.getSequenceIndex() != 29) {
                                GameEngine.drawable.play(29, -1);
                            } else {
                                GameEngine.drawable.advance(GameEngine.frameDelta);
                            }
                            GameEngine.drawable.setPosition(screenX, screenY - sprite.getSequence().getTrack(sprite.getFrameId()));
                            GameEngine.drawable.render();
                            pickupPromptShown = true;
                        }
                    }
                    break;

                case 26: // '\032'
                case 29: // '\035'
                    if (!isDead && sprite != null) {
                        sprite.setPosition(screenX, screenY);
                        sprite.render();
                    }
                    break;

                case 27: // '\033'
                    // Draws only when the rectangle has positive area. The clip extends 10 pixels
                    // above the panel.
                    if (hasPositiveArea(new int[]{rectX, rectY, rectX + rectWidth, rectY + rectHeight})) {
                        GameEngine.setClip(rectX, rectY - 10, rectWidth, rectHeight - -10);
                        GameEngine.setColor(0x8000386E);
                        GameEngine.fillRect(GameEngine.graphics, rectX, rectY, rectWidth, rectHeight);
                        int savedScrollX = scrollX;
                        // Repeats the sprite every 80 pixels up to the panel's right edge. With
                        // scrollX equal to rectX and a width of 200, tiles land at offsets 0, 80
                        // and 160. scrollX is restored afterwards so the loop does not move the
                        // stored start.
                        while (scrollX < rectX + rectWidth) {
                            sprite.setPosition(scrollX, scrollY);
                            sprite.render();
                            scrollX += 80;
                        }
                        scrollX = savedScrollX;
                        GameEngine.setClip(0, 0, 320, 240);
                    }
                    break;

                case 28: // '\034'
                    if (isDead || screenList == null) {
                        return;
                    }
                    for (int i = 0; i < 3; i++) {
                        if (screenList[i] != null && gridTable[i][2] == 1) {
                            // World coordinates are rounded to pixels and the layer 1 scroll is
                            // subtracted, the same conversion that produces screenX and screenY.
                            int drawX = (gridTable[i][0] + 128 >> 8) - Frame.getScrollX(1);
                            int drawY = (gridTable[i][1] + 128 >> 8) - Frame.getScrollY(1);
                            screenList[i].setPosition(drawX, drawY);
                            screenList[i].render();
                        }
                    }
                    break;

                case 49: // '1'
                    if (sprite == null) {
                        return;
                    }
                    if (!firing) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    sprite.setPosition(screenX, screenY);
                    // Flickers on the 64 ms clock bit while waitTimer is positive.
                    if (waitTimer <= 0 || (System.currentTimeMillis() & 0x40L) != 0L) {
                        sprite.render();
                        // params[5] == 1 adds a tinted second pass through effect 14.
                        if (params[5] == 1) {
                            GameEngine.beginEffect(14);
                            GameEngine.setEffectParam(14, 0, 0x50FF0000);
                            sprite.render();
                            GameEngine.endEffect(14);
                        }
                    }
                    if (state == 28) {
                        if (GameEngine.drawable.getSequenceIndex() != 29) {
                            GameEngine.drawable.play(29, -1);
                        } else {
                            GameEngine.drawable.advance(GameEngine.frameDelta);
                        }
                        int[] buf = bounds2;
                        // Fills the shared bounds2 buffer. The prompt goes at the midpoint of
                        // entries 0 and 2, with entry 1 as its y.
                        sprite.getSequence().getBounds(buf, sprite.getSequenceIndex(), sprite.getFrameCounter(), screenX, screenY, flags);
                        GameEngine.drawable.setPosition(buf[0] + buf[2] >> 1, buf[1]);
                        GameEngine.drawable.render();
                        refreshHud(true);
                        GameEngine.gameMenu.render();
                    }
                    break;

                case 43: // '+'
                    if (!firing) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    if (sprite != null) {
                        sprite.getSequence().setBlendMode(blendMode);
                        sprite.getSequence().setSpeed(attackCount);
                        sprite.setPosition(screenX, screenY);
                        clearWaitTimer();
                        sprite.render();
                    }
                    break;

                case 44: // ','
                    if (sprite == null) {
                        // Lazily creates the sprite from actorSpriteDefs[animId] and starts
                        // sequence animFrame.
                        sprite = new Frame(actorSpriteDefs[animId], screenX, screenY);
                        sprite.play(animFrame, -1);
                    }
                    sprite.getSequence().setBlendMode(blendMode);
                    sprite.getSequence().setSpeed(attackCount);
                    if (animLocked) {
                        sprite.setPosition((screenX - aimX), (screenY - aimX2) - (altitude + 128 >> 8));
                    } else {
                        sprite.setPosition(screenX, screenY - (altitude + 128 >> 8));
                    }
                    // The shadow is drawn 1 pixel higher than for the other types.
                    if (attackCount != 3 && !firing && !onGround && !isFrozen && !airborne && !GameEngine.isFlagSet(16)) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY - 1, 0, 0, 0);
                    }
                    if (energyDraining && !GameEngine.isFlagSet(16)) {
                        // Shifts each history array down one slot so that slot 2 takes the newest
                        // values. After recording x = 10, 20 and 30, hitCountsA holds {10, 20,
                        // 30}, and the ghost uses 10.
                        for (int i = 1; i < 3; i++) {
                            hitCountsA[i - 1] = hitCountsA[i];
                            hitCountsB[i - 1] = hitCountsB[i];
                            hitCountsC[i - 1] = hitCountsC[i];
                            hitCountsD[i - 1] = hitCountsD[i];
                            hitCountsE[i - 1] = hitCountsE[i];
                        }

                        hitCountsA[2] = posX;
                        hitCountsB[2] = posY;
                        hitCountsE[2] = facing;
                        hitCountsC[2] = sprite.getSequenceIndex();
                        hitCountsD[2] = sprite.getFrameCounter();
                    }
                    if (skillLocked) {
                        sprite.setPosition(sprite.posX, sprite.posY + ((bobOffset >> 10) + 128 >> 8));
                    }
                    if (waitTimer <= 0 || (System.currentTimeMillis() & 0x40L) != 0L || GameEngine.phase != 0 || GameEngine.stage != 11) {
                        int trailX;
                        int trailY;
                        // The ghost is drawn only when the oldest recorded frame differs from the
                        // newest, so a still pose shows no trail.
                        if (energyDraining && !GameEngine.isFlagSet(16) && (hitCountsC[0] != hitCountsC[2] || hitCountsD[0] != hitCountsD[2])) {
                            if (slotIndex != -1) {
                                if (facing == 1) {
                                    trailX = (hitCountsA[0] + 2000 + 128 >> 8) - Frame.getScrollX(1);
                                    trailY = (hitCountsB[0] + 128 >> 8) - Frame.getScrollY(1);
                                } else {
                                    trailX = (hitCountsA[0] - 2000 + 128 >> 8) - Frame.getScrollX(1);
                                    trailY = (hitCountsB[0] + 128 >> 8) - Frame.getScrollY(1);
                                }
                            } else {
                                trailX = (hitCountsA[0] + 128 >> 8) - Frame.getScrollX(1);
                                trailY = (hitCountsB[0] + 128 >> 8) - Frame.getScrollY(1);
                            }
                            GameEngine.beginEffect(12);
                            GameEngine.setEffectParam(12, 1, 110);
                            // The stored facing picks the mirror flag: facing 0 draws with flag 1.
                            actorSpriteDefs[animId].draw(GameEngine.graphics, hitCountsC[0], hitCountsD[0], trailX, trailY, hitCountsE[0] == 0 ? 1 : 0);
                            GameEngine.endEffect(12);
                        }
                        clearWaitTimer();
                        // With flag 16 set, the sprite is rendered only through effect 14, using
                        // menuIndex as its parameter.
                        if (GameEngine.isFlagSet(16)) {
                            GameEngine.beginEffect(14);
                            GameEngine.setEffectParam(14, 0, GameEngine.menuIndex);
                            sprite.render();
                            GameEngine.endEffect(14);
                        } else {
                            sprite.render();
                            if (energyDraining) {
                                GameEngine.beginEffect(14);
                                GameEngine.setEffectParam(14, 0, 0x50FF0000);
                                sprite.render();
                                GameEngine.endEffect(14);
                            }
                        }
                        if (chargeReady && (chargeSkill == 101 || chargeSkill == 102)) {
                            // Skill 101 moves the overlay to the bottom edge of the sprite's
                            // bounds (entry 3). Skill 102 keeps the overlay where it already is.
                            if (chargeSkill == 101) {
                                int buf[] = bounds2;
                                sprite.getSequence().getBounds(buf, sprite.getSequenceIndex(), sprite.getFrameCounter(), screenX, screenY, flags);
                                int boundsBottom = buf[3];
                                if (animLocked) {
                                    drawable.setPosition((screenX - aimX), (boundsBottom - aimX2) - (altitude + 128 >> 8));
                                } else {
                                    drawable.setPosition(screenX, boundsBottom - (altitude + 128 >> 8));
                                }
                            }
                            if (GameEngine.phase == 0) {
                                drawable.render();
                            }
                        }
                    }
                    // The overlay runs only while the value minus 10000 is from 0 up to one less
                    // than the frame count of sequence 117.
                    if (attackCooldown - 10000 < actorSpriteDefs[animId].getFrameCount(117) && attackCooldown - 10000 >= 0) {
                        actorSpriteDefs[animId].draw(GameEngine.graphics, 117, attackCooldown - 10000, screenX, screenY, 0);
                        attackCooldown++;
                    }
                    return;

                case 45: // '-'
                    if (sprite == null) {
                        sprite = new Frame(actorSpriteDefs[animId], screenX, screenY);
                        sprite.play(animFrame, -1);
                    }
                    sprite.getSequence().setBlendMode(blendMode);
                    sprite.getSequence().setSpeed(attackCount);
                    // With params[45] == 23 in state 15, nothing is drawn unless the sequence is
                    // 104. The break also skips the attached actor and the prompts.
                    if (params[45] == 23 && state == 15 && sprite.getSequenceIndex() != 104) {
                        break;
                    }
                    if (animLocked) {
                        sprite.setPosition((screenX - aimX), (screenY - aimX2) - (altitude + 128 >> 8));
                    } else {
                        sprite.setPosition(screenX, screenY - (altitude + 128 >> 8));
                    }
                    if (!isInvisible() && !onGround && !isFrozen && !airborne && !GameEngine.isFlagSet(16)) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    if (!blinking || (System.currentTimeMillis() & 0x40L) != 0L || GameEngine.phase != 0 || GameEngine.stage != 11) {
                        if (GameEngine.isFlagSet(16)) {
                            GameEngine.beginEffect(14);
                            GameEngine.setEffectParam(14, 0, GameEngine.menuIndex);
                            sprite.render();
                            GameEngine.endEffect(14);
                        } else {
                            sprite.render();
                            if (params[73] == 1) {
                                GameEngine.beginEffect(14);
                                GameEngine.setEffectParam(14, 0, 0x50FF0000);
                                sprite.render();
                                GameEngine.endEffect(14);
                            }
                        }
                    }
                    // The carried actor is placed at this sprite's track point. setPosFromScreen
                    // then turns those screen values back into world coordinates, so the carried
                    // actor's position follows the carrier.
                    if (attachedActor != null && attachedActor.type == 21 && !attachedActor.isDead) {
                        attachedActor.screenX = screenX;
                        attachedActor.screenY = screenY - sprite.getSequence().getTrack(sprite.getFrameId());
                        attachedActor.setPosFromScreen();
                        attachedActor.sprite.setPosition(attachedActor.screenX, attachedActor.screenY);
                        attachedActor.sprite.render();
                        pendingClear = true;
                    }
                    // The overlay is advanced by frameDelta after it renders, so it moves on once
                    // per paint.
                    if (params[45] == 20 && deathTimer >= 2 && drawable != null) {
                        drawable.setPosition(screenX, screenY);
                        drawable.render();
                        drawable.advance(GameEngine.frameDelta);
                    }
                    if (params[45] == 22 && 31 == state) {
                        if (GameEngine.drawable.getSequenceIndex() != 29) {
                            GameEngine.drawable.play(29, -1);
                        } else {
                            GameEngine.drawable.advance(GameEngine.frameDelta);
                        }
                        // The prompt sits 10 pixels toward the facing side and 5 pixels above the
                        // sprite's track point.
                        GameEngine.drawable.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - sprite.getSequence().getTrack(sprite.getFrameId()));
                        GameEngine.drawable.render();
                        pendingClear = true;
                    }
                    // State 48 shows an indicator 60 pixels above the actor.
                    if (state == 48) {
                        GameEngine.sprites[9].draw(GameEngine.graphics, 26, screenX, screenY - 60, 0);
                    }
                    return;

                case 46: // '.'
                    if (sprite == null) {
                        return;
                    }
                    if (!isInvisible()) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    if (lastOpponent != null && uid == lastOpponent.uid) {
                        actorSpriteDefs[animId].draw(GameEngine.graphics, 34, GameEngine.tick % actorSpriteDefs[animId].getFrameCount(34), screenX, screenY - 20, 0);
                    }
                    break;

                case 48: // '0'
                    if (sprite != null) {
                        sprite.setPosition(screenX, screenY);
                        sprite.render();
                        if (state == 0 && !collected && rectsOverlap(GameEngine.player.computeHitBox(), getBodyBox()) && altitude <= 0) {
                            if (GameEngine.drawable.getSequenceIndex() != 29) {
                                GameEngine.drawable.play(29, -1);
                            } else {
                                GameEngine.drawable.advance(GameEngine.frameDelta);
                            }
                            GameEngine.drawable.setPosition(screenX, screenY - sprite.getSequence().getTrack(sprite.getFrameId()));
                            GameEngine.drawable.render();
                            pendingClear = true;
                        }
                    }
                    break;

                case 50: // '2'
                    if (sprite == null) {
                        return;
                    }
                    if (!firing) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    sprite.getSequence().setSpeed(attackCount);
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    // && binds first, so the prompt shows in state 15, or in state 16 while the
                    // player is not in state 28.
                    if (15 == state || 16 == state && GameEngine.player.state != 28) {
                        if (GameEngine.drawable.getSequenceIndex() != 29) {
                            GameEngine.drawable.play(29, -1);
                        } else {
                            GameEngine.drawable.advance(GameEngine.frameDelta);
                        }
                        GameEngine.drawable.setPosition(screenX + (facing == 1 ? 1 : -1) * 10, screenY - 5 - sprite.getSequence().getTrack(sprite.getFrameId()));
                        GameEngine.drawable.render();
                        refreshHud(true);
                        GameEngine.gameMenu.render();
                    }
                    break;

                case 51: // '3'
                    if (sprite == null) {
                        return;
                    }
                    if (!firing) {
                        GameEngine.sprites[10].draw(GameEngine.graphics, 0, screenX, screenY, 0, 0, 0);
                    }
                    sprite.setPosition(screenX, screenY);
                    sprite.render();
                    // health * 100 > params[2] * maxHealth means health is above params[2]
                    // percent. For example, 60 of 100 with params[2] = 50 gives 6000 > 5000, which
                    // is true.
                    if ((currentState == 11 || currentState == 13) && health * 100 > params[2] * maxHealth && (state == 114 || state == 105) && !moveX) {
                        if (GameEngine.drawable.getSequenceIndex() != 29) {
                            GameEngine.drawable.play(29, -1);
                        } else {
                            GameEngine.drawable.advance(GameEngine.frameDelta);
                        }
                        int buf[] = bounds2;
                        sprite.getSequence().getBounds(buf, sprite.getSequenceIndex(), sprite.getFrameCounter(), screenX, screenY, flags);
                        GameEngine.drawable.setPosition(buf[0] + buf[2] >> 1, buf[1]);
                        GameEngine.drawable.render();
                        pendingClear = true;
                    }
                    break;
            }
        }
    }

    /**
     * Applies damage from this actor to the player.
     *
     * @param damage     amount of damage
     * @param direction  knockback speed given to the player
     * @param hitType    kind of hit
     * @param knockback  true if the hit should knock the player back
     */
    final void takeHit(int damage, int direction, int hitType, boolean knockback) {
        // While paused, a hit never knocks the player back.
        if (paused) {
            knockback = false;
        }
        if (moveX || GameEngine.player.state == 4 || GameEngine.player.state == 54 || GameEngine.player.invincibleTimer > 0) {
            return;
        }

        // Player state 15 ignores all hits. Every other state goes through the default checks.
        switch (GameEngine.player.state) {
            default:
                if (GameEngine.player.state == 27 || GameEngine.player.state == 28 || GameEngine.player.state == 29) {
                    return;
                }
                if (paused && (GameEngine.player.state == 13 || GameEngine.player.state == 14)) {
                    return;
                }
                // Zero or negative damage and these player states end the hit. The one exception
                // is player state 40 hit by a type 49 actor with params[0] == 5.
                if (GameEngine.player.state == 2 || GameEngine.player.state == 40 || damage <= 0 || GameEngine.player.state == 9 || GameEngine.player.state == 10 || GameEngine.player.state == 34 || GameEngine.player.state == 35) {
                    if (GameEngine.player.state != 40 || type != 49 || params[0] != 5) {
                        return;
                    }
                }
                new StringBuffer().append("Hurt in state ").append(GameEngine.player.state);
                // Small hits inside the cooldown deal nothing but still restart the cooldown and
                // the state changes. For example, two 50-damage hits in a row: the second deals 0.
                if (hurtCooldown > 0 && damage <= 100) {
                    damage = 0;
                }
                hurtCooldown = 500;

                if (GameEngine.player.state == 2) {
                    spawnMarker();
                } else {
                    GameEngine.player.spawnMarker();
                }

                // Stores the knockback speed. The knockback branch below replaces it with +100 or
                // -100.
                GameEngine.player.attackTimer3 = direction;
                GameEngine.player.aiTimer += 0;
                GameEngine.player.health -= damage;
                GameEngine.damageTotal += damage;
                if (GameEngine.damageFeedback) {
                    GameEngine.showDamage(GameEngine.hitIndex, false);
                }

                // Health is clamped to zero and the player is turned toward the attacker before
                // the death state is chosen. The death path returns before the message and restart
                // below.
                if (GameEngine.player.health <= 0) {
                    GameEngine.player.health = 0;
                    attackTimer = 1;
                    if (instantDeath || airborne) {
                        attackTimer = 1;
                    }
                    if (posX < GameEngine.player.posX) {
                        GameEngine.player.facing = 0;
                    } else {
                        GameEngine.player.facing = 1;
                    }
                    if (GameEngine.allowDeath) {
                        GameEngine.player.setState(46);
                    } else {
                        GameEngine.player.setState(2);
                    }
                    return;
                } else {
                    if (knockback && aimTarget == null) {
                        // An attacker with a smaller posX gives speed +100 and facing 0. Otherwise
                        // it gives -100 and facing 1.
                        if (posX < GameEngine.player.posX) {
                            GameEngine.player.facing = 0;
                            GameEngine.player.attackTimer3 = 100;
                        } else {
                            GameEngine.player.facing = 1;
                            GameEngine.player.attackTimer3 = -100;
                        }
                        GameEngine.player.setState(9);
                        GameEngine.triggerEvent(3, 10);
                    } else if (GameEngine.player.attachedActor != null && GameEngine.player.attachedActor.type == 48) {
                        switch (GameEngine.player.state) {
                            case 65: // 'A'
                            case 66: // 'B'
                            case 71: // 'G'
                                GameEngine.player.setState(67);
                                break;

                            case 68: // 'D'
                            case 69: // 'E'
                                GameEngine.player.setState(70);
                                break;
                        }
                    } else if (aimTarget != null) {
                        // A hit while aiming drops the target: its state goes to 0, its owner is
                        // cleared and the static aimTarget is reset.
                        GameEngine.player.setState(4);
                        GameEngine.reset();
                        aimTarget.applyState(0);
                        aimTarget.owner = null;
                        aimTarget = null;
                    } else if (type == 49 && (state == 8 || state == 20)) {
                        GameEngine.player.setState(3);
                    } else if (state != 39 && GameEngine.player.state != 33 && (GameEngine.player.attachedActor == null || GameEngine.player.attachedActor.type != 48)) {
                        GameEngine.player.setState(4);
                    }
                }
                // Every non-fatal hit that gets this far ends here, setting messageState to 2 and
                // calling restart(1, 3, false).
                GameEngine.messageState = 2;
                GameEngine.restart(1, 3, false);
                return;

            case 15: // '\017'
                return;
        }
    }

}
