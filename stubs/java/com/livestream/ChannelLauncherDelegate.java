/*
 * Stand-in for the Livestream SDK's channel launcher callback (com.livestream.ChannelLauncherDelegate), which is not
 * served. ChannelLauncher calls it on the UI thread of its activity.
 */
package com.livestream;

public interface ChannelLauncherDelegate {

	/** The channel could not be looked up. */
	public void channelInformationOnError(Exception error);

	/**
	 * @param channelInfo the channel's information, a Serializable map, as VideoScreen reads it
	 */
	public void channelInformationReceived(Object channelInfo);
}
