package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class Start extends GameMain
{
	public Start()
	{
		// Sets a centred, unstretched 1:1 scale, touch-only input and the "/scr320" resource
		// prefix before GameMain runs.
		ScreenConfig.setScale(1.0f, 1.0f);
		ScreenConfig.setStretch(false);
		ScreenConfig.setCentered(true);
		ScreenConfig.setScaleMode(4);
		
		GameCore.hasKeyboard = false;
		GameCore.hasTrackball = false;
		GameCore.hasTouchScreen = true;
		GameCore.hasMultiTouch = false;
		Viewport.resourcePrefix = "/scr320";
		Viewport.defaultIndex = 1;
		lowResolution = true;
		connectTimeout = 5000;
		readTimeout = 5000;
		checkSlot = "ANMP";
		gameCode = "IMRT";
		VERSION = "125";
		platformVersion = "2.2";
	}	
}
