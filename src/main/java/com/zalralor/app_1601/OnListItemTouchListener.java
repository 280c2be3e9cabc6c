/*
 * Gives touch feedback on a list row. On a press it shows the background for position 0; on move,
 * release or cancel it restores the background for the row's own position. Returning false leaves
 * the event unconsumed, so click handling still runs.
 */
package com.zalralor.app_1601;

import android.view.MotionEvent;
import android.view.View;

import com.zalralor.helpers.ThemeManager;

public class OnListItemTouchListener implements View.OnTouchListener {
	
	/**
	 * Passed to ThemeManager.getListBackground to restore this row's normal background.
	 */
	private int position;
	
	public OnListItemTouchListener(int position){
		this.position = position;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {   
     	   // While the finger is down, the position-0 background is used whatever this row's
     	   // position.
     	   v.setBackgroundDrawable(ThemeManager.getListBackground(0, false));  
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
     	   v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
        } else if (event.getAction() ==  MotionEvent.ACTION_UP){
     	   v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
        } else if (event.getAction() ==  MotionEvent.ACTION_CANCEL){
     	   v.setBackgroundDrawable(ThemeManager.getListBackground(position, false));
        }
		// Not consuming the touch lets the view's normal click and long-click handling proceed.
		return false;
	}

}
