package velvitix.onesixfun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The check-in screen is an ActivityGroup. Under Robolectric 4.18.1 at SDK 35 its
 * LocalActivityManager cannot host the tab pages until these shadows make the host behave as a
 * device does (the app's code is unchanged).
 */
public class HostShadows {

	/**
	 * SDK 35's ActivityThread.performLaunchActivity (reached through LocalActivityManager) asks
	 * whether the intent starts an SDK-sandbox activity, using a system context and a package manager
	 * call that Robolectric leaves null / unsupported. An app's own activity never is one.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/**
	 * Robolectric's ShadowActivity answers getParent() and finish() without the parent that
	 * LocalActivityManager gives a hosted page; on a device the page sees its group, and finishing the
	 * page finishes the group (Activity.finishFromChild).
	 */
	@Implements(Activity.class)
	public static class ShadowEmbeddedActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		protected void finish() {
			if (getParent() != null)
				getParent().finishFromChild(real);
			else
				super.finish();
		}
	}

	/** The group takes the same shadow (Robolectric's ShadowActivityGroup would not fit the one above). */
	@Implements(android.app.ActivityGroup.class)
	public static class ShadowEmbeddingGroup extends ShadowEmbeddedActivity {
	}
}
