/*
 * Tests the user-profile, follow, fan and tab-我 screens under Robolectric, against a back end that
 * is emptied and given two registered users before each test, with the first one signed in. Data
 * is put in through the back end's SOAP calls (AddLinjieQ, AddFan, UpdateUsersInfo and others).
 * Screens are opened with a linjieID extra, and the tests poll with TestSupport.waitFor until
 * background tasks fill the views. They then check both the views and the back end's store.
 * Offline cases stop the back end and restart it in a finally block so that later tests find it
 * answering.
 */
package www.weplat.linjie.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static www.weplat.linjie.android.TestSupport.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import server.LinjieServer;
import server.Store;

import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.AttentionActivity;
import www.weplat.linjie.android.activity.FansActivity;
import www.weplat.linjie.android.activity.GiftShopActivity;
import www.weplat.linjie.android.activity.ImageFactoryActivity;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.ModifyIconActivity;
import www.weplat.linjie.android.activity.ModifyInfoActivity;
import www.weplat.linjie.android.activity.OtherProfileJieShaoActivity;
import www.weplat.linjie.android.activity.OtherProfilePhotoActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.SettingActivity;
import www.weplat.linjie.android.activity.maintabs.UserSettingActivity;
import www.weplat.linjie.android.activity.maintabs.VersionActivity;
import www.weplat.linjie.android.util.PhotoUtils;

/** User pages, follows, fans and my profile (tab 我). */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {
	/**
	 * Linjie numbers returned by registration in setUp: me is the signed-in user, and her is the
	 * user whose pages are opened.
	 */
	private String me, her;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		me = TestSupport.register("阿明", "123456", "男");
		her = TestSupport.register("小红", "654321", "女");
		// Only me is signed in; followRules switches to her and back, for the fans screen.
		TestSupport.signIn(me, "123456");
	}

	private static Intent page(Class<?> cls, String linjieID) {
		// Every profile, follow and fan screen under test is opened for one user through this
		// linjieID extra.
		return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("linjieID", linjieID);
	}

	private static boolean shown(Activity a, int id) {
		// Only VISIBLE counts, so INVISIBLE and GONE both read as not shown; an id with no view
		// throws a NullPointerException.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Opens the page's ⋮ menu and taps the item, which must be shown. */
	private static void menu(Activity a, int itemId) {
		TestSupport.click(a, R.id.user_detail_menu);
		// This takes Robolectric's most recently shown popup, which must be the one the click just
		// opened.
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// Checking visibility first makes the test fail when the page's state hides the item,
		// instead of running a hidden action.
		assertTrue(popup.getMenu().findItem(itemId).isVisible());
		popup.getMenu().performIdentifierAction(itemId, 0);
	}

	private static String note(String author, String text, String img) {
		// The keys, including the spelling contert, must match the service's parameter names. The
		// result string is the new note's id, which myProfileSummary passes on as LinJieQID.
		return TestSupport.call("AddLinjieQ", "linjieNo", author, "contert", text, "Website", "", "City", "", "LinjieQuanTypeName", "",
				"Img1", img).getProperty("AddLinjieQResult").toString();
	}

	private static String png() {
		// A blank 600×500 bitmap, encoded as PNG and then as Base64 for the SOAP field.
		Bitmap b = Bitmap.createBitmap(600, 500, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		String s = Base64.getEncoder().encodeToString(out.toByteArray());
		// The same bytes are sent as both the full image and the small image. The returned name is
		// what note() stores as Img1, and what the album's image_urls must carry.
		return TestSupport.call("UploadLinjieQImg", "fileBytes", s, "MinfileBytes", s).getProperty("UploadLinjieQImgResult").toString();
	}

	/** Waits until the notes tab shows its header, which comes after the follow check; returns the list. */
	private static ListView essays(OtherProfileSuibiActivity a) {
		ListView list = (ListView) a.findViewById(R.id.yonghuxiangqing_lv_essays);
		// The lookup goes through the list, not the activity, because the follow button sits in a
		// list header row.
		TestSupport.waitFor(() -> list.findViewById(R.id.iv_follow) != null);
		return list;
	}

	// a user's page, notes tab: header and the user's notes
	@Test
	public void userPageNotesTab() {
		note(her, "今天天气不错", "");
		ListView list = essays(TestSupport.start(OtherProfileSuibiActivity.class,
				page(OtherProfileSuibiActivity.class, her).putExtra("name", "小红")));
		assertEquals("小红", ((TextView) list.findViewById(R.id.yonghuxiangqing_suibi_name)).getText().toString());
		assertEquals("1", ((TextView) list.findViewById(R.id.yonghuxiangqing_fensi_shuliang)).getText().toString());
		// No follow was added, so the follow button must show.
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_follow).getVisibility());
		assertEquals("今天天气不错", ((TextView) list.findViewById(R.id.item_activity_discovery_tv_content)).getText().toString());
	}

	// a user's intro tab: profile details and the follow state; its notes tab chats under her name
	@Test
	public void userPageIntroTab() {
		TestSupport.call("UpdateUsersInfo", "LinjieNo", her, "Signature", "爱看书", "Company", "邻街公司", "School", "一中");
		// With UserID her and LinjieID me, AddFan records that me follows her;
		// store().follows.get(me) then contains her.
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		OtherProfileJieShaoActivity a = TestSupport.start(OtherProfileJieShaoActivity.class, page(OtherProfileJieShaoActivity.class, her));
		// Both conditions are waited for, so that neither the profile assertions nor the
		// follow-state assertions run before their data arrives.
		TestSupport.waitFor(() -> "小红".equals(text(a, R.id.yonghuxiangqing_suibi_name)) && shown(a, R.id.iv_followed));
		assertEquals(her, text(a, R.id.otherprofile_txt_linjieid));
		assertEquals("爱看书", text(a, R.id.otherprofile_info_htv_mysign));
		assertEquals("邻街公司", text(a, R.id.otherprofile_info_htv_company));
		assertEquals("一中", text(a, R.id.otherprofile_info_htv_school));
		// The follow and followed buttons exclude each other: with the follow added, the follow
		// button is hidden.
		assertFalse(shown(a, R.id.iv_follow));
		// Unlike in userPageNotesTab, no name extra is given here, yet the chat opened from the
		// notes tab must still carry her name.
		TestSupport.click(a, R.id.yonghuxiangqing_jieshao_suibi);
		ListView list = essays(TestSupport.next(a, OtherProfileSuibiActivity.class));
		assertTrue(list.findViewById(R.id.tv_duihua).performClick());
		// RongIM.chats records every chat the app opens, so the last entry is the one this tap
		// started.
		assertEquals("与小红对话", RongIM.chats.get(RongIM.chats.size() - 1).text);
	}

	// a user's album tab; a photo opens large; its notes tab chats under her name
	@Test
	public void userPageAlbumTab() {
		String file = png();
		// The uploaded file name becomes the note's image, which is what the album grid lists.
		note(her, "看图", file);
		OtherProfilePhotoActivity a = TestSupport.start(OtherProfilePhotoActivity.class, page(OtherProfilePhotoActivity.class, her));
		GridView grid = (GridView) a.findViewById(R.id.photoGridView);
		// One note with one image gives one grid cell. The name is checked too, so that both loads
		// have finished.
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && "小红".equals(text(a, R.id.yonghuxiangqing_xiangce_name)));
		// performItemClick needs a row view, which the adapter builds here, at position 0 with id
		// 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent next = TestSupport.waitForStarted(a);
		assertEquals(ImagePagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(file, next.getStringArrayListExtra("image_urls").get(0));
		// A pager started with one url shows its indicator as position over total, which is 1/1.
		assertEquals("1/1", text(TestSupport.start(ImagePagerActivity.class, next), R.id.indicator));
		TestSupport.click(a, R.id.yonghuxiangqing_xiangce_suibi);
		assertTrue(essays(TestSupport.next(a, OtherProfileSuibiActivity.class)).findViewById(R.id.tv_duihua).performClick());
		assertEquals("与小红对话", RongIM.chats.get(RongIM.chats.size() - 1).text);
	}

	// follow a user from the header of their page
	@Test
	public void follow() {
		ListView list = essays(TestSupport.start(OtherProfileSuibiActivity.class, page(OtherProfileSuibiActivity.class, her)));
		TestSupport.pull(list); // she has no notes: there is nothing more to load
		// performClick returns true only when a click listener ran.
		assertTrue(list.findViewById(R.id.iv_follow).performClick());
		// The followed icon shows straight after the click, with no looper run; the toast below
		// waits for the server's answer.
		assertEquals(View.VISIBLE, list.findViewById(R.id.iv_followed).getVisibility());
		TestSupport.waitForToast("关注成功");
		// The check is made on a newly built header row, so the follow state must be kept for
		// redraws and not only set on the view that was tapped.
		View header = list.getAdapter().getView(list.getHeaderViewsCount(), null, list); // the header row as the list draws it again
		assertEquals(View.VISIBLE, header.findViewById(R.id.iv_followed).getVisibility());
		// store().follows maps each follower's number to the numbers that user follows.
		assertTrue(LinjieServer.store().follows.get(me).contains(her));
		// Following also sends one IM message to her; the check joins its target and its text.
		assertEquals(her + " 我关注了你，你可以点击我的头像关注我成为好友。", RongIM.sentMessages.get(0).targetId + " " + RongIM.sentMessages.get(0).text);
	}

	// unfollow a followed user from the notes tab's menu
	@Test
	public void unfollow() {
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		OtherProfileSuibiActivity a = TestSupport.start(OtherProfileSuibiActivity.class, page(OtherProfileSuibiActivity.class, her));
		essays(a);
		// menu() fails unless the unfollow item is visible, so the page must already have loaded
		// the follow that was added.
		menu(a, R.id.cancel_attention_item);
		TestSupport.waitForToast("取消关注成功");
		// The entry exists because the added follow created it; unfollowing leaves it empty rather
		// than removing it.
		assertTrue(LinjieServer.store().follows.get(me).isEmpty());
	}

	// blacklist a user from the album tab's menu
	@Test
	public void blacklist() {
		OtherProfilePhotoActivity a = TestSupport.start(OtherProfilePhotoActivity.class, page(OtherProfilePhotoActivity.class, her));
		menu(a, R.id.blacklist);
		TestSupport.waitForToast("成功拉黑");
		// store().blacklist maps the user who blacklists to the users blacklisted.
		assertTrue(LinjieServer.store().blacklist.get(me).contains(her));
	}

	// report a user for each of the three reasons
	@Test
	public void report() {
		OtherProfileJieShaoActivity a = TestSupport.start(OtherProfileJieShaoActivity.class, page(OtherProfileJieShaoActivity.class, her));
		int[] items = { R.id.report1, R.id.report2, R.id.report3 };
		for (int i = 0; i < 3; i++) {
			// n is an effectively final copy of the loop count, because the lambda cannot capture
			// i, which the loop changes.
			int n = i + 1;
			menu(a, items[i]);
			// Waiting for each complaint before the next report keeps complaints.get(i) below in
			// menu order.
			TestSupport.waitFor(() -> LinjieServer.store().complaints.size() == n);
		}
		// Toasts can come late, so this waits until the latest toast is the success text.
		TestSupport.waitForToast("举报成功");
		String[] reasons = { "垃圾信息骚扰", "传播不良信息", "欺诈骗钱" };
		for (int i = 0; i < 3; i++) {
			// Each complaint is a list of reporter, reported user and reason, joined here with no
			// separator.
			assertEquals(me + her + reasons[i], String.join("", LinjieServer.store().complaints.get(i)));
		}
	}

	// whom I follow: the list, a pull refresh, a row opens that user's page; back after unfollowing, the list shows it
	@Test
	public void myFollows() {
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		// A controller is built instead of calling TestSupport.start, so that this same screen can
		// be stopped and restarted later.
		ActivityController<AttentionActivity> screen = Robolectric.buildActivity(AttentionActivity.class, page(AttentionActivity.class, me)).setup();
		AttentionActivity a = screen.get();
		ListView list = (ListView) a.findViewById(R.id.address_attention_listView);
		// rows() builds every adapter row, on screen or not.
		TestSupport.waitFor(() -> rows(list).equals("小红"));
		TestSupport.pull(list);
		TestSupport.waitForToast("更新成功");
		assertEquals("小红", rows(list));
		// Position 0 is taken by a header row, so the first user is at position 1.
		list.performItemClick(null, 1, 0);
		Intent next = TestSupport.waitForStarted(a);
		assertEquals(OtherProfileSuibiActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(her, next.getStringExtra("linjieID"));
		// Stopping the list as if the user's page covered it lets the restart below run onRestart,
		// onStart and onResume.
		screen.pause().stop();
		OtherProfileSuibiActivity page = TestSupport.start(OtherProfileSuibiActivity.class, next);
		essays(page);
		menu(page, R.id.cancel_attention_item);
		TestSupport.waitForToast("取消关注成功");
		screen.restart().start().resume(); // back to the list: it asks again and shows no one
		// onScreen reads the child views that are drawn, so the emptied list must have been laid
		// out again and not just had its adapter changed.
		TestSupport.waitFor(() -> onScreen(list).isEmpty());
	}

	// my fans: the list, a pull refresh, a row opens that user's page; back again, a new fan shows
	@Test
	public void myFans() {
		TestSupport.call("AddFan", "UserID", me, "LinjieID", her);
		ActivityController<FansActivity> screen = Robolectric.buildActivity(FansActivity.class, page(FansActivity.class, me)).setup();
		FansActivity a = screen.get();
		ListView list = (ListView) a.findViewById(R.id.address_fans_listView);
		TestSupport.waitFor(() -> rows(list).equals("小红"));
		String third = TestSupport.register("老王", "1", "男");
		// This fan is added after the list has loaded, so only the pull refresh can bring it.
		TestSupport.call("AddFan", "UserID", me, "LinjieID", third);
		TestSupport.pull(list);
		// The fans are expected in the order they were added.
		TestSupport.waitFor(() -> onScreen(list).equals("小红,老王"));
		// Position 2 is the second user row, after the header at position 0.
		list.performItemClick(null, 2, 0);
		assertEquals(third, TestSupport.waitForStarted(a).getStringExtra("linjieID"));
		screen.pause().stop();
		// This fan is added while the list is stopped, so only the reload when it comes back can
		// show it.
		TestSupport.call("AddFan", "UserID", me, "LinjieID", TestSupport.register("老李", "1", "男"));
		screen.restart().start().resume(); // back to the list: it asks again and shows the new fan
		TestSupport.waitFor(() -> onScreen(list).equals("小红,老王,老李"));
	}

	// follow rules: a follow shows on both sides; unfollowing someone not followed gets its message; refresh replaces the cached lists
	@Test
	public void followRules() {
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		AttentionActivity follows = TestSupport.start(AttentionActivity.class, page(AttentionActivity.class, me));
		TestSupport.waitFor(() -> rows((ListView) follows.findViewById(R.id.address_attention_listView)).equals("小红"));
		// Signed in as her, the fans screen must list me, the follower.
		TestSupport.signIn(her, "654321");
		FansActivity fans = TestSupport.start(FansActivity.class, page(FansActivity.class, her));
		TestSupport.waitFor(() -> rows((ListView) fans.findViewById(R.id.address_fans_listView)).equals("阿明"));
		TestSupport.signIn(me, "123456");
		OtherProfileSuibiActivity page = TestSupport.start(OtherProfileSuibiActivity.class, page(OtherProfileSuibiActivity.class, her));
		essays(page);
		// The follow is removed on the server after the page has loaded, so the unfollow item is
		// still shown but the server no longer has the follow.
		TestSupport.call("DeleteFan", "UserID", her, "LinjieID", me);
		menu(page, R.id.cancel_attention_item);
		TestSupport.waitForToast("他不是你的好友，不能取消");
		TestSupport.call("AddFan", "UserID", TestSupport.register("老王", "1", "男"), "LinjieID", me);
		AttentionActivity again = TestSupport.start(AttentionActivity.class, page(AttentionActivity.class, me));
		ListView cached = (ListView) again.findViewById(R.id.address_attention_listView);
		// Checked with no wait: a newly opened follows list first shows the cached list from the
		// earlier load, not the server's current state.
		assertEquals("小红", rows(cached));
		TestSupport.pull(cached);
		TestSupport.waitForToast("更新成功");
		// After the refresh only the new user is left, so the cache is replaced rather than
		// merged.
		assertEquals("老王", rows(cached));
	}

	// offline: a pull that fails keeps the cached follows and fans, so the lists opened again still show them
	@Test
	public void failedPullKeepsCachedLists() throws Exception {
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		TestSupport.call("AddFan", "UserID", me, "LinjieID", her);
		ListView follows = (ListView) TestSupport.start(AttentionActivity.class, page(AttentionActivity.class, me)).findViewById(R.id.address_attention_listView);
		ListView fans = (ListView) TestSupport.start(FansActivity.class, page(FansActivity.class, me)).findViewById(R.id.address_fans_listView);
		TestSupport.waitFor(() -> rows(follows).equals("小红") && rows(fans).equals("小红"));
		// stop() keeps the data, and startServer() in the finally block makes the back end answer
		// again for later tests.
		LinjieServer.stop();
		try {
			for (ListView list : new ListView[] { follows, fans }) {
				// The reset makes the wait below see this pull's failure toast and not the
				// previous list's.
				ShadowToast.reset();
				TestSupport.pull(list);
				TestSupport.waitForToast("更新失败...");
			}
			// Opened again with the back end down, the list shows rows that can only come from the
			// cache the failed pulls left in place.
			assertEquals("小红", rows((ListView) TestSupport.start(AttentionActivity.class, page(AttentionActivity.class, me)).findViewById(R.id.address_attention_listView)));
			assertEquals("小红", rows((ListView) TestSupport.start(FansActivity.class, page(FansActivity.class, me)).findViewById(R.id.address_fans_listView)));
		} finally {
			TestSupport.startServer();
		}
	}

	/** Waits until the screen's background tasks have all finished. */
	private static void tasksDone(Activity a) {
		// This reads the activity's own list object, so tasks the screen adds to it while the test
		// waits are checked too.
		List<AsyncTask<?, ?, ?>> tasks = ReflectionHelpers.getField(a, "mAsyncTasks");
		// An empty task list passes at once, since allMatch over no elements is true.
		TestSupport.waitFor(() -> tasks.stream().allMatch(t -> t.getStatus() == AsyncTask.Status.FINISHED));
	}

	// the user pages show the age in full years: a birthday that falls today counts
	@Test
	public void userPagesShowAge() {
		Time today = new Time("GMT+8"); // the pages' clock
		today.setToNow();
		// The birthday is exactly 30 years before today. Time.month is 0-based, so month 4 is sent
		// as 5. The age reads 30 only if a birthday falling today counts as passed.
		TestSupport.call("UpdateUsersInfo", "LinjieNo", her, "Birthday", (today.year - 30) + "-" + (today.month + 1) + "-" + today.monthDay);
		OtherProfileJieShaoActivity intro = TestSupport.start(OtherProfileJieShaoActivity.class, page(OtherProfileJieShaoActivity.class, her));
		TestSupport.waitFor(() -> "小红".equals(text(intro, R.id.yonghuxiangqing_suibi_name)));
		assertEquals("30", text(intro, R.id.yonghuxiangqing_age));
		OtherProfilePhotoActivity album = TestSupport.start(OtherProfilePhotoActivity.class, page(OtherProfilePhotoActivity.class, her));
		TestSupport.waitFor(() -> "小红".equals(text(album, R.id.yonghuxiangqing_xiangce_name)));
		assertEquals("30", text(album, R.id.yonghuxiangqing_age));
		// The notes tab shows the same age, in its list header.
		assertEquals("30", text(essays(TestSupport.start(OtherProfileSuibiActivity.class, page(OtherProfileSuibiActivity.class, her))),
				R.id.yonghuxiangqing_age));
	}

	// offline: a follow that fails is undone with a message; an album that cannot load leaves the page up
	@Test
	public void userPagesOffline() throws Exception {
		OtherProfileJieShaoActivity intro = TestSupport.start(OtherProfileJieShaoActivity.class, page(OtherProfileJieShaoActivity.class, her));
		TestSupport.waitFor(() -> "小红".equals(text(intro, R.id.yonghuxiangqing_suibi_name)));
		OtherProfilePhotoActivity album = TestSupport.start(OtherProfilePhotoActivity.class, page(OtherProfilePhotoActivity.class, her));
		TestSupport.waitFor(() -> "小红".equals(text(album, R.id.yonghuxiangqing_xiangce_name)));
		LinjieServer.stop();
		try {
			for (Activity a : new Activity[] { intro, album }) {
				ShadowToast.reset();
				// On these two tabs the follow button is in the page itself, not in a list header,
				// so a plain click reaches it.
				TestSupport.click(a, R.id.iv_follow);
				TestSupport.waitForToast("网络异常，请稍后重试");
				// After the failure the follow state is put back: the follow button shows and the
				// followed icon is hidden.
				assertTrue(shown(a, R.id.iv_follow));
				assertFalse(shown(a, R.id.iv_followed));
			}
			OtherProfilePhotoActivity offline = TestSupport.start(OtherProfilePhotoActivity.class, page(OtherProfilePhotoActivity.class, her));
			// Waiting for the screen's tasks, rather than for a toast, makes sure the album load
			// has failed before the latest toast is read.
			tasksDone(offline);
			assertEquals("数据加载失败...", ShadowToast.getTextOfLatestToast());
		} finally {
			TestSupport.startServer();
		}
	}

	/** Opens first's page of the tab, then second's, goes back to first's and blacklists from its menu. */
	private <T extends Activity> void blacklistAfterReturning(Class<T> tab) {
		String first = TestSupport.register("甲", "1", "男"), second = TestSupport.register("乙", "1", "男");
		// The first user's page stays alive, stopped, while the second user's page is created and
		// destroyed.
		ActivityController<T> back = Robolectric.buildActivity(tab, page(tab, first)).setup();
		back.pause().stop();
		Robolectric.buildActivity(tab, page(tab, second)).setup().pause().stop().destroy();
		back.restart().start().resume();
		menu(back.get(), R.id.blacklist);
		TestSupport.waitForToast("成功拉黑");
		// The blacklist must hold the first user, whose page was returned to, and not the second
		// user, whose page was opened last.
		assertTrue(LinjieServer.store().blacklist.get(me).contains(first));
		assertFalse(LinjieServer.store().blacklist.get(me).contains(second));
	}

	// back on a user's page after another user's page of the same tab, its menu acts on that user
	@Test
	public void backOnUserPage() {
		blacklistAfterReturning(OtherProfileSuibiActivity.class);
		// The reset between tabs makes each waitForToast see the success toast of its own tab.
		ShadowToast.reset();
		blacklistAfterReturning(OtherProfileJieShaoActivity.class);
		ShadowToast.reset();
		blacklistAfterReturning(OtherProfilePhotoActivity.class);
	}

	// a failed load of older notes does not stop the next one
	@Test
	public void moreNotesAfterAFailedLoad() throws Exception {
		// Eleven notes: the first load shows a page of 10, which leaves one note for loading more.
		for (int i = 1; i <= 11; i++) {
			note(her, "第" + i + "条", "");
		}
		OtherProfileSuibiActivity a = TestSupport.start(OtherProfileSuibiActivity.class, page(OtherProfileSuibiActivity.class, her));
		ListView list = essays(a);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 11); // the header row and a page of 10
		// The scroll listener is read from the private mOnScrollListener field so the test can
		// send scroll-stop events directly.
		AbsListView.OnScrollListener more = ReflectionHelpers.getField(list, "mOnScrollListener");
		list.setSelection(list.getCount() - 1);
		// The list must really be scrolled to its last row before the listener is given the idle
		// event.
		TestSupport.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		LinjieServer.stop();
		try {
			// This load runs with the back end down and fails; tasksDone waits until it has
			// finished.
			more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			tasksDone(a);
		} finally {
			TestSupport.startServer();
		}
		// The same event with the back end up again: the failed load must not block this one,
		// which adds the eleventh note, making 12 rows after the header.
		more.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 12);
	}

	// a chat portrait opens that user's page
	@Test
	public void chatPortraitOpensUserPage() {
		MainTabActivity home = TestSupport.start(MainTabActivity.class);
		// Calls the listener the app registered with RongIM directly, as a tap on her portrait in
		// a private chat would.
		RongIM.conversationBehaviorListener.onClickUserPortrait(home, RongIMClient.ConversationType.PRIVATE,
				new RongIMClient.UserInfo(her, "小红", ""));
		Intent next = TestSupport.waitForStarted(home);
		assertEquals(her, next.getStringExtra("linjieID"));
		OtherProfileJieShaoActivity a = TestSupport.start(OtherProfileJieShaoActivity.class, next);
		TestSupport.waitFor(() -> "小红".equals(text(a, R.id.yonghuxiangqing_suibi_name)));
	}

	/** The home screen's tab 我. */
	private static UserSettingActivity tabMe() {
		MainTabActivity home = TestSupport.start(MainTabActivity.class);
		// Tab 4 is the fifth and last tab. Its content activity is found by class name in the tab
		// host's LocalActivityManager.
		home.getTabHost().setCurrentTab(4);
		return (UserSettingActivity) home.getLocalActivityManager().getActivity(UserSettingActivity.class.getName());
	}

	// my profile summary on tab 我: name, number, counts of notes, follows and fans, the reply count
	@Test
	public void myProfileSummary() {
		// The returned note id is used to attach her reply below.
		String mine = note(me, "我的第一条", "");
		TestSupport.call("AddFan", "UserID", her, "LinjieID", me);
		TestSupport.call("AddFan", "UserID", me, "LinjieID", her);
		// Her comment on my note is the reply that tab 我's counter should count.
		TestSupport.call("AddLinjieQuanComment", "LinJieQID", mine, "CommentID", her, "contert", "赞一个");
		UserSettingActivity a = tabMe();
		TestSupport.waitFor(() -> "阿明".equals(text(a, R.id.user_nickname)));
		assertEquals("邻街号：" + me, text(a, R.id.user_linjieID));
		assertEquals("1", text(a, R.id.usersetting_suibiNum));
		assertEquals("1", text(a, R.id.usersetting_followNumber));
		assertEquals("1", text(a, R.id.usersetting_fansNumber));
		BooleanSupplier replies = () -> "1".equals(text(a, R.id.activity_usersetting_comment_number));
		// Each waitFor allows up to 20 s, so the second try gives up to 40 s in all before the
		// test fails.
		try {
			TestSupport.waitFor(replies);
		} catch (AssertionError e) {
			TestSupport.waitFor(replies); // the home counts replies every 10 s, tab 我 shows the count every 5 s
		}
		assertTrue(shown(a, R.id.activity_usersetting_comment_number));
	}

	private static void pickBirthday(ModifyInfoActivity a, int year, int month, int day) {
		TestSupport.click(a, R.id.activity_modify_birth);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so month 2 shows as 3 in the birthday field.
		d.updateDate(year, month, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's listener may post work; running the looper lets that work finish
		// before the caller checks the fields.
		ShadowLooper.idleMainLooper();
	}

	// edit my profile, save it and see it again; a birth year out of range gets its message
	@Test
	public void editMyProfile() {
		UserSettingActivity tab = tabMe();
		TestSupport.click(tab, R.id.usersetting_ll);
		Intent intent = TestSupport.waitForStarted(tab);
		ModifyInfoActivity a = TestSupport.start(ModifyInfoActivity.class, intent);
		TestSupport.waitFor(() -> "阿明".equals(text(a, R.id.activity_modify_nickname)));
		TestSupport.click(a, R.id.activity_modify_edit);
		pickBirthday(a, 2000, 0, 1);
		// The first pick, with year 2000, is rejected with the age message; the fields checked
		// below come from the second pick.
		assertEquals("您选的年龄不符合要求..", ShadowToast.getTextOfLatestToast());
		pickBirthday(a, 1990, 2, 5);
		// The field shows the date unpadded. The store keeps 1990-03-05, and the reopened screen
		// shows that padded form.
		assertEquals("1990-3-5", text(a, R.id.activity_modify_birth));
		// The star sign is worked out from the picked date.
		assertEquals("双鱼座", text(a, R.id.activity_modify_constellation));
		((EditText) a.findViewById(R.id.activity_modify_nickname)).setText("明哥");
		((EditText) a.findViewById(R.id.activity_modify_sign)).setText("你好邻居");
		((Spinner) a.findViewById(R.id.activity_modify_state)).setSelection(2);
		TestSupport.click(a, R.id.activity_modify_confirm);
		TestSupport.waitForToast("修改成功");
		TestSupport.waitFor(a::isFinishing);
		Store.User u = LinjieServer.store().user(me);
		// Spinner index 2 is stored as state 3, and when the screen is reopened it is shown again
		// as that same option.
		assertEquals("明哥 1990-03-05 你好邻居 3", u.name + " " + u.birthday + " " + u.signature + " " + u.state);
		// Reopened with the same intent, the screen must load the saved values from the back end.
		ModifyInfoActivity again = TestSupport.start(ModifyInfoActivity.class, intent);
		TestSupport.waitFor(() -> "明哥".equals(text(again, R.id.activity_modify_nickname)));
		assertEquals("1990-03-05", text(again, R.id.activity_modify_birth));
		assertEquals("你好邻居", text(again, R.id.activity_modify_sign));
		assertEquals("已婚", ((Spinner) again.findViewById(R.id.activity_modify_state)).getSelectedItem());
		assertEquals("明哥", text(tabMe(), R.id.user_nickname)); // tab 我 reads its cached row
	}

	private static void photo(String path) throws Exception {
		// try-with-resources closes the file before the camera result is delivered.
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(640, 520, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	// change my avatar: album or camera, then crop, then upload; it shows on tab 我; a small picture needs no crop
	@Test
	public void changeMyAvatar() throws Exception {
		tabMe(); // caches my row with no avatar yet
		ModifyInfoActivity info = TestSupport.start(ModifyInfoActivity.class, page(ModifyInfoActivity.class, me));
		TestSupport.waitFor(() -> "阿明".equals(text(info, R.id.activity_modify_nickname)));
		TestSupport.click(info, R.id.activity_modify_edit);
		TestSupport.click(info, R.id.activity_modify_img_icon);
		ModifyIconActivity icon = TestSupport.start(ModifyIconActivity.class, TestSupport.waitForStarted(info));
		// Confirming before any picture is chosen gives the add-avatar message.
		TestSupport.click(icon, R.id.modify_icon_positive);
		assertEquals("请添加头像", ShadowToast.getTextOfLatestToast());
		File picked = new File(info.getExternalFilesDir(null), "picked.png");
		// Returns a content uri whose DATA column gives picked's path, which is what an album pick
		// hands back.
		Uri content = TestSupport.albumPicture(picked, 640, 520);
		TestSupport.click(icon, R.id.modify_layout_selectphoto);
		Intent pick = TestSupport.waitForStarted(icon);
		shadowOf(icon).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(content));
		// The screen must turn the content uri back into the file path and pass it on as the path
		// extra.
		assertEquals(picked.getPath(), TestSupport.waitForStarted(icon).getStringExtra("path"));
		TestSupport.click(icon, R.id.modify_layout_takepicture);
		Intent camera = TestSupport.waitForStarted(icon);
		// The camera writes its own output file, so the test writes a 640×520 JPEG to the path the
		// screen chose before delivering the result.
		photo(icon.getTakePicturePath());
		shadowOf(icon).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = TestSupport.waitForStarted(icon);
		ImageFactoryActivity factory = TestSupport.start(ImageFactoryActivity.class, crop);
		TestSupport.click(factory, R.id.imagefactory_btn_ok);
		// The cropper's result code and intent are handed back to the icon screen as the answer to
		// its crop request.
		shadowOf(icon).receiveResult(crop, shadowOf(factory).getResultCode(), shadowOf(factory).getResultIntent());
		TestSupport.click(icon, R.id.modify_icon_positive);
		TestSupport.waitFor(icon::isFinishing);
		String head = LinjieServer.store().user(me).head;
		assertTrue(head.endsWith(".jpg"));
		// After the upload, the latest toast shows the stored avatar name.
		assertEquals(head, ShadowToast.getTextOfLatestToast());
		// The cropped avatar is PhotoUtils.MAX_SIZE wide.
		assertEquals(PhotoUtils.MAX_SIZE, avatarWidth());
		// a picture small enough to need no crop is uploaded as it is
		TestSupport.click(info, R.id.activity_modify_img_icon);
		ModifyIconActivity small = TestSupport.start(ModifyIconActivity.class, TestSupport.waitForStarted(info));
		// A 300×200 picture starts no crop screen: confirming uploads it as it is, so the avatar
		// stays 300 wide.
		Uri little = TestSupport.albumPicture(new File(info.getExternalFilesDir(null), "little.png"), 300, 200);
		TestSupport.click(small, R.id.modify_layout_selectphoto);
		shadowOf(small).receiveResult(TestSupport.waitForStarted(small), Activity.RESULT_OK, new Intent().setData(little));
		TestSupport.click(small, R.id.modify_icon_positive);
		TestSupport.waitFor(small::isFinishing);
		assertEquals(300, avatarWidth());
	}

	/** The width of the avatar tab 我 shows. */
	private static int avatarWidth() {
		ImageView avatar = (ImageView) tabMe().findViewById(R.id.user_icon);
		// Polls because the avatar's bitmap may only be set after tabMe has returned.
		TestSupport.waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null);
		return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
	}

	/** Taps a row of tab 我 and returns the screen it starts. */
	private static Intent row(UserSettingActivity tab, int id, Class<?> screen) {
		TestSupport.click(tab, id);
		Intent next = TestSupport.waitForStarted(tab);
		// The started intent's class must match the expected screen.
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	// the rows of tab 我 open my notes, follows, fans and replies
	@Test
	public void tabMeRows() {
		UserSettingActivity tab = tabMe();
		// The notes row opens my own notes page, with my number as linjieID.
		assertEquals(me, row(tab, R.id.mine_suibi, OtherProfileSuibiActivity.class).getStringExtra("linjieID"));
		row(tab, R.id.mine_follow, AttentionActivity.class);
		row(tab, R.id.mine_fans, FansActivity.class);
		row(tab, R.id.activity_usersetting_ll_comment, AboutMeActivity.class);
	}

	// the gift shop page opens and closes
	@Test
	public void giftShop() {
		GiftShopActivity shop = TestSupport.start(GiftShopActivity.class, row(tabMe(), R.id.mine_ll_gift, GiftShopActivity.class));
		// The web view's last loaded url must be the shop's mobile page.
		assertEquals("http://shop.example/mobile", shadowOf((WebView) shop.findViewById(R.id.gift_shop_webview)).getLastLoadedUrl());
		TestSupport.click(shop, R.id.gift_shop_backbtn);
		assertTrue(shop.isFinishing());
	}

	// settings open with their rows
	@Test
	public void settings() {
		SettingActivity setting = TestSupport.start(SettingActivity.class, row(tabMe(), R.id.mine_ll_setting, SettingActivity.class));
		for (int id : new int[] { R.id.exit, R.id.close, R.id.version, R.id.reset_pwd, R.id.change_linjieNum }) {
			// Each settings row must be visible.
			assertTrue(shown(setting, id));
		}
		TestSupport.click(setting, R.id.activity_user_setting_iv_back);
		assertTrue(setting.isFinishing());
	}

	// the version, from tab 我 and from settings
	@Test
	public void version() throws Exception {
		VersionActivity version = TestSupport.start(VersionActivity.class, row(tabMe(), R.id.mine_ll_version, VersionActivity.class));
		// The version label is the first child of the first child of the content view.
		TextView label = (TextView) ((ViewGroup) ((ViewGroup) version.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The expected text is built from versionName as the package manager reports it.
		assertEquals("当前版本号：" + version.getPackageManager().getPackageInfo(version.getPackageName(), 0).versionName, label.getText());
		SettingActivity setting = TestSupport.start(SettingActivity.class);
		TestSupport.click(setting, R.id.version);
		assertEquals(VersionActivity.class.getName(), TestSupport.waitForStarted(setting).getComponent().getClassName());
	}

	// settings put the app in the background
	@Test
	public void closeToBackground() {
		SettingActivity setting = TestSupport.start(SettingActivity.class);
		TestSupport.click(setting, R.id.close);
		// Closing moves the task to the back without finishing the screen.
		assertTrue(shadowOf(setting).isTaskMovedToBack());
		assertFalse(setting.isFinishing());
	}

	/** The names the list shows, comma separated. */
	private static String rows(ListView list) {
		StringBuilder b = new StringBuilder();
		// The null check on the adapter is part of the loop condition, so a list with no adapter
		// yet reads as empty.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) v.findViewById(R.id.user_item_htv_name);
			// Rows without a name view, such as header rows, are skipped.
			if (name != null) {
				b.append(b.length() > 0 ? "," : "").append(name.getText());
			}
		}
		return b.toString();
	}

	/** The names of the rows the list shows on screen, comma separated. */
	private static String onScreen(ListView list) {
		StringBuilder b = new StringBuilder();
		// Only child views count, which are the rows laid out on screen; rows() instead builds
		// every adapter row.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.user_item_htv_name);
			if (name != null) {
				b.append(b.length() > 0 ? "," : "").append(name.getText());
			}
		}
		return b.toString();
	}

}
