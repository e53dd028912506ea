/*
 * Checks the launcher screen against a back end emptied before each test. Logged out, the welcome
 * screen keeps its log-in and register buttons and starts nothing. With a registered user's log-in
 * state saved, it starts the home screen, which must hold five tabs that can each be selected.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import www.weplat.linjie.android.activity.WelcomeActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;

/** The start: the launcher shows the welcome screen, or goes on to the home tabs when logged in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		// Empties the back end and the app's database singletons, so users or log-in state from an
		// earlier test cannot carry over.
		TestSupport.freshServer();
	}

	@Test
	public void loggedOutLauncherShowsWelcome() {
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class);
		assertNotNull(welcome.findViewById(R.id.mBtnLogin));
		assertNotNull(welcome.findViewById(R.id.mBtnRegister));
		assertNotNull(welcome.findViewById(R.id.qq_login));
		// No started activity means the launcher stayed on the welcome screen.
		assertEquals(null, org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void loggedInLauncherGoesToFiveHomeTabs() {
		String no = TestSupport.register("小明", "123456", "男");
		// Saves the state a successful log-in leaves, using the number AddUser returned, without
		// going through the log-in screen.
		TestSupport.signIn(no, "123456");
		WelcomeActivity welcome = TestSupport.start(WelcomeActivity.class);
		// The home screen may be started after background work, so this polls for up to 20 s
		// rather than checking once.
		Intent next = TestSupport.waitForStarted(welcome);
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		MainTabActivity home = TestSupport.start(MainTabActivity.class, next);
		TabHost tabs = home.getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		// Each tab in turn becomes current; the test passes only if none of them throws.
		for (int i = 0; i < 5; i++) {
			tabs.setCurrentTab(i);
		}
	}
}
