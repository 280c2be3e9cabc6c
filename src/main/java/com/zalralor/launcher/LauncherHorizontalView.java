package com.zalralor.launcher;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.PageControl;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher grid of the pro home: one button per configured tab, in the order of
 * ConfigurationManager.getTabData(), laid out in pages of rows x columns buttons side by side.
 * A swipe moves one page and snaps to it; the PageControl shows the current page.
 * Every grid row is button_height high plus button_margin_y above it, so the grid is
 * (button_height + button_margin_y) * rows high, as HomePro reckons it for the header.
 */
public class LauncherHorizontalView extends HorizontalScrollView
{
	public static final String TAG = LauncherHorizontalView.class.getName();

	/** Columns per page when the launcher data names none. */
	private static final int DEFAULT_COLUMNS = 3;
	private static final int DEFAULT_ROWS = 1;
	/**
	 * Used when the launcher data gives no positive button_height.
	 */
	private static final int DEFAULT_BUTTON_HEIGHT = 90;

	private Context context;
	private ConfigurationManager confMan;
	private PageControl pageControl;

	private LinearLayout pagesContainer;
	private List<LinearLayout> pages = new ArrayList<LinearLayout>();

	private int rows;
	private int columns;
	private int buttonHeight;
	private int buttonMarginY;

	private int pageWidth;
	private int pageCount = 1;
	private int currentPage = 0;
	private boolean flung = false;

	public LauncherHorizontalView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;

		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		pagesContainer = new LinearLayout(context);
		pagesContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(pagesContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// The pages start at the device width. onSizeChanged corrects this when the view turns out
		// to be another width.
		pageWidth = Utils.getDeviceWidth(context);

		confMan = ConfigurationManager.getConfig(context);
		// Without a configuration no pages are built and pageCount stays 1.
		if (confMan != null)
		{
			initButtons();
		}
	}

	/**
	 * The dots under the grid: one per page, following the swipes.
	 */
	public void setPageControl(PageControl pageControl)
	{
		this.pageControl = pageControl;
		if (pageControl != null)
		{
			// The control may be set after the buttons are built, so it is given the current count
			// and page at once.
			pageControl.setPageCount(pageCount);
			pageControl.setCurrentPage(currentPage);
		}
	}

	/**
	 * Reads the grid's measures from the launcher data and adds a button per tab. A missing or
	 * non-numeric measure falls back to a default.
	 */
	private void initButtons()
	{
		DataRow launcherData = confMan.getLauncherData();
		if (launcherData == null)
		{
			// An empty row makes every getInt below return 0, so each measure takes its default.
			launcherData = new DataRow(0);
		}

		rows = launcherData.getInt("rows");
		if (rows <= 0)
		{
			rows = DEFAULT_ROWS;
		}
		columns = launcherData.getInt("columns");
		if (columns <= 0)
		{
			columns = DEFAULT_COLUMNS;
		}
		buttonHeight = launcherData.getInt("button_height");
		if (buttonHeight <= 0)
		{
			buttonHeight = DEFAULT_BUTTON_HEIGHT;
		}
		// A margin of 0 is allowed; only a negative one is raised to 0.
		buttonMarginY = Math.max(launcherData.getInt("button_margin_y"), 0);

		List<DataRow> tabsData = confMan.getTabData();
		int perPage = rows * columns;
		// rows and columns are at least 1 here, so perPage is never 0. For example, 7 tabs in a 2
		// x 3 grid give (7 + 5) / 6 = 2 pages, and no tabs still give one page.
		pageCount = Math.max(1, (tabsData.size() + perPage - 1) / perPage);

		for (int p = 0; p < pageCount; p++)
		{
			LinearLayout page = new LinearLayout(context);
			page.setOrientation(LinearLayout.VERTICAL);

			for (int r = 0; r < rows; r++)
			{
				LinearLayout row = new LinearLayout(context);
				row.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, buttonHeight);
				rowParams.topMargin = buttonMarginY;

				for (int c = 0; c < columns; c++)
				{
					// The button's position in the tab list, which the click listener is given.
					int index = p * perPage + r * columns + c;
					// A width of 0 with weight 1 shares the page width equally among the columns.
					LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
					// Cells past the last tab stay empty so every page keeps its columns and rows.
					if (index < tabsData.size())
					{
						row.addView(makeButton(index, tabsData.get(index)), cellParams);
					}
					else
					{
						row.addView(new View(context), cellParams);
					}
				}
				page.addView(row, rowParams);
			}

			pages.add(page);
			// Every page is exactly pageWidth wide, so page p starts at p * pageWidth, as
			// snapToPage and onSizeChanged assume.
			pagesContainer.addView(page, new LinearLayout.LayoutParams(pageWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * A button of the grid: the tab's button image (its icon when it has none) over its title.
	 */
	private View makeButton(int index, DataRow data)
	{
		// The trimmed name is both the key for the title lookup and the text shown.
		final String iconText = data.getValue("kTabDisplayName").trim();

		LinearLayout buttonView = new LinearLayout(context);
		buttonView.setOrientation(LinearLayout.VERTICAL);
		buttonView.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonView.setClickable(true);
		buttonView.setFocusable(true);

		String imageUrl = data.getValue("button_image_url");
		if (Utils.isEmpty(imageUrl))
		{
			imageUrl = data.getValue("icon_image_url");
		}

		ThreadedImageView image = new ThreadedImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Height 0 with weight 1 gives the image whatever height the title leaves.
		buttonView.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		image.setImageUrl(imageUrl);

		TextView text = new TextView(context);
		// A display name with a known resource id uses that localized title, otherwise the
		// configured name.
		int sectionNameResId = confMan.getSectionTitleResId(iconText);
		if (sectionNameResId > -1)
		{
			text.setText(sectionNameResId);
		}
		else
		{
			text.setText(iconText);
		}
		text.setTextColor(Color.WHITE);
		text.setShadowLayer(1.5f, 0, 1, Color.BLACK);
		text.setTextSize(11f);
		text.setGravity(Gravity.CENTER);
		text.setSingleLine(true);
		text.setEllipsize(TextUtils.TruncateAt.END);
		buttonView.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		buttonView.setContentDescription(text.getText());
		buttonView.setOnClickListener(new OnLauncherClickListener(context, index));

		return buttonView;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);

		// The pages were sized to the screen; a view of another width resizes them after this layout.
		if (w > 0 && w != pageWidth)
		{
			pageWidth = w;
			post(new Runnable()
			{
				public void run()
				{
					for (LinearLayout page : pages)
					{
						page.getLayoutParams().width = pageWidth;
					}
					pagesContainer.requestLayout();
					// The view scrolls back to the current page at the new width, which would
					// otherwise show part of another page.
					scrollTo(currentPage * pageWidth, 0);
				}
			});
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Masking drops the pointer index bits so that the comparisons below see the plain action.
		int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// The fling, if any, is started by the base class while it handles the lifted finger.
		boolean handled = super.onTouchEvent(ev);

		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			// A drag let go without a fling settles on the page showing most.
			if (!flung && pageWidth > 0)
			{
				// For example, scrollX 400 with pageWidth 320 gives 1.25, which rounds to page 1.
				snapToPage(Math.round((float) getScrollX() / pageWidth));
			}
			// This is reset for the next gesture.
			flung = false;
		}
		return handled;
	}

	/**
	 * A fling moves one page in its direction instead of scrolling freely.
	 */
	@Override
	public void fling(int velocityX)
	{
		flung = true;
		// The base fling is not called, so there is no free scrolling. A positive velocity heads
		// for larger scrollX, which is the next page.
		snapToPage(velocityX > 0 ? currentPage + 1 : currentPage - 1);
	}

	private void snapToPage(int page)
	{
		// The page is clamped, so a fling past either end stays on the first or last page.
		page = Math.max(0, Math.min(page, pageCount - 1));
		smoothScrollTo(page * pageWidth, 0);

		if (page != currentPage)
		{
			currentPage = page;
			if (pageControl != null)
			{
				pageControl.setCurrentPage(currentPage);
			}
		}
	}
}
