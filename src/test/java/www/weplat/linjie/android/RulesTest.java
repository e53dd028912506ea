/*
 * Robolectric tests that drive real screens against a fresh in-process server to check three
 * rules: the nearby-people list is built per signed-in user, birthdays gate sign-up by age and
 * yield a constellation, and pull to refresh can be cancelled or allowed to finish. Each test
 * registers users through TestSupport, starts a screen, then polls with waitFor until the
 * asynchronous server results reach the views.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.LinjieServer;
import server.Store;
import www.weplat.linjie.android.activity.ModifyInfoActivity;
import www.weplat.linjie.android.activity.maintabs.MainLinJieActivity;
import www.weplat.linjie.android.activity.register.PerfectData;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/** The rules the jobs rest on, through the screens that use them: the nearby people cache per user, birthday rules, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		// Each test gets an empty server, so registered users and counts never carry over between
		// tests.
		TestSupport.freshServer();
		// Resets a static field of the main screen, since static state outlives one test's
		// activities.
		MainLinJieActivity.Fresh = "";
	}

	private static List<String> shownNames(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// With no adapter yet set, the loop does not run and an empty list comes back, so waitFor
		// just keeps polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Items that are not Friend, such as list headers, are skipped so only people's
			// nicknames are counted.
			if (adapter.getItem(i) instanceof Friend) {
				names.add(((Friend) adapter.getItem(i)).getNickname());
			}
		}
		return names;
	}

	private static MoMoRefreshListView nearbyList(String linjieNo) {
		TestSupport.signIn(linjieNo, "123456");
		MainLinJieActivity screen = TestSupport.start(MainLinJieActivity.class);
		return (MoMoRefreshListView) screen.findViewById(R.id.nearby_people_mmrlv_list);
	}

	@Test
	public void nearbyPeopleCacheIsPerUser() {
		String me = TestSupport.register("我", "123456", "男");
		String girl = TestSupport.register("近女", "123456", "女");
		TestSupport.register("远女", "123456", "女");
		TestSupport.register("男生", "123456", "男");
		ListView girlsList = nearbyList(girl);
		// The girl's list is loaded first. Her three entries include the user 我 and exclude
		// herself.
		TestSupport.waitFor(() -> shownNames(girlsList).size() == 3);
		ListView list = nearbyList(me);
		TestSupport.waitFor(() -> shownNames(list).size() == 3);
		// The male user must see the other three users. A list reused from the girl's session
		// would contain 我 and lack 近女, so the set comparison would fail.
		assertEquals(Set.of("近女", "远女", "男生"), new HashSet<String>(shownNames(list)));
	}

	@Test
	public void nearbyListPullRefreshesAndCancelStops() {
		String me = TestSupport.register("我", "123456", "男");
		TestSupport.register("老邻居", "123456", "女");
		ListView list = nearbyList(me);
		TestSupport.waitFor(() -> shownNames(list).equals(List.of("老邻居")));
		// This user is registered after the first load, so only a refresh can make it appear.
		TestSupport.register("新邻居", "123456", "女");
		TextView title = (TextView) list.findViewById(R.id.refreshing_header_htv_title);
		View header = list.findViewById(R.id.refreshing_header_layout_container);
		TestSupport.pull(list);
		assertEquals("正在刷新...", title.getText().toString());
		assertEquals(View.VISIBLE, header.getVisibility());
		// Cancelling a running refresh must hide the header at once.
		assertTrue(list.findViewById(R.id.refreshing_header_iv_cancel).performClick());
		assertEquals(View.GONE, header.getVisibility());
		TestSupport.pull(list);
		// The second pull is left to finish. It passes only once both neighbours are listed and
		// the header has closed again.
		TestSupport.waitFor(() -> shownNames(list).size() == 2 && header.getVisibility() == View.GONE);
		assertTrue(shownNames(list).contains("新邻居"));
	}

	@Test
	public void signUpBirthdayGivesAgeLimitAndConstellation() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PerfectData.class);
		intent.putExtra("name", "小芳");
		intent.putExtra("sex", "女");
		intent.putExtra("unionid", "qq-token-1");
		intent.putExtra("terrace", "QQ");
		PerfectData screen = TestSupport.start(PerfectData.class, intent);
		TestSupport.click(screen, R.id.birthday_login);
		DatePicker picker = (DatePicker) screen.findViewById(R.id.reg_birthday_dp_birthday);
		// Seventeen years back plus ten days is a birthday ten days short of the 17th, so sign-up
		// must be refused with the age-limit toast.
		Calendar sixteen = Calendar.getInstance();
		sixteen.add(Calendar.YEAR, -17);
		sixteen.add(Calendar.DAY_OF_MONTH, 10);
		picker.updateDate(sixteen.get(Calendar.YEAR), sixteen.get(Calendar.MONTH), sixteen.get(Calendar.DAY_OF_MONTH));
		TestSupport.click(screen, R.id.comein_linjie_btn);
		assertEquals("必须年满17岁才可以注册", ShadowToast.getTextOfLatestToast());
		// Seventeen years and ten days back clears the age check. The next check to fail is the
		// still-empty password.
		Calendar seventeen = Calendar.getInstance();
		seventeen.add(Calendar.YEAR, -17);
		seventeen.add(Calendar.DAY_OF_MONTH, -10);
		picker.updateDate(seventeen.get(Calendar.YEAR), seventeen.get(Calendar.MONTH), seventeen.get(Calendar.DAY_OF_MONTH));
		TestSupport.click(screen, R.id.comein_linjie_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.password_new_account)).setText("abc123");
		((EditText) screen.findViewById(R.id.password_new_account_two)).setText("abc123");
		// Calendar months are zero-based, so MARCH here is stored as month 03. March 5 lies in the
		// Pisces range.
		picker.updateDate(1990, Calendar.MARCH, 5);
		TestSupport.click(screen, R.id.comein_linjie_btn);
		// This screen registers through third-party login extras rather than TestSupport.register,
		// so the new account is the store's only user.
		TestSupport.waitFor(() -> LinjieServer.store().users.size() == 1);
		Store.User user = LinjieServer.store().users.values().iterator().next();
		assertEquals("1990-03-05", user.birthday);
		assertEquals("双鱼座", user.constellation);
	}

	@Test
	public void profileBirthdayPickerShowsConstellation() {
		String me = TestSupport.register("小明", "123456", "男");
		TestSupport.signIn(me, "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyInfoActivity.class);
		intent.putExtra("linjieID", me);
		ModifyInfoActivity screen = TestSupport.start(ModifyInfoActivity.class, intent);
		TextView birth = (TextView) screen.findViewById(R.id.activity_modify_birth);
		// Waiting for the stored birthday to show proves the profile has loaded before editing
		// starts.
		TestSupport.waitFor(() -> "1990-05-20".equals(birth.getText().toString()));
		// Edit mode is entered first so that clicking the birthday field opens the date picker.
		TestSupport.click(screen, R.id.activity_modify_edit);
		TestSupport.click(screen, R.id.activity_modify_birth);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(1990, Calendar.DECEMBER, 25);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running queued main-looper work lets the picker's callback update both fields before
		// they are read. December 25 gives Capricorn.
		ShadowLooper.idleMainLooper();
		assertEquals("1990-12-25", birth.getText().toString());
		assertEquals("摩羯座", ((TextView) screen.findViewById(R.id.activity_modify_constellation)).getText().toString());
	}
}
