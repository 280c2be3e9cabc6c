package com.zalralor.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;

/**
 * Opens the section of a configured tab. Two forms: a tab index (the position in
 * ConfigurationManager.getTabData()) used as a click listener by the tab bar, the More list and
 * the launcher grid; or a controller with the title, url and id of a category row, run with
 * execute() by Categories. The section is started by its class name under the app package, as
 * LaunchActionHelper does.
 */
public class OnLauncherClickListener implements View.OnClickListener
{
	public static final String TAG = OnLauncherClickListener.class.getName();

	private Context context;
	/**
	 * -1 marks the controller form; only the tab form sets an index.
	 */
	private int index = -1;
	private String controller;
	private String title;
	private String url;
	private String id;

	public OnLauncherClickListener(Context context, int index)
	{
		this.context = context;
		this.index = index;
	}

	public OnLauncherClickListener(Context context, String controller, String title, String url, String id)
	{
		this.context = context;
		this.controller = controller;
		this.title = title;
		this.url = url;
		this.id = id;
	}

	public void onClick(View target)
	{
		try
		{
			execute();
		}
		catch (Exception e)
		{
			// Any failure, such as a bad index, an unknown controller or a missing class, ends in
			// the link_dead toast instead of escaping the click.
			Logger.loge(TAG, StringHelper.build("Error opening tab ", String.valueOf(index), ": ", String.valueOf(e.getMessage())));
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Starts the section. Throws when the controller has no section or the section has no class;
	 * the callers show the link_dead toast then.
	 */
	public void execute() throws Exception
	{
		ConfigurationManager confMan = ConfigurationManager.getConfig(context);
		// The controller form reports Categories as the initiator; the tab form switches it to
		// Home below.
		String initiator = AppSections.CATEGORIES;

		if (index > -1)
		{
			// The tab form sets controller and title again on every run. Its url and id stay null,
			// so it never takes the LaunchActionHelper path.
			DataRow tab = confMan.getTabData().get(index);
			controller = tab.getValue("kTabController");
			title = tab.getValue("kTabDisplayName").trim();
			int titleResId = confMan.getSectionTitleResId(title);
			if (titleResId > -1)
				title = context.getString(titleResId);
			initiator = AppSections.HOME;
		}

		// A null or unmapped controller leaves section null, which fails below unless there is a
		// url.
		String section = controller == null ? null : confMan.getControllerToSectionMap().get(controller);

		// A row that links somewhere of its own (a web address, or a section with no screen of its
		// own such as BrowserIntent) goes through LaunchActionHelper with its url.
		if (!Utils.isEmpty(url) && (section == null || AppSections.BROWSER_INTENT.equals(section)))
		{
			new LaunchActionHelper(context, url, initiator, title);
			return;
		}

		if (Utils.isEmpty(section))
			throw new IllegalArgumentException(StringHelper.build("No section for controller ", String.valueOf(controller)));

		String activityName = section;
		String tabType = null;
		// Categories sections share the Categories screen, which reads its section from tabType.
		if (section.contains(AppSections.CATEGORIES))
		{
			tabType = section;
			activityName = AppSections.CATEGORIES;
		}

		// This throws ClassNotFoundException when no activity of that name exists under the
		// package.
		Class<?> activity = Class.forName(StringHelper.build(context.getPackageName(), ".", activityName));
		Intent intent = new Intent(context, activity);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		if (!(context instanceof Activity))
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra(IntentExtras.get("initiator"), initiator);
		if (!Utils.isEmpty(title)) intent.putExtra(IntentExtras.get("title"), title);
		if (!Utils.isEmpty(id)) intent.putExtra(IntentExtras.get("categoryId"), id);
		if (!Utils.isEmpty(tabType)) intent.putExtra(IntentExtras.get("tabType"), tabType);

		context.startActivity(intent);
	}
}
