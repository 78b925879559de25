/*
 * Base thread with a one-shot user-abort flag and four hooks. enableUserAbort calls onUserAbort,
 * sets the flag, interrupts the thread and then calls onAbort. waitToFinish runs beforeWait, joins
 * the thread and runs afterWait. Subclasses poll isUserAborted and isInterrupted in their loops
 * and use the hooks to release blocking resources, such as a socket, so the join can end.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import com.ZENDAVEL.common.log.Logger;

public abstract class AbortableThread extends Thread {
	protected boolean userAborted = false;
	
	public abstract void onAbort();
	public abstract void onUserAbort();
	public abstract void beforeWait();
	public abstract void afterWait();
	
	public AbortableThread() {
		Logger.log(false, this, "BaseThread");
		
		this.userAborted = false;	
	}	
	
	public boolean isUserAborted() {
		Logger.log(false, this, "isUserAborted: " + this.userAborted);
		
		return this.userAborted;
	}	
	
	public void enableUserAbort() {
		Logger.log(false, this, "enableUserAbort");
		
		// Once the flag is set, later calls do nothing, so the abort hooks run a single time.
		if(!this.userAborted) {
			onUserAbort();
			this.userAborted = true;
			interrupt();			
			onAbort();
		}		
	}	
	
	public void abortAndWait() {
		enableUserAbortAndWaitToFinish(0);
	}
	public void enableUserAbortAndWaitToFinish(long millis) {
		Logger.log(false, this, "enableUserAbortAndWaitToFinish: " + millis);
		
		enableUserAbort();
		waitToFinish(millis);
	}	
	
	public void waitToFinish(long millis) {
		Logger.log(false, this, "waitToFinish");
		
		beforeWait();
		
		if(isAlive()) {
			try {
				// 0 means wait with no time limit. Any other value caps the join at that many
				// milliseconds.
				if(millis == 0) {
					join();
				} else {					
					join(millis);
				}
			} catch (InterruptedException e) {			
				e.printStackTrace();
			}
		}
		
		Logger.log(false, this, "Succ to waitToFinish !");			
		
		afterWait();
	}	
}
