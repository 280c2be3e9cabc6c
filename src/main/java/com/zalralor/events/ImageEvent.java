package com.zalralor.events;

import java.util.EventObject;

/**
 * The event an IImageListener receives; its source is the view whose image arrived.
 */
public class ImageEvent extends EventObject {

	/**
	 * Needed because EventObject is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public ImageEvent(Object source) {
		super(source);
	}
}
