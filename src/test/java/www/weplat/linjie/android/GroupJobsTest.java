/*
 * Drives the group screens under Robolectric against the back end, which setUp resets and fills
 * with an owner and a member, both reported at one fixed spot that is also the device position.
 * Groups are created on the server with group() and joined with join(); the tests then walk from
 * the home tabs into the nearby list, the same-city type tiles, group cards, the member list, the
 * create form, the IM kit's group settings and the group-activity pager. Results are read from
 * rows and texts, started intents, the server Store, and RongIM's records of joins, quits, chats
 * and sent messages. Several tests stop the server mid-flow to check that a failed request shows a
 * network toast and leaves the button usable.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.weplat.linjie.android.TestSupport.call;
import static www.weplat.linjie.android.TestSupport.click;
import static www.weplat.linjie.android.TestSupport.next;
import static www.weplat.linjie.android.TestSupport.start;
import static www.weplat.linjie.android.TestSupport.text;
import static www.weplat.linjie.android.TestSupport.waitFor;
import static www.weplat.linjie.android.TestSupport.waitForStarted;
import static www.weplat.linjie.android.TestSupport.waitForToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConversationType;
import server.LinjieServer;
import www.weplat.linjie.android.activity.CreateGroup;
import www.weplat.linjie.android.activity.GroupActivity;
import www.weplat.linjie.android.activity.GroupInformation;
import www.weplat.linjie.android.activity.ImageFactoryActivity;
import www.weplat.linjie.android.activity.InviteFriends;
import www.weplat.linjie.android.activity.OpenBaiduMap;
import www.weplat.linjie.android.activity.OtherGroupInfo;
import www.weplat.linjie.android.activity.PostActivity;
import www.weplat.linjie.android.activity.PostActivityType;
import www.weplat.linjie.android.activity.QunchengyuanActivity;
import www.weplat.linjie.android.activity.TQunzuGroupInfo;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.NearByGroupActivity;
import www.weplat.linjie.android.activity.maintabs.TheSameMeeting;
import www.weplat.linjie.android.activity.maintabs.UserSettingActivity;
import www.weplat.linjie.android.activity.WelcomeActivity;
import www.weplat.linjie.android.db.DBHelper;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.entity.NearByGroup;

/** Groups: nearby groups, the city's interest groups, group cards, members, creating, inviting, leaving; group activities. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
	/**
	 * The fixed spot for the device, owner and member; distances in expected strings are counted
	 * from here.
	 */
	private static final double LAT = 34.25, LNG = 108.95;
	/**
	 * Table suffixes of the six types, in the order of TILES; sameCity counts rows of the
	 * thesamecity<type>group tables.
	 */
	private static final String[] TYPES = { "ksong", "film", "dinner", "dance", "bingdate", "travel" };
	/**
	 * Tile i stands for group type 7 + i, as eachTileEntersMyCitysGroupOfItsType sets up.
	 */
	private static final int[] TILES = { R.id.meeting_K_song, R.id.meeting_film, R.id.meeting_dinner, R.id.meeting_dance,
			R.id.meeting_blind_date, R.id.meeting_travel };
	/**
	 * Account numbers from setUp; owner manages every group that group() makes.
	 */
	private String me, owner;
	/**
	 * The last same-city tab and nearby screen opened, kept so tests can click in them and read
	 * what they start.
	 */
	private TheSameMeeting meeting;
	private NearByGroupActivity nearby;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		owner = TestSupport.register("群主", "123456", "女");
		me = TestSupport.register("小明", "123456", "男");
		locate(LAT, LNG);
		report(owner, LAT, LNG);
		// Both users stand at the same spot, so results that depend on distance depend only on
		// where the groups are.
		report(me, LAT, LNG);
	}

	/** The device's position, as the location stand-in reports it. */
	private static void locate(double lat, double lng) {
		TestSupport.lastKnownLocation(lat, lng);
		// The client is started after each change so the app reads the new position, which
		// nearbyGroupsAreOrderedFromWhereIAmNow uses to move mid-test.
		BaseApplication.mLocationClient.start();
	}

	/** A position the back end already holds for a user (reported on an earlier run). */
	private static void report(String who, double lat, double lng) {
		// Latitude is sent under the name "dimension", and both coordinates as strings.
		call("UpdateLocationTime", "LinjieNo", who, "longitude", String.valueOf(lng), "dimension", String.valueOf(lat));
	}

	private String group(String name, String type, double lat, double lng) {
		// Creates a group managed by owner through AddGroupsTwo and returns the new id from the
		// reply; GroupYZ and GroupGK are 0 and there is no picture.
		return call("AddGroupsTwo", "name", name, "ManagerID", owner, "Description", name + "的介绍", "GroupType", type,
				"Longitude", String.valueOf(lng), "Dimension", String.valueOf(lat), "GroupYZ", 0, "GroupGK", 0,
				"Picture", "", "LocationName", "西安").getProperty("AddGroupsTwoResult").toString();
	}

	private static void join(String who, String group) {
		call("GroupAddMembers", "UserID", who, "GroupID", group);
	}

	/** The home tabs, reached from the launcher as `who`. */
	private static MainTabActivity home(String who) {
		TestSupport.signIn(who, "123456");
		// After signing in, the welcome screen goes straight on to MainTabActivity, which next()
		// takes.
		return next(start(WelcomeActivity.class), MainTabActivity.class);
	}

	private static <T extends Activity> T tab(MainTabActivity home, int index, Class<T> cls) {
		TabHost tabs = home.getTabHost();
		tabs.setCurrentTab(index);
		// Idling after the switch lets the tab's activity be created; it is then found under its
		// class name as the id.
		ShadowLooper.idleMainLooper();
		return cls.cast(home.getLocalActivityManager().getActivity(cls.getName()));
	}

	/** Tab 同城 once the home screen has stored the first group of each type in my city. */
	private TheSameMeeting sameCity(int groupsOfMyCity) {
		MainTabActivity home = home(me);
		waitFor(() -> {
			// A negative count skips the wait, for callers that only need the tab.
			if (groupsOfMyCity < 0) return true;
			int n = 0;
			for (String t : TYPES) {
				// Sums rows of all six tables: sameCity(6) waits until a group of each type is
				// stored, and sameCity(0) expects none.
				Cursor c = DBHelper.getInstance(home).getReadableDatabase().query("thesamecity" + t + "group", null, null, null, null, null, null);
				n += c.getCount();
				c.close();
			}
			return n == groupsOfMyCity;
		});
		return meeting = tab(home, 1, TheSameMeeting.class);
	}

	private static ListView groupList(NearByGroupActivity a) {
		return (ListView) a.findViewById(R.id.nearby_group_mmrelv_list);
	}

	private static NearByGroup row(ListView l, int i) {
		// Indexes past the header views, so i = 0 is the first group.
		return (NearByGroup) l.getItemAtPosition(i + l.getHeaderViewsCount());
	}

	private static int rows(ListView l) {
		// Group rows only: the adapter count less headers and footers, or 0 before an adapter is
		// set.
		return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static List<String> names(ListView l) {
		List<String> n = new ArrayList<String>();
		for (int i = 0; i < rows(l); i++) {
			View v = l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
			// Each entry is the shown name plus the row's juli field, for example "近群 1.11km".
			n.add(text(v, R.id.nearby_group_item_htv_nickname) + " " + ReflectionHelpers.getField(row(l, i), "juli"));
		}
		return n;
	}

	private static void clickRow(ListView l, int i) {
		int p = i + l.getHeaderViewsCount();
		l.performItemClick(l.getAdapter().getView(p, null, l), p, l.getAdapter().getItemId(p));
		ShadowLooper.idleMainLooper();
	}

	private NearByGroupActivity nearbyGroups(int count) {
		// Opens the nearby screen from the same-city tab's location icon and waits until count
		// groups are listed.
		click(sameCity(-1), R.id.meeting_location_image);
		NearByGroupActivity a = next(meeting, NearByGroupActivity.class);
		waitFor(() -> rows(groupList(a)) == count);
		return nearby = a;
	}

	private static List<String> members(String group) {
		// Members in the store's order; the tests expect the owner first, then joiners in the
		// order they joined.
		return new ArrayList<String>(LinjieServer.store().groupMembers(group));
	}

	private static RongIM.Record last(List<RongIM.Record> records) {
		return records.get(records.size() - 1);
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Fails on a dialog already dismissed, not only on a missing one.
		assertTrue(d.isShowing());
		return d;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static GroupInformation groupSettings(String group) {
		Intent im = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://www.weplat.linjie.android/conversationsetting/group?targetId=" + group));
		assertEquals(GroupInformation.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(im, 0).activityInfo.name);
		return start(GroupInformation.class, im);
	}

	// ---- nearby groups (tab 同城, location icon) ----

	@Test
	public void nearbyGroupsListedWithTheirDistance() {
		// Expected distances fit about 111.19 km per degree of latitude: 0.01° is 1.11 km, 0.05°
		// 5.56 km, 0.2° 22.24 km, and rows come nearest first.
		String far = group("远群", "7", LAT + 0.2, LNG), near = group("近群", "8", LAT + 0.01, LNG);
		group("中群", "9", LAT + 0.05, LNG);
		ListView l = groupList(nearbyGroups(3));
		assertEquals(List.of("近群 1.11km", "中群 5.56km", "远群 22.24km"), names(l));
		assertEquals(near, row(l, 0).getGroupNo());
		assertEquals(far, row(l, 2).getGroupNo());
	}

	@Test
	public void pullingRefreshesNearbyGroups() {
		group("老群", "7", LAT + 0.01, LNG);
		ListView l = groupList(nearbyGroups(1));
		group("新群", "8", LAT + 0.001, LNG);
		// A down, a 295-pixel drag and an up make a pull; the group made after the first load only
		// shows if the list reloads.
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 5, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
		l.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
		waitFor(() -> rows(l) == 2);
		// 0.001° is 0.11 km, so the new group now heads the list.
		assertEquals(List.of("新群 0.11km", "老群 1.11km"), names(l));
	}

	@Test
	public void nearbyGroupCardShowsMembersAndTalkForAMember() {
		String g = group("跑步群", "2", LAT + 0.01, LNG);
		join(me, g);
		ListView l = groupList(nearbyGroups(1));
		clickRow(l, 0);
		OtherGroupInfo card = next(nearby, OtherGroupInfo.class);
		// Type "2" shows as 开放群, and the title adds the member count: owner plus me gives (2).
		assertEquals("跑步群(2)", text(card, R.id.other_group_name));
		assertEquals(owner, text(card, R.id.othergroup_txt_managerid));
		assertEquals("开放群", text(card, R.id.othergroup_txt_type));
		assertEquals("跑步群的介绍", text(card, R.id.othergroup_txt_description));
		GridView grid = (GridView) card.findViewById(R.id.gv_main_a);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2
				&& "对话".equals(text(card, R.id.other_group_join_text)));
		assertEquals(me, ((Grouppeoples) grid.getAdapter().getItem(1)).getLinjieid());
	}

	@Test
	public void nearbyGroupsAreOrderedFromWhereIAmNow() {
		group("东群", "7", LAT, LNG + 0.3);
		group("西群", "8", LAT, LNG - 0.1);
		// At latitude 34.25 a degree of longitude is about 0.827 of a degree of latitude: 0.1°
		// gives 9.19 km, 0.3° 27.57 km.
		assertEquals(List.of("西群 9.19km", "东群 27.57km"), names(groupList(nearbyGroups(2))));
		locate(LAT, LNG + 0.3);
		// After moving 0.3° east the east group is 0 km away and the west one 0.4°, 36.77 km, so
		// the order flips.
		assertEquals(List.of("东群 0km", "西群 36.77km"), names(groupList(nearbyGroups(2))));
	}

	// ---- my city's interest groups (tab 同城) ----

	@Test
	public void eachTileEntersMyCitysGroupOfItsType() {
		String[] ids = new String[6];
		for (int i = 0; i < 6; i++) {
			// Group i gets type 7 + i and lies 0.01·i° north, so all six are near enough to be
			// stored for my city.
			ids[i] = group("类型" + (7 + i), String.valueOf(7 + i), LAT + 0.01 * i, LNG);
		}
		sameCity(6);
		for (int i = 0; i < 6; i++) {
			click(meeting, TILES[i]);
			Intent card = waitForStarted(meeting);
			assertEquals(TQunzuGroupInfo.class.getName(), card.getComponent().getClassName());
			// Each tile opens its own group's card, passing the id and the table its first group
			// came from.
			assertEquals(ids[i], card.getStringExtra("GroupsId"));
			assertEquals("thesamecity" + TYPES[i] + "groupfirst", card.getStringExtra("tableFirst"));
		}
	}

	@Test
	public void withNoneYetTheFirstGroupOfATypeIsOffered() {
		sameCity(0);
		click(meeting, R.id.meeting_dance);
		AlertDialog d = dialog();
		assertEquals("您将创建所在城市同类型第一个群组，是否继续？", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent form = waitForStarted(meeting);
		assertEquals(CreateGroup.class.getName(), form.getComponent().getClassName());
		// Dance is the fourth tile, so the form gets type 7 + 3 = 10.
		assertEquals("10", form.getStringExtra("group_typeid"));
	}

	@Test
	public void onlyAGroupInMyCityCountsAsTheFirstOfItsType() {
		// A K-song group far off in another city does not count; only the nearby film group is
		// stored, so sameCity(1).
		group("北京K歌", "7", 39.9, 116.4);
		String film = group("西安电影", "8", LAT + 0.02, LNG);
		sameCity(1);
		click(meeting, R.id.meeting_K_song);
		assertEquals("您将创建所在城市同类型第一个群组，是否继续？", shadowOf(dialog()).getMessage().toString());
		press(dialog(), DialogInterface.BUTTON_NEGATIVE);
		// Declining the offer starts nothing.
		assertNull(shadowOf(meeting).getNextStartedActivity());
		click(meeting, R.id.meeting_film);
		assertEquals(film, waitForStarted(meeting).getStringExtra("GroupsId"));
	}

	private TQunzuGroupInfo kSongCard(String g) {
		sameCity(1);
		click(meeting, R.id.meeting_K_song);
		TQunzuGroupInfo card = next(meeting, TQunzuGroupInfo.class);
		// Waits for the group id so the card's server data has loaded before any click.
		waitFor(() -> g.equals(text(card, R.id.othergroup_txt_id)));
		return card;
	}

	@Test
	public void joinAGroupFromItsCard() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		TQunzuGroupInfo card = kSongCard(g);
		assertEquals("K歌群(1)", text(card, R.id.header_htv_title));
		assertEquals(owner, text(card, R.id.othergroup_txt_managerid));
		click(card, R.id.qunzu_group_talk);
		// Joining adds me on the server, joins and greets through RongIM, opens a group chat
		// titled with the count before the join, and closes the card.
		waitForToast("添加成功");
		assertEquals(List.of(owner, me), members(g));
		assertEquals(g, last(RongIM.joinedGroups).targetId);
		assertEquals("大家好！我是小明，刚加入K歌群，请大家多多关照！", last(RongIM.sentMessages).text);
		assertEquals(ConversationType.GROUP + " " + g + " K歌群(1)", last(RongIM.chats).toString());
		assertTrue(card.isFinishing());
	}

	@Test
	public void aJoinWithTheConnectionLostCanBeTriedAgain() throws Exception {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		TQunzuGroupInfo card = kSongCard(g);
		// With the server down the join fails; finally restarts it so the rest of the test, and
		// later tests, have one.
		LinjieServer.stop();
		try {
			click(card, R.id.qunzu_group_talk);
			waitForToast("网络异常，请稍后重试");
		} finally {
			TestSupport.startServer();
		}
		// The button must be usable again after the failure.
		assertTrue(card.findViewById(R.id.qunzu_group_talk).isClickable());
		click(card, R.id.qunzu_group_talk);
		waitForToast("添加成功");
		assertEquals(List.of(owner, me), members(g));
	}

	@Test
	public void aJoinedMemberGoesStraightToChatAndIsNotJoinedTwice() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		TQunzuGroupInfo card = kSongCard(g);
		click(card, R.id.qunzu_group_talk);
		waitForToast("添加成功");
		int chats = RongIM.chats.size();
		click(meeting, R.id.meeting_K_song);
		assertEquals(chats + 1, RongIM.chats.size());
		assertEquals(g, last(RongIM.chats).targetId);
		assertNull(shadowOf(meeting).getNextStartedActivity());
		ListView l = groupList(nearbyGroups(1));
		clickRow(l, 0);
		OtherGroupInfo other = next(nearby, OtherGroupInfo.class);
		waitFor(() -> "对话".equals(text(other, R.id.other_group_join_text)));
		click(other, R.id.other_group_join);
		// 对话 on the nearby card opens the chat without a second join.
		assertEquals(1, RongIM.joinedGroups.size());
		assertEquals(g, last(RongIM.chats).targetId);
		assertEquals(List.of(owner, me), members(g));
	}

	@Test
	public void joinANearbyGroup() {
		String g = group("读书群", "1", LAT + 0.01, LNG);
		ListView l = groupList(nearbyGroups(1));
		clickRow(l, 0);
		OtherGroupInfo card = next(nearby, OtherGroupInfo.class);
		assertEquals("封闭群", text(card, R.id.othergroup_txt_type));
		GridView grid = (GridView) card.findViewById(R.id.gv_main_a);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		assertFalse("对话".equals(text(card, R.id.other_group_join_text)));
		click(card, R.id.other_group_join);
		waitForToast("你已经是群成员了，跟大家打个招呼吧。");
		// The join turns the label to 对话 and opens the group chat, with the count before the join
		// in its text.
		assertEquals("对话", text(card, R.id.other_group_join_text));
		assertEquals(List.of(owner, me), members(g));
		assertEquals(g + " 读书群(1)", last(RongIM.joinedGroups).targetId + " " + last(RongIM.joinedGroups).text);
		assertEquals(g, last(RongIM.chats).targetId);
		// back from the chat, 对话 opens it again without joining twice
		assertTrue(card.findViewById(R.id.other_group_join).isClickable());
		int chats = RongIM.chats.size();
		click(card, R.id.other_group_join);
		assertEquals(chats + 1, RongIM.chats.size());
		assertEquals(1, RongIM.joinedGroups.size());
	}

	@Test
	public void aNearbyGroupJoinWithTheConnectionLostCanBeTriedAgain() throws Exception {
		String g = group("读书群", "1", LAT + 0.01, LNG);
		ListView l = groupList(nearbyGroups(1));
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception during the failed join lands in crash[0]; the old handler is put
		// back in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		LinjieServer.stop();
		OtherGroupInfo card;
		try {
			clickRow(l, 0);
			card = next(nearby, OtherGroupInfo.class);
			click(card, R.id.other_group_join);
			waitForToast("网络异常，请稍后重试");
			// A lost connection must end in a toast, not an uncaught exception.
			assertNull(crash[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
			TestSupport.startServer();
		}
		assertTrue(card.findViewById(R.id.other_group_join).isClickable());
		click(card, R.id.other_group_join);
		waitForToast("你已经是群成员了，跟大家打个招呼吧。");
		assertEquals(List.of(owner, me), members(g));
	}

	@Test
	public void aRefusedNearbyGroupJoinOpensNoChat() {
		group("读书群", "1", LAT + 0.01, LNG);
		clickRow(groupList(nearbyGroups(1)), 0);
		OtherGroupInfo card = next(nearby, OtherGroupInfo.class);
		waitFor(() -> ((GridView) card.findViewById(R.id.gv_main_a)).getAdapter() != null);
		LinjieServer.store().groups.clear(); // the owner dissolved it meanwhile
		click(card, R.id.other_group_join);
		waitForToast("添加失败");
		assertTrue(RongIM.joinedGroups.isEmpty() && RongIM.chats.isEmpty());
		// The button stays usable after the refusal.
		assertTrue(card.findViewById(R.id.other_group_join).isClickable());
	}

	@Test
	public void groupMembersListed() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		String ann = TestSupport.register("安娜", "123456", "女");
		// A third account joins; the list must show the owner first and the newest member second,
		// with me not a member.
		join(ann, g);
		TQunzuGroupInfo card = kSongCard(g);
		click(card, R.id.group_members);
		QunchengyuanActivity list = next(card, QunchengyuanActivity.class);
		ListView l = (ListView) list.findViewById(R.id.nearby_people_mmrlv_list);
		waitFor(() -> rows(l) == 2);
		View second = l.getAdapter().getView(1 + l.getHeaderViewsCount(), null, l);
		assertEquals("安娜", text(second, R.id.user_item_htv_name));
		assertEquals("群主", text(l.getAdapter().getView(l.getHeaderViewsCount(), null, l), R.id.user_item_htv_name));
	}

	// ---- creating a group ----

	private CreateGroup createForm() {
		sameCity(0);
		click(meeting, R.id.meeting_K_song);
		// With no groups stored, accepting the K-song tile's offer opens an empty create form.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		return next(meeting, CreateGroup.class);
	}

	private static void chooseType(CreateGroup form, int option) {
		click(form, R.id.choose_grouptype_rel);
		// The type menu is a PopupWindow; the option is clicked inside its content view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.getContentView().findViewById(option).performClick());
		ShadowLooper.idleMainLooper();
	}

	private static void choosePlace(CreateGroup form, String place) {
		click(form, R.id.choose_place_rel);
		Intent ask = waitForStarted(form);
		OpenBaiduMap map = start(OpenBaiduMap.class, ask);
		((EditText) map.findViewById(R.id.openbaidumap_et_place)).setText(place);
		click(map, R.id.openbaidumap_btn_confirm);
		// The map screen only finishes with a result for a non-empty place; an empty one stays
		// open and shows 请输入位置.
		if (map.isFinishing()) {
			shadowOf(form).receiveResult(ask, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		}
	}

	private static void createClick(CreateGroup form, String toast) {
		click(form, R.id.new_group_create);
		waitForToast(toast);
	}

	@Test
	public void createGroupChecksEachFieldInItsOrder() {
		CreateGroup form = createForm();
		// Fields are checked in order, name, description, type, place, picture, each toast naming
		// the first one missing.
		createClick(form, "请输入群名称");
		((EditText) form.findViewById(R.id.new_group_name)).setText("周末K歌");
		createClick(form, "请输入群描述");
		((EditText) form.findViewById(R.id.new_group_description)).setText("每周六唱歌");
		createClick(form, "请选择群分类");
		chooseType(form, R.id.K_song_text);
		createClick(form, "请选择群位置");
		choosePlace(form, "");
		waitForToast("请输入位置");
		choosePlace(form, "钟楼");
		assertEquals("钟楼", text(form, R.id.choose_place));
		createClick(form, "请选择群头像");
		// No refused try may create a group.
		assertTrue(LinjieServer.store().groups.isEmpty());
	}

	/** Creating a group, on the form opened from the nearby groups screen. */
	@Test
	public void createAGroupWithTypePlaceAndPicture() throws Exception {
		// The picture goes through ImageFactoryActivity before upload, as on the avatar form.
		Uri picture = TestSupport.albumPicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png"), 800, 600);
		click(nearbyGroups(0), R.id.create_group_NearByGroup);
		CreateGroup form = next(nearby, CreateGroup.class);
		((EditText) form.findViewById(R.id.new_group_name)).setText("周末电影");
		((EditText) form.findViewById(R.id.new_group_description)).setText("每周看电影");
		chooseType(form, R.id.film_text);
		assertEquals("电影", text(form, R.id.choose_grouptype_text));
		choosePlace(form, "钟楼");
		click(form, R.id.choose_photo);
		Intent pick = waitForStarted(form);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = waitForStarted(form);
		ImageFactoryActivity cropper = start(ImageFactoryActivity.class, crop);
		click(cropper, R.id.imagefactory_btn_ok);
		shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// imageUrl is set once the upload returns; only then can the create succeed.
		waitFor(() -> ReflectionHelpers.getField(form, "imageUrl") != null);
		click(form, R.id.new_group_create);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "创建成功，是否邀请好友加入群组".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// The group gets the device position and me as manager; type 8 is film.
		server.Store.Group g = LinjieServer.store().groups.firstEntry().getValue();
		assertEquals("周末电影 每周看电影 8 钟楼 " + me, g.name + " " + g.description + " " + g.type + " " + g.locationName + " " + g.manager);
		assertEquals(LAT, g.lat, 1e-9);
		assertEquals(LNG, g.lng, 1e-9);
		assertTrue(LinjieServer.store().files.containsKey(g.picture));
		// The creator joins the new group's chat at once.
		assertEquals(String.valueOf(g.id), last(RongIM.joinedGroups).targetId);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent invite = waitForStarted(form);
		assertEquals(InviteFriends.class.getName(), invite.getComponent().getClassName());
		assertEquals(String.valueOf(g.id), invite.getStringExtra("groupId"));
		// The invite screen starts with me as the only member.
		assertEquals(List.of(me), invite.getStringArrayListExtra("group"));
		assertTrue(form.isFinishing());
	}

	@Test
	public void aCreateThatFailsCanBeTriedAgain() throws Exception {
		Uri picture = TestSupport.albumPicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png"), 800, 600);
		CreateGroup form = createForm();
		((EditText) form.findViewById(R.id.new_group_name)).setText("周末K歌");
		((EditText) form.findViewById(R.id.new_group_description)).setText("每周六唱歌");
		chooseType(form, R.id.K_song_text);
		choosePlace(form, "钟楼");
		click(form, R.id.choose_photo);
		shadowOf(form).receiveResult(waitForStarted(form), Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = waitForStarted(form);
		ImageFactoryActivity cropper = start(ImageFactoryActivity.class, crop);
		click(cropper, R.id.imagefactory_btn_ok);
		shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> ReflectionHelpers.getField(form, "imageUrl") != null);
		// Stopping only after the upload makes the create call alone fail; after restart the same
		// form creates the group.
		LinjieServer.stop();
		createClick(form, "网络异常，请稍后重试！");
		TestSupport.startServer();
		click(form, R.id.new_group_create);
		waitFor(() -> LinjieServer.store().groups.size() == 1 && ShadowAlertDialog.getLatestAlertDialog() != null
				&& "创建成功，是否邀请好友加入群组".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	// ---- a group's settings, as the IM kit opens them ----

	@Test
	public void inviteFriendsIntoAGroup() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		join(me, g);
		String ann = TestSupport.register("安娜", "123456", "女");
		// AddFan in both directions for each pair; of the two, only ann is listed, since the owner
		// is already in the group.
		for (String[] p : new String[][] { { me, ann }, { ann, me }, { me, owner }, { owner, me } }) {
			call("AddFan", "LinjieID", p[0], "UserID", p[1]);
		}
		// Signing in as me makes the settings screen act as me.
		home(me);
		GroupInformation settings = groupSettings(g);
		GridView grid = (GridView) settings.findViewById(R.id.gv_main_s);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2 && "K歌群(2)".equals(text(settings, R.id.group_name)));
		click(settings, R.id.add_text);
		InviteFriends invite = next(settings, InviteFriends.class);
		ListView l = (ListView) invite.findViewById(R.id.invite_friends_listview);
		waitFor(() -> rows(l) == 1);
		View r = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("安娜 " + ann, text(r, R.id.name_text) + " " + text(r, R.id.linjieNo_text));
		l.performItemClick(r, l.getHeaderViewsCount(), 0);
		click(invite, R.id.commit_textview);
		waitForToast("添加成功");
		assertEquals(List.of(owner, me, ann), members(g));
		// Two messages: a notice in the group, then a private one to the invitee.
		assertEquals("GROUP " + g + " 通知：小明邀请安娜加入了K歌群", RongIM.sentMessages.get(0).toString());
		assertEquals("PRIVATE " + ann + " 通知：小明邀请您加入了K歌群", RongIM.sentMessages.get(1).toString());
		assertTrue(invite.isFinishing());
	}

	@Test
	public void leaveAGroup() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		// Joining through the card leaves me a member and the same-city tab open for the end of
		// the test.
		click(kSongCard(g), R.id.qunzu_group_talk);
		waitForToast("添加成功");
		GroupInformation settings = groupSettings(g);
		waitFor(() -> "K歌群(2)".equals(text(settings, R.id.group_name)));
		click(settings, R.id.quit_group);
		AlertDialog d = dialog();
		assertEquals("确认退出该群吗？", shadowOf(d).getTitle().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		Intent left = waitForStarted(settings);
		// Leaving opens the type card again with its first-group table.
		assertEquals(TQunzuGroupInfo.class.getName() + " thesamecityksonggroupfirst", left.getComponent().getClassName() + " " + left.getStringExtra("tableFirst"));
		waitForToast("退出成功");
		assertEquals(List.of(owner), members(g));
		assertEquals(g, last(RongIM.quitGroups).targetId);
		assertEquals("通知：小明退出了K歌群", last(RongIM.sentMessages).text);
		TQunzuGroupInfo card = start(TQunzuGroupInfo.class, left);
		// The reopened card shows one member, and the tile still finds the group, now as a card
		// rather than a chat.
		waitFor(() -> g.equals(text(card, R.id.othergroup_txt_id)) && "K歌群(1)".equals(text(card, R.id.header_htv_title)));
		click(meeting, R.id.meeting_K_song);
		assertEquals(g, waitForStarted(meeting).getStringExtra("GroupsId"));
	}

	@Test
	public void theOwnerKicksAMemberButNotHimself() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		join(me, g);
		call("AddFan", "LinjieID", me, "UserID", owner);
		call("AddFan", "LinjieID", owner, "UserID", me);
		home(owner);
		GroupInformation settings = groupSettings(g);
		GridView grid = (GridView) settings.findViewById(R.id.gv_main_s);
		waitFor(() -> grid.getOnItemLongClickListener() != null && grid.getAdapter().getCount() == 2);
		// The listener is called directly: position 0 is the owner, who cannot kick himself, and
		// position 1 is me.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		waitForToast("群主不能踢自己出群");
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		AlertDialog d = dialog();
		assertEquals("确定踢“小明”出群吗？", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		waitForToast("退出成功");
		assertEquals(List.of(owner), members(g));
		assertEquals("管理员通知：“小明”被踢出了K歌群", last(RongIM.sentMessages).text);
		// Settings reload after the kick, showing one member.
		waitFor(() -> "K歌群(1)".equals(text(settings, R.id.group_name)) && grid.getAdapter().getCount() == 1);
		// the one kicked out can be invited back
		click(settings, R.id.add_text);
		ListView l = (ListView) next(settings, InviteFriends.class).findViewById(R.id.invite_friends_listview);
		waitFor(() -> rows(l) == 1);
		assertEquals("小明", text(l.getAdapter().getView(l.getHeaderViewsCount(), null, l), R.id.name_text));
	}

	@Test
	public void kickingAndLeavingWithTheConnectionLostSaySo() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		join(me, g);
		home(owner);
		GroupInformation settings = groupSettings(g);
		GridView grid = (GridView) settings.findViewById(R.id.gv_main_s);
		waitFor(() -> grid.getOnItemLongClickListener() != null && grid.getAdapter().getCount() == 2);
		LinjieServer.stop();
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("网络异常，请稍后再试");
		// Clears toasts so the second wait cannot pass on the kick's toast.
		ShadowToast.reset();
		click(settings, R.id.quit_group);
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitForToast("网络异常，请稍后再试");
		// Neither failed call changed the membership.
		assertEquals(List.of(owner, me), members(g));
	}

	@Test
	public void inviteTappedTwiceStillAddsTheFriend() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		join(me, g);
		String ann = TestSupport.register("安娜", "123456", "女");
		call("AddFan", "LinjieID", me, "UserID", ann);
		call("AddFan", "LinjieID", ann, "UserID", me);
		home(me);
		GroupInformation settings = groupSettings(g);
		waitFor(() -> ((GridView) settings.findViewById(R.id.gv_main_s)).getAdapter() != null);
		click(settings, R.id.add_text);
		InviteFriends invite = next(settings, InviteFriends.class);
		ListView l = (ListView) invite.findViewById(R.id.invite_friends_listview);
		waitFor(() -> rows(l) == 1);
		l.performItemClick(l.getAdapter().getView(l.getHeaderViewsCount(), null, l), l.getHeaderViewsCount(), 0);
		click(invite, R.id.commit_textview);
		// A second tap on commit must still end with the friend a member exactly once.
		click(invite, R.id.commit_textview);
		waitFor(() -> members(g).equals(List.of(owner, me, ann)));
	}

	@Test
	public void groupSettingsShown() {
		String g = group("K歌群", "7", LAT + 0.01, LNG);
		join(me, g);
		home(me);
		GroupInformation settings = groupSettings(g);
		waitFor(() -> "K歌群(2)".equals(text(settings, R.id.group_name)));
		assertEquals("K歌群", text(settings, R.id.othergroup_name));
		assertEquals(g, text(settings, R.id.othergroup_txt_id_s));
		assertEquals(owner, text(settings, R.id.othergroup_txt_managerid_s));
		assertEquals("K歌群的介绍", text(settings, R.id.othergroup_txt_description_s));
		// The date line shows the group's stored creation time as yyyy-MM-dd.
		String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(LinjieServer.store().groups.firstEntry().getValue().time));
		assertEquals(day, text(settings, R.id.othergroup_txt_description));
		GridView grid = (GridView) settings.findViewById(R.id.gv_main_s);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
	}

	// ---- group activities ----

	private GroupActivity groupSpace() {
		// The group space is reached from tab 4 through mine_ll_income.
		UserSettingActivity mine = tab(home(me), 4, UserSettingActivity.class);
		click(mine, R.id.mine_ll_income);
		return next(mine, GroupActivity.class);
	}

	private static ListView page(GroupActivity a, int i) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.activity_groupactivity_viewpager);
		pager.setCurrentItem(i);
		ShadowLooper.idleMainLooper();
		// A FragmentPagerAdapter tags pages "android:switcher:<pager id>:<position>", so the
		// page's fragment is found by that tag once shown.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_groupactivity_viewpager + ":" + i);
		return (ListView) f.getView().findViewById(R.id.linyou_mmrlv_list);
	}

	@Test
	public void groupSpaceHasFourPagesWithAnIndicator() {
		GroupActivity space = groupSpace();
		ViewPager pager = (ViewPager) space.findViewById(R.id.activity_groupactivity_viewpager);
		int[] tabs = { R.id.this_group_activity, R.id.this_type_activity, R.id.this_city_activity, R.id.groupactivity_my_activity };
		int[] lines = { R.id.line_this_group_activity, R.id.line_this_type_activity, R.id.line_this_city_activity, R.id.line_my_activity };
		// Tabs are clicked out of order so each check proves the click itself moved the pager;
		// only the line under the chosen tab is visible.
		for (int i : new int[] { 3, 1, 2, 0 }) {
			click(space, tabs[i]);
			assertEquals(i, pager.getCurrentItem());
			for (int j = 0; j < 4; j++) {
				assertEquals(i == j, space.findViewById(lines[j]).getVisibility() == View.VISIBLE);
			}
		}
	}

	@Test
	public void onlyBackLeavesTheGroupSpace() {
		GroupActivity space = groupSpace();
		// A key other than back leaves the screen open.
		space.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(space.isFinishing());
		space.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(space.isFinishing());
	}

	@Test
	public void thisGroupsActivitiesPage() {
		GroupActivity space = groupSpace();
		ListView l = page(space, 0);
		waitFor(() -> l.getAdapter() != null);
		// No activities for this group: the page has an adapter but no rows.
		assertEquals(0, rows(l));
	}

	@Test
	public void typeCityAndMyActivityPages() {
		GroupActivity space = groupSpace();
		String[] expected = { "本类活动", "同城活动", "我的活动" };
		for (int i = 1; i <= 3; i++) {
			ListView l = page(space, i);
			// Pages 1 to 3 each show one item with the text and location the server sends.
			assertEquals(1, rows(l));
			View r = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
			assertEquals(expected[i - 1] + " Earth XiAn province", text(r, R.id.item_activity_groupactivity_content) + " "
					+ text(r, R.id.item_activity_groupactivity_location_tv));
		}
	}

	@Test
	public void postActivityFormTakesATypeFromTheServersList() {
		MainTabActivity home = home(me);
		click(home, R.id.tab_chat_label_Rel);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The post-activity entry sits in the popup menu of the chat tab label.
		assertTrue(menu.getContentView().findViewById(R.id.post_activity_imageview).performClick());
		PostActivity form = next(home, PostActivity.class);
		click(form, R.id.choose_activity_type_rel);
		Intent ask = waitForStarted(form);
		PostActivityType types = start(PostActivityType.class, ask);
		ListView l = (ListView) types.findViewById(R.id.post_activity_type_listview);
		// The six types come from the server, in the order of TYPES and TILES.
		waitFor(() -> rows(l) == 6);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			names.add(text(l.getAdapter().getView(i, null, l), R.id.type_text));
		}
		assertEquals(List.of("K歌", "电影", "聚餐", "跳舞", "相亲", "旅游"), names);
		// Item 4 is 相亲; the list closes and its result sets the form's type.
		l.performItemClick(l.getAdapter().getView(4, null, l), 4, 4);
		assertTrue(types.isFinishing());
		shadowOf(form).receiveResult(ask, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
		assertEquals("相亲", text(form, R.id.activity_type_choose));
	}
}
