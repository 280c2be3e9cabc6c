package com.zalralor;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * The host's part of tabs (named in robolectric.properties): Robolectric's own shadows of TabHost, TabSpec, TabActivity
 * and ActivityGroup only record the tabs and start nothing. These give those classes back their platform code, so a
 * tab whose content is an Intent runs its activity as a child, as on a device.
 */
public final class HostTabs {

	private HostTabs() {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
		@RealObject
		private TabHost real;

		@Implementation
		protected void setup(LocalActivityManager manager) {
			// Called before the platform's own setup runs, not after it.
			AppHarness.hostActivityGroups();
			// @Direct reaches TabHost's own setup and passes by this shadow, so the call does not
			// come back here.
			Reflector.reflector(TabHostReflector.class, real).setup(manager);
		}
	}

	@ForType(TabHost.class)
	interface TabHostReflector {
		@Direct
		void setup(LocalActivityManager manager);
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}
}
