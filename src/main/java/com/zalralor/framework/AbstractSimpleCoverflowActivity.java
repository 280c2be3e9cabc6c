package com.zalralor.framework;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.models.DataRow;

import java.util.List;

/**
 * Basic activity that extends the AbstractFragmentActivity and includes a
 * CoverFlow, with simple handling of configuration changes and data errors.
 */
public abstract class AbstractSimpleCoverflowActivity extends AbstractFragmentActivity {

	public static final String TAG_ABSTRACT_CF = AbstractSimpleCoverflowActivity.class
			.getName();

	protected CoverFlow coverFlow;
	protected SimpleCoverFlowAdapter listAdapter;
	protected RelativeLayout progress;
	protected List<DataRow> items;
	protected TextView coverflowTitle;

	protected abstract String getImageKey();

	/**
	 * Re-enables layout of the CoverFlow and forces it to lay out again.
	 */
	@Override
	protected void handleConfigurationChange() {
		// Layout may be skipped during normal use; it is re-enabled so the CoverFlow measures
		// again for the new configuration.
		coverFlow.setSkipLayout(false);
		coverFlow.forceLayout();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDataError(final Exception e) {
		// Posted to the handler because data errors may arrive off the UI thread, and views may be
		// changed only on the UI thread.
		handler.post(error);
	}

	protected Runnable error = new Runnable() {
		public void run() {
				// Assumes progress was set by the subclass; a null progress throws when this runs.
				progress.setVisibility(View.GONE);
		}
	};
}
