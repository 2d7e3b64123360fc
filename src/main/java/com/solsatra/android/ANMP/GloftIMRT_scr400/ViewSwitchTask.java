/*
 * Sets the shared GameActivity.contentView as the activity's content and records it as
 * currentScreen; Android requires setContentView on the UI thread.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr400;

class ViewSwitchTask
  implements Runnable
{
  final GameActivity owner;

  ViewSwitchTask(GameActivity activity)
  {
    this.owner = activity;
  }

  public void run()
  {
    this.owner.activity.setContentView(GameActivity.contentView.view);
    this.owner.activity.currentScreen = GameActivity.contentView;
  }
}
