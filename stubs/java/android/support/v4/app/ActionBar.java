/*
 * Stand-in for android.support.v4.app.ActionBar of ActionBarSherlock 3 (the maker's fork), which no
 * registry serves. Only the members the app calls; com.actionbarsherlock.internal.app.ActionBarImpl
 * does the work through the platform's own android.app.ActionBar.
 */
package android.support.v4.app;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.animation.Animation;

public abstract class ActionBar {

	private static boolean hasMoroAltColor;
	private static int moroAltColor;

	/**
	 * The maker's own addition to the fork; its effect is not known. Here the colour is kept for
	 * the whole process and every action bar title set afterwards is drawn in it.
	 */
	public static void setMoroAltColor(int color) {
		moroAltColor = color;
		hasMoroAltColor = true;
	}

	/**
	 * @return the title in the colour given to setMoroAltColor, or the title as it is when none was given.
	 */
	protected static CharSequence withMoroAltColor(CharSequence title) {
		if (!hasMoroAltColor || title == null) {
			return title;
		}
		SpannableString colored = new SpannableString(title);
		colored.setSpan(new ForegroundColorSpan(moroAltColor), 0, colored.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		return colored;
	}

	public abstract void setTitle(CharSequence title);

	public abstract void show();

	/**
	 * Shows the bar and runs the animation on it.
	 */
	public abstract void show(Animation animation);

	public abstract void hide();

	/**
	 * Runs the animation on the bar while it is hidden.
	 */
	public abstract void hide(Animation animation);
}
