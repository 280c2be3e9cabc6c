/*
 * Builds its views in code: a MarkersLayout filling the screen with a centered empty text over it.
 * Each onResume fetches the LocationsModel, from the parent Locations screen when hosted there or
 * else from the "object" extra, and rebuilds one marker TextView per row with usable coordinates.
 * Each marker carries its {lat, lon} as its tag, which MarkersLayout reads to place it. Placement
 * follows the spread of the marks present, so adding or removing one can shift the rest.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractMapActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.LocationsModel;

/**
 * The Map tab of Locations: every location with coordinates is marked by its name, placed by its
 * latitude and longitude within the area the locations span. A tap on a mark opens the location.
 */
public class LocationsMap extends AbstractMapActivity {
	public static final String TAG = LocationsMap.class.getName();

	private LocationsModel locationsModel;
	private MarkersLayout markers;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FrameLayout root = new FrameLayout(this);
		ViewBuilder.windowBackground(root);

		markers = new MarkersLayout(this);
		root.addView(markers, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		emptyText = new TextView(this);
		ViewBuilder.bodyText(emptyText, getString(R.string.no_results));
		emptyText.setVisibility(View.GONE);
		root.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		setContentView(root);
	}

	/**
	 * The model is read again on each resume, so a filter applied in the parent shows here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getLocations();
	}

	private void getLocations() {
		// The parent's model comes first; with neither source, the model from the last resume is
		// kept and shown again.
		if (getParent() instanceof Locations) {
			locationsModel = ((Locations) getParent()).getLocationsDataModel();
		} else if (extras != null) {
			locationsModel = (LocationsModel) extras.getSerializable(IntentExtras.get("object"));
		}
		showLocations();
	}

	private void showLocations() {
		// Old marks go first so repeated resumes don't stack duplicates.
		markers.removeAllViews();
		if (locationsModel != null) {
			for (DataRow row : locationsModel.getData()) {
				double[] point = coordinates(row);
				if (point != null) markers.addView(makeMarker(row, point));
			}
		}
		// Shown both when there is no model and when no row had coordinates.
		emptyText.setVisibility(markers.getChildCount() == 0 ? View.VISIBLE : View.GONE);
		markers.requestLayout();
	}

	/**
	 * @return (double[]) {lat, lon}, or null when the row has none (missing, unreadable or both 0).
	 */
	private static double[] coordinates(DataRow row) {
		try {
			// Surrounding spaces are trimmed, so " 51.5 " parses; blank or non-numeric text throws
			// and the catch drops the row.
			double lat = Double.parseDouble(row.getValue("lat").trim());
			double lon = Double.parseDouble(row.getValue("lon").trim());
			// Only the pair 0,0 counts as unset; lat 0 with lon 12.3 still gets a mark.
			if (lat == 0 && lon == 0) return null;
			return new double[] {lat, lon};
		} catch (Exception e) {
			return null;
		}
	}

	private View makeMarker(DataRow row, double[] point) {
		final String guid = row.getValue("guid");
		TextView marker = new TextView(this);
		ViewBuilder.titleText(marker, row.getValue("name"));
		ShapeDrawable dot = new ShapeDrawable(new OvalShape());
		dot.getPaint().setColor(ThemeManager.getTitleColor());
		// 12 dp in pixels, e.g. 24 at density 2; half of it separates the dot from the name.
		int size = (int) (12 * getResources().getDisplayMetrics().density);
		dot.setIntrinsicWidth(size);
		dot.setIntrinsicHeight(size);
		marker.setCompoundDrawablesWithIntrinsicBounds(dot, null, null, null);
		marker.setCompoundDrawablePadding(size / 2);
		// MarkersLayout casts every child's tag to double[], so each child added to it needs one.
		marker.setTag(point);
		marker.setClickable(true);
		marker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocationsMap.this, LocationsPreview.class);
				intent.putExtra(IntentExtras.get("guid"), guid);
				startActivity(intent);
			}
		});
		return marker;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Lays out its marks by the {lat, lon} in their tags: north up, west left, the span of all marks
	 * filling the view; a single mark (or one line of them) sits in the middle.
	 */
	private static class MarkersLayout extends ViewGroup {

		public MarkersLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// A mark may be up to half the view wide and any height; the layout takes the whole
			// size it is given.
			int childSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width / 2), MeasureSpec.AT_MOST);
			int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).measure(childSpec, childHeightSpec);
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = getChildCount();
			if (count == 0) return;
			// Bounds start inverted so the first mark sets all four.
			double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
			double minLon = Double.MAX_VALUE, maxLon = -Double.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				double[] p = (double[]) getChildAt(i).getTag();
				minLat = Math.min(minLat, p[0]);
				maxLat = Math.max(maxLat, p[0]);
				minLon = Math.min(minLon, p[1]);
				maxLon = Math.max(maxLon, p[1]);
			}
			int width = r - l;
			int height = b - t;
			// A tenth of the shorter side is kept as margin on every edge.
			int pad = Math.min(width, height) / 10;
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				double[] p = (double[]) child.getTag();
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				// fx goes from 0 at the westmost mark to 1 at the eastmost, and fy from 0 at the
				// northmost to 1 at the southmost; with no spread on an axis the mark is centered
				// on it.
				double fx = maxLon > minLon ? (p[1] - minLon) / (maxLon - minLon) : 0.5;
				double fy = maxLat > minLat ? (maxLat - p[0]) / (maxLat - minLat) : 0.5;
				// E.g. width 1000, height 600, so pad 60, with w 200 and fx 0.5: x = 60 + 0.5 *
				// 680 = 400, spanning 400 to 600, centered. Subtracting w keeps an eastmost mark
				// (x 740, right edge 940) inside the margin.
				int x = pad + (int) (fx * Math.max(0, width - 2 * pad - w));
				int y = pad + (int) (fy * Math.max(0, height - 2 * pad - h));
				child.layout(x, y, x + w, y + h);
			}
		}
	}
}
