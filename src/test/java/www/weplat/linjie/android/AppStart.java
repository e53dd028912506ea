package www.weplat.linjie.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import server.LinjieServer;
import www.weplat.linjie.android.activity.WelcomeActivity;

/**
 * The start (README): Robolectric hosts the app. It starts the back-end replacement, lets the host create the
 * manifest's application, starts the launcher activity and prints what its screen shows.
 * Not a test: run it with `mvn test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		LinjieServer.start(Integer.getInteger("linjie.server.port", 18080));
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("== " + welcome.getClass().getSimpleName());
		print(welcome.getWindow().getDecorView());
	}

	private static void print(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		boolean own = v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f;
		if (own || v instanceof TextView) {
			String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
			System.out.println(v.getClass().getSimpleName() + (own ? " " + v.getResources().getResourceEntryName(v.getId()) : "") + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
