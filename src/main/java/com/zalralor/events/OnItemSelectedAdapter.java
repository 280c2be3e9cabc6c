package com.zalralor.events;

import android.view.View;
import android.widget.AdapterView;

/**
 * An AdapterView.OnItemSelectedListener that ignores every call, for subclasses that override
 * only onItemSelected.
 */
public abstract class OnItemSelectedAdapter implements AdapterView.OnItemSelectedListener {

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}

	/**
	 * Empty, so losing the selection is ignored unless a subclass overrides this.
	 */
	public void onNothingSelected(AdapterView<?> parent) {}
}
