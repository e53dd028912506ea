package www.weplat.linjie.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host settings (robolectric.properties). Robolectric's own shadows of TabActivity, TabHost and its TabSpec keep the
 * tabs in a detached TabHost, so the home screen's tabs are never shown: these let the real framework code run, and
 * start a tab's activity through Robolectric, which can't launch it the way LocalActivityManager does on a device,
 * pausing and resuming it with the tab and the home screen.
 * Robolectric's showDialog calls only onCreateDialog(int); the framework's own code calls onCreateDialog(int, Bundle),
 * which the app overrides.
 */
public final class HostShadows {
	private HostShadows() {
	}

	@ForType(Activity.class)
	interface Framework {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);
	}

	@Implements(Activity.class)
	public static class ManagedDialogs extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			return reflector(Framework.class, activity).showDialog(id, args);
		}

		@Implementation
		protected void dismissDialog(int id) {
			reflector(Framework.class, activity).dismissDialog(id);
		}
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ManagedDialogs {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
		private ActivityController<? extends Activity> current;
		private boolean paused;

		/** As on a device, the tab shown before is paused and a tab shown again is resumed. */
		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> next = started.get(id);
			if (current != null && current != next && !paused) {
				current.pause();
			}
			if (next == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				next = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				started.put(id, next);
			} else if (next != current || paused) {
				next.resume();
			}
			current = next;
			paused = false;
			return current.get().getWindow();
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			if (current != null && !paused) {
				current.pause();
				paused = true;
			}
		}

		@Implementation
		protected void dispatchResume() {
			if (current != null && paused) {
				current.resume();
				paused = false;
			}
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}
	}
}
