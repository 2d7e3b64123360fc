/*
 * Title and button rectangles, taken once from Game frame lookups when this interface is first
 * initialized.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

interface ButtonConstants {

	int titleX = Game.getFrameX(6, 0);
	int titleY = Game.getCell(6, 0);
	int titleWidth = Game.getFrameWidth(6, 0, 5);
	int titleHeight = Game.getFrameHeight(6, 0, 5);

	int buttonX = Game.getFrameX(6, 1);
	int buttonY = Game.getCell(6, 1);
	int buttonWidth = Game.getFrameWidth(6, 1, 5);
	int buttonHeight = Game.getFrameHeight(6, 1, 5);
}
