package com.solsatra.android.ANMP.GloftIMRT_scr320;

public class GameMain extends GameCore
{
	/**
	 * Static, so it outlives activity instances. A later initGame resumes and redraws the existing
	 * engine instead of building a new one.
	 */
	private static GameEngine engine = null;
	private boolean initialized;
	private void registerInstance()
	{
		GameMain.instance = this;
	}


	public static GameMain instance;
	@Override
	public final void initGame()
	{
		if (!initialized)
		{
			initialized = true;
			registerInstance();
		}
		if (engine == null)
		{
			engine = new GameEngine(this, null);
			engine.prepare();
			GameEngine.factory = EngineFactory.forActivity(this);
			(GameEngine.factory).setEngine(engine);
			engine.prepare();
		}
		else
		{
			engine.resume();
			engine.refresh();
			engine.requestRedraw();
		}
	}
	
	@Override
	public final void stopGame()
	{
		GameEngine.pauseAll();
		GameEngine.shutdown();
	}
}
