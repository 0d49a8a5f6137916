/*
 * Posted on the service handler, it re-registers the screen receiver and posts itself again every
 * 45 seconds while armed.
 */
package com.obmedor.powersaver;

final class IdleChecker implements Runnable {
	final PowerSaverService service;
	private boolean pending = false;

	IdleChecker(PowerSaverService service)
    {
        this.service = service;        
        
        pending = false;
    }
	
	private void scheduleCheck() {
		try {
			// Removing first keeps repeated arm calls from stacking several pending posts.
			service.handler.removeCallbacks(service.refreshTask);					
		} catch (Exception ex) { }
		
		try {
			service.handler.postDelayed(service.refreshTask, 45000L);
		} catch (Exception ex) {}
	}

	public void arm() {
		try {
			
	        pending = true;
	    	scheduleCheck();
	        
		} catch (Exception ex) { }
	}

	public void disarm() {
		// The queued post stays in place; its next run sees pending false and stops rescheduling.
		pending = false;
	}
	
	public void run() {
		try {

			if (pending) {
				service.registerScreenReceiver();				
				scheduleCheck();
			}
			
		} catch (Exception ex) { }
	}
	
}
