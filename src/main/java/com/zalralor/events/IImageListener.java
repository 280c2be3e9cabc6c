package com.zalralor.events;

/**
 * Told when an image view has received its image.
 */
public interface IImageListener {

	/**
	 * The event carries only its source; no image is passed.
	 */
	public void handleEvent(ImageEvent e);
}
