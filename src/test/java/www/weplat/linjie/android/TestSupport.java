package www.weplat.linjie.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import server.LinjieServer;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBHelper;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.util.Preference;
import www.weplat.linjie.android.util.WebService;

/** Test helpers: the back-end replacement, users made through its services, and waiting for the app's background work. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the back-end replacement (once per JVM) with empty data, and forgets what the IM stand-in recorded. */
	public static void freshServer() throws Exception {
		LinjieServer.start(Integer.getInteger("linjie.server.port", 18080));
		LinjieServer.reset();
		RongIM.reset();
		RongIM.init(RuntimeEnvironment.getApplication());
		freshDatabase();
	}

	/** Forgets the app's database singletons, which outlive a test's application, as a new process would, and binds them
	 * to this test's application at once: late tasks of an earlier test's screens would bind them to that test's database. */
	public static void freshDatabase() {
		ReflectionHelpers.setStaticField(DBWrapper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		DBWrapper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Calls one method of Service.asmx as the app's screens do. */
	public static SoapObject call(String method, Object... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return WebService.callWebService(method, map, "http://tempuri.org/" + method);
	}

	/** Registers a user through the back end's AddUser and returns the new linjie number. */
	public static String register(String name, String password, String sex) {
		SoapObject r = call("AddUser", "Name", name, "Password", password, "Sex", sex, "Birthday", "1990-5-20",
				"Constellation", "金牛座", "PhoneType", "Android");
		return r.getProperty("AddUserResult").toString().split("：")[1];
	}

	/** Leaves the saved state a successful log-in leaves (LoginActivity): account, password and the logged-in flag. */
	public static void signIn(String linjieNo, String password) {
		Preference pref = new Preference(RuntimeEnvironment.getApplication());
		pref.save(linjieNo, password);
		pref.save(true);
		pref.saveaccount(linjieNo);
		MainTabActivity.linjieID = linjieNo;
	}

	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Runs the main looper, its clock going on with real time, and lets the app's threads and tasks work until the condition holds (10 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the given toast text shows. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns that intent. */
	public static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}
}
