/*
 * Callbacks a player fires on completion, volume change, progress, updates, teardown and errors.
 */
package com.talsavan.lib.player;

public interface SixMediaPlayerListener {
	void onPlayerComplete();
	
	void onVolume(int volume, int newVolume);
	
	void onProgress(int duration, int totalTime, int percent);
	
	void onPlayerUpdate();
	
	void onPlayerDestroy();
	
	void onError(SixMediaPlayerError what, String msg);
}
