package com.solsatra.android.ANMP.GloftIMRT_scr800;

interface ButtonConstants {

	int titleX = Game.getAreaX(6, 0);
	int titleY = Game.getAreaY(6, 0);
	int titleWidth = Game.getAreaWidth(6, 0, 5);
	int titleHeight = Game.getAreaHeight(6, 0, 5);

	int buttonX = Game.getAreaX(6, 1);
	int buttonY = Game.getAreaY(6, 1);
	/**
	 * The button size uses the same area arguments as the title, so both get the same size.
	 */
	int buttonWidth = Game.getAreaWidth(6, 0, 5);
	int buttonHeight = Game.getAreaHeight(6, 0, 5);
}
