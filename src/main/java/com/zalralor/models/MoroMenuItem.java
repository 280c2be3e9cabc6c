/*
 * Serializable holder for one menu entry. It keeps a title, an icon given as either a resource id
 * or a Drawable, and a MoroActionListener. The resource-id constructor leaves drawable null, and
 * the Drawable constructor leaves resId at 0. The View and MenuItem are never set by a
 * constructor; they are only filled through their setters after creation.
 */
package com.zalralor.models;

import android.graphics.drawable.Drawable;
import android.support.v4.view.MenuItem;
import android.view.View;

import com.zalralor.userActions.MoroActionListener;

import java.io.Serializable;

public class MoroMenuItem implements Serializable {
		
	public static final String TAG = MoroMenuItem.class.getName();
		
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * Stays 0 when the item is built with a Drawable.
	 */
	private int resId;
	private View view;
	private MenuItem menuItem;
	private MoroActionListener actionListener;
	/**
	 * Stays null when the item is built with a resource id.
	 */
	private Drawable drawable;
	
	
	/**Create a MoroMenuItem with a resId.
	 */
	public MoroMenuItem(final String title, final int resId, final MoroActionListener actionListener) {
		this.title = title;
		this.resId = resId;
		this.actionListener = actionListener;
	}
	
	/**Create a MoroMenuItem with a drawable image.
	 */
	public MoroMenuItem(final String title, final Drawable drawable, MoroActionListener actionListener) {
		this.title = title;
		this.drawable = drawable;
		this.actionListener = actionListener;
				
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setResId(final int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	public void setDrawable(final Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setView(final View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public void setActionListener(final MoroActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public MoroActionListener getActionListener() {
		return actionListener;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}

}
