/*
 * Waits about 100 ms on its own thread, then finishes the activity, even if the sleep is
 * interrupted.
 */
package com.obmedor.powersaver;

class FinishActivityThread extends Thread
{
	final BrightensActivity activity;
	
	FinishActivityThread(BrightensActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
		try
		{
			sleep(100);		
		} catch (Exception e) {
		}
		activity.finish();
		super.run();
	}
}
