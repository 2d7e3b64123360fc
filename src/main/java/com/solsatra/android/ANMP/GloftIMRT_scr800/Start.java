package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class Start extends GameMain
{
	public Start()
	{
		// Sets the 800x480 frame, touch-only input and the "/scr800" resource prefix before
		// GameMain runs.
		GameContext.baseWidth = 800;
		GameContext.baseHeight = 480;
		
		GameCore.hasKeyboard = false;
		GameCore.hasTouchScreen = true;
		GameContext.resourcePrefix = "/scr800";
		TrackingManager.connectTimeout = 5000;
		gameName = "IMRT";
		VERSION = "125";
		platformName = "ANMP";
	}	
}
