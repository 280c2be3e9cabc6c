package com.zalralor.events;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that ignores every call, for subclasses that override only the ones they need.
 */
public abstract class TextWatcherAdapter implements TextWatcher {

	/**
	 * Subclasses need not call super; these bodies do nothing.
	 */
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	public void afterTextChanged(Editable s) {}
}
