/*
 * Error kinds a player passes to SixMediaPlayerListener.onError with a message.
 */
package com.talsavan.lib.player;

public enum SixMediaPlayerError {
	UNKNOWN, 
	ERROR_MEDIA_PLAYER, 
	ERROR_ITEM, 
	ERROR_UNSUPPORT_OPERATION,
	ERROR_UPNP,
	ERROR_NO_NETWORK_CONNECTION,
	ERROR_EXCEPTION
}
