/*
 * Base adapter for a cover flow that holds DataRow items and caches one built view per position.
 * getView looks in the cache first and asks the subclass's makeView only on a miss. Before that
 * lookup it calls the subclass's recycle(false) whenever the cache holds more views than
 * getRecycleCount allows. setItems replaces the list and empties the cache. calculateSize gives
 * subclasses a fit that keeps an image's aspect ratio.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalralor.models.DataRow;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCoverFlowAdapter extends BaseAdapter {
	
	public static final String TAG_ABSTRACT_CF_ADAPTER = AbstractCoverFlowAdapter.class.getName();
	
	protected boolean withReflection = true;	
	protected List<DataRow> items = new ArrayList<DataRow>();
	/**
	 * Keyed by adapter position, so a cached view belongs to whatever item sits at that index.
	 */
	protected SparseArray<View> views = new SparseArray<View>();
	protected Context context;
	
	abstract protected View makeView(int index);
	abstract protected int getRecycleCount();
	abstract public void recycle(boolean recycleAll);
	
	public AbstractCoverFlowAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Set image Reflection
	 * @param r
	 */
	public void setReflection(boolean r) {
		withReflection = r;
	}
	
	
	/**
	 * Update and refresh items
	 * @param list
	 */
	public void setItems(List<DataRow> list) {
		items.clear();
		items.addAll(list);
		// Views cached by position show the old items, so they are built again.
		views.clear();
		notifyDataSetChanged();
	}	
	
	
	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}	
	
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {		
		
		View view = null;
		// The limit check runs before the lookup. With a limit of 10, the request that finds 11
		// cached views triggers recycle first, so the requested position may have to be rebuilt.
		if(views.size() > getRecycleCount()) {
			recycle(false);
		}
		
		view = views.get(pos);
		
		if(view==null) {
			views.put(pos, makeView(pos));
			view = views.get(pos);
		}
		
		return view;
	}
	
	
	/**
	 * calculate the size that the original image will fit
	 * into the given area maintaining its aspect ration
	 */
	protected Point calculateSize(Point sizeToFit, Point sizeToFitIn) {
		
		BigDecimal bd_origW = new BigDecimal(sizeToFit.x);
		BigDecimal bd_origH = new BigDecimal(sizeToFit.y);
		BigDecimal bd_sizeToFitInW = new BigDecimal(sizeToFitIn.x);
		BigDecimal bd_sizeToFitInH = new BigDecimal(sizeToFitIn.y);
		
		// Both ratios keep four decimals, rounded half-up. A zero height in either point makes
		// divide throw ArithmeticException.
		BigDecimal origAspectRatio = bd_origW.divide(bd_origH, 4, RoundingMode.HALF_UP);
		BigDecimal fitInAspectRatio = bd_sizeToFitInW.divide(bd_sizeToFitInH, 4, RoundingMode.HALF_UP);
		BigDecimal scale = new BigDecimal(1.0);
		Point size = new Point(sizeToFitIn.x, sizeToFitIn.y);
		
		
		// If the target is wider than the image, the height fills the target and the width scales.
		// Example: 100x200 (0.5) into 250x300 (0.8333) gives scale 1.5 and size 150x300. Otherwise
		// the width fills: 400x200 (2.0) gives scale 0.625 and size 250x125.
		if(fitInAspectRatio.compareTo(origAspectRatio) == 1) {
			
			//adj width
			scale = bd_sizeToFitInH.divide(bd_origH, 4, RoundingMode.HALF_UP);
			BigDecimal dWidth = new BigDecimal(sizeToFit.x);
			// The floor truncates, so the scaled side never exceeds the exact product.
			size.x = (int)Math.floor(dWidth.multiply(scale).doubleValue());
			
		} else {
			//adj height
			BigDecimal dHeight = new BigDecimal(sizeToFit.y);
			scale = bd_sizeToFitInW.divide(bd_origW, 4, RoundingMode.HALF_UP);
			size.y = (int)Math.floor(dHeight.multiply(scale).doubleValue());
		}
			
		return size;
	}


	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
	}


	@Override
	public Object getItem(int pos) {
		return items==null ? null : items.get(pos);
	}


	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids are not stable across setItems.
		return pos;
	}


}
