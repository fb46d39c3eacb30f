/*
 * Lifecycle states a player reports through SixMediaPlayerInterface.getStatus.
 */
package com.talsavan.lib.player;

public enum SixMediaPlayerStatus {
	INIT,
	LOADED,
	PREPARING,
	PREPARED,
	PLAYING,
	PAUSED,
	COMPLETED,
	ERROR
}
