/*
 * Registers Robolectric shadows so the framework's own TabHost, TabSpec, TabActivity and
 * ActivityGroup code runs. EmbeddedActivity makes getParent fall back to the real activity's
 * mParent field. NoSandboxActivity answers false to the SDK sandbox check for every Intent.
 */
package com.ralratra.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/** The host's part for embedded tab content (build-notes): the framework's own TabHost code runs, so a tab's Intent starts inside it. */
public class HostShadows {
	@Implements(TabHost.class)
	public static class PlainTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PlainTabActivity extends EmbeddedActivity {
	}

	@Implements(ActivityGroup.class)
	public static class PlainActivityGroup extends EmbeddedActivity {
	}

	/**
	 * isInAndroidSdk = false because this class is not in the public SDK, so it is matched by its
	 * class name only.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Implements(Activity.class)
	public static class EmbeddedActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// When Robolectric's shadow reports no parent, the real Activity's private mParent
			// field, read by reflection, is returned instead.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}
}
