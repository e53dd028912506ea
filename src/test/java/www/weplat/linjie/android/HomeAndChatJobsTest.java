/*
 * Robolectric tests drive the home tab screen, its background timers and the chat screens against
 * the back end, whose state they read through LinjieServer.store(), and against the IM kit, whose
 * static RongIM fields record connections, providers, opened chats and sent messages. Every test
 * starts with a reset server and database, two registered users and `me` signed in. Helpers start
 * the home screen and collect its TimerTasks so stopTimers can cancel them, create groups, report
 * a position, switch tabs and gather the text a list shows. Asynchronous work is awaited by
 * polling a condition with waitFor; only one test sleeps for a fixed time.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.weplat.linjie.android.TestSupport.call;
import static www.weplat.linjie.android.TestSupport.click;
import static www.weplat.linjie.android.TestSupport.start;
import static www.weplat.linjie.android.TestSupport.waitFor;
import static www.weplat.linjie.android.TestSupport.waitForStarted;
import static www.weplat.linjie.android.TestSupport.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConversationType;
import server.LinjieServer;
import server.Store;
import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.AddFriendActivity;
import www.weplat.linjie.android.activity.ChatSpace;
import www.weplat.linjie.android.activity.ChoosePhotoactivity;
import www.weplat.linjie.android.activity.OtherProfileJieShaoActivity;
import www.weplat.linjie.android.activity.PostActivity;
import www.weplat.linjie.android.activity.SendtextActivity;
import www.weplat.linjie.android.activity.TQunzuGroupInfo;
import www.weplat.linjie.android.activity.maintabs.DemoContext;
import www.weplat.linjie.android.activity.maintabs.MainLinJieActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.NearByFeedsActivity;
import www.weplat.linjie.android.activity.maintabs.NearByPeopleActivity;
import www.weplat.linjie.android.activity.maintabs.SessionListActivity;
import www.weplat.linjie.android.activity.maintabs.TheSameMeeting;
import www.weplat.linjie.android.activity.maintabs.UserSettingActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.util.WebService;

/** Home tabs and background work, and chat. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndChatJobsTest {
	/**
	 * User numbers returned by register; ann is registered first, and only me signs in, so every
	 * screen acts as me.
	 */
	private String me, ann;

	/**
	 * The server and database are reset before anyone registers, so no user, group or local row
	 * carries over from an earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		TestSupport.freshDatabase();
		ann = TestSupport.register("安娜", "123456", "女");
		me = TestSupport.register("小明", "123456", "男");
		TestSupport.signIn(me, "123456");
	}

	/**
	 * TimerTasks scheduled by the activities under test; they keep firing until cancelled, so
	 * stopTimers cancels each one after every test, before the next test resets the server.
	 */
	private final List<TimerTask> timers = new ArrayList<TimerTask>();

	@After
	public void stopTimers() {
		for (TimerTask t : timers) {
			t.cancel();
		}
	}

	/**
	 * A plain intent with no extras, so the first-login prompt for Mode "1" is not shown.
	 */
	private MainTabActivity home() {
		return home(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class));
	}

	/**
	 * Reads the private fields task and task1 by reflection, so their names must match
	 * MainTabActivity; task1 is the one newReplyBadgeAndNotification runs by hand.
	 */
	private MainTabActivity home(Intent intent) {
		MainTabActivity home = start(MainTabActivity.class, intent);
		timers.add(ReflectionHelpers.getField(home, "task"));
		timers.add(ReflectionHelpers.getField(home, "task1"));
		return home;
	}

	/**
	 * Creates a group through AddGroupsTwo and returns its id as text, read from
	 * AddGroupsTwoResult. It uses the same longitude and dimension that located() reports, so the
	 * group sits at the user's reported position. The type picks the local table the group is
	 * loaded into: the tests expect "7" in thesamecityksonggroup and "8" in thesamecityfilmgroup.
	 */
	private String group(String owner, String name, String type) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("name", name);
		m.put("ManagerID", owner);
		m.put("Description", "d");
		m.put("GroupType", type);
		m.put("Longitude", "108.94");
		m.put("Dimension", "34.26");
		m.put("GroupYZ", 0);
		m.put("GroupGK", 0);
		m.put("Picture", "");
		m.put("LocationName", "西安");
		return WebService.callWebServiceForGroup("AddGroupsTwo", m, "http://tempuri.org/AddGroupsTwo")
				.getProperty("AddGroupsTwoResult").toString();
	}

	/**
	 * Reports a fixed position for user `no`; the same-city tests call it before group() and
	 * before the home screen loads groups.
	 */
	private void located(String no) {
		call("UpdateLocationTime", "longitude", "108.94", "dimension", "34.26", "LinjieNo", no);
	}

	/**
	 * Idling the main looper lets the tab switch run before the child activity is read from the
	 * LocalActivityManager.
	 */
	private static Activity tab(MainTabActivity home, int index) {
		home.getTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		ShadowLooper.idleMainLooper();
		return home.getLocalActivityManager().getCurrentActivity();
	}

	// tapping the tabs shows their screens
	@Test
	public void homeTabsShowTheirScreens() {
		// Tab 0 is visited last so that getCurrentTab shows the host really moved back to it.
		MainTabActivity home = home();
		assertTrue(tab(home, 1) instanceof TheSameMeeting);
		assertTrue(tab(home, 3) instanceof SessionListActivity);
		assertTrue(tab(home, 4) instanceof UserSettingActivity);
		assertTrue(tab(home, 0) instanceof NearByFeedsActivity);
		assertEquals(0, home.getTabHost().getCurrentTab());
	}

	// the publish menu on tab 随笔 opens its three screens
	@Test
	public void publishMenuOpensItsThreeScreens() {
		// The menu is opened again on each pass because choosing an entry dismisses it, as the
		// loop asserts.
		MainTabActivity home = home();
		Class<?>[] screens = { SendtextActivity.class, ChoosePhotoactivity.class, PostActivity.class };
		int[] entries = { R.id.sendtext_essay_imageview, R.id.sendphoto_essay_imageview, R.id.post_activity_imageview };
		for (int i = 0; i < 3; i++) {
			click(home, R.id.tab_chat_label_Rel);
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(entries[i]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(screens[i].getName(), waitForStarted(home).getComponent().getClassName());
		}
	}

	// the first log-in (Mode "1") prompts for a first note
	@Test
	public void firstLoginPromptsForFirstNote() {
		// Mode "1" marks the first log-in; the intent still passes through home(intent) so its
		// timers get cancelled.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("Mode", "1");
		MainTabActivity home = home(intent);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals("欢迎登陆邻街，去跟大家打个招呼吧，是否发布第一条随笔", shadowOf(prompt).getMessage().toString());
		// Confirming the prompt must open SendtextActivity with "modify" as the value of its
		// "modify" extra.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = waitForStarted(home);
		assertEquals(SendtextActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("modify", next.getStringExtra("modify"));
	}

	// on start, my data and the first group of each type are loaded into the local tables
	@Test
	public void startLoadsMyDataAndFirstGroupOfEachType() {
		// Reporting the position first lets the home screen find the two groups created next.
		located(me);
		String ksong = group(ann, "K歌群", "7");
		group(ann, "电影群", "8");
		// name is static, so it is cleared first; otherwise a value left by an earlier test could
		// satisfy the wait below at once.
		MainTabActivity.name = null;
		home();
		DBWrapper db = DBWrapper.getInstance(RuntimeEnvironment.getApplication());
		// Waits until my name is loaded and the film and K歌 tables each hold one row. The travel
		// table stays empty because no group of that type was created.
		waitFor(() -> "小明".equals(MainTabActivity.name) && db.selectThesamecitygroup("thesamecityfilmgroup", me).getCount() == 1
				&& db.selectThesamecitygroup("thesamecityksonggroup", me).getCount() == 1);
		assertEquals("男", MainTabActivity.sex);
		Cursor c = db.selectThesamecitygroup("thesamecityksonggroup", me);
		c.moveToFirst();
		assertEquals(ksong, c.getString(c.getColumnIndex("groupid")));
		assertEquals("K歌群", c.getString(c.getColumnIndex("groupname")));
		assertEquals(0, db.selectThesamecitygroup("thesamecitytravelgroup", me).getCount());
	}

	// the location timer's first tick reports my position
	@Test
	public void locationTimerReportsMyPosition() {
		// Sets the last known location as latitude 34.27 and longitude 108.95, which the
		// assertions read back as lat and lng on the server.
		TestSupport.lastKnownLocation(34.27, 108.95);
		home();
		waitFor(() -> LinjieServer.store().users.get(me).lat == 34.27);
		assertEquals(108.95, LinjieServer.store().users.get(me).lng, 0);
	}

	// with no fix the timer's tick shows the toast and reports nothing
	@Test
	public void locationTimerWithoutFixShowsToast() {
		// No last known location is set, so the tick finds no fix; the server's lat keeps its
		// initial 0.
		home();
		waitForToast("获取位置失败，请在权限管理中允许邻街获取您的位置信息");
		assertEquals(0, LinjieServer.store().users.get(me).lat, 0);
	}

	// the new-reply count shows on tab 我, and its notification opens AboutMeActivity
	@Test
	public void newReplyBadgeAndNotification() {
		String note = call("AddLinjieQ", "linjieNo", me, "contert", "第一条", "name", "小明").getProperty("AddLinjieQResult").toString();
		call("AddLinjieQuanComment", "LinJieQID", note, "CommentID", ann, "contert", "好");
		MainTabActivity home = home();
		// infoNumber holds the fetched reply count in its result field. The test waits for "1"
		// there, then runs task1 directly on the test thread instead of waiting for the timer.
		Object counter = ReflectionHelpers.getField(home, "infoNumber");
		waitFor(() -> "1".equals(ReflectionHelpers.getField(counter, "result")));
		((TimerTask) ReflectionHelpers.getField(home, "task1")).run();
		TextView badge = (TextView) home.findViewById(R.id.tab_discovery_number);
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
		// The notification is read back under the id the activity posts it with, and its content
		// intent must target AboutMeActivity.
		Notification n = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0x123);
		assertEquals("您有新的回复啦", shadowOf(n).getContentText());
		assertEquals(AboutMeActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// the chat unread count reaches the badge on tab 聊天 through "send_noread_message"
	@Test
	public void chatUnreadBadge() {
		// Waits for the IM connection first, so the badge is checked as GONE before any unread
		// count is sent.
		MainTabActivity home = home();
		TextView badge = (TextView) home.findViewById(R.id.tab_chat_number);
		waitFor(() -> RongIM.connectedUserId != null);
		assertEquals(View.GONE, badge.getVisibility());
		// totalUnreadCount is a static the IM kit reports; receiveMessage makes the home screen
		// read it again. A count of 150 must show as "99+", not as the number.
		RongIM.totalUnreadCount = 7;
		DemoContext.getInstance().receiveMessage();
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("7", badge.getText().toString());
		RongIM.totalUnreadCount = 150;
		DemoContext.getInstance().receiveMessage();
		waitFor(() -> "99+".equals(badge.getText().toString()));
	}

	// the back key on home sends the app to the background, on tab 聊天 too
	@Test
	public void backKeySendsAppToBackground() {
		// Back pressed while tab 3 is showing must move the task to the back without finishing
		// home.
		MainTabActivity home = home();
		tab(home, 3);
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((Activity) home).isTaskMovedToBack());
		assertFalse(home.isFinishing());
	}

	// pressing and releasing back on home leaves home and its tab's screen running in the background
	@Test
	public void backKeyPressAndReleaseKeepsHome() {
		// Both the key-down and key-up events are sent, and neither home nor the current tab's
		// activity may end up finishing.
		MainTabActivity home = home();
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((Activity) home).isTaskMovedToBack());
		assertFalse(home.isFinishing());
		assertFalse(home.getLocalActivityManager().getCurrentActivity().isFinishing());
	}

	// after start the IM kit is connected with my token, and the info providers answer from the back end
	@Test
	public void connectsToImWithProviders() {
		// Following ann lets the user-info provider answer for her; the group is owned by me, and
		// its IM name is asserted with "(1)" appended.
		call("AddFan", "UserID", me, "LinjieID", ann);
		String g = group(me, "K歌群", "7");
		home();
		waitFor(() -> RongIM.connectedUserId != null && RongIM.groupInfoProvider != null && RongIM.userInfoProvider != null);
		assertEquals(me, RongIM.connectedUserId);
		assertEquals("K歌群(1)", RongIM.groupInfoProvider.getGroupInfo(g).getName());
		RongIMClient.UserInfo user = RongIM.userInfoProvider.getUserInfo(ann);
		// The provider's name is compared with the server's record for the id the provider itself
		// returned.
		assertEquals(LinjieServer.store().users.get(user.getUserId()).name, user.getName());
	}

	// tab 聊天 lists the conversations started (title, last message sent), and a row opens its conversation again
	@Test
	public void sessionListShowsMyConversations() {
		// Builds three conversations in turn: a private chat with ann followed by a follow, a
		// group chat joined from the K歌 tile, and chat room 7. The list is checked at 2 rows
		// before the room is entered, then again after a tab switch reloads it.
		located(me);
		String g = group(ann, "K歌群", "7");
		// The page's name field is awaited before clicking, so that the chat and follow act on
		// loaded data.
		OtherProfileJieShaoActivity page = start(OtherProfileJieShaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherProfileJieShaoActivity.class).putExtra("linjieID", ann));
		waitFor(() -> "安娜".equals(((TextView) page.findViewById(R.id.yonghuxiangqing_suibi_name)).getText().toString()));
		click(page, R.id.tv_duihua);
		click(page, R.id.iv_follow);
		MainTabActivity home = home();
		DBWrapper db = DBWrapper.getInstance(home);
		waitFor(() -> db.selectThesamecitygroup("thesamecityksonggroup", me).getCount() == 1);
		Activity city = tab(home, 1);
		click(city, R.id.meeting_K_song);
		TQunzuGroupInfo info = TestSupport.next(city, TQunzuGroupInfo.class);
		waitFor(() -> g.equals(TestSupport.text(info, R.id.othergroup_txt_id)));
		click(info, R.id.qunzu_group_talk);
		// Two chats are open at this point: the private one and the group one.
		waitFor(() -> RongIM.chats.size() == 2);
		ListView list = (ListView) tab(home, 3).findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// Entering chat room 7 adds the third conversation; its timer is registered so it stops
		// after the test.
		ChatSpace space = start(ChatSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatSpace.class).putExtra("title", "缘来是你").putExtra("chatRoomId", "7"));
		timers.add(ReflectionHelpers.getField(space, "task"));
		tab(home, 1);
		tab(home, 3); // shown again, the list is read again
		// Each row shows its title, a space and its last message, in the order below.
		assertEquals("与安娜对话 我关注了你，你可以点击我的头像关注我成为好友。\n"
				+ "K歌群(1) 大家好！我是小明，刚加入K歌群，请大家多多关照！\n7 进入了聊天室\n", rows(list));
		// Row 1 is the group; clicking it must open that group's chat again as the third chat
		// opened.
		list.performItemClick(null, 1, 0);
		assertEquals("GROUP " + g + " K歌群(1)", RongIM.chats.get(2).toString());
	}

	/**
	 * Builds each row through the adapter with no view to recycle, so every row is read, not only
	 * those laid out, giving "text1 text2" lines each ended by a newline.
	 */
	private static String rows(ListView list) {
		String rows = "";
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows += TestSupport.text(row, android.R.id.text1) + " " + TestSupport.text(row, android.R.id.text2) + "\n";
		}
		return rows;
	}

	// my own info, answered after my fans', still gives each fan's own name
	@Test
	public void imUserInfoKeepsFansWhenMyInfoComesLast() {
		// Following ann makes her a fan of mine; the fans' answer is handed over before my own
		// info, and afterwards the provider must still give each user their own name.
		call("AddFan", "UserID", me, "LinjieID", ann);
		connRong rong = new connRong();
		rong.getData(call("getUserIdInfoFan", "userId", me));
		rong.getUserData(call("getUserIdInfo", "userId", me));
		assertEquals("安娜", RongIM.userInfoProvider.getUserInfo(ann).getName());
		assertEquals("小明", RongIM.userInfoProvider.getUserInfo(me).getName());
	}

	// nearby people: a pull to refresh keeps the time filter and shows the load-more footer once
	@Test
	public void nearbyPeopleRefreshKeepsFilterAndOneFooter() {
		// 20 people besides me: the server's first page is full
		for (int i = 0; i < 18; i++) {
			// These 18 users, ann and the one registered below make the 20.
			TestSupport.register("邻居" + i, "123456", "男");
		}
		// Registration and last report are both moved 10 days back: 10 × 1440 minutes × 60000 ms =
		// 864,000,000 ms, so the "1小时" filter must leave this user out.
		Store.User old = LinjieServer.store().user(TestSupport.register("十天", "123456", "女"));
		old.registered = old.reported = System.currentTimeMillis() - 10 * 1440 * 60000L;
		MainLinJieActivity.Fresh = "";
		NearByPeopleActivity host = start(NearByPeopleActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearByPeopleActivity.class).putExtra("name", "附近的人"));
		ListView list = (ListView) host.findViewById(R.id.nearby_people_mmrlv_list);
		// Waits until an adapter is set and at least one neighbour is listed.
		waitFor(() -> list.getAdapter() != null && shown(list).contains("邻居"));
		refresh(list);
		// After a refresh the list must have exactly two footer views.
		assertEquals(2, list.getFooterViewsCount());
		// Opens the filter popup, picks "1小时" by its label text and submits; afterwards the
		// ten-day-old user must be gone while neighbours remain.
		click(host, R.id.activity_discovery_fujinderen_shaixuan);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ArrayList<View> label = new ArrayList<View>();
		popup.findViewsWithText(label, "1小时", View.FIND_VIEWS_WITH_TEXT);
		label.get(0).performClick();
		popup.findViewById(R.id.dialog_nearby_btn_submit).performClick();
		waitFor(() -> shown(list).contains("邻居") && !shown(list).contains("十天"));
		// A second pull must keep the filter, so the old user stays hidden.
		refresh(list);
		assertTrue(shown(list).contains("邻居"));
		assertFalse(shown(list).contains("十天"));
	}

	/**
	 * Waits until the adapter is a different object from before the pull, so it relies on each
	 * load setting a new adapter.
	 */
	private static void refresh(ListView list) {
		Object before = list.getAdapter();
		TestSupport.pull(list);
		waitFor(() -> list.getAdapter() != before);
	}

	/**
	 * Gathers text depth-first: a TextView gives its text and a space, a ListView gives every item
	 * through its adapter, and other groups give their children. ListView is a ViewGroup, so it
	 * must be tested first; views of any other kind give "".
	 */
	private static String shown(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		String s = "";
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				s += shown(list.getAdapter().getView(i, null, list));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				s += shown(((ViewGroup) v).getChildAt(i));
			}
		}
		return s;
	}

	// searching for a friend while the network is down answers instead of stopping the app
	@Test
	public void friendSearchWithoutNetworkAnswers() throws Exception {
		// The query is typed while the server still runs; the server stops only for the click.
		AddFriendActivity add = start(AddFriendActivity.class);
		TestSupport.type(add, R.id.add_user_edit, ann);
		LinjieServer.stop();
		try {
			click(add, R.id.add_btn);
			assertEquals("正在查找，请稍候...", ShadowToast.getTextOfLatestToast());
			// The search must go on to show some other message after the "searching" toast.
			waitFor(() -> !"正在查找，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarts the server even when an assertion fails, so the rest of the run can reach
			// it.
			TestSupport.freshServer();
		}
	}

	// private chat from a user's page
	@Test
	public void privateChatFromUserPage() {
		// The page is opened for ann and its name is awaited before starting the chat.
		OtherProfileJieShaoActivity page = start(OtherProfileJieShaoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), OtherProfileJieShaoActivity.class).putExtra("linjieID", ann));
		waitFor(() -> "安娜".equals(((TextView) page.findViewById(R.id.yonghuxiangqing_suibi_name)).getText().toString()));
		click(page, R.id.tv_duihua);
		// The first chat opened must be a private one with ann, titled with her name.
		assertEquals("PRIVATE " + ann + " 与安娜对话", RongIM.chats.get(0).toString());
	}

	// group chat from the K歌 tile of tab 同城: join the group, then the tile goes straight into its chat
	@Test
	public void groupChatFromSameCityTile() {
		// Position and group come first so the home screen loads the group into the K歌 table.
		located(me);
		String g = group(ann, "K歌群", "7");
		MainTabActivity home = home();
		DBWrapper db = DBWrapper.getInstance(home);
		waitFor(() -> db.selectThesamecitygroup("thesamecityksonggroup", me).getCount() == 1);
		TheSameMeeting city = (TheSameMeeting) tab(home, 1);
		click(city, R.id.meeting_K_song);
		Intent card = waitForStarted(city);
		assertEquals(g, card.getStringExtra("GroupsId"));
		TQunzuGroupInfo info = start(TQunzuGroupInfo.class, card);
		waitFor(() -> g.equals(((TextView) info.findViewById(R.id.othergroup_txt_id)).getText().toString()));
		// Talking from the card joins me to the group on the server, opens its chat and sends the
		// greeting shown below.
		click(info, R.id.qunzu_group_talk);
		waitForToast("添加成功");
		assertTrue(LinjieServer.store().groups.get(Long.valueOf(g)).members.contains(me));
		assertEquals("GROUP " + g + " K歌群(1)", RongIM.chats.get(0).toString());
		assertEquals("大家好！我是小明，刚加入K歌群，请大家多多关照！", RongIM.sentMessages.get(0).text);
		click(city, R.id.meeting_K_song);
		assertEquals("GROUP " + g + " K歌群(1)", RongIM.chats.get(1).toString());
	}

	// a chat-room tile of tab 同城 shows its member count and opens the room with its members
	@Test
	public void joinThemedChatRoom() {
		// Room 7 gets one member and room 8 two; nobody joins the room behind the third counter,
		// which must show 0.
		LinjieServer.store().joinChatroom("7", ann);
		LinjieServer.store().joinChatroom("8", ann);
		LinjieServer.store().joinChatroom("8", me);
		MainTabActivity home = home();
		TheSameMeeting city = (TheSameMeeting) tab(home, 1);
		TextView count = (TextView) city.findViewById(R.id.the_generation_after_nineties_chatNums);
		TextView count8 = (TextView) city.findViewById(R.id.relaxtion_and_entertinment_chatNums);
		TextView count13 = (TextView) city.findViewById(R.id.emotion_and_marriage_chatNums);
		waitFor(() -> "1".equals(count.getText().toString()) && "2".equals(count8.getText().toString())
				&& "0".equals(count13.getText().toString()));
		// The tile shows a connecting toast, then starts ChatSpace with chatRoomId 7.
		click(city, R.id.the_generation_after_nineties);
		assertEquals("正在连接“缘来是你”，请稍后", ShadowToast.getTextOfLatestToast());
		Intent next = waitForStarted(city);
		assertEquals("7", next.getStringExtra("chatRoomId"));
		ChatSpace space = start(ChatSpace.class, next);
		timers.add(ReflectionHelpers.getField(space, "task"));
		assertEquals("CHATROOM 7 null", RongIM.joinedChatrooms.get(0).toString());
		GridView members = (GridView) space.findViewById(R.id.gvMembers);
		// the first poll may run before the room is joined: the next one (5 s later) counts me too
		waitFor(() -> {
			// Each check advances the main looper 100 ms, so scheduled polls and their UI updates
			// get to run.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return members.getAdapter() != null && members.getAdapter().getCount() == 2;
		});
		assertEquals("CHATROOM 7 进入了聊天室", RongIM.sentMessages.get(0).toString());
		// The title gets the member count appended once both members are counted.
		waitFor(() -> "缘来是你(2)".equals(((ActionBar) space.findViewById(R.id.rc_actionbar)).getTitleTextView().getText().toString()));
		// a volume key leaves the polling on: someone who comes in later is counted
		space.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A new user joins room 7 on the server, and a later poll must count three.
		LinjieServer.store().joinChatroom("7", TestSupport.register("鲍勃", "123456", "男"));
		waitFor(() -> "缘来是你(3)".equals(((ActionBar) space.findViewById(R.id.rc_actionbar)).getTitleTextView().getText().toString()));
	}

	// a poll that finds the room still empty leaves the title as it is
	@Test
	public void chatRoomPollOfAnEmptyRoom() {
		RongIM.connectedUserId = null; // not connected: entering the room is not recorded
		ChatSpace space = start(ChatSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatSpace.class).putExtra("title", "缘来是你").putExtra("chatRoomId", "9"));
		timers.add(ReflectionHelpers.getField(space, "task"));
		// mAsyncTasks is the activity's list of running poll tasks; the test waits until at least
		// two exist and all of them have finished.
		List<AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(space, "mAsyncTasks");
		waitFor(() -> tasks.size() >= 2 && tasks.stream().allMatch(t -> t.getStatus() == AsyncTask.Status.FINISHED));
		// 1100 ms of looper time lets the finished polls' updates reach the title.
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals("缘来是你(1)", ((ActionBar) space.findViewById(R.id.rc_actionbar)).getTitleTextView().getText().toString());
	}

	// a chat room closed by the system, not by back, stops polling
	@Test
	public void chatRoomClosedWithoutBackStopsPolling() throws Exception {
		// The controller drives the lifecycle directly, so the room closes without any back press.
		ActivityController<ChatSpace> c = Robolectric.buildActivity(ChatSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatSpace.class).putExtra("title", "缘来是你").putExtra("chatRoomId", "9")).setup();
		timers.add(ReflectionHelpers.getField(c.get(), "task"));
		List<AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(c.get(), "mAsyncTasks");
		waitFor(() -> tasks.size() >= 2);
		c.pause().stop().destroy();
		// Sleeps past the 5-second poll interval; a poll still running would add a task, so the
		// list must stay empty.
		Thread.sleep(5500);
		assertTrue(tasks.isEmpty());
	}

	// the chat room's back button leaves the room
	@Test
	public void leaveChatRoom() {
		// The home screen connects the IM kit first, since entering a room is recorded only while
		// connected.
		home();
		waitFor(() -> RongIM.connectedUserId != null);
		ActivityController<ChatSpace> c = Robolectric.buildActivity(ChatSpace.class,
				new Intent(RuntimeEnvironment.getApplication(), ChatSpace.class).putExtra("title", "缘来是你").putExtra("chatRoomId", "7")).setup();
		timers.add(ReflectionHelpers.getField(c.get(), "task"));
		// Setting up ChatSpace already adds me to room 7 on the server.
		assertTrue(LinjieServer.store().rooms.get("7").members.contains(me));
		ActionBar bar = (ActionBar) c.get().findViewById(R.id.rc_actionbar);
		// Child 0 of the action bar is its back button; clicking it must finish the activity.
		bar.getChildAt(0).performClick();
		assertTrue(c.get().isFinishing());
		// Destroying the activity records the quit and removes me from the room on the server.
		c.pause().stop().destroy();
		assertEquals("CHATROOM 7 null", RongIM.quitChatrooms.get(0).toString());
		assertFalse(LinjieServer.store().rooms.get("7").members.contains(me));
	}

	// tapping a sender's portrait in a chat opens their page
	@Test
	public void portraitInChatOpensSendersPage() {
		// The home screen installs the conversation listener; clicking ann's portrait in a chat
		// room must start her profile page, which then loads her name.
		MainTabActivity home = home();
		RongIM.conversationBehaviorListener.onClickUserPortrait(home, ConversationType.CHATROOM,
				new RongIMClient.UserInfo(ann, "安娜", ""));
		Intent next = waitForStarted(home);
		OtherProfileJieShaoActivity page = start(OtherProfileJieShaoActivity.class, next);
		waitFor(() -> "安娜".equals(((TextView) page.findViewById(R.id.yonghuxiangqing_suibi_name)).getText().toString()));
	}
}
