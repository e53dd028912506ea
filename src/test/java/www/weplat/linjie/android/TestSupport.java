package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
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
		startServer();
		LinjieServer.reset();
		RongIM.reset();
		RongIM.init(RuntimeEnvironment.getApplication());
		freshDatabase();
	}

	/** Starts the back-end replacement on this run's port; after LinjieServer.stop() it answers again, its data kept. */
	public static void startServer() throws Exception {
		LinjieServer.start(Integer.getInteger("linjie.server.port", 18080));
	}

	/** Gives the device a last known GPS fix, which the location stand-in reports. */
	public static void lastKnownLocation(double latitude, double longitude) {
		Location fix = new Location("gps");
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation("gps", fix);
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

	/** Runs the main looper, its clock going on with real time, and lets the app's threads and tasks work until the condition holds (20 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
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

	/** Pulls the list down from its top and lets go, as a finger would. */
	public static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 10, 100, 200 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			list.onTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 50, ys[i], 0));
		}
	}

	public static void click(Activity activity, int id) {
		View v = activity.findViewById(id);
		assertTrue(v.performClick());
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the activity starts the given screen, and starts it with that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = waitForStarted(from);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Host setting: the device's media store (Robolectric's answers no scan). A scan (MediaStore.scanFile, which Android
	 * also makes for a camera's file:// output) gives a content uri, whose DATA column is the scanned file's path. */
	public static class DeviceMedia extends ContentProvider {
		private final List<String> files = new ArrayList<String>();

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			files.add(path);
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return b;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { files.get(Integer.parseInt(uri.getLastPathSegment()) - 1) });
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	/** Mounts the storage, gives the app the media store above, writes a width×height PNG to file and scans it: returns
	 * the uri an album pick gives for it. */
	public static Uri albumPicture(File file, int width, int height) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return MediaStore.scanFile(RuntimeEnvironment.getApplication().getContentResolver(), file);
	}
}
