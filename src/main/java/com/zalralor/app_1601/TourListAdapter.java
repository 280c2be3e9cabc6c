/*
 * Renders each tour row as a calendar box with month and day, a location, an optional venue, and a
 * long date with show time. getView reuses convertView while its holder still has an arrow image;
 * otherwise makeView inflates a row, fills a ViewHolder and records the view in the inherited
 * views map. recycle unbinds the backgrounds of every recorded row and nulls their image fields,
 * which forces getView to rebuild those rows later. setTours replaces the items and notifies the
 * list.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

public class TourListAdapter extends AbstractListAdapter {
	
	public static final String 	 TAG 			 = TourListAdapter.class.getName();
	/**
	 * Shared between the two methods: makeView points it at the new row's holder, and the reuse
	 * branch points it at the recycled row's tag. The rest of getView writes through it.
	 */
	private ViewHolder holder;
	
	public TourListAdapter(Context context) {
		super(context);
	}

	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A row whose images recycle() released is built again rather than reused.
		if (rowView == null || ((ViewHolder) rowView.getTag()).arrow == null) rowView = makeView(parent);
		else holder = (ViewHolder) rowView.getTag();
			
		final DataRow row = items.get(position);
		
		final String when = row.getValue("when");
		if (!Utils.isEmpty(when)){
			// The value is split on spaces: "Mar 14" gives "MAR" for the month and "14" for the
			// day, and any further tokens are ignored.
			final String[] split = when.split(" ");
			if (split.length >= 1) ViewBuilder.infoText(holder.month, split[0].toUpperCase());
			if (split.length >= 2) ViewBuilder.titleTextLarge(holder.day,   split[1]);
		}
		
		// With city "Austin" and state "TX" this gives "Austin, TX"; with no state, just the city.
		String loc = StringHelper.build(row.getValue("city"));
		final String state = row.getValue("state");
		if (!Utils.isEmpty(state)) loc = StringHelper.build(loc, ", ", state);
		
		ViewBuilder.titleText(holder.location, loc);
		final String venue = row.getValue("venue");
		// An empty venue hides the view so the row closes the gap.
		if (!Utils.isEmpty(venue)) {
			ViewBuilder.infoText(holder.venue, venue);
			holder.venue.setVisibility(View.VISIBLE);
		}
		else holder.venue.setVisibility(View.GONE);
			
		// Long date and show time are joined with two spaces.
		ViewBuilder.infoText(holder.longDate, StringHelper.build(row.getValue("longdate"), "  ", row.getValue("showtime")));
		ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.arrow);
		return rowView;
	}
	
	
	private View makeView(ViewGroup parent){
		final View rowView = mInflater.inflate(R.layout.tour_item_row, parent, false);
		holder = new ViewHolder();
		
		holder.calendarBgOverlay = (ImageView) rowView.findViewById(R.id.calendar_background);
		holder.calendarBgOverlay.setBackgroundDrawable(ThemeManager.getCalendarBoxBackground());
		holder.calendarBgColor = (ImageView) rowView.findViewById(R.id.calendar_background_color);
		holder.calendarBgColor.setBackgroundDrawable(ThemeManager.getCalendarBoxBackgroundColor());
		holder.arrow = (ImageView) 			  rowView.findViewById(R.id.right_arrow);
		holder.month = (TextView) 	 rowView.findViewById(R.id.event_month);
		holder.day = (TextView) 	 rowView.findViewById(R.id.event_day);
		holder.location = (TextView) 	 rowView.findViewById(R.id.location);
		holder.venue = (TextView) 	 rowView.findViewById(R.id.venue);
		holder.longDate = (TextView) 	 rowView.findViewById(R.id.long_date);
		
		rowView.setTag(holder);
		// Each inflated row gets its own increasing key, so recycle can reach every row ever built
		// since the last clear.
		views.put(viewCnt++, rowView);
		return rowView;
		
	}
	
	
	public void recycle(){
		final int cnt = views.size();
		for (int i = 0; i < cnt; i++){
			// The loop walks indexes, and keyAt turns each index back into the viewCnt key stored
			// by makeView.
			View view = views.get(views.keyAt(i));
			ViewHolder vh = (ViewHolder) view.getTag();
			Utils.unbindBackgroundDrawables(vh.calendarBgOverlay);
			vh.calendarBgOverlay = null;
			Utils.unbindBackgroundDrawables(vh.calendarBgColor);
			vh.calendarBgColor = null;
			Utils.unbindBackgroundDrawables(vh.arrow);
			// getView checks for this null arrow to decide that the row must be rebuilt.
			vh.arrow = null;
			
		}
		
		views.clear();
		System.gc();
		
	}
	
	
	public void setTours(final List<DataRow> items) {
		// Clearing before adding means a repeated call with the same tours, as on every resume,
		// does not duplicate rows.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
		
	}
	
	
	private static class ViewHolder {
		ImageView calendarBgOverlay;
		ImageView calendarBgColor;
		ImageView arrow;
		TextView  month;
		TextView  day;
		TextView  location;
		TextView  venue;
		TextView  longDate;

	}

	
}
