/*
 * Robolectric tests that start each screen with an explicit Intent, drive it by clicks, typing,
 * key events and activity results, and then check which screen it started, what its lists, texts
 * and toasts show, and what the in-process LinjieServer store holds afterwards. setUp runs before
 * every test: it resets the server, empties every app table in the local database, clears a static
 * field, and registers, signs in and locates one user, whose number is kept in me. The helpers
 * wrap server calls and read lists by walking their views. Some tests hold the store's monitor so
 * that server answers wait until the screen reaches a given state.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.weplat.linjie.android.TestSupport.text;
import static www.weplat.linjie.android.TestSupport.type;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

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

import com.umeng.socialize.controller.UMSocialService;

import io.rong.imkit.RongIM;
import server.LinjieServer;
import server.Store;
import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.AddFriendActivity;
import www.weplat.linjie.android.activity.AddGroupActivity;
import www.weplat.linjie.android.activity.AttentionActivity;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.CreateGroup;
import www.weplat.linjie.android.activity.FansActivity;
import www.weplat.linjie.android.activity.GroupChatActivity;
import www.weplat.linjie.android.activity.ImageFactoryActivity;
import www.weplat.linjie.android.activity.IncomeActivity;
import www.weplat.linjie.android.activity.LinjieBarActivity;
import www.weplat.linjie.android.activity.LinjieNoteGameActivity;
import www.weplat.linjie.android.activity.MainLinJieActivitynew;
import www.weplat.linjie.android.activity.MainTopRightDialog;
import www.weplat.linjie.android.activity.MyNoteActivity;
import www.weplat.linjie.android.activity.NewFriends;
import www.weplat.linjie.android.activity.NewGroupActivity;
import www.weplat.linjie.android.activity.NewGroupActivity_first;
import www.weplat.linjie.android.activity.OtherProfileActivity;
import www.weplat.linjie.android.activity.OtherProfileJieShaoActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.QunchengyuanActivity;
import www.weplat.linjie.android.activity.QunzuGroupInfo;
import www.weplat.linjie.android.activity.ShareActivity;
import www.weplat.linjie.android.activity.TQunzuGroupInfo;
import www.weplat.linjie.android.activity.WoActivity;
import www.weplat.linjie.android.activity.maintabs.AddressBook;
import www.weplat.linjie.android.activity.maintabs.DiscoveryActivity;
import www.weplat.linjie.android.activity.maintabs.MainLinJieActivity;
import www.weplat.linjie.android.activity.maintabs.NearByGroupActivity;
import www.weplat.linjie.android.activity.maintabs.NearByPeopleActivity;
import www.weplat.linjie.android.activity.maintabs.SessionListActivity;
import www.weplat.linjie.android.db.DBHelper;
import www.weplat.linjie.android.entity.Dynamic;

/** Jobs of the screens of other versions that the running app does not start, each started by an Intent as Android would. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensJobsTest {
	/**
	 * Number the server gave the signed-in user in setUp; each test acts as this user.
	 */
	private String me;

	@Before
	public void setUp() throws Exception {
		// The server is reset first, because every later step in setUp calls it.
		TestSupport.freshServer();
		// Lists every table except the platform's own android_* and sqlite_* tables and deletes
		// all their rows. The tables stay in place, but no local row from an earlier test can show
		// on a screen.
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		try (Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'android%' and name not like 'sqlite%'", null)) {
			while (c.moveToNext()) {
				db.delete(c.getString(0), null, null);
			}
		}
		// A static field outlives the activities of each test, so it is set back to the empty
		// string before any screen starts.
		MainLinJieActivity.Fresh = "";
		me = TestSupport.register("小明", "123456", "男");
		TestSupport.signIn(me, "123456");
		// Puts me at longitude 108.95, latitude 34.25. Users placed at 108.96 or 108.97 on the
		// same latitude then count as near me.
		locate(me, 108.95, 34.25);
	}

	/**
	 * Sends the longitude under the key "longitude" and the latitude under "dimension", for the
	 * given user number.
	 */
	private static void locate(String no, double lng, double lat) {
		TestSupport.call("UpdateLocationTime", "longitude", lng, "dimension", lat, "LinjieNo", no);
	}

	private static Intent intent(Class<?> cls) {
		return new Intent(RuntimeEnvironment.getApplication(), cls);
	}

	/**
	 * Adds a note by author with the given text and type name, and returns the new note's id from
	 * the AddLinjieQResult property. An empty type name gives a note with no category.
	 */
	private static String note(String author, String text, String type) {
		return TestSupport.call("AddLinjieQ", "linjieNo", author, "contert", text, "name", "", "LinjieQuanTypeName", type)
				.getProperty("AddLinjieQResult").toString();
	}

	/**
	 * Creates a public group at my own location and returns its id as a string. The description is
	 * always the name followed by "的群", which trimmedGroupInformationShowsTheGroupAndLeavesIt
	 * checks.
	 */
	private static String group(String manager, String name) {
		return TestSupport.call("AddGroupsTwo", "name", name, "ManagerID", manager, "Description", name + "的群", "GroupType", "1",
				"Longitude", 108.95, "Dimension", 34.25, "GroupYZ", 0, "GroupGK", 0, "Picture", "", "LocationName", "西安")
				.getProperty("AddGroupsTwoResult").toString();
	}

	/**
	 * Passes b as UserID and a as LinjieID. The address book test calls it both ways round, so it
	 * does not depend on the direction.
	 */
	private static void follow(String a, String b) {
		TestSupport.call("AddFan", "UserID", b, "LinjieID", a);
	}

	/** Every text the list shows, row after row. */
	private static String rows(AdapterView<?> list) {
		// Each row comes from a fresh getView call with no view to reuse, so this reads what the
		// adapter binds now rather than the children the list has laid out. Header and footer rows
		// are included, and a null adapter gives the empty string.
		StringBuilder b = new StringBuilder();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			texts(a.getView(i, null, list), b);
			// Ends each row with '\n', so split("\n")[1] is the row just after a single header.
			b.append('\n');
		}
		return b.toString();
	}

	/**
	 * Walks the view tree depth first and puts a space after each TextView's text.
	 * mainLinJieShowsNearbyPeopleAndFiltersThemLocally relies on that space when it counts names.
	 */
	private static void texts(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append(' ');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	private static void clickRow(AdapterView<?> list, int position) {
		// Passes the position as the row id too, then idles the main looper so that work the click
		// posted runs before the caller asserts. Positions include header rows.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		ShadowLooper.idleMainLooper();
	}

	private static String started(Activity a) {
		// Takes the next started intent off the shadow's queue, so each call consumes one start
		// and repeated calls see later starts in turn. It returns null when nothing was started.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Picks the labels in the open filter popup and submits. */
	private static void filter(String... labels) {
		// Assumes the caller's last click has just opened the filter popup, since the latest popup
		// of the application is used.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View root = popup.getContentView();
		for (String label : labels) {
			java.util.ArrayList<View> found = new java.util.ArrayList<View>();
			// The search matches any view whose text contains the label, so one label can find
			// several views. found.get throws if none match.
			root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
			found.get(found.size() - 1).performClick(); // the last: the option 时间 comes after the heading 在线时间
		}
		// Submits only after every label is picked, then idles the looper so the filter is applied
		// before the caller checks.
		root.findViewById(R.id.dialog_nearby_btn_submit).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void addressBookListsFriendsAndOpensItsRows() {
		// The two follows in opposite directions make this user a friend of me.
		String friend = TestSupport.register("小红", "123456", "女");
		follow(me, friend);
		follow(friend, me);
		AddressBook book;
		synchronized (LinjieServer.store()) { // the server answers only once the screen has shown its fixed rows
			book = TestSupport.start(AddressBook.class, intent(AddressBook.class));
		}
		// Row 0 is a header, rows 1 to 4 are fixed entries and row 5 is the friend, which gives
		// the count of 6 awaited below.
		AdapterView<?> list = book.findViewById(R.id.address_book_listView);
		// the friend row (after the header and four fixed rows) shows as the list lays out its rows
		TestSupport.waitFor(() -> list.getCount() == 6);
		// Reads the children the list has laid out, since the friend only appears among them once
		// layout runs.
		StringBuilder shown = new StringBuilder();
		texts(list, shown);
		assertTrue(shown.toString().contains("小红"));
		Class<?>[] opened = { NewFriends.class, GroupChatActivity.class, AttentionActivity.class, FansActivity.class };
		// Position i + 1 skips the header, so the fixed rows 1 to 4 open the four screens in the
		// order of opened.
		for (int i = 0; i < 4; i++) {
			clickRow(list, i + 1);
			assertEquals(opened[i].getName(), started(book));
		}
		// Position 5 is the friend's row, and its intent carries the friend's number as linjieID.
		clickRow(list, 5);
		Intent page = shadowOf(book).getNextStartedActivity();
		assertEquals(OtherProfileSuibiActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(friend, page.getStringExtra("linjieID"));
		// The image at the top right opens the menu dialog that the next test drives.
		TestSupport.click(book, R.id.add_group_Image);
		assertEquals(MainTopRightDialog.class.getName(), started(book));
	}

	@Test
	public void topRightMenuOpensAddFriendAddGroupAndNewGroup() {
		int[] ids = { R.id.addfriends, R.id.addgroups, R.id.create_group };
		Class<?>[] opened = { AddFriendActivity.class, AddGroupActivity.class, NewGroupActivity_first.class };
		// A new menu starts each time, because every click also finishes the menu, as isFinishing
		// checks.
		for (int i = 0; i < 3; i++) {
			MainTopRightDialog menu = TestSupport.start(MainTopRightDialog.class, intent(MainTopRightDialog.class));
			TestSupport.click(menu, ids[i]);
			assertEquals(opened[i].getName(), started(menu));
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void addFriendFindsAUserByNumberOrPhone() {
		String friend = TestSupport.register("小红", "123456", "女");
		// The jihuo call with the code the server recorded for this phone ties the phone to the
		// friend, so the later search by phone finds her.
		TestSupport.call("SendPhone", "Phone", "13800000000");
		TestSupport.call("jihuo", "linjieNo", friend, "yanzhengma", LinjieServer.lastCode("13800000000"));
		AddFriendActivity add = TestSupport.start(AddFriendActivity.class, intent(AddFriendActivity.class));
		type(add, R.id.add_user_edit, friend);
		TestSupport.click(add, R.id.add_btn);
		// A search by number answers asynchronously, so the test waits for the started intent
		// instead of reading it at once.
		Intent page = TestSupport.waitForStarted(add);
		assertEquals(OtherProfileJieShaoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(friend, page.getStringExtra("linjieID"));
		type(add, R.id.add_user_edit, "13800000000");
		TestSupport.click(add, R.id.add_btn);
		// This time the profile screen is actually started, to check that it loads her name and
		// number for the found user.
		OtherProfileJieShaoActivity found = TestSupport.next(add, OtherProfileJieShaoActivity.class);
		TestSupport.waitFor(() -> "小红".equals(text(found, R.id.yonghuxiangqing_suibi_name)));
		assertEquals(friend, text(found, R.id.otherprofile_txt_linjieid));
	}

	@Test
	public void addFriendChecksWhatIsTyped() {
		AddFriendActivity add = TestSupport.start(AddFriendActivity.class, intent(AddFriendActivity.class));
		TestSupport.click(add, R.id.add_btn);
		// The expected toast text ends with a space, and the comparison is exact.
		assertEquals("输入不能为空 ", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_user_edit, "a@b");
		TestSupport.click(add, R.id.add_btn);
		assertEquals("不能输入非法字符", ShadowToast.getTextOfLatestToast());
		// An unknown number and an unknown phone give different toasts, so the two inputs take
		// different lookups.
		type(add, R.id.add_user_edit, "99999");
		TestSupport.click(add, R.id.add_btn);
		TestSupport.waitForToast("邻街帐号不存在");
		type(add, R.id.add_user_edit, "13900000000");
		TestSupport.click(add, R.id.add_btn);
		TestSupport.waitForToast("手机号码不存在");
		// None of the four attempts started a screen.
		assertEquals(null, started(add));
	}

	@Test
	public void addGroupFindsAGroupByNumber() {
		String id = group(TestSupport.register("群主", "123456", "女"), "跑步");
		AddGroupActivity add = TestSupport.start(AddGroupActivity.class, intent(AddGroupActivity.class));
		// The group id returned by the server is typed as the search text.
		type(add, R.id.add_user_edit, id);
		TestSupport.click(add, R.id.add_btn);
		Intent card = TestSupport.waitForStarted(add);
		assertEquals(TQunzuGroupInfo.class.getName(), card.getComponent().getClassName());
		assertEquals(id, card.getStringExtra("GroupsId"));
	}

	@Test
	public void addGroupChecksWhatIsTyped() {
		AddGroupActivity add = TestSupport.start(AddGroupActivity.class, intent(AddGroupActivity.class));
		TestSupport.click(add, R.id.add_btn);
		assertEquals("输入不能为空 ", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_user_edit, "1@2");
		TestSupport.click(add, R.id.add_btn);
		assertEquals("不能输入非法字符", ShadowToast.getTextOfLatestToast());
		type(add, R.id.add_user_edit, "424242");
		TestSupport.click(add, R.id.add_btn);
		TestSupport.waitForToast("邻街群号不存在，请重新输入");
		assertEquals(null, started(add));
		// After a failed lookup the button can still be clicked, so the user can try again.
		assertTrue(add.findViewById(R.id.add_btn).isClickable());
	}

	@Test
	public void newGroupTypeGridOpensCreateGroupWithTheType() {
		// Six type cells in turn, each on a fresh screen. Cell i sends group_type as the string of
		// i + 1, so cell 0 sends "1" and cell 5 sends "6".
		for (int i = 0; i < 6; i++) {
			NewGroupActivity_first grid = TestSupport.start(NewGroupActivity_first.class, intent(NewGroupActivity_first.class));
			clickRow(grid.findViewById(R.id.gv_main), i);
			Intent next = shadowOf(grid).getNextStartedActivity();
			assertEquals(CreateGroup.class.getName(), next.getComponent().getClassName());
			assertEquals(String.valueOf(i + 1), next.getStringExtra("group_type"));
		}
	}

	@Test
	public void groupChatListsMyGroupsAndOpensTheirChat() {
		String id = group(me, "爬山");
		group(TestSupport.register("群主", "123456", "女"), "别人的群");
		// Built with an ActivityController rather than TestSupport.start, so the test can pause
		// and resume the same screen later.
		ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class, intent(GroupChatActivity.class)).setup();
		AdapterView<?> list = screen.get().findViewById(R.id.group_mmrlv_list);
		TestSupport.waitFor(() -> rows(list).contains("爬山"));
		// A group whose manager is someone else, with me not a member, is not listed.
		assertFalse(rows(list).contains("别人的群"));
		// Position 1 is the first group after the header, here my only group.
		clickRow(list, 1);
		// RongIM records each chat it opens, and the last record must target this group.
		assertEquals(id, RongIM.chats.get(RongIM.chats.size() - 1).targetId);
		// back from the chat, where I left the group: the list no longer shows it
		TestSupport.call("DeleteGroupUser", "UserID", me, "GroupID", id);
		// Pausing and resuming runs onResume again, which reloads the list from the server.
		screen.pause().resume();
		// Checks the laid-out children, not the adapter alone, since the list as shown must drop
		// the group.
		TestSupport.waitFor(() -> {
			StringBuilder shown = new StringBuilder();
			texts(list, shown);
			return !shown.toString().contains("爬山");
		});
	}

	@Test
	public void newFriendsShowsNearbyPeopleAndFiltersThemOnTheServer() {
		String her = TestSupport.register("小红", "123456", "女");
		String him = TestSupport.register("小刚", "123456", "男");
		// Both lie east of me on the same latitude, her at 108.96 and him at 108.97.
		locate(her, 108.96, 34.25);
		locate(him, 108.97, 34.25);
		NewFriends people = TestSupport.start(NewFriends.class, intent(NewFriends.class).putExtra("name", "附近的人"));
		AdapterView<?> list = people.findViewById(R.id.newFriends_listView_main);
		TestSupport.waitFor(() -> rows(list).contains("小红") && rows(list).contains("小刚"));
		TestSupport.click(people, R.id.activity_discovery_fujinderen_shaixuan);
		// This screen filters on the server, which is why a success toast is awaited before the
		// rows are checked.
		filter("女");
		TestSupport.waitForToast("筛选成功");
		assertTrue(rows(list).contains("小红"));
		assertFalse(rows(list).contains("小刚"));
		// Row 1 is the first person after the header, who after filtering must be her.
		clickRow(list, 1);
		Intent page = shadowOf(people).getNextStartedActivity();
		assertEquals(OtherProfileSuibiActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(her, page.getStringExtra("linjieID"));
	}

	// scrolling to the end adds the next page, unfiltered or filtered, and the filter can sort by time
	@Test
	public void newFriendsPagesOnScrollAndSortsTheFilterByTime() {
		// Twenty-two neighbours spaced 0.001 degrees apart eastwards, plus one far away at 110
		// below, give 23 other users in all.
		for (int i = 0; i < 22; i++) {
			locate(TestSupport.register("邻居" + i, "123456", "女"), 108.95 + i * 0.001, 34.25);
		}
		String far = TestSupport.register("远方", "123456", "女");
		locate(far, 110, 34.25);
		LinjieServer.store().user(far).reported += 60000; // the most recently active, and the farthest
		NewFriends people = TestSupport.start(NewFriends.class, intent(NewFriends.class));
		ListView list = people.findViewById(R.id.newFriends_listView_main);
		// 20 nearest people plus the header and the footer make 22 rows. The farthest three (two
		// neighbours and far) wait for the next page.
		TestSupport.waitFor(() -> list.getCount() == 22); // the pull header, the nearest 20 and the footer
		// After paging, 23 people plus the header and the footer make 25 rows.
		scrollToEndAndWaitForTheList(list, 25);
		TestSupport.click(people, R.id.activity_discovery_fujinderen_shaixuan);
		// The last match for "时间" is the sort option, so the server sorts by most recent activity.
		filter("女", "时间");
		TestSupport.waitForToast("筛选成功");
		// Far was active most recently, so she leads the sorted list even though she is the
		// farthest.
		assertTrue(rows(list).split("\n")[1].contains("远方"));
		// Paging the filtered list again must also reach all 23 people without duplicates.
		scrollToEndAndWaitForTheList(list, 25);
	}

	/** Scrolls to the end and waits until the list's adapter tells it that it now holds count rows. */
	private static void scrollToEndAndWaitForTheList(ListView list, int count) {
		// A one-element array, so the anonymous observer can write a value that the waiting lambda
		// reads.
		boolean[] told = { false };
		((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// Each notice overwrites the flag, so it reflects the count after the latest
				// change.
				told[0] = list.getAdapter().getCount() == count;
			}
		});
		// Moves to the last row so that the scroll listener sees the end of the list.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// AbsListView has no getter for its scroll listener, so it is read by reflection and told
		// the scroll has come to rest. That is the call that loads the next page.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> told[0]);
	}

	private static AdapterView<?> peopleList(Activity host) {
		return host.findViewById(R.id.nearby_people_mmrlv_list);
	}

	@Test
	public void mainLinJieShowsNearbyPeopleAndFiltersThemLocally() {
		String her = TestSupport.register("小红", "123456", "女");
		TestSupport.register("小刚", "123456", "男");
		// Only she is placed near me. He and the neighbours stay wherever registration put them.
		locate(her, 108.96, 34.25);
		// 43 people in all: her, him and 41 neighbours, which the server sends as pages of 20, 20
		// and 3.
		String[] names = new String[43];
		names[0] = "小红";
		names[1] = "小刚";
		for (int i = 2; i < names.length; i++) {
			names[i] = "邻居" + i;
			TestSupport.register(names[i], "123456", "男");
		}
		MainLinJieActivity host = TestSupport.start(MainLinJieActivity.class, intent(MainLinJieActivity.class));
		TestSupport.waitFor(() -> peopleList(host) != null && rows(peopleList(host)).contains("小红"));
		// the server sends the nearest 20; "查看更多" brings the next 20, then the last 3, no one twice
		TextView more = peopleList(host).findViewById(R.id.loadMoreButton);
		for (int page = 0; page < 2; page++) {
			assertTrue(more.performClick());
			// The next click waits until the button reads "查看更多..." again, so the previous page
			// has been added first.
			TestSupport.waitFor(() -> "查看更多...".equals(more.getText().toString()));
		}
		String shown = rows(peopleList(host));
		for (String name : names) {
			// Splitting with limit -1 keeps trailing empties, so length minus one is the number of
			// occurrences of name + " ". The space stops "邻居2 " from matching inside "邻居20 ", and
			// the assertion message is the name.
			assertEquals(name, 1, shown.split(name + " ", -1).length - 1);
		}
		TestSupport.click(host, R.id.tv_lin_shaixuan);
		filter("女");
		// This screen filters locally and shows no toast, so the test waits for him to drop out of
		// the list.
		TestSupport.waitFor(() -> !rows(peopleList(host)).contains("小刚"));
		assertTrue(rows(peopleList(host)).contains("小红"));
		// Row 1, after the header, is her, and her intent carries her number as linjieID.
		clickRow(peopleList(host), 1);
		assertEquals(her, shadowOf(host).getNextStartedActivity().getStringExtra("linjieID"));
	}

	@Test
	public void nearByPeopleActivityFiltersNearbyPeopleLocally() {
		// Neither user is located here. The test only needs both to be listed before the filter.
		TestSupport.register("小红", "123456", "女");
		TestSupport.register("小刚", "123456", "男");
		NearByPeopleActivity host = TestSupport.start(NearByPeopleActivity.class, intent(NearByPeopleActivity.class).putExtra("name", "附近的人"));
		TestSupport.waitFor(() -> peopleList(host) != null && rows(peopleList(host)).contains("小刚"));
		TestSupport.click(host, R.id.activity_discovery_fujinderen_shaixuan);
		filter("男");
		TestSupport.waitFor(() -> !rows(peopleList(host)).contains("小红"));
		assertTrue(rows(peopleList(host)).contains("小刚"));
	}

	@Test
	public void filterTimeLabelsKeepOnlyPeopleActiveWithinThem() {
		String[] names = { "一刻", "半天", "三天", "十天" };
		// Ten minutes, ten hours, three days and ten days before now, in minutes.
		long[] minutesAgo = { 10, 600, 3 * 1440, 10 * 1440 };
		for (int i = 0; i < 4; i++) {
			Store.User u = LinjieServer.store().user(TestSupport.register(names[i], "123456", "女"));
			// Both timestamps are moved back by the same number of minutes converted to
			// milliseconds.
			u.registered = u.reported = new java.util.Date().getTime() - minutesAgo[i] * 60000;
		}
		String[] labels = { "1小时", "1天", "5天", "全部" };
		// One screen filters on the server and the other filters locally, and both must agree for
		// each label.
		NewFriends people = TestSupport.start(NewFriends.class, intent(NewFriends.class));
		MainLinJieActivity host = TestSupport.start(MainLinJieActivity.class, intent(MainLinJieActivity.class));
		AdapterView<?> list = people.findViewById(R.id.newFriends_listView_main);
		TestSupport.waitFor(() -> rows(list).contains("十天") && peopleList(host) != null && rows(peopleList(host)).contains("十天"));
		// The n-th label keeps exactly the first n users: "1小时" keeps only the ten-minute user,
		// "1天" also keeps the ten-hour one, "5天" adds the three-day one, and "全部" keeps all four.
		for (int n = 1; n <= 4; n++) {
			String label = labels[n - 1];
			TestSupport.click(people, R.id.activity_discovery_fujinderen_shaixuan);
			filter(label);
			TestSupport.click(host, R.id.tv_lin_shaixuan);
			filter(label);
			for (int i = 0; i < 4; i++) {
				// A user is kept when its index is below n, for example index 2 (three days) only
				// from n = 3 on.
				boolean kept = i < n;
				String name = names[i];
				TestSupport.waitFor(() -> rows(list).contains(name) == kept && rows(peopleList(host)).contains(name) == kept);
			}
		}
	}

	@Test
	public void discoveryEntriesOpenTheirScreens() {
		DiscoveryActivity discovery = TestSupport.start(DiscoveryActivity.class, intent(DiscoveryActivity.class));
		int[] ids = { R.id.activity_discovery_rl_linjienote, R.id.activity_discovery_rl_group, R.id.activity_discovery_rl_fujinderen,
				R.id.activity_discovery_rl_game, R.id.activity_discovery_rl_linjieBar, R.id.activity_discovery_rl_fujinshangjia };
		Class<?>[] opened = { MainLinJieActivitynew.class, NearByGroupActivity.class, NewFriends.class, LinjieNoteGameActivity.class,
				LinjieBarActivity.class, WoActivity.class };
		// Each click's intent is consumed in turn, so the i-th start is compared with the i-th
		// screen. Only the nearby-people entry is checked for its extra.
		for (int i = 0; i < ids.length; i++) {
			TestSupport.click(discovery, ids[i]);
			Intent next = shadowOf(discovery).getNextStartedActivity();
			assertEquals(opened[i].getName(), next.getComponent().getClassName());
			if (opened[i] == NewFriends.class) {
				assertEquals("附近的人", next.getStringExtra("name"));
			}
		}
	}

	@Test
	public void articleFeedShowsLatestThenOneCategory() {
		String author = TestSupport.register("作者", "123456", "女");
		note(author, "芯片新闻", "科技");
		note(author, "一个笑话", "笑话");
		MainLinJieActivitynew feed = TestSupport.start(MainLinJieActivitynew.class, intent(MainLinJieActivitynew.class));
		AdapterView<?> list = feed.findViewById(R.id.mainlistView);
		// Without a category the feed lists both notes.
		TestSupport.waitFor(() -> rows(list).contains("芯片新闻") && rows(list).contains("一个笑话"));
		synchronized (LinjieServer.store()) { // the category arrives only after the list, scrolled to its end, has waited its 5 s
			// The joke category button, clicked while the held store lock keeps the answer back.
			TestSupport.click(feed, R.id.joke);
			AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
			l.onScrollStateChanged((AbsListView) list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// Advances the main looper's clock six seconds, past the list's 5 s wait.
			ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
		}
		// After the lock is released, only the joke note remains.
		TestSupport.waitFor(() -> rows(list).contains("一个笑话") && !rows(list).contains("芯片新闻"));
	}

	@Test
	public void articleFeedPraisesAndCommentsANote() {
		String id = note(TestSupport.register("作者", "123456", "女"), "芯片新闻", "科技");
		MainLinJieActivitynew feed = TestSupport.start(MainLinJieActivitynew.class, intent(MainLinJieActivitynew.class));
		AdapterView<?> list = feed.findViewById(R.id.mainlistView);
		TestSupport.waitFor(() -> rows(list).contains("芯片新闻"));
		// Row 1, the note after the header, built fresh so its buttons can be clicked directly.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.praiseLin).performClick();
		TestSupport.waitForToast("点赞成功...");
		// The store now holds exactly one praise.
		assertEquals(1, LinjieServer.store().praises.size());
		// The comment button opens the comment screen with the note's id.
		row.findViewById(R.id.commentLin).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("id"));
	}

	@Test
	public void woActivityListsAUsersStatuses() {
		String author = TestSupport.register("作者", "123456", "女");
		note(author, "今天下雨", "");
		note(me, "我的随笔", "");
		// The screen shows the user whose number is in linjieID.
		WoActivity wo = TestSupport.start(WoActivity.class, intent(WoActivity.class).putExtra("linjieID", author).putExtra("name", "作者"));
		AdapterView<?> list = wo.findViewById(R.id.nearby_people_mmrlv_list);
		TestSupport.waitFor(() -> rows(list).contains("今天下雨"));
		// Notes by other users, here me, are not listed.
		assertFalse(rows(list).contains("我的随笔"));
	}

	@Test
	public void woActivityShowsAStatusWithItsPhotoCommentsAndPraises() {
		String author = TestSupport.register("作者", "123456", "女");
		String other = TestSupport.register("小红", "123456", "女");
		// Uploads the same bytes as the image and as its thumbnail, and property 0 of the answer
		// is what the note then refers to as Img1.
		String photo = TestSupport.call("UploadLinjieQImg", "fileBytes", "AAEC", "MinfileBytes", "AAEC").getProperty(0).toString();
		String id = TestSupport.call("AddLinjieQ", "linjieNo", author, "contert", "今天下雨", "name", "", "LinjieQuanTypeName", "", "Img1", photo)
				.getProperty("AddLinjieQResult").toString();
		// One comment and one praise, both by the other user.
		TestSupport.call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", other, "contert", "写得好");
		TestSupport.call("AddLinJieQPraise", "LinJieQID", id, "PraiseID", other);
		WoActivity wo = TestSupport.start(WoActivity.class, intent(WoActivity.class).putExtra("linjieID", author).putExtra("name", "作者"));
		ListView list = wo.findViewById(R.id.nearby_people_mmrlv_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		synchronized (LinjieServer.store()) { // the status's comments, praises and photo arrive only after its row has been shown
			TestSupport.waitFor(() -> statusRow(list) != null && ((ListView) statusRow(list).findViewById(R.id.friends_circle_item_lst)).getAdapter() != null);
			long end = System.currentTimeMillis() + 300; // and its tasks have shown what the local tables hold
			while (System.currentTimeMillis() < end) {
				// Idles in 20 ms steps rather than all at once, so posted work keeps running while
				// the background tasks finish.
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			}
		}
		// the row as the list shows it, not bound again by the test
		TestSupport.waitFor(() -> {
			// Passes only when the praise line names the other user, the comment list has one
			// entry and the photo grid is visible.
			View row = statusRow(list);
			ListView comments = row.findViewById(R.id.friends_circle_item_lst);
			return "小红".equals(text(row, R.id.tv_praise)) && comments.getAdapter().getCount() == 1
					&& row.findViewById(R.id.gridView).getVisibility() == View.VISIBLE;
		});
	}

	/** The status row the list has laid out, or null. */
	private static View statusRow(ListView list) {
		// Walks the children the list has laid out and returns the first that has a praise line.
		// Header rows have none, so they are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i).findViewById(R.id.tv_praise) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void aboutMeRowReusedForAnotherItemShowsItsPictureAndNotThePreviousPerson() {
		String ann = TestSupport.register("安娜", "123456", "女");
		String bob = TestSupport.register("鲍勃", "123456", "男");
		// The plain note gets a praise from ann and the pictured note gets a comment from bob,
		// which gives two items about me.
		String plain = note(me, "没有图", "");
		String photo = TestSupport.call("UploadLinjieQImg", "fileBytes", "AAEC", "MinfileBytes", "AAEC").getProperty(0).toString();
		String pictured = TestSupport.call("AddLinjieQ", "linjieNo", me, "contert", "有图", "name", "", "LinjieQuanTypeName", "", "Img1", photo)
				.getProperty("AddLinjieQResult").toString();
		TestSupport.call("AddLinJieQPraise", "LinJieQID", plain, "PraiseID", ann);
		TestSupport.call("AddLinjieQuanComment", "LinJieQID", pictured, "CommentID", bob, "contert", "沙发");
		AboutMeActivity about = TestSupport.start(AboutMeActivity.class, intent(AboutMeActivity.class));
		ListView list = about.findViewById(R.id.activity_aboutme_list);
		// Two items besides the headers.
		TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		Adapter a = list.getAdapter();
		int praise = list.getHeaderViewsCount();
		int comment = praise + 1;
		// Type "2" marks the praise item. The order is not fixed, so if the first item is not the
		// praise the indexes swap: with one header, praise 1 and comment 2 become praise 2 and
		// comment 1.
		if (!"2".equals(((Dynamic) a.getItem(praise)).getNewTypeid())) {
			praise = comment;
			comment = praise - 1;
		}
		View row = a.getView(praise, null, list);
		// The praise is about the note without a picture, so its image stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.item_activity_aboutme_iv_linjieqimg).getVisibility());
		// the praise row is reused for the comment, as a scrolled list does
		assertTrue(row == a.getView(comment, row, list));
		// Binding the comment, whose note has a picture, must show the image again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_activity_aboutme_iv_linjieqimg).getVisibility());
		row.findViewById(R.id.item_activity_aboutme_tv_name).performClick();
		// Clicking the name on the reused row opens no screen.
		assertEquals(null, started(about));
	}

	@Test
	public void oldUserPageShowsTheUserAndFollowsThem() {
		String other = TestSupport.register("小红", "123456", "女");
		OtherProfileActivity page = TestSupport.start(OtherProfileActivity.class,
				intent(OtherProfileActivity.class).putExtra("name", "小红").putExtra("linjieID", other));
		TestSupport.waitFor(() -> "小红".equals(text(page, R.id.yonghuxiangqing_suibi_name)));
		// Following the shown user must succeed.
		TestSupport.click(page, R.id.iv_follow);
		TestSupport.waitForToast("关注成功");
		TestSupport.click(page, R.id.tv_duihua);
		// The talk button opens a chat with that user through RongIM.
		assertEquals(other, RongIM.chats.get(RongIM.chats.size() - 1).targetId);
		TestSupport.click(page, R.id.yonghuxiangqing_suibi_jieshao);
		assertEquals(OtherProfileJieShaoActivity.class.getName(), started(page));
	}

	@Test
	public void myNoteShowsTheNoteItsCommentsAndPraises() {
		String id = note(me, "我的随笔", "");
		String other = TestSupport.register("小红", "123456", "女");
		TestSupport.call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", other, "contert", "写得好");
		TestSupport.call("AddLinJieQPraise", "LinJieQID", id, "PraiseID", other);
		MyNoteActivity detail = TestSupport.start(MyNoteActivity.class, intent(MyNoteActivity.class).putExtra("id", id));
		// Waits for the note text, its comment and the praiser's name, which may arrive at
		// different times.
		TestSupport.waitFor(() -> "我的随笔".equals(text(detail, R.id.activity_mynote_tv_content))
				&& rows(detail.findViewById(R.id.activity_mynote_lst_comment)).contains("写得好")
				&& text(detail, R.id.activity_mynote_tv_zanname).contains("小红"));
	}

	@Test
	public void incomeAndBarPagesLoadTheirWebPages() {
		IncomeActivity income = TestSupport.start(IncomeActivity.class, intent(IncomeActivity.class).putExtra("linjieID", me));
		WebView web = income.findViewById(R.id.mine_income_webview);
		// The income page's address ends with my number as a query value.
		assertEquals("https://earnings.platform.example/home/index?linjieno=" + me, shadowOf(web).getLastLoadedUrl());
		LinjieBarActivity bar = TestSupport.start(LinjieBarActivity.class, intent(LinjieBarActivity.class));
		assertEquals("http://www.bar-portal.example", shadowOf((WebView) bar.findViewById(R.id.activity_linjieBar_webview)).getLastLoadedUrl());
	}

	@Test
	public void incomeBarAndAddressBookCloseOnBackButNotOnOtherKeys() {
		Activity[] pages = { TestSupport.start(IncomeActivity.class, intent(IncomeActivity.class).putExtra("linjieID", me)),
				TestSupport.start(LinjieBarActivity.class, intent(LinjieBarActivity.class)), TestSupport.start(AddressBook.class, intent(AddressBook.class)) };
		for (Activity page : pages) {
			// A volume key pressed and released must not close any of the three screens.
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
			assertFalse(page.getClass().getSimpleName(), page.isFinishing());
			// Back, pressed and released, must close each one.
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(page.getClass().getSimpleName(), page.isFinishing());
		}
	}

	@Test
	public void oldNewGroupCreatesAGroupWithItsPicture() throws Exception {
		NewGroupActivity create = TestSupport.start(NewGroupActivity.class, intent(NewGroupActivity.class).putExtra("group_type", "K歌"));
		// Creating without a picture is refused first.
		TestSupport.click(create, R.id.new_group_create);
		TestSupport.waitForToast("请选择群头像");
		// A 600 by 800 album picture in the cache folder, whose URI answers the photo picker.
		Uri uri = TestSupport.albumPicture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png"), 600, 800);
		TestSupport.click(create, R.id.reg_photo_layout_selectphotos);
		// Answers the picker's intent with the picture, after which the screen starts the cropper.
		shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
		Intent crop = shadowOf(create).getNextStartedActivity();
		// The cropper runs with the intent it was started with, and its result code and intent are
		// passed back to the creating screen.
		ImageFactoryActivity cropper = TestSupport.start(ImageFactoryActivity.class, crop);
		TestSupport.click(cropper, R.id.imagefactory_btn_ok);
		shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// A description without a name is refused next.
		type(create, R.id.new_group_description, "周末唱歌");
		TestSupport.click(create, R.id.new_group_create);
		TestSupport.waitForToast("请输入群名称");
		type(create, R.id.new_group_name, "唱歌");
		TestSupport.click(create, R.id.new_group_create);
		// The third attempt reaches the server, which stores exactly one group.
		TestSupport.waitFor(() -> LinjieServer.store().groups.size() == 1);
		Store.Group g = LinjieServer.store().groups.values().iterator().next();
		assertEquals("唱歌", g.name);
		assertEquals(me, g.manager);
		assertFalse(g.picture.isEmpty());
		// Joining the new group in RongIM happens asynchronously, so the test waits for it.
		TestSupport.waitFor(() -> RongIM.joinedGroups.size() == 1);
		assertEquals(String.valueOf(g.id), RongIM.joinedGroups.get(0).targetId);
		// The screen then closes without holding the UI thread.
		long worst = 0, end = System.currentTimeMillis() + 20000;
		// Idles in 100 ms slices for up to 20 s and keeps the longest slice. The short sleeps let
		// background threads go on between slices.
		while (!create.isFinishing() && System.currentTimeMillis() < end) {
			long t = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			worst = Math.max(worst, System.currentTimeMillis() - t);
			Thread.sleep(20);
		}
		assertTrue(create.isFinishing());
		// No single idle may take a second or longer.
		assertTrue("UI thread held " + worst + " ms", worst < 1000);
	}

	private QunzuGroupInfo card(String id) {
		// Opens the member card with the group's details passed as extras, with me as manager and
		// type "2".
		return TestSupport.start(QunzuGroupInfo.class, intent(QunzuGroupInfo.class).putExtra("id", id).putExtra("managerid", me)
				.putExtra("name", "爬山").putExtra("type", "2").putExtra("description", "周末爬山"));
	}

	@Test
	public void memberGroupCardShowsTheGroupAndOpensChatAndMembers() {
		String id = group(me, "爬山");
		QunzuGroupInfo card = card(id);
		assertEquals(id, text(card, R.id.othergroup_txt_id));
		// Type "2" is shown as "开放群".
		assertEquals("开放群", text(card, R.id.othergroup_txt_type));
		assertEquals("周末爬山", text(card, R.id.othergroup_txt_description));
		// The talk button opens the group chat, and members opens the member list with the group's
		// id.
		TestSupport.click(card, R.id.qunzu_group_talk);
		assertEquals(id, RongIM.chats.get(RongIM.chats.size() - 1).targetId);
		TestSupport.click(card, R.id.group_members);
		Intent members = shadowOf(card).getNextStartedActivity();
		assertEquals(QunchengyuanActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(id, members.getStringExtra("GroupsId"));
	}

	@Test
	public void memberGroupCardLeavesTheGroup() {
		String owner = TestSupport.register("群主", "123456", "女");
		String id = group(owner, "爬山");
		TestSupport.call("GroupAddMembers", "UserID", me, "GroupID", id);
		QunzuGroupInfo card = card(id);
		TestSupport.click(card, R.id.quit_group);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirms the leave dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("退出成功");
		assertFalse(LinjieServer.store().groups.get(Long.valueOf(id)).members.contains(me));
		// After leaving, the card starts the session list screen.
		assertEquals(SessionListActivity.class.getName(), started(card));
	}

	@Test
	public void shareOpensTheSharePanel() {
		ShareActivity share = TestSupport.start(ShareActivity.class, intent(ShareActivity.class));
		TestSupport.click(share, R.id.button1);
		// Clicking the button opens the share panel exactly once.
		assertEquals(1, UMSocialService.sharesOpened.size());
	}

	@Test
	public void trimmedGroupInformationShowsTheGroupAndLeavesIt() {
		String owner = TestSupport.register("群主", "123456", "女");
		String id = group(owner, "爬山");
		TestSupport.call("GroupAddMembers", "UserID", me, "GroupID", id);
		// The screen reads the group id from the targetId query value of the data URI.
		www.weplat.linjie.android.activity.Test info = TestSupport.start(www.weplat.linjie.android.activity.Test.class,
				intent(www.weplat.linjie.android.activity.Test.class).setData(Uri.parse("rong://group?targetId=" + id)));
		TestSupport.waitFor(() -> "爬山".equals(text(info, R.id.othergroup_name)));
		assertEquals(owner, text(info, R.id.othergroup_txt_managerid_s));
		// The description is the one the group helper sets.
		assertEquals("爬山的群", text(info, R.id.othergroup_txt_description_s));
		// The member grid may fill after the texts, so its adapter and its count of two entries
		// are both awaited.
		TestSupport.waitFor(() -> ((AdapterView<?>) info.findViewById(R.id.gv_main_s)).getAdapter() != null
				&& ((AdapterView<?>) info.findViewById(R.id.gv_main_s)).getAdapter().getCount() == 2);
		TestSupport.click(info, R.id.quit_group);
		// Confirms the leave dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitForToast("退出成功");
		assertFalse(LinjieServer.store().groups.get(Long.valueOf(id)).members.contains(me));
		// The group left in RongIM is this one, and the screen then closes.
		assertEquals(id, RongIM.quitGroups.get(0).targetId);
		assertTrue(info.isFinishing());
	}
}
