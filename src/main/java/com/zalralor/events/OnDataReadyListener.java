package com.zalralor.events;

/**
 * Receives the outcome of a DataAccess request. DataAccess calls every form in turn: the
 * one-argument forms, then those with the section type, and, only when the request carried a
 * transaction id, those with the id as well. Calls arrive on a worker thread.
 */
public interface OnDataReadyListener {

	/**
	 * Every form is called for one outcome, so an implementation should act in only one form or it
	 * acts more than once.
	 */
	public void onDataReady(Object entity);

	public void onDataReady(Object entity, String identifier);

	public void onDataReady(Object entity, String identifier, Object args);

	public void onDataError(Exception e);

	public void onDataError(Exception e, String identifier);

	public void onDataError(Exception e, String identifier, Object args);
}
