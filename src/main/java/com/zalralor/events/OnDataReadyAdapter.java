package com.zalralor.events;

/**
 * An OnDataReadyListener that ignores every call, for subclasses that override only the forms
 * they need.
 */
public abstract class OnDataReadyAdapter implements OnDataReadyListener {

	/**
	 * Every method is empty, so an outcome a subclass does not override is dropped without notice.
	 */
	public void onDataReady(Object entity) {}

	public void onDataReady(Object entity, String identifier) {}

	public void onDataReady(Object entity, String identifier, Object args) {}

	public void onDataError(Exception e) {}

	public void onDataError(Exception e, String identifier) {}

	public void onDataError(Exception e, String identifier, Object args) {}
}
