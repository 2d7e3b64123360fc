package com.solsatra.android.ANMP.GloftIMRT_scr800;

/**
 * Central game class whose state is held in static fields shared by drawing and update code; only
 * drawFrame is given here. It draws one complete 800x480 frame in layer order: world, overlays,
 * HUD, letterbox, combo, dialogue, then screen transition on top.
 */
public final class Game extends TouchTarget implements LayoutConstants, Updatable, Runnable {
    public static boolean paused;
    private static boolean busy;
    static int currentLevel;
    static boolean cinematicActive;
    public static int gameState;
    public static int cameraX;
    private static int[] blockedTiles;
    public static int bonusTimer;
    public static int cinematicId;
    public static int animState;
    public static int energy;
    public static int coins;
    public static int messageTimer;
    public static int mapOffsetX;
    public static int flagBits;
    public static Actor gameState2;
    private static Actor focusActor;
    public static Animator cameraController;
    public static boolean menuOpen;
    public static int viewHeight;
    public static boolean cameraLocked2;
    public static Image[] sprites;
    private static int cinematicStep;
    private static Actor focusedEntity;
    static int frameDelta;
    static int cancelCount;
    public static int gameMode;
    private static boolean dirty2;
    private static byte[] saveBuffer;
    private static byte[] dataBuffer;
    private static boolean hideHud;
    private static int arrowX;
    private static int arrowY;
    private static Animator arrowSprite;
    private static Animator bonusSprite;
    private static Animator pulseSprite;
    private static int pulseTimer;
    private static int pulseState;
    private static int levelTimer;
    private static int levelIndex;
    private static int gaugeCenterX;
    private static int gaugeCenterY;
    private static int gaugeHandX;
    private static int gaugeHandY;
    private static int gaugeAngle;
    private static int animFrame;
    static int depthIndex;
    public static Graphics graphics2 = null;
    private static int screenWidth2 = 800;
    public static int activeZoneId;
    private static boolean autoPlayFlag;
    private static Animator backButton;
    public static Actor dragTarget;
    public static int flashIndex;
    private static short[] flashFrames;
    static int backgroundIndex;
    static int levelProgress;
    public static int cameraOffsetY;
    public static int frameCounter;
    private static int notifyY;
    private static int hitCooldown;
    private static int hitCounter;
    public static boolean isBossActive;
    static int notifyWidth;
    private static int transitionType;
    public static int cameraX3;
    public static int cameraY2;
    private static int repeatCount;
    private static int barPercent;
    private static int menuX;
    private static int menuY;
    public static Animator effectSpriteA;
    public static Animator effectSpriteB;
    public static int gameModeId;
    public static boolean isActive;
    private static int flashFade;
    private static int[] fadeBuffer;
    private static int phaseTimer;
    private static int waveX;
    private static int screenWidth;
    private static boolean hasSelection;
    static int fillStart;
    private static int moveLimitY;
    private static boolean inBoss;
    private static int animationFrame;
    static boolean gameOverFlag;
    private static boolean gameOverFlag2;
    private static int[] entityFlags;
    static int lastTrack;
    private static int iconIndex;
    static boolean isFreeCamera;
    static int cameraMaxX;
    static int healthDisplay;
    private static int healthBarWidth;
    private static boolean[] achievementDone;
    public static int[] statValues;
    private static int countdownMinutes;
    private static int countdownSeconds;
    private static String countdownText;
    private static int buttonStateA;
    private static int labelAX;
    private static int labelAY;
    private static int labelAEndY;
    private static int labelAEndX;
    private static String counterText;
    private static int buttonStateB;
    private static int labelBX;
    private static int labelBY;
    private static int labelBEndX;
    private static int labelBEndY;
    private static int blinkTimer;
    static int currentState;
    private static boolean fireReady;
    public static short lastAction;
    private static boolean hasBonus2;
    private static int menuPhase;
    public static final int[] colorTable;

    /**
     * Draws the world, HUD, letterbox bars and the active screen transition. The order matters
     * because later layers paint over earlier ones, so transitions must stay last. It consumes
     * several per-frame counters (flashFade, flashIndex, cameraX3, hitCooldown and others), so
     * calling it twice per tick advances them twice.
     */
    private void drawFrame() {
        // frameDelta is saved and forced to 0 in these modes, or while Actor.timeStopped is set,
        // so every animator updated below freezes for the frame. The saved value must be restored
        // before the input icons at the end, and no return may be added before that restore.
        int savedDelta = Game.frameDelta;
        if (gameMode == 10 || gameMode == 15 || gameMode == 14 || gameMode == 19 || gameMode == 16 || Actor.timeStopped) {
            Game.frameDelta = 0;
        }

        renderSprite(0, 0, 800, 480);
        if (hasFlag(1)) {
            renderLayers(1);
        } else {
            Actor.renderFrame();
        }

        if (hasSelection && fillStart == 2) {
            if ((flagBits & 0x20) == 0) {
                drawBackground(fillStart, true);
                focusActor.draw();
                if (inBoss) {
                    inBoss = false;
                    int effectWidth = Actor.effects[24].getFrameWidth(0);
                    // Positions are 8.8 fixed point, and +128 >> 8 rounds to the nearest pixel.
                    // For example, posY 1000 gives (1000 + 128) >> 8 = 4.
                    int clipTop = (focusActor.posY + 128 >> 8) - Animator.getOffsetY(1) - 50;
                    // If the move limit lies at least one screen down and below the actor, the
                    // clip top is pulled down to moveLimitY - 480 so the effect is not drawn above
                    // that line.
                    if (moveLimitY >= 480 && moveLimitY - 480 > (focusActor.posY + 128 >> 8) - Animator.getOffsetY(1)) {
                        clipTop = moveLimitY - 480;
                    }
                    renderSprite(0, clipTop, 800, moveLimitY - clipTop);
                    Actor.effects[24].paintAnimation(Game.graphics2, 3, animationFrame % Actor.effects[24].getFrameCount(3), (focusActor.posX + 128 >> 8) - Animator.getOffsetX(1), clipTop - 50, 0);
                    Actor.effects[24].paintAnimation(Game.graphics2, 3, animationFrame % Actor.effects[24].getFrameCount(3), (focusActor.posX + 128 >> 8) - Animator.getOffsetX(1) + effectWidth, clipTop - 50, 0);
                    // The region goes back to the full screen so later layers are not confined to
                    // the effect strip.
                    renderSprite(0, 0, 800, 480);
                }
            }
            // Walks the unit list from Actor.player through nextUnit until null, redrawing only
            // types 44 and 45 so they end up above the focused actor.
            Actor unit = Actor.player;
            do {
                if (unit == null) {
                    break;
                }
                if (unit.type == 44 || unit.type == 45) {
                    unit.draw();
                }
                unit = unit.nextUnit;
            } while (true);
        }

        renderLayers(8);
        renderLayers(4);
        if (isActive && !Actor.paused) {
            sprites[9].paintFrame(Game.graphics2, 21, 490, 308, 0);
            // The clip width grows with phaseTimer, so frame 20 is revealed left to right over
            // frame 21. The clip must be reset to the full screen straight afterwards.
            Game.graphics2.setClip(waveX + 190 + 50, 308, phaseTimer + 190 - 190, 30);
            sprites[9].paintFrame(Game.graphics2, 20, 490, 308, 0);
            Game.graphics2.setClip(0, 0, 800, 480);
            sprites[9].paintAnimation(Game.graphics2, 29, frameCounter % sprites[9].getFrameCount(29), waveX + phaseTimer + 190 + 50, 308, 0);
            Graphics graphics2 = Game.graphics2;
            int flashX = sprites[9].getFrameX(21) + 300 + 190;
            int flashY = sprites[9].getFrameY(21) + 520 - 212;
            int flashWidth = (screenWidth << 1) - 45;
            if (flashFade > 0) {
                // After the first decrement, values still above 12 lose a second step, so the
                // flash fades twice as fast at the start. For example, 17 becomes 15 in one frame.
                if (--flashFade > 12) {
                    flashFade--;
                }
                // White overlay whose alpha follows the remaining fade
                int flashColor = (flashFade * 255 / 17 << 24) + 0xffffff;
                // The buffer is allocated once, sized from flashWidth on first use, and refilled
                // every frame it is drawn.
                if (fadeBuffer == null) {
                    fadeBuffer = new int[flashWidth * 28];
                }
                for (int i = 0; i < flashWidth * 28; i++) {
                    fadeBuffer[i] = flashColor;
                }

                graphics2.drawRGB(fadeBuffer, 0, flashWidth, flashX, flashY, flashWidth, 28, true);
            }
        }
        if (isFreeCamera && !Actor.paused) {
            // healthDisplay moves one unit per frame toward the rounded target, so the bar slides
            // instead of jumping.
            int targetHealth = cameraMaxX + 128 >> 8;
            if (healthDisplay > targetHealth) {
                healthDisplay--;
            } else if (healthDisplay < targetHealth) {
                healthDisplay++;
            }
            sprites[7].paintFrame(Game.graphics2, 81, 215, 120, 0);
            // The overlay is shifted right by the missing fraction. With healthDisplay 75 and
            // healthBarWidth 120, the offset is 25 * 120 / 100 = 30.
            sprites[7].paintFrame(Game.graphics2, 82, (100 - healthDisplay) * healthBarWidth / 100 + 215, 120, 0);
        }
        if (effectSpriteA != null && (menuOpen || dirty2)) {
            if (!dirty2) {
                switch (gameModeId) {
                case 3:
                case 5:
                case 9: {
                    menuX = gameState2.screenX + (gameState2.facing == 1 ? 1 : -1) * 50;
                    // The bar is placed below the actor when it would come within 240 px of the
                    // top, and above it otherwise.
                    menuY = gameState2.screenY - 74 < 240 ? gameState2.screenY + 90 : gameState2.screenY - 200;
                    int barWidth = sprites[7].getFrameWidth(100);
                    int halfWidth = barWidth >> 1;
                    int barHeight = sprites[7].getFrameHeight(100);
                    int halfHeight = barHeight >> 1;
                    // Horizontal clamping applies only while no letterbox is active (coins == 0).
                    // With halfWidth 60, menuX stays within 72..728.
                    if (coins == 0) {
                        if (menuX < halfWidth + 12) {
                            menuX = halfWidth + 12;
                        } else if (menuX > screenWidth2 - 12 - halfWidth) {
                            menuX = screenWidth2 - 12 - halfWidth;
                        }
                    }
                    // Example: barWidth 200 with barPercent 40 gives 80 px of fill.
                    int filledWidth = barWidth * barPercent / 100;
                    sprites[7].paintFrame(Game.graphics2, 100, menuX, menuY, 0);
                    // The fill frame 99 is drawn through a region only filledWidth wide, starting
                    // at the bar's left edge. The full-screen call after it must stay.
                    renderSprite(menuX - halfWidth, menuY - halfHeight, filledWidth, barHeight);
                    sprites[7].paintFrame(Game.graphics2, 99, menuX, menuY, 0);
                    renderSprite(0, 0, 800, 480);
                    if (effectSpriteA.getAnimation() != 29) {
                        effectSpriteA.setAnimation(29, -1);
                    }
                    effectSpriteA.setPosition(menuX, menuY - 60);
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    // On the first frame the animation is only set and not advanced, so frame 0 is
                    // shown once. After that it advances every frame.
                    if (effectSpriteB.getAnimation() != 28) {
                        effectSpriteB.setAnimation(28, -1);
                    } else {
                        effectSpriteB.update(Game.frameDelta);
                    }
                    effectSpriteB.setPosition(697, 419);
                    effectSpriteB.paint();
                    break;
                }

                case 8:
                    Actor.showMenu(true);
                    effectSpriteB.paint();
                    if (effectSpriteA.getAnimation() != 29) {
                        effectSpriteA.setAnimation(29, -1);
                    } else {
                        effectSpriteA.update(Game.frameDelta);
                    }
                    effectSpriteA.setPosition(640, 280);
                    effectSpriteA.paint();
                    break;

                case 10: {
                    menuX = gameState2.screenX + (gameState2.facing == 1 ? -1 : 1) * 125;
                    menuY = gameState2.screenY - 40;
                    int barWidth = sprites[7].getFrameWidth(100);
                    int barHeight = sprites[7].getFrameHeight(100);
                    int filledLength = barWidth * barPercent / 100;
                    sprites[7].paintFrame(Game.graphics2, 100, menuX, menuY, 4);
                    // Transform 4 draws the bar upright, so it fills bottom-up. The region starts
                    // filledLength above the bar's bottom edge, menuY + barWidth / 2.
                    renderSprite(menuX - (barHeight >> 1), menuY + (barWidth >> 1) - filledLength, barHeight, filledLength);
                    sprites[7].paintFrame(Game.graphics2, 99, menuX, menuY, 4);
                    renderSprite(0, 0, 800, 480);
                    if (effectSpriteA.getAnimation() != 24) {
                        effectSpriteA.setAnimation(24, -1);
                    }
                    int rect[] = new int[4];
                    effectSpriteA.getSprite().getAnimationRect(effectSpriteA.getAnimation(), 0, 0, rect, 0, true);
                    // getAnimationRect yields x, y, width, height. These are turned into corners,
                    // shifted to the sprite's screen position, then turned back into width and
                    // height for addEvent. The touch area is registered again on every frame this
                    // menu is drawn.
                    rect[2] = rect[0] + rect[2];
                    rect[3] = rect[1] + rect[3];
                    rect[0] += menuX + (gameState2.facing == 1 ? -1 : 1) * 60;
                    rect[1] += menuY;
                    rect[2] += menuX + (gameState2.facing == 1 ? -1 : 1) * 60;
                    rect[3] += menuY;
                    addEvent(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], 12, 0, 12, 0, 11, 0, false);
                    effectSpriteA.setPosition(menuX + (gameState2.facing == 1 ? -1 : 1) * 60, menuY);
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    break;
                }

                default:
                    effectSpriteA.setPosition(400, 240);
                    if (gameModeId == 7 || gameModeId == 0) {
                        effectSpriteA.setPosition(400, 200);
                        int rect[] = new int[4];
                        effectSpriteA.getSprite().getAnimationRect(effectSpriteA.getAnimation(), 0, 0, rect, 0, true);
                        rect[2] = rect[0] + rect[2];
                        rect[3] = rect[1] + rect[3];
                        rect[0] += 400;
                        rect[1] += 200;
                        rect[2] += 400;
                        rect[3] += 200;
                        addEvent(rect[0], rect[1], rect[2] - rect[0], rect[3] - rect[1], 12, 0, 12, 0, 11, 0, false);
                    }
                    if (gameModeId == 1) {
                        effectSpriteA.setPosition(400, 395);
                        if (effectSpriteB.getAnimation() != 28) {
                            effectSpriteB.setAnimation(28, -1);
                        } else {
                            effectSpriteB.update(Game.frameDelta);
                        }
                        effectSpriteB.setPosition(697, 419);
                        effectSpriteB.paint();
                    }
                    effectSpriteA.update(Game.frameDelta);
                    effectSpriteA.paint();
                    break;
                }
            } else {
                effectSpriteA.update(Game.frameDelta);
                effectSpriteA.paint();
            }
        }

        // A labelled block, so that flag 0x20 can skip the rest of the main HUD while flash and
        // notification drawing still runs.
        hud: {
            if ((gameState == 0 || gameState == 2 || gameState == 1 || gameState == 5) && gameMode == 12 && !hideHud) {
                renderSprite(0, 0, 800, 480);
                if (coins == 0) {
                    if ((flagBits & 0x20) != 0) {
                        break hud;
                    }
                    switch (buttonStateA) {
                    case 2:
                        sprites[5].paintFrame(Game.graphics2, 87, labelAY, labelAEndX, 0);
                        // The countdown switches to palette 1 for the last 10 seconds. The palette
                        // is reset to 0 after drawing so other text is unaffected.
                        if (countdownMinutes == 0 && countdownSeconds <= 10) {
                            sprites[2].setPalette(1);
                        } else {
                            sprites[2].setPalette(0);
                        }
                        sprites[2].drawString(Game.graphics2, countdownText, labelAX, labelAEndY, 6);
                        sprites[2].setPalette(0);
                        break;

                    default:
                        break;
                    }
                    switch (buttonStateB) {
                    case 1:
                        sprites[5].paintFrame(Game.graphics2, 100, labelBEndX, labelBEndY, 0);
                        sprites[2].drawString(Game.graphics2, counterText, labelBX, labelBY, 6);
                        break;

                    case 2:
                        // Blinks: the label is shown only when blinkTimer % 8 is 5, 6 or 7.
                        if (blinkTimer % 8 > 4) {
                            sprites[5].paintFrame(Game.graphics2, 100, labelBEndX, labelBEndY, 0);
                            sprites[2].drawString(Game.graphics2, counterText, labelBX, labelBY, 6);
                        }
                        break;

                    default:
                        break;
                    }
                    backButton.setPosition(400, 50);
                    backButton.update(Game.frameDelta);
                    backButton.paint();

                    sprites[2].drawString(Game.graphics2, formatNumber(statValues[4], saveBuffer[0]), 420, 38, 20);
                    // Above 40 the bonus panel is steady. From 40 down to 1 it blinks, following
                    // bit 256 of the millisecond clock, which toggles every 256 ms.
                    if (messageTimer > 0 && (messageTimer > 40 || messageTimer <= 40 && (System.currentTimeMillis() & 256L) != 0L)) {
                        if (messageTimer <= 100) {
                            // The bonus animation only advances once messageTimer has dropped to
                            // 100 or below.
                            bonusSprite.update(Game.frameDelta);
                        }
                        bonusSprite.paint();
                        int collected = statValues[3];
                        sprites[2].drawString(Game.graphics2, "" + collected + "/" + 3, 750, 132, 36);
                    }
                    // A defeated boss (health 0 or less) keeps blinking on bit 64 of the clock
                    // instead of vanishing at once.
                    if (Actor.bossInstance != null && Actor.bossInstance.type != -1 && (Actor.bossInstance.health > 0 || (System.currentTimeMillis() & 64L) != 0L)) {
                        String bossName = Actor.bossInstance.getLabel2();
                        sprites[2].drawString(Game.graphics2, bossName, 320, 425, 36);
                        sprites[2].drawString(Game.graphics2, new StringBuffer().append(loadString(144)).append(" ").append(Actor.bossInstance.getLabel()).toString(), 320, 470, 36);
                        if (Actor.bossInstance.getFrameIndex(true) >= 0 && Actor.bossInstance.getFrameIndex(false) >= 0) {
                            int barFrame = Actor.bossInstance.getFrameIndex(true);
                            int frameFrame = Actor.bossInstance.getFrameIndex(false);
                            int maxHealth = Actor.bossInstance.maxHealth;
                            int health = Actor.bossInstance.health;
                            // Health is capped at maxHealth so the fill never exceeds the bar. A
                            // maxHealth of 0 gives an empty fill instead of a division.
                            if (health > maxHealth) {
                                health = maxHealth;
                            }
                            int barLength = 138;
                            if (barFrame == 86) {
                                barLength = 168;
                            } else if (barFrame == 88) {
                                barLength = 274;
                            }
                            // Example: health 50 of 100 on the 168 px bar gives 84 px of fill.
                            int fillLength = maxHealth == 0 ? 0 : health * barLength / maxHealth;
                            sprites[7].paintFrame(Game.graphics2, barFrame, 370, 240, 0);
                            sprites[7].paintFrame(Game.graphics2, frameFrame, 370, 240, 0);
                            renderSprite(318, 430, fillLength, 16);
                            sprites[7].paintFrame(Game.graphics2, barFrame + 1, 368, 240, 0);
                            renderSprite(0, 0, 800, 480);
                        }
                    }
                    renderSprite(0, 0, 800, 480);
                    sprites[7].paintFrame(Game.graphics2, 54, 240, 320, 0);
                    if (isBossActive) {
                        sprites[7].paintFrame(Game.graphics2, 118, 243, 317, 0);
                    } else if (!Actor.specialMode) {
                        sprites[7].paintFrame(Game.graphics2, 109, 240, 320, 0);
                    } else {
                        sprites[7].paintFrame(Game.graphics2, 111, 240, 320, 0);
                    }
                    int power = Actor.power;
                    int health = gameState2.health;
                    int barLength;
                    int barFrame;
                    // The health bar length depends on the highest unlocked tier. barShift keeps
                    // the right end fixed, so a shorter bar starts further right.
                    if (achievementDone[9]) {
                        barLength = 165;
                        barFrame = 107;
                    } else if (achievementDone[7]) {
                        barLength = 145;
                        barFrame = 106;
                    } else if (achievementDone[5]) {
                        barLength = 125;
                        barFrame = 104;
                    } else if (achievementDone[3]) {
                        barLength = 105;
                        barFrame = 105;
                    } else {
                        barLength = 88;
                        barFrame = 103;
                    }
                    int barShift = 165 - barLength;
                    renderSprite(110, 40, barLength + 2, 20);
                    sprites[7].paintFrame(Game.graphics2, barFrame, 245, 318, 0);
                    // Below one fifth of maxHealth the warning animation replaces the static bar.
                    // The bar end sits at 245 - barShift - missing. With length 88 (shift 77) at
                    // half health, that is 245 - 77 - 44 = 124.
                    if (health * 5 < gameState2.maxHealth) {
                        sprites[7].paintAnimation(Game.graphics2, 28, animFrame % sprites[7].getFrameCount(28), 245 - barShift - (barLength - health * barLength / gameState2.maxHealth), 318, 0);
                    } else {
                        sprites[7].paintFrame(Game.graphics2, 55, 245 - barShift - (barLength - health * barLength / gameState2.maxHealth), 318, 0);
                    }
                    if (achievementDone[0] && !Actor.specialMode) {
                        renderSprite(110, 55, 180, 20);
                        sprites[7].paintFrame(Game.graphics2, 108, 245, 318, 0);
                        // The power bar is 178 px long and is animated only when exactly full.
                        if (Actor.power == Actor.maxPower) {
                            sprites[7].paintAnimation(Game.graphics2, 26, animFrame % sprites[7].getFrameCount(26), 245 - (178 - power * 178 / Actor.maxPower), 318, 0);
                        } else {
                            sprites[7].paintFrame(Game.graphics2, 56, 245 - (178 - power * 178 / Actor.maxPower), 318, 0);
                        }
                    }
                    renderSprite(0, 0, 800, 480);
                    if (!Actor.specialMode) {
                        // Level timer gauge: the hand is revealed by clipping around its angle
                        gaugeCenterX = 60;
                        gaugeCenterY = 60;
                        // levelIndex is 1-based here, so it must be at least 1, and the level time
                        // must be non-zero. The angle runs linearly from GAUGE_ANGLE_START over
                        // GAUGE_ANGLE_SPAN as levelTimer goes from 0 to levelTime.
                        int levelTime = Actor.levelTimes[levelIndex - 1];
                        gaugeAngle = levelTimer * LayoutConstants.GAUGE_ANGLE_SPAN / levelTime + LayoutConstants.GAUGE_ANGLE_START;
                        gaugeHandX = gaugeCenterX + fromFixed(cosine(gaugeAngle) * 53);
                        gaugeHandY = gaugeCenterY + fromFixed(sine(gaugeAngle) * 53);
                        // The hand ends 53 px from the centre. The three branches reveal frame 83
                        // for the hand in the lower left, upper left and right half. In the upper
                        // left, the full left-lower quadrant is drawn first, then the strip up to
                        // the hand.
                        if (gaugeHandX <= gaugeCenterX) {
                            if (gaugeHandY > gaugeCenterY) {
                                // The hand's y is held to at most 50 px below the centre so the
                                // revealed region stays inside the dial.
                                if (gaugeHandX < gaugeCenterX && gaugeHandY > gaugeCenterY + 54 - 4) {
                                    gaugeHandY = gaugeCenterY + 54 - 4;
                                }
                                renderSprite(gaugeHandX - 4 + 3, gaugeHandY, gaugeCenterX - gaugeHandX + 4 + 8, gaugeCenterY + 54 - gaugeHandY + 10);
                                sprites[7].paintFrame(Game.graphics2, 83, 240, 320, 0);
                            } else {
                                renderSprite(gaugeCenterX - 54 - 4, gaugeCenterY, 58, 55);
                                sprites[7].paintFrame(Game.graphics2, 83, 240, 320, 0);
                                renderSprite(gaugeCenterX - 54 - 4, gaugeHandY, gaugeHandX - (gaugeCenterX - 54 - 4), gaugeCenterY - gaugeHandY);
                                sprites[7].paintFrame(Game.graphics2, 83, 240, 320, 0);
                            }
                        } else {
                            renderSprite(gaugeCenterX - 54 - 4, gaugeCenterY - 54 - 4, 58, gaugeCenterY + 54 + 4 + 1);
                            sprites[7].paintFrame(Game.graphics2, 83, 240, 320, 0);
                            renderSprite(gaugeCenterX, gaugeCenterY - 54 - 4, gaugeHandX - gaugeCenterX + 4, gaugeHandY - (gaugeCenterY - 54 - 4) + 2);
                            sprites[7].paintFrame(Game.graphics2, 83, 240, 320, 0);
                        }
                        renderSprite(0, 0, 800, 480);
                        sprites[2].drawString(Game.graphics2,
                                new StringBuffer().append(loadString(144)).append(" ").append(loadString(levelIndex - 1 + 156)).toString(), 130,
                                100, 36);
                    }
                    drawHudOverlay();
                }
                // One flash frame per draw, counting down to -1, where it stops.
                if (flashIndex > -1) {
                    sprites[7].paintFrame(Game.graphics2, flashFrames[flashIndex], 400, 240, 0);
                    flashIndex--;
                }
                // Arrow pulse sequence. Step 1 starts the animations. Step 2 waits for pulseTimer,
                // which is set to 0 and so passes on the next frame. Step 3 moves the arrow toward
                // (717, 123). Step 4 plays the pulse with messageTimer held at 200. Step 5 leaves
                // messageTimer at 100 and ends. The arrow is released once pulseState is 0.
                if (arrowSprite != null && pulseState != 0) {
                    arrowSprite.update(Game.frameDelta);
                    switch (pulseState) {
                    case 1:
                        arrowSprite.setAnimation(0, 1);
                        arrowSprite.setAnimation(27, -1);
                        pulseSprite.setAnimation(27, 1);
                        pulseTimer = 0;
                        pulseState = 2;
                        break;

                    case 2:
                        if ((pulseTimer -= Game.frameDelta) <= 0) {
                            pulseState = 3;
                        }
                        break;

                    case 3:
                        // Each frame moves the arrow part of the way toward the target. The step
                        // only ends once both coordinates land exactly on 717 and 123.
                        arrowX = interpolate(arrowX, 717, 1, 4, 3);
                        arrowY = interpolate(arrowY, 123, 1, 4, 3);
                        if (arrowX == 717 && arrowY == 123) {
                            pulseState = 5;
                            pulseState = 4;
                            bonusSprite.setAnimation(133, 1);
                        }
                        break;

                    case 4:
                        messageTimer = 200;
                        pulseSprite.update(Game.frameDelta);
                        pulseSprite.paint();
                        if (pulseSprite.isFinished()) {
                            pulseState = 5;
                        }
                        break;

                    case 5:
                        pulseState = 0;
                        messageTimer = 100;
                        break;

                    default:
                        break;
                    }
                    // The arrow is hidden during the pulse and finish steps.
                    if (pulseState != 4 && pulseState != 5 && pulseState != 0) {
                        arrowSprite.setPosition(arrowX, arrowY);
                        arrowSprite.paint();
                    }
                    if (pulseState == 0) {
                        arrowSprite = null;
                    }
                }
                if (hitCooldown > 0) {
                    hitCooldown -= Game.frameDelta;
                    // hitCounter cycles 0..12, and the text shows for counts 0..5, making it blink
                    // while hitCooldown lasts.
                    if (hitCounter < 6) {
                        sprites[2].drawString(Game.graphics2, loadString(219), 10, notifyY, 20);
                    }
                    if (++hitCounter > 12) {
                        hitCounter = 0;
                    }
                }
            }
        }
        // Flags hold for one frame only and must be set again before every draw.
        flagBits = 0;
        // Off-screen marker pointing at the drag target
        if (dragTarget != null && !Actor.x_CheckTile(dragTarget.screenX, dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8), blockedTiles)) {
            int dx = dragTarget.screenX - gameState2.screenX;
            int dy = dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) - (gameState2.screenY - (gameState2.heightOffset + 128 >> 8));
            int markerX = dragTarget.screenX >= 150 && dragTarget.screenX <= 650 ? (dy < 0 ? dragTarget.screenX : dragTarget.screenX)
                    : dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) >= 60 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) <= 420 ? (dx < 0 ? 150 : 650)
                    : dragTarget.screenX < 150 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) < 60 ? 150
                    : dragTarget.screenX > 650 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) < 60 ? 650
                    : dragTarget.screenX < 150 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) > 420 ? 150
                    : dragTarget.screenX > 650 && dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) > 420 ? 650 : -1;
            if ((dragTarget.type == 49 || dragTarget.type == 51) && (System.currentTimeMillis() & 256L) != 0L) {
                sprites[9].paintFrameWithOptions(Game.graphics2, 30, markerX, dragTarget.screenY - (dragTarget.heightOffset + 128 >> 8) - 10, 0, 0, 0);
            }
        }
        if (gameMode == 12 && menuPhase != 6 && phaseTimer > 0) {
            Actor.tickPhase();
        }
        // Letterbox bars slide in and out around cinematics
        if (gameState != 2 && gameState != 1 && gameState != 5) {
            if (gameState == 0) {
                if (coins == 1) {
                    coins = 2;
                }
                if (coins == 2) {
                    if (cinematicStep > 0) {
                        cinematicStep--;
                    } else {
                        coins = 0;
                    }
                }
            }
        } else {
            if (coins == 0) {
                coins = 1;
            }
            if (coins == 1 && cinematicStep < 5) {
                cinematicStep++;
            }
        }
        if (coins != 0 && autoPlayFlag) {
            // Each step adds 10 px per bar, up to 50 px at step 5.
            int barHeight = cinematicStep * 50 / 5;
            Game.graphics2.setColor(0);
            fillArea(0, 0, 800, barHeight);
            fillArea(0, 480 - barHeight, 800, barHeight);
        }

        // State 2 resets the combo count and its display.
        if (gameState == 2) {
            Actor.focusY = 0;
            Actor.difficultyLevel = 0;
        }
        // Combo counter
        if (Actor.difficultyLevel > 0 && Actor.focusY > 2) {
            int rank;
            // Ranks by combo count: 7..8 is 0, 9..10 is 1, 11..12 is 2, 13 is 3, 14 and up is 4.
            // Nothing is drawn at 2 or below.
            if (Actor.focusY > 12) {
                rank = 4;
            } else if (Actor.focusY > 10) {
                rank = 3;
            } else if (Actor.focusY > 8) {
                rank = 2;
            } else if (Actor.focusY > 6) {
                rank = 1;
            } else {
                rank = 0;
            }
            loadString(rank + 67);
            // measureText must come before getTextWidth, which reads the width of the last
            // measured text. The label is right-aligned 25 px from the screen edge.
            sprites[3].measureText(loadString(142));
            int labelX = 800 - (Image.getTextWidth() + 25);
            if (Actor.focusY > 99) {
                drawLabel(3, 0, loadString(142), labelX, 200, 36);
                drawLabel(3, 0, "100+", labelX - 4, 200, 40);
            } else {
                drawLabel(3, 0, loadString(142), labelX, 200, 36);
                int tens = Actor.focusY % 100 / 10;
                int ones = Actor.focusY % 10;
                if (tens > 0) {
                    // Digit frames are digit * 4 + 14 + focusZ. focusZ climbs by one per frame up
                    // to 3, so digit 7 settles on frame 45.
                    sprites[7].paintFrame(Game.graphics2, (tens << 2) + 14 + Actor.focusZ, labelX - 100, 196, 8);
                }
                Image image = sprites[7];
                Graphics graphics = Game.graphics2;
                int digitFrame = (ones << 2) + 14 + Actor.focusZ;
                labelX -= 50;
                image.paintFrame(graphics, digitFrame, labelX, 196, 8);
            }
            drawLabel(2, 1, loadString(rank + 67), 775, 230, 24);
            sprites[2].setPalette(0);
            if (++Actor.focusZ > 3) {
                Actor.focusZ = 3;
            }
        }
        // The timer counts down by frameDelta and is clamped at 0. State 6 clears both the timer
        // and the cinematic flag at once.
        if (cinematicActive && Game.activeZoneId == -1 || bonusTimer > 0) {
            if (gameState != 6) {
                if (!Actor.paused) {
                    if ((bonusTimer -= Game.frameDelta) < 0) {
                        bonusTimer = 0;
                    }
                    cameraController.setPosition(paused ? 730 : 87, 175);
                    cameraController.paint();
                }
            } else {
                bonusTimer = 0;
                cinematicActive = false;
            }
        }

        if (gameMode == 12) {
            if (Game.lastTrack == -1) {
                int track = Game.lastTrack;
                int icon = Game.iconIndex;
                if (track >= 0) {
                    int portrait;
                    if (icon >= 0 && icon < entityFlags.length) {
                        portrait = entityFlags[icon];
                    } else {
                        portrait = -1;
                    }
                    sprites[5].paintFrame(Game.graphics2, 1, 0, 470, 0);
                    int lineY;
                    int lineX;
                    int lineWidth;
                    if (portrait >= 0) {
                        sprites[8].setPalette(0);
                        sprites[8].paintFrame(Game.graphics2, portrait, 0, viewHeight, 0);
                        lineY = 350;
                        lineX = 440;
                        lineWidth = 600;
                    } else {
                        lineY = 480;
                        lineX = 390;
                        lineWidth = 550;
                    }
                    String text = loadString(track);
                    drawLabel(2, 0, sprites[2].wrapText(text, lineWidth), lineX, lineY, 3);
                }
            }
            drawSubtitle();
        }
        // Screen transition effects
        Graphics graphics3 = Game.graphics2;
        switch (transitionType) {
        case 0:
            transitionType = -1;
            break;

        case 1:
            clearScreen(graphics3);
            break;

        case 3:
        case 4:
        case 14: {
            // cameraX3 counts down from cameraY2 to 0. Types 3 and 14 close the bars, and type 4
            // opens them. With cameraY2 10, a cameraX3 of 5 gives 120 px per bar. Type 3 ends on a
            // solid screen (type 1) instead of finishing.
            int height = (transitionType == 4 ? cameraX3 : cameraY2 - cameraX3) * 240 / cameraY2;
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, 800, height);
            graphics3.fillRect(0, 480 - height, 800, height);
            if (--cameraX3 == 0) {
                if (transitionType == 3) {
                    transitionType = 1;
                    break;
                }
                transitionType = -1;
            }
            break;
        }

        case 5:
        case 6:
            drawFade(graphics3, false, transitionType == 6);
            break;

        case 9:
        case 10: {
            // For type 9 the divisor is cameraY2 - 1, so the last step (cameraX3 1) reaches the
            // full 800. With cameraY2 10, that is 9 * 800 / 9.
            int width = (transitionType == 10 ? cameraX3 : cameraY2 - cameraX3) * 800 / (cameraY2 - (transitionType == 9 ? 1 : 0));
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, width, 480);
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 11: {
            // Bars close to the midpoint, then hold solid for repeatCount frames without moving
            // cameraX3, then open again.
            if (cameraX3 == cameraY2 >> 1 && repeatCount > 0) {
                clearScreen(graphics3);
                repeatCount--;
                break;
            }
            int height;
            if (cameraX3 > cameraY2 >> 1) {
                height = (cameraY2 - cameraX3) * 240 / (cameraY2 >> 1);
            } else {
                height = cameraX3 * 240 / (cameraY2 >> 1);
            }
            graphics3.setColor(0);
            graphics3.fillRect(0, 0, 800, height);
            graphics3.fillRect(0, 480 - height, 800, height);
            if (--cameraX3 == 0) {
                transitionType = -1;
                repeatCount = 0;
            }
            break;
        }

        case 12:
        case 13: {
            int size = (transitionType == 13 ? cameraX3 : cameraY2 - cameraX3) * 480 / (cameraY2 - (transitionType == 12 ? 1 : 0));
            // The fully closed step is drawn as a cleared screen instead of a shape.
            if (transitionType == 13 && cameraX3 == cameraY2 || transitionType == 12 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillArc(400 - (size >> 1), 240 - (size >> 1), size, size, size, size);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 15:
        case 16: {
            int width = (transitionType == 16 ? cameraX3 : cameraY2 - cameraX3) * 800 / (cameraY2 - (transitionType == 15 ? 1 : 0));
            if (transitionType == 16 && cameraX3 == cameraY2 || transitionType == 15 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                for (int row = 0; row < 8; row++) {
                    graphics3.setColor(0);
                    if (row % 2 == 0) {
                        // Eight 80 px rows, with even rows growing from the left and odd rows from
                        // the right.
                        graphics3.fillRect(0, row * 40 * 480 / 240, width, 80);
                    } else {
                        graphics3.fillRect(800 - width, row * 40 * 480 / 240, width, 80);
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 17:
        case 18: {
            int progress;
            if (transitionType == 18) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 17 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 17 ? 1 : 0));
            if (transitionType == 18 && cameraX3 == cameraY2 || transitionType == 17 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillTriangle(0, 0, width << 1, 0, 0, height << 1);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 19:
        case 20: {
            int progress;
            if (transitionType == 20) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 19 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 19 ? 1 : 0));
            int cellWidth = width / 6;
            int cellHeight = height / 8;
            if (transitionType == 20 && cameraX3 == cameraY2 || transitionType == 19 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                for (int column = 0; column < 6; column++) {
                    for (int row = 0; row < 8; row++) {
                        // A 6 by 8 grid of cells, each centred in a 100 by 80 block and growing
                        // with progress.
                        graphics3.fillRect(column * 40 * 800 / 320 + 50 - (cellWidth >> 1), row * 40 * 480 / 240 + 40 - (cellHeight >> 1), cellWidth, cellHeight);
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 21:
        case 22: {
            int progress;
            if (transitionType == 22) {
                progress = cameraX3;
            } else {
                progress = cameraY2 - cameraX3;
            }
            int width = progress * 800 / (cameraY2 - (transitionType == 21 ? 1 : 0));
            int height = progress * 480 / (cameraY2 - (transitionType == 21 ? 1 : 0));
            int halfWidth = width >> 1;
            int halfHeight = height >> 1;
            if (transitionType == 22 && cameraX3 == cameraY2 || transitionType == 21 && cameraX3 == 1) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                graphics3.fillRect(0, 0, halfWidth, halfHeight);
                graphics3.fillRect(800 - halfWidth, 0, halfWidth, halfHeight);
                graphics3.fillRect(0, 480 - halfHeight, halfWidth, halfHeight);
                graphics3.fillRect(800 - halfWidth, 480 - halfHeight, halfWidth, halfHeight);
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;
        }

        case 23:
        case 24:
            // Unlike the cases above, type 23 ends its clear at cameraX3 0.
            if (transitionType == 24 && cameraX3 == cameraY2 || transitionType == 23 && cameraX3 == 0) {
                clearScreen(graphics3);
            } else {
                graphics3.setColor(0);
                for (int step = 0; step <= cameraY2 - cameraX3; step++) {
                    if (step < cameraY2 / 2) {
                        for (int row = 0; row < 8; row += 2) {
                            graphics3.fillRect((step << 1) * 800 / 320 * 40, row * 40 * 480 / 240, 100, 80);
                            graphics3.fillRect(((cameraY2 / 2 - step << 1) * 800 / 320 - 2) * 40 * 800 / 320, (row + 2) * 40 * 480 / 240, 100, 80);
                        }
                    } else {
                        for (int row = 0; row < 8; row += 2) {
                            graphics3.fillRect(((step - cameraY2 / 2 << 1) + 2) * 40 * 800 / 320, row * 40 * 480 / 240, 100, 80);
                            graphics3.fillRect((cameraY2 - step - 2 << 1) * 40 * 800 / 320, (row + 2) * 40 * 480 / 240, 100, 80);
                        }
                    }
                }
            }
            if (--cameraX3 == 0) {
                transitionType = -1;
            }
            break;

        case 27:
        case 28:
            drawFade(graphics3, true, transitionType == 28);
            break;

        default:
            break;
        }
        // Restores the real frame time so the following code and the next frame are unaffected by
        // the freeze above.
        Game.frameDelta = savedDelta;
        // fireReady is cleared after drawing, so it must be set again every frame for the lit icon
        // to stay.
        if (gameState == 0 && !Actor.paused && gameState2.state != 35 && gameOverFlag2) {
            if (lastAction == 8 && hasBonus2) {
                switch (currentState) {
                case 0:
                    sprites[14].paintFrame(Game.graphics2, 3, 15, 255, 0);
                    break;
                case 1:
                    sprites[14].paintFrame(Game.graphics2, 2, 15, 255, 0);
                    break;
                case 2:
                    sprites[14].paintFrame(Game.graphics2, 9, 15, 255, 0);
                    break;
                case 3:
                    sprites[14].paintFrame(Game.graphics2, 4, 15, 255, 0);
                    break;
                case 4:
                default:
                    sprites[14].paintFrame(Game.graphics2, 1, 15, 255, 0);
                    break;
                case 5:
                    sprites[14].paintFrame(Game.graphics2, 8, 15, 255, 0);
                    break;
                case 6:
                    sprites[14].paintFrame(Game.graphics2, 5, 15, 255, 0);
                    break;
                case 7:
                    sprites[14].paintFrame(Game.graphics2, 6, 15, 255, 0);
                    break;
                case 8:
                    sprites[14].paintFrame(Game.graphics2, 7, 15, 255, 0);
                    break;
                }
            } else {
                sprites[14].paintFrame(Game.graphics2, 1, 15, 255, 0);
            }
            if (fireReady) {
                sprites[14].paintFrame(Game.graphics2, 12, 650, 370, 0);
            } else {
                sprites[14].paintFrame(Game.graphics2, 11, 650, 370, 0);
            }
            fireReady = false;
        }
    }
}
