/*
 * Contract for a controllable media player: callers register SixMediaPlayerListener objects, load
 * a JSON item or a uri, then drive playback and query its state.
 */
package com.talsavan.lib.player;

import java.util.Queue;

import org.json.JSONObject;

public interface SixMediaPlayerInterface {
	
	/**
	 * Returns a Queue of the registered listeners rather than a single one.
	 */
	Queue<SixMediaPlayerListener> getListener();
	
	void addListener(SixMediaPlayerListener listener);
	
	void removeListener(SixMediaPlayerListener listener);
	
	SixMediaPlayerStatus getStatus();
	
	boolean isLooping();
	
	void setLooping(boolean isLooping);
	
	void setVolume(int volume);
	
	int getVolume();
	
	void getProgress();
	
	void seekTo(int msec);
	
	void setItem(JSONObject item, boolean show);
	
	void setUri(String uri);
	
	void resume();
	
	void pause();
	
	void restart();
	
	void stop();
	
	void release();
	
	JSONObject getItem();
	
	boolean isPlaying();
	
	boolean isPreparing();
	
	boolean isCompleted();
	
	boolean isPaused();
	
}
