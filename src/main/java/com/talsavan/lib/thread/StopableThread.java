package com.talsavan.lib.thread;

/** Helper subclass of {@link java.lang.Thread} that allows for proper safe terminating. */
public class StopableThread extends Thread{
	/**
	 * This is only a flag. stopThread() does not interrupt the thread, so the run loop must poll
	 * isRunning() itself.
	 */
	protected volatile boolean threadRunning = true;
	
	public StopableThread() {
		super();
	}
	
	public StopableThread(Runnable runnable) {
		super(runnable);
	}

	/** Signals the thread that it should stop. */
	public void stopThread(){
		threadRunning = false;
	}
	
	/** Returns {@code true} if this thread has not been signalled to stop. */
	public boolean isRunning(){
		return threadRunning;
	}
}
