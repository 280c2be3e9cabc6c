/*
 * Builds a preference screen in code whose check boxes are not persisted by the framework. Every
 * change goes through onPreferenceChange, which writes the value to the app's PreferenceManager
 * and, for push and offline caching, acts on it. The push box shows the inverse of the declined
 * flag. The offline box appears only when the configuration enables an offline mode.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.google.android.c2dm.C2DMessaging;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

/**
 * The preferences the app reads, kept in PreferenceManager's store: push notifications
 * (declined_push, and the registration with the push service), exit without asking
 * (exitAutomatically), offline caching (runBatchDownload, offered when the configuration has an
 * offline mode) and music at start (is_music_at_startup).
 */
public class UserSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener
{
	public static final String TAG = UserSettings.class.getName();

	private PreferenceManager prefMan;
	private ConfigurationManager confMan;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Creates the shared AppContext when none is set yet, before the managers below are made.
		if (AppContext.get() == null)
			new AppContext(getApplicationContext());
		setTitle(R.string.preferences);

		prefMan = new PreferenceManager(this);
		confMan = ConfigurationManager.getConfig(this);

		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);

		// Checked only when push was not declined and a registration id exists; e.g. never
		// declined but never registered shows unchecked.
		boolean pushOn = !prefMan.getBooleanPreference(PreferenceManager.DECLINED_PUSH)
				&& !Utils.isEmpty(C2DMessaging.getRegistrationId(this));
		screen.addPreference(checkBox(PreferenceManager.DECLINED_PUSH, R.string.push_settings,
				R.string.push_settings_summary, pushOn));

		screen.addPreference(checkBox(PreferenceManager.EXIT_AUTOMATICALLY, R.string.exit_automatically,
				R.string.exit_automatically_summary, prefMan.getBooleanPreference(PreferenceManager.EXIT_AUTOMATICALLY, false)));

		// A missing kOfflineMode reads as none, so without it, or without a configuration, the
		// offline caching box is left out.
		if (confMan != null && !confMan.getValue("kOfflineMode", "none").equals("none"))
		{
			screen.addPreference(checkBox(PreferenceManager.PREFERENCE_RUN_BATCH_DOWNLOAD, R.string.offline_caching,
					R.string.offline_caching_summary, prefMan.getBooleanPreference(PreferenceManager.PREFERENCE_RUN_BATCH_DOWNLOAD)));
		}

		screen.addPreference(checkBox(PreferenceManager.PREFERENCE_IS_MUSIC_AT_STARTUP, R.string.music_at_startup,
				R.string.music_at_startup_summary, prefMan.getBooleanPreference(PreferenceManager.PREFERENCE_IS_MUSIC_AT_STARTUP)));

		setPreferenceScreen(screen);
	}

	/**
	 * A check box that is not stored by the preference framework: onPreferenceChange writes it
	 * through PreferenceManager, where the app reads it.
	 */
	private CheckBoxPreference checkBox(String key, int titleResId, int summaryResId, boolean checked)
	{
		CheckBoxPreference box = new CheckBoxPreference(this);
		box.setKey(key);
		box.setPersistent(false);
		box.setTitle(titleResId);
		box.setSummary(summaryResId);
		box.setChecked(checked);
		box.setOnPreferenceChangeListener(this);
		return box;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Any value other than Boolean TRUE counts as off.
		boolean on = Boolean.TRUE.equals(newValue);
		String key = preference.getKey();

		if (PreferenceManager.DECLINED_PUSH.equals(key))
		{
			// Checked means push wanted: registering again, or unregistering from the service.
			prefMan.setBooleanPreference(PreferenceManager.DECLINED_PUSH, !on);
			if (on)
				C2DMessaging.register(this, C2DMConfig.C2DM_SENDER);
			else if (!Utils.isEmpty(C2DMessaging.getRegistrationId(this)))
				C2DMessaging.unregister(this);
		}
		else if (PreferenceManager.PREFERENCE_RUN_BATCH_DOWNLOAD.equals(key))
		{
			prefMan.setBooleanPreference(key, on);
			// The batch starts only when turned on, not already finished, and with a network up;
			// start itself ignores a call while a batch is running.
			if (on && !prefMan.getBooleanPreference(PreferenceManager.BATCH_DOWNLOAD_FINISHED, false) && Utils.isNetworkUp())
				BatchDownloadManager.getInstance().start(this);
		}
		else
		{
			prefMan.setBooleanPreference(key, on);
		}
		// Returning true accepts the change, so the box shows its new state.
		return true;
	}
}
