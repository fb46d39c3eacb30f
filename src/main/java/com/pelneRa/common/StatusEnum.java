/*
 * Groups the enums for stream mode, push settings, playback kind and playback state; the outer
 * class only namespaces them.
 */
package com.pelneRa.common;

public class StatusEnum {
	public enum StreamStatus
	{
		Live,
		Playback
	}
	public enum PushState
	{
		PUSH,
		NO_PUSH,
		NOT_SET
	}
	
	public enum PlaybackType{
		MOTION,
		CONTINUS
	}
	public enum PlaybackStatus
	{
		Config,
		Play,
		Pause,
		Stop,
		Forward,
		Reverse
	}
	
	public enum PushType
	{
		EVENT,
		TIME
	}
}
