package com.solsatra.android.ANMP.GloftIMRT_scr800;

public class GameMain extends GameCore
{
	/**
	 * Static, so it outlives activity instances. A later initGame resumes and redraws the existing
	 * game instead of building a new one.
	 */
	private static Game game = null;

	@Override
	public final void initGame()
	{
		Game.midlet = this;
		Game.listener = GameActivity.getDisplay(this);
		if (game == null)
		{
			game = new Game();
			Game.instance = game;
			(Game.listener).setScreen(game);
			game.startGame();
		}
		else
		{
			// an activity made anew shows the screen shown before
			if (content == null)
				(Game.listener).setScreen(Game.listener.getScreen());
			game.pause();
			game.repaint();
		}
	}
	
	@Override
	public final void stopGame()
	{
		Game.shutdown();
	}
}
