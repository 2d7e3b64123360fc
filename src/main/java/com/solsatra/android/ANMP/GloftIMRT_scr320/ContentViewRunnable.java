/*
 * Shows the factory's shared content view in its activity and records that view as the activity's
 * current view. Android requires setContentView to run on the UI thread, so this runnable must
 * execute there.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr320;

class ContentViewRunnable implements Runnable
{
    final EngineFactory factory;
    
    ContentViewRunnable(final EngineFactory factory) {
        this.factory = factory;
    }
    
    @Override
    public void run() {
        this.factory.activity.setContentView(EngineFactory.contentView.view);
        this.factory.activity.currentView = EngineFactory.contentView;
    }
}
