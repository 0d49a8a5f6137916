/*
 * Runs UpdateChecker.fetchUpdate and clears UpdateChecker.thread even after a throw, so another
 * check can begin.
 */
package com.obmedor.Utility.update;

/**
 * Fetches the update file off the main thread, then lets a later check start.
 */
class UpdateThread extends Thread {
	@Override
	public void run() {
		try {
			UpdateChecker.fetchUpdate();
		} finally {
			UpdateChecker.thread = null;
		}
	}
}
