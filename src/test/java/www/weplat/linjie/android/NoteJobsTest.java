/*
 * Robolectric tests that drive the app's note screens against an in-process back end and check
 * both what the screens show and what the back end's Store records. setUp resets the server and
 * database through TestSupport, registers three users and signs in as `me`. Each test first seeds
 * data through `call` to the named back-end services, then opens activities and follows clicks
 * with the TestSupport helpers, polling with `waitFor` because results arrive on other threads.
 * Feed rows are compared as joined strings built by `rows`, and list positions always add the
 * header count so indexes here start at the first real item.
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
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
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

import server.LinjieServer;
import server.Store;
import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.ChoosePhotoactivity;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.LinjieNoteInfoActivity;
import www.weplat.linjie.android.activity.OtherProfileActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.QPhotoActivity;
import www.weplat.linjie.android.activity.ReadOriginal;
import www.weplat.linjie.android.activity.SendtextActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.NearByFeedsActivity;
import www.weplat.linjie.android.activity.maintabs.UserSettingActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.fragmentdemo.FollowNoteFragment;
import www.weplat.linjie.android.fragmentdemo.GlobalNoteFragment;
import www.weplat.linjie.android.fragmentdemo.TheSameCityNoteFragment;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/** Notes (随笔): the three feeds of tab 0, posting, praise, comment, detail, my notes, praises and comments on them. */
@RunWith(RobolectricTestRunner.class)
public class NoteJobsTest {
	/**
	 * User ids returned by registration, used as the author, praiser, commenter and follower ids
	 * in the service calls; `me` is the signed-in user.
	 */
	private String me, ann, bob;

	@Before
	public void setUp() throws Exception {
		TestSupport.freshServer();
		TestSupport.freshDatabase();
		// These filters are static, so they outlive a test; clearing them stops a gender chosen in
		// one test (genderPopupFiltersFeeds sets one) from narrowing the feeds of the next.
		GlobalNoteFragment.sex = TheSameCityNoteFragment.sex = FollowNoteFragment.sex = null;
		ann = TestSupport.register("安娜", "123456", "女");
		bob = TestSupport.register("鲍勃", "123456", "男");
		// `me` is registered last and is the only one signed in, so the app's own actions are made
		// as `me`.
		me = TestSupport.register("小明", "123456", "男");
		TestSupport.signIn(me, "123456");
	}

	/** A note by `who` through the service the app's post jobs call (AddLinjieQ); more = further fields. */
	private static String post(String who, String text, String... more) {
		// The list alternates key, value; `more` must add whole pairs in the same way, e.g.
		// post(ann, "x", "Website", url) sends four pairs.
		List<Object> kv = new ArrayList<Object>(Arrays.asList("linjieNo", who, "contert", text, "name", ""));
		kv.addAll(Arrays.asList(more));
		// Property 0 of the reply is taken as the new note's id, which later calls pass as
		// LinJieQID, linjieQid or EssayID.
		return call("AddLinjieQ", kv.toArray()).getProperty(0).toString();
	}

	private static void locate(String who, double lat, double lng) {
		// The arguments arrive as (lat, lng) but the service takes longitude first and the
		// latitude under "dimension", so the two are swapped here on purpose.
		call("UpdateLocation", "LinjieNo", who, "longitude", String.valueOf(lng), "dimension", String.valueOf(lat));
	}

	private static Store store() {
		// The server's live store; tests read its notes, comments, praises and files maps to check
		// what the app really sent.
		return LinjieServer.store();
	}

	private static MoMoRefreshListView list(NearByFeedsActivity feeds, int page) {
		// A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; in these
		// tests page 0 is the global feed, 1 same city and 2 follow. The fragment must currently
		// have a view, or this throws.
		Fragment f = feeds.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":" + page);
		return (MoMoRefreshListView) f.getView().findViewById(R.id.linyou_mmrlv_list);
	}

	/** The note row at index i of a list (headers skipped), as the list shows it. */
	private static View row(ListView list, int i) {
		// Adapter positions include header rows, so note i sits at i + header count. A null
		// convertView builds a fresh row rather than returning the one on screen, so clicks on it
		// reach the adapter's listeners but not the visible view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	/** "name：text 赞n 评n" of each note row a list shows. */
	private static List<String> rows(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		// Only note rows are counted, e.g. an adapter count of 4 with one header and one footer
		// gives 2 rows. A null adapter yields an empty list, so callers can poll before the feed
		// has loaded.
		for (int i = 0; a != null && i < a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
			View r = row(list, i);
			// The full-width colon and the 赞/评 labels match the expected strings in the asserts
			// exactly, so any change here must change those too.
			texts.add(text(r, R.id.item_activity_discovery_tv_name) + "：" + text(r, R.id.item_activity_discovery_tv_content)
					+ " 赞" + text(r, R.id.item_activity_discovery_tv_zan) + " 评" + text(r, R.id.item_activity_discovery_tv_comment));
		}
		return texts;
	}

	private static List<String> rows(NearByFeedsActivity feeds, int page) {
		return rows(list(feeds, page));
	}

	/** Opens the detail of the one note in the nearby feed. */
	private static LinjieNoteInfoActivity openTheOnlyNote() {
		NearByFeedsActivity feeds = feeds();
		// The feed must hold exactly one note, otherwise this waits until `waitFor` gives up.
		waitFor(() -> rows(feeds, 0).size() == 1);
		clickRow(list(feeds, 0), 0);
		// `next` returns the activity that the click on the row started from the feed.
		return next(feeds, LinjieNoteInfoActivity.class);
	}

	private static NearByFeedsActivity feeds() {
		return start(NearByFeedsActivity.class);
	}

	private static void clickRow(ListView list, int i) {
		// The click goes to the list position, header rows included, with the adapter's own item
		// id, as a real tap would report.
		int p = i + list.getHeaderViewsCount();
		// A freshly built row view is passed, which is enough for the item click listener that
		// reads the position.
		list.performItemClick(row(list, i), p, list.getAdapter().getItemId(p));
	}

	/** The note list of a user page, once it shows n notes (it waits a second at a time for the follow check). */
	private static ListView essays(OtherProfileSuibiActivity page, int n) {
		// The note list of the user page; unlike the feed lists it is not a pull-to-refresh list
		// found through the pager.
		ListView list = (ListView) page.findViewById(R.id.yonghuxiangqing_lv_essays);
		waitFor(() -> {
			// Idling the main looper by 200 ms per poll lets delayed posts run, which a plain idle
			// would leave queued.
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			// The list holds one non-header item beyond the notes, so n notes means n + 1 items
			// and callers read the first note at row index 1, e.g. n = 2 waits for 3 items.
			return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == n + 1;
		});
		return list;
	}

	private static void clickIn(View v, int id) {
		// performClick returns true only when a click listener ran, so this also asserts that the
		// view is wired.
		assertTrue(v.findViewById(id).performClick());
		// Runs what the listener posted to the main thread before the test reads the results.
		ShadowLooper.idleMainLooper();
	}

	// browse global notes
	@Test
	public void globalFeedShowsNotesOfEveryone() {
		post(ann, "第一条");
		// Bob's note is posted last, so the newest-first feed lists it on top.
		String second = post(bob, "第二条");
		// Ann praises Bob's note, so the expected row reads 赞1 for it and 赞0 for Ann's.
		call("AddLinJieQPraise", "LinJieQID", second, "PraiseID", ann);
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 2);
		assertEquals("[鲍勃：第二条 赞1 评0, 安娜：第一条 赞0 评0]", rows(feeds, 0).toString());
	}

	/** Pulls the list down from its top and lets go, as a finger would; waits until the refresh ends. */
	private static void pull(ListView list) {
		TestSupport.pull(list);
		// The refresh is over once its header container is hidden again; waiting on it keeps the
		// next pull from starting during this one.
		waitFor(() -> list.findViewById(R.id.refreshing_header_layout_container).getVisibility() == View.GONE);
	}

	// browse same-city notes (my fix in Xi'an; Bob posts from Beijing); pulling the feed while it is empty shows them
	@Test
	public void sameCityFeedShowsNotesPostedNearMe() {
		// Ann is placed near the fix given below and Bob far away, so only Ann's note counts as
		// same city.
		locate(ann, 34.25, 108.95);
		locate(bob, 39.90, 116.40);
		TestSupport.lastKnownLocation(34.26, 108.94);
		// Starting the location client makes the app take up the last known fix before the feed
		// asks for same-city notes.
		BaseApplication.mLocationClient.start();
		NearByFeedsActivity feeds = feeds();
		click(feeds, R.id.nearbyfeeds_theSameCity);
		// The first pull runs on an empty feed; the second pull after the posts must still fill
		// it.
		pull(list(feeds, 1));
		post(ann, "西安的");
		post(bob, "北京的");
		pull(list(feeds, 1));
		waitFor(() -> rows(feeds, 1).size() == 1);
		assertEquals("[安娜：西安的 赞0 评0]", rows(feeds, 1).toString());
	}

	// browse notes of people I follow; pulling the feed while I follow nobody shows them once I follow
	@Test
	public void followFeedShowsNotesOfPeopleIFollow() {
		NearByFeedsActivity feeds = feeds();
		click(feeds, R.id.nearbyfeeds_guanzhu);
		pull(list(feeds, 2));
		// `me` becomes a follower of Ann, so only Ann's note is expected on the follow page.
		call("AddFan", "LinjieID", me, "UserID", ann);
		post(ann, "关注的人");
		post(bob, "没关注的人");
		pull(list(feeds, 2));
		waitFor(() -> rows(feeds, 2).size() == 1);
		assertEquals("[安娜：关注的人 赞0 评0]", rows(feeds, 2).toString());
	}

	// pull to refresh, an empty feed too; a feed opened again shows the cached notes until a pull refetches them
	// and re-caches
	@Test
	public void pullRefreshesFeedAndItsCache() {
		NearByFeedsActivity empty = feeds();
		pull(list(empty, 0));
		post(ann, "旧的");
		pull(list(empty, 0));
		waitFor(() -> rows(empty, 0).size() == 1);
		post(bob, "新的");
		// A second feed activity is opened after Bob's post; the assert without any wait shows it
		// fills at once from the cache, not from the back end.
		NearByFeedsActivity again = feeds();
		assertEquals("[安娜：旧的 赞0 评0]", rows(again, 0).toString());
		// A manual refresh refetches, after which the cache table for the global feed holds both
		// notes for `me`.
		list(again, 0).onManualRefresh();
		waitFor(() -> rows(again, 0).size() == 2);
		assertEquals("[鲍勃：新的 赞0 评0, 安娜：旧的 赞0 评0]", rows(again, 0).toString());
		assertEquals(2, DBWrapper.getInstance(again).selectLinjieNote("globalnote", me).getCount());
	}

	// scrolling to the end loads the notes older than the last one shown
	@Test
	public void scrollToEndLoadsOlderNotesByLastId() {
		for (int i = 1; i <= 12; i++) {
			// Odd numbers go to Bob and even to Ann, so the newest, number 12, is Ann's and the
			// oldest, number 1, is Bob's.
			post(i % 2 == 0 ? ann : bob, "随笔" + i);
		}
		NearByFeedsActivity feeds = feeds();
		// The first page holds 10 notes, numbers 12 down to 3; the next load must add only 2 and
		// 1.
		waitFor(() -> rows(feeds, 0).size() == 10);
		MoMoRefreshListView list = list(feeds, 0);
		// Selecting the last position and idling lays the list out at its end, which the scroll
		// listener checks.
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		// The listener is read from the list's private field and given the idle state directly,
		// the event the list reacts to by loading more.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(feeds, 0).size() == 12);
		assertEquals("安娜：随笔12 赞0 评0", rows(feeds, 0).get(0));
		// Row 9 is the last note of the first page and rows 10 and 11 the loaded older ones, so
		// the order holds across the page boundary.
		assertEquals("鲍勃：随笔3 赞0 评0", rows(feeds, 0).get(9));
		assertEquals("安娜：随笔2 赞0 评0", rows(feeds, 0).get(10));
		assertEquals("鲍勃：随笔1 赞0 评0", rows(feeds, 0).get(11));
	}

	// the gender popup (opposite sex preselected) filters all three feeds; closing it drops the caches
	@Test
	public void genderPopupFiltersFeeds() {
		// The signed-in user's sex is set so the popup preselects the opposite one, 女, as asserted
		// below.
		MainTabActivity.sex = "男";
		post(ann, "她的");
		post(bob, "他的");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 2);
		click(feeds, R.id.nearbyfeeds_more_unclicked);
		// The app opens the popup with no handle the test can reach, so it is taken from the
		// application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("女", GlobalNoteFragment.sex);
		// Submitting with the preselected value refilters the feed to Ann's note only.
		assertTrue(popup.getContentView().findViewById(R.id.dialog_nearby_btn_submit).performClick());
		waitFor(() -> rows(feeds, 0).size() == 1);
		assertEquals("[安娜：她的 赞0 评0]", rows(feeds, 0).toString());
		// The cache table for the global feed now holds only the filtered note.
		assertEquals(1, DBWrapper.getInstance(feeds).selectLinjieNote("globalnote", me).getCount());
	}

	// a note's detail shows its text, counts, who praised it and its comments; a tapped comment gets a reply
	@Test
	public void noteDetailShowsPraisesAndComments() {
		String id = post(ann, "看详情");
		call("AddLinJieQPraise", "LinJieQID", id, "PraiseID", bob);
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "写得好");
		LinjieNoteInfoActivity detail = openTheOnlyNote();
		ListView comments = (ListView) detail.findViewById(R.id.activity_linjienote_lst_comment);
		// One condition covers both the comment list and the praise names, so the asserts after it
		// see both loaded.
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1
				&& "鲍勃觉得赞".equals(text(detail.getWindow().getDecorView(), R.id.activity_linjienote_tv_zanname)));
		assertEquals("看详情", text(detail.getWindow().getDecorView(), R.id.activity_linjienote_tv_content));
		assertEquals("安娜", text(detail.getWindow().getDecorView(), R.id.activity_linjienote_tv_name));
		// Trimmed because the row's text may carry padding around the comment.
		assertEquals("写得好", text(comments.getAdapter().getView(0, null, comments), R.id.item_activity_linjienote_tv_content).trim());
		// Tapping a comment opens the reply popup for it.
		comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.item_activity_comment_edt_reply)).setText("谢谢");
		popup.getContentView().findViewById(R.id.item_activity_comment_btn_send).performClick();
		waitForToast("回复成功");
		// The comments map is ordered, so the first entry is Bob's seeded comment and the last is
		// the reply sent just now; the reply's `reply` field must hold the id of the comment it
		// answers.
		Store.Comment c = store().comments.firstEntry().getValue(), r = store().comments.lastEntry().getValue();
		assertEquals(me + " 谢谢 " + c.id, r.author + " " + r.content + " " + r.reply);
	}

	// in a note's detail, each reply names the author of the comment it answers
	@Test
	public void noteDetailRepliesNameWhomTheyAnswer() {
		String id = post(ann, "看回复");
		// The ids of the two comments are kept so the replies below can name them.
		String a = call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", ann, "contert", "一").getProperty(0).toString();
		String b = call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "二").getProperty(0).toString();
		// Each reply names the comment it answers through EssayCommentId, so the expected texts
		// put the answered author after 回复.
		call("PostEssayComment", "EssayID", id, "LinjieNO", me, "Contert", "回一", "EssayCommentId", a);
		call("PostEssayComment", "EssayID", id, "LinjieNO", me, "Contert", "回二", "EssayCommentId", b);
		// A comment added after the replies shows the list keeps order of posting: comments and
		// replies appear as they were sent.
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "三");
		LinjieNoteInfoActivity detail = openTheOnlyNote();
		ListView comments = (ListView) detail.findViewById(R.id.activity_linjienote_lst_comment);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 5);
		// The five row views are built once and then polled, since the reply names inside them may
		// be filled in later.
		List<View> shown = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			shown.add(comments.getAdapter().getView(i, null, comments));
		}
		List<String> says = new ArrayList<String>();
		waitFor(() -> {
			says.clear();
			shown.forEach(v -> says.add(text(v, R.id.replyNametoName)));
			// Plain comments say "name说：", replies say "replier回复answered说：".
			return says.toString().equals("[安娜说：, 鲍勃说：, 小明回复安娜说：, 小明回复鲍勃说：, 鲍勃说：]");
		});
	}

	// praising a note counts once and changes the icon
	@Test
	public void praiseCountsOnce() {
		post(ann, "点个赞");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		View r = row(list(feeds, 0), 0);
		// The first tap on the praise area must record one praise in the store.
		clickIn(r, R.id.item_activity_discovery_ll_zan);
		waitFor(() -> store().praises.size() == 1);
		// A second tap on the same row must not add a second praise; the count stays at 1 in the
		// row and the store.
		clickIn(r, R.id.item_activity_discovery_ll_zan);
		waitFor(() -> "[安娜：点个赞 赞1 评0]".equals(rows(feeds, 0).toString()));
		// The icon is checked by the resource it was created from, the praised image.
		assertEquals(R.drawable.zan_yizan,
				shadowOf(((ImageView) r.findViewById(R.id.item_activity_discovery_iv_zan)).getDrawable())
						.getCreatedFromResId());
		assertEquals(1, store().praises.size());
	}

	// comment on a note from its row (an empty comment is refused)
	@Test
	public void commentOnNote() {
		String id = post(ann, "评论我");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		clickIn(row(list(feeds, 0), 0), R.id.item_activity_discovery_ll_comment);
		CommentActivity comment = next(feeds, CommentActivity.class);
		// Sending with an empty field is refused with a toast and sends nothing.
		click(comment, R.id.activity_comment_tv_send);
		waitForToast("请输入评论内容");
		((EditText) comment.findViewById(R.id.activity_comment_edt_comment)).setText("不错");
		click(comment, R.id.activity_comment_tv_send);
		waitForToast("发送成功");
		// A successful comment closes the comment screen.
		assertTrue(comment.isFinishing());
		Store.Comment c = store().comments.firstEntry().getValue();
		// The stored comment ties the note id, the signed-in author and the text together.
		assertEquals(id + " " + me + " 不错", c.note + " " + c.author + " " + c.content);
	}

	// a note with a link opens its original page from its feed row; the note is praised and commented there;
	// its detail opens the original page of the same note
	@Test
	public void readOriginalLinkOfNote() {
		// Only Ann's note carries a Website, the link the original page loads.
		String id = post(ann, "有原文", "Website", "http://news.example/a.html");
		post(bob, "没原文");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 2);
		// Bob's note is newer, so row 0 has no link and its read button is hidden, while Ann's at
		// row 1 has one.
		assertEquals(View.GONE, row(list(feeds, 0), 0).findViewById(R.id.readOriginal).getVisibility());
		clickIn(row(list(feeds, 0), 1), R.id.readOriginal);
		ReadOriginal page = next(feeds, ReadOriginal.class);
		assertEquals("http://news.example/a.html",
				shadowOf((WebView) page.findViewById(R.id.mainText_webview)).getLastLoadedUrl());
		click(page, R.id.praiseLin);
		waitFor(() -> "1".equals(text(page, R.id.praiseNum)));
		// The praise made on the original page is stored against Ann's note id.
		assertEquals(id, String.valueOf(store().praises.firstEntry().getValue().note));
		click(page, R.id.commentLin);
		// The comment button on the original page starts an activity carrying the note id as extra
		// "id".
		assertEquals(id, waitForStarted(page).getStringExtra("id"));
		clickRow(list(feeds, 0), 1);
		LinjieNoteInfoActivity detail = next(feeds, LinjieNoteInfoActivity.class);
		// From the detail, the original page must open for the same note, checked through the id
		// its comment button passes on.
		click(detail, R.id.readOriginal);
		ReadOriginal fromDetail = next(detail, ReadOriginal.class);
		click(fromDetail, R.id.commentLin);
		assertEquals(id, waitForStarted(fromDetail).getStringExtra("id"));
	}

	// praise and comment from a note's original page (reached from the author's page)
	@Test
	public void praiseAndCommentFromOriginalPage() {
		String id = post(ann, "有原文", "Website", "http://news.example/a.html");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OtherProfileSuibiActivity.class);
		in.putExtra("name", "安娜").putExtra("linjieID", ann);
		OtherProfileSuibiActivity page = start(OtherProfileSuibiActivity.class, in);
		ListView list = essays(page, 1);
		clickIn(row(list, 1), R.id.readLin);
		ReadOriginal original = next(page, ReadOriginal.class);
		click(original, R.id.praiseLin);
		waitFor(() -> "1".equals(text(original.getWindow().getDecorView(), R.id.praiseNum)));
		assertEquals("点赞成功...", ShadowToast.getTextOfLatestToast());
		assertEquals(id, String.valueOf(store().praises.firstEntry().getValue().note));
		click(original, R.id.commentLin);
		assertEquals(id, waitForStarted(original).getStringExtra("id"));
	}

	// a note's photos open full screen and page through
	@Test
	public void notePhotosPageFullScreen() {
		// Each upload returns a file id, which the post then names as Img1 and Img2.
		String a = call("UploadLinjieQImg", "fileBytes", "AAEC", "MinfileBytes", "AAEC").getProperty(0).toString();
		String b = call("UploadLinjieQImg", "fileBytes", "AwQF", "MinfileBytes", "AwQF").getProperty(0).toString();
		post(ann, "两张图", "Img1", a, "Img2", b);
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		GridView grid = (GridView) row(list(feeds, 0), 0)
				.findViewById(R.id.item_activity_discovery_gv_gridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second photo opens the full-screen pager at it, shown as "2/2".
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		ImagePagerActivity pager = next(feeds, ImagePagerActivity.class);
		assertEquals("2/2", text(pager.getWindow().getDecorView(), R.id.indicator));
		((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(0);
		assertEquals("1/2", text(pager.getWindow().getDecorView(), R.id.indicator));
	}

	// the author's avatar opens the author's page with their notes; in a note's detail, it opens the author's
	// profile: header, follow and chat, and their notes
	@Test
	public void avatarOpensAuthorsPage() {
		post(ann, "安娜写的");
		post(bob, "鲍勃写的");
		// Bob follows Ann, which feeds the follow and fan counts read on the profile below.
		call("AddFan", "LinjieID", bob, "UserID", ann);
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 2);
		// Ann's older note is row 1; tapping its avatar opens her page.
		clickIn(row(list(feeds, 0), 1), R.id.Image_head);
		OtherProfileSuibiActivity page = next(feeds, OtherProfileSuibiActivity.class);
		// The page keeps the shown author in a static field, read here to check it is Ann.
		assertEquals(ann, OtherProfileSuibiActivity.linjieID);
		ListView list = essays(page, 1);
		assertEquals("安娜写的", text(row(list, 1), R.id.item_activity_discovery_tv_content));
		// Row 0 is Bob's newer note, so the detail shows Bob.
		clickRow(list(feeds, 0), 0);
		LinjieNoteInfoActivity detail = next(feeds, LinjieNoteInfoActivity.class);
		waitFor(() -> "鲍勃".equals(text(detail, R.id.activity_linjienote_tv_name)));
		click(detail, R.id.activity_linjienote_iv_icon);
		OtherProfileActivity author = next(detail, OtherProfileActivity.class);
		waitFor(() -> "鲍勃".equals(text(author, R.id.yonghuxiangqing_suibi_name)));
		for (int id : new int[] { R.id.yonghuxiangqing_icon, R.id.yonghuxiangqing_age, R.id.iv_follow, R.id.tv_duihua,
				R.id.yonghuxiangqing_suibi_jieshao, R.id.yonghuxiangqing_suibi_xiangce }) {
			// Each part of the profile header must be on screen: avatar, age, follow, chat,
			// introduction and album.
			assertTrue(author.findViewById(id).isShown());
		}
		// The profile shows its notes in a different list from the note-only page's list, which
		// stays hidden here.
		assertFalse(author.findViewById(R.id.yonghuxiangqing_lv_essays).isShown());
		ListView notes = (ListView) author.findViewById(R.id.nearby_people_mmrlv_list);
		waitFor(() -> rows(notes).size() == 1);
		assertEquals("1 1 [鲍勃：鲍勃写的 赞0 评0]", text(author, R.id.yonghuxiangqing_guanzhu_shuliang) + " "
				+ text(author, R.id.yonghuxiangqing_fensi_shuliang) + " " + rows(notes));
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(notes, "mOnScrollListener");
		// An idle scroll state on the one-note list asks for more, and the app answers that there
		// is no more data.
		l.onScrollStateChanged(notes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForToast("没有更多数据");
	}

	// post a text note from the home tab "随笔"; it shows in the feeds and on my page, and a send that fails says so
	@Test
	public void postTextNote() throws Exception {
		MainTabActivity home = start(MainTabActivity.class);
		// The home screen is a tab activity; its tabs start their activities through a
		// LocalActivityManager.
		TabHost tabs = home.getTabHost();
		tabs.setCurrentTabByTag("发送随笔");
		// Switching to the tab by its tag started the tab's activity, which the manager returns by
		// the same tag.
		SendtextActivity send = (SendtextActivity) home.getLocalActivityManager().getActivity("发送随笔");
		((EditText) send.findViewById(R.id.et_pengyouquan_message)).setText("今天天气好");
		// With the server stopped, the send must fail; the finally block restarts it even if an
		// assert fails, so later steps and tests have a back end.
		LinjieServer.stop(); // a failed send says so and opens nothing
		try {
			click(send, R.id.bt_pengyouquan_sendmenssage);
			waitForToast("网络异常，请稍后再试");
		} finally {
			TestSupport.startServer();
		}
		// The failed send must not move on to the feed.
		assertNull(shadowOf(send).getNextStartedActivity());
		click(send, R.id.bt_pengyouquan_sendmenssage);
		// A successful send starts the nearby feed.
		assertEquals(NearByFeedsActivity.class.getName(), waitForStarted(send).getComponent().getClassName());
		waitFor(() -> store().notes.size() == 1);
		Store.Note n = store().notes.firstEntry().getValue();
		assertEquals(me + " 今天天气好", n.author + " " + n.content);
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		assertEquals("[小明：今天天气好 赞0 评0]", rows(feeds, 0).toString());
	}

	// post a note with photos chosen from the album
	@Test
	public void postPhotoNote() {
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// A small real JPEG is served for the content URI, so the app can read and decode the
		// chosen photo.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
				.registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		ChoosePhotoactivity choose = start(ChoosePhotoactivity.class);
		// The photo screen opens the album for a result with a GET_CONTENT intent.
		Intent album = shadowOf(choose).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		Intent chosen = new Intent();
		// The photo is returned in the ClipData, the way a multi-select picker answers; the label
		// is left empty.
		chosen.setClipData(ClipData.newRawUri("", photo));
		shadowOf(choose).receiveResult(album, Activity.RESULT_OK, chosen);
		QPhotoActivity q = next(choose, QPhotoActivity.class);
		((EditText) q.findViewById(R.id.selectimg_et_content)).setText("一张照片");
		click(q, R.id.sendBtn);
		waitForToast("发送成功");
		Store.Note n = store().notes.firstEntry().getValue();
		assertEquals("一张照片", n.content);
		assertEquals(1, n.imgs.size());
		// The note's single image id must name a file the back end stored.
		assertTrue(store().files.containsKey(n.imgs.get(0)));
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		assertEquals(View.VISIBLE, row(list(feeds, 0), 0).findViewById(R.id.item_activity_discovery_gv_gridView).getVisibility());
	}

	// my page (我 → 随笔) lists my notes; I delete one after confirming
	@Test
	public void myNotesAndDelete() {
		post(me, "我的第一条");
		post(me, "我的第二条");
		post(ann, "别人的");
		UserSettingActivity mine = start(UserSettingActivity.class);
		click(mine, R.id.mine_suibi);
		OtherProfileSuibiActivity page = next(mine, OtherProfileSuibiActivity.class);
		ListView list = essays(page, 2);
		// The page shows my notes newest first and leaves out Ann's.
		assertEquals("我的第二条", text(row(list, 1), R.id.item_activity_discovery_tv_content));
		assertEquals("我的第一条", text(row(list, 2), R.id.item_activity_discovery_tv_content));
		View delete = row(list, 1).findViewById(R.id.item_deleteEssay);
		assertEquals(View.VISIBLE, delete.getVisibility());
		// Delete asks for confirmation in an alert dialog before anything is removed.
		delete.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("删除成功");
		// One note remains, plus the one extra item the page always holds.
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("我的第一条", text(row(list, 1), R.id.item_activity_discovery_tv_content));
		// The store keeps my first note and Ann's note.
		assertEquals(2, store().notes.size());
	}

	/**
	 * Opens 关于我 from my settings screen through its comments entry.
	 */
	private AboutMeActivity aboutMe() {
		UserSettingActivity mine = start(UserSettingActivity.class);
		click(mine, R.id.activity_usersetting_ll_comment);
		return next(mine, AboutMeActivity.class);
	}

	// 关于我 lists the praises and comments on my notes; a row opens the note; after a pull, a praise row scrolled
	// into view shows who praised
	@Test
	public void aboutMeListsPraisesAndComments() {
		String id = post(me, "我的随笔");
		call("AddLinJieQPraise", "LinJieQID", id, "PraiseID", ann);
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "沙发");
		AboutMeActivity about = aboutMe();
		ListView list = (ListView) about.findViewById(R.id.activity_aboutme_list);
		// One comment and one praise make two items.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 2);
		// The comment row comes before the praise row.
		View comment = row(list, 0);
		assertEquals("鲍勃", text(comment, R.id.item_activity_aboutme_tv_comment_name));
		assertEquals("沙发", text(comment, R.id.item_activity_aboutme_tv_comment));
		View praise = row(list, 1);
		// The praise row fills the praiser names later, so its text is polled.
		waitFor(() -> text(praise, R.id.item_activity_aboutme_tv_sopraise).equals("安娜等1人觉得赞"));
		clickRow(list, 0);
		// Tapping a row opens the note, passing its id as extra "id".
		assertEquals(id, waitForStarted(about).getStringExtra("id"));
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "板凳");
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "地板");
		// Two more comments and a pull make four items: three comments and the praise.
		pull(list);
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 4);
		for (int i = 1; i <= 4; i++) { // row by row, as a finger scrolls: rows leaving the top are reused below
			list.setSelection(i);
			ShadowLooper.idleMainLooper();
		}
		// After scrolling to the end, the last child is the praise row in a reused view, which
		// must still show who praised.
		View last = list.getChildAt(list.getChildCount() - 1);
		waitFor(() -> text(last, R.id.item_activity_aboutme_tv_sopraise).equals("安娜等1人觉得赞"));
		assertTrue(last.findViewById(R.id.item_activity_aboutme_tv_sopraise).isShown());
	}

	// reply to a comment on my note (an empty reply is refused)
	@Test
	public void replyToCommentOnMyNote() {
		String id = post(me, "我的随笔");
		String c = call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "沙发").getProperty(0).toString();
		AboutMeActivity about = aboutMe();
		ListView list = (ListView) about.findViewById(R.id.activity_aboutme_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
		// The reply button of the comment row opens a reply popup.
		clickIn(row(list, 0), R.id.item_activity_about_tv_reply);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText reply = (EditText) popup.getContentView().findViewById(R.id.item_activity_comment_edt_reply);
		// The hint names the author of the comment being answered.
		assertEquals("回复鲍勃:", reply.getHint().toString());
		popup.getContentView().findViewById(R.id.item_activity_comment_btn_send).performClick();
		// An empty reply is refused with a toast and the popup stays.
		waitForToast("不能为空");
		reply.setText("谢谢");
		popup.getContentView().findViewById(R.id.item_activity_comment_btn_send).performClick();
		// A sent reply closes the popup before the result toast appears.
		assertFalse(popup.isShowing());
		waitForToast("回复成功");
		Store.Comment r = store().comments.lastEntry().getValue();
		// The stored reply carries my id, the text and the id of Bob's comment.
		assertEquals(me + " 谢谢 " + c, r.author + " " + r.content + " " + r.reply);
	}

	// a feed shown again after another feed page lists each cached note once
	@Test
	public void feedShownAgainListsEachNoteOnce() {
		post(ann, "只一条");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		// The global page's fragment is kept so the test can see its view destroyed and rebuilt.
		Fragment global = feeds.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vPager + ":0");
		ViewPager pager = (ViewPager) feeds.findViewById(R.id.vPager);
		// Going to the follow page moves the pager two pages away, so the global page's view is
		// torn down.
		click(feeds, R.id.nearbyfeeds_guanzhu);
		waitFor(() -> { // the pager ends a page change in a drawn frame (computeScroll), and the host draws none
			pager.computeScroll();
			return global.getView() == null;
		});
		click(feeds, R.id.nearbyfeeds_global);
		waitFor(() -> {
			pager.computeScroll();
			// Going back rebuilds the global page's view, which refills from the cache.
			return global.getView() != null;
		});
		// The one note must appear once, not once per fill.
		assertEquals("[安娜：只一条 赞0 评0]", rows(feeds, 0).toString());
	}

	// a note's detail opened while the back end answers slowly shows the note, its counts and comments, and its
	// comment button opens the comment screen
	@Test
	public void noteDetailWhileBackEndIsSlow() throws Exception {
		String id = post(ann, "慢慢看");
		call("AddLinJieQPraise", "LinJieQID", id, "PraiseID", bob);
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "写得好");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		clickRow(list(feeds, 0), 0);
		// The latch makes sure the thread already holds the store's lock before the detail opens.
		CountDownLatch busy = new CountDownLatch(1);
		new Thread(() -> {
			// Holding the store's monitor for three seconds blocks back-end calls that synchronize
			// on it; the interrupt is ignored because the sleep only delays.
			synchronized (store()) { // the back end answers nothing for three seconds
				busy.countDown();
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
		}).start();
		busy.await();
		// The detail is opened while the back end is blocked and must still fill in once it
		// answers.
		LinjieNoteInfoActivity detail = next(feeds, LinjieNoteInfoActivity.class);
		View d = detail.getWindow().getDecorView();
		ListView comments = (ListView) detail.findViewById(R.id.activity_linjienote_lst_comment);
		waitFor(() -> "安娜".equals(text(d, R.id.activity_linjienote_tv_name)) && comments.getAdapter() != null
				&& comments.getAdapter().getCount() == 1);
		// The detail shows one praise and one comment for the note.
		assertEquals("赞1 评1", "赞" + text(d, R.id.activity_linjienote_tv_zan) + " 评" + text(d, R.id.activity_linjienote_tv_comment));
		click(detail, R.id.activity_linjienote_ll_comment);
		assertEquals(id, waitForStarted(detail).getStringExtra("id"));
	}

	// a praise the back end does not record (the note was deleted meanwhile) leaves the note unpraised
	@Test
	public void praiseNotRecordedLeavesNoteUnpraised() {
		String id = post(ann, "就要删了");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		// The note is deleted after the feed shows it, so the row still offers a praise the back
		// end will not record.
		call("DeleteLinjieQ", "linjieNo", ann, "linjieQid", id);
		View r = row(list(feeds, 0), 0);
		clickIn(r, R.id.item_activity_discovery_ll_zan);
		waitFor(() -> "[安娜：就要删了 赞0 评0]".equals(rows(feeds, 0).toString()));
		// The icon stays at the unpraised image and the count at 0.
		assertEquals(R.drawable.zan_weizan,
				shadowOf(((ImageView) r.findViewById(R.id.item_activity_discovery_iv_zan)).getDrawable())
						.getCreatedFromResId());
	}

	// a comment the back end refuses (the note was deleted meanwhile) says so, and the comment can be sent again
	@Test
	public void refusedCommentCanBeSentAgain() {
		String id = post(ann, "删掉的");
		NearByFeedsActivity feeds = feeds();
		waitFor(() -> rows(feeds, 0).size() == 1);
		clickIn(row(list(feeds, 0), 0), R.id.item_activity_discovery_ll_comment);
		CommentActivity comment = next(feeds, CommentActivity.class);
		// The note is deleted while the comment screen is open, so the send is refused.
		call("DeleteLinjieQ", "linjieNo", ann, "linjieQid", id);
		((EditText) comment.findViewById(R.id.activity_comment_edt_comment)).setText("不错");
		click(comment, R.id.activity_comment_tv_send);
		waitForToast("发送失败");
		// A refused comment leaves the screen open and its send button clickable, so the comment
		// can be sent again.
		assertFalse(comment.isFinishing());
		assertTrue(comment.findViewById(R.id.activity_comment_tv_send).isClickable());
	}

	private static ActivityController<OtherProfileActivity> profile(String who, String name) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OtherProfileActivity.class);
		// setup() creates, starts and resumes the activity; the controller is returned so tests
		// can pause, stop and restart it.
		ActivityController<OtherProfileActivity> c = Robolectric.buildActivity(OtherProfileActivity.class,
				in.putExtra("name", name).putExtra("linjieID", who)).setup();
		// Waits until the profile has loaded the named user.
		waitFor(() -> name.equals(text(c.get(), R.id.yonghuxiangqing_suibi_name)));
		return c;
	}

	// an author's profile shows the age by the whole birthday; back on it from another author's profile, follow
	// follows the author shown
	@Test
	public void profileShowsAgeAndFollowsAuthorShown() {
		String cat = call("AddUser", "Name", "小猫", "Password", "123456", "Sex", "女", "Birthday", "1960-1-1",
				"Constellation", "摩羯座", "PhoneType", "Android").getProperty("AddUserResult").toString().split("：")[1];
		ActivityController<OtherProfileActivity> first = profile(cat, "小猫");
		// The year is read in GMT+8; with a birthday on the first of January the age in whole
		// years is simply the current year minus 1960, on any day of the year.
		Time now = new Time("GMT+8");
		now.setToNow();
		assertEquals(String.valueOf(now.year - 1960), text(first.get(), R.id.yonghuxiangqing_age));
		// The first profile is paused and stopped, then a second author's profile is shown and
		// destroyed.
		first.pause().stop();
		profile(bob, "鲍勃").pause().stop().destroy();
		// Back on the first profile, following must target the author it shows, not the author
		// seen last.
		first.restart().resume();
		click(first.get(), R.id.iv_follow);
		waitForToast("关注成功");
		// JudgeFriends gives 1 for the cat user now followed and 0 for Bob.
		assertEquals("1 0", call("JudgeFriends", "linjieNo", me, "userID", cat).getProperty(0) + " "
				+ call("JudgeFriends", "linjieNo", me, "userID", bob).getProperty(0));
	}

	// an author's profile shows their latest note, how many notes they have and how far away they are
	@Test
	public void profileShowsLatestNoteCountAndDistance() {
		locate(ann, 34.25, 108.95);
		post(ann, "早的");
		post(ann, "新的");
		// The fix differs from Ann's location by 0.01° of latitude at the same longitude; at about
		// 111.2 km per degree that is 1.11 km, the distance expected below.
		TestSupport.lastKnownLocation(34.26, 108.95);
		BaseApplication.mLocationClient.start();
		// Waits until the app holds the new fix, so the distance is computed from it.
		waitFor(() -> BaseApplication.mLatitude == 34.26);
		OtherProfileActivity page = profile(ann, "安娜").get();
		waitFor(() -> !text(page, R.id.otherprofile_htv_dynamic_size).isEmpty());
		// The latest note, the note count of 2 and the distance are shown together.
		assertEquals("新的 2 1.11km", text(page, R.id.otherprofile_htv_dynamic) + " "
				+ text(page, R.id.otherprofile_htv_dynamic_size) + " " + text(page, R.id.otherprofile_htv_dynamic_distance));
	}

	// offline: a reply from a note's detail and a follow from the author's page that reach no back end say so,
	// and the follow is undone
	@Test
	public void replyAndFollowWithoutNetworkSaySo() throws Exception {
		String id = post(ann, "没网了");
		call("AddLinjieQuanComment", "LinJieQID", id, "CommentID", bob, "contert", "写得好");
		// The detail and the author's page are opened while the server runs, so only the actions
		// below meet a stopped back end.
		LinjieNoteInfoActivity detail = openTheOnlyNote();
		ListView comments = (ListView) detail.findViewById(R.id.activity_linjienote_lst_comment);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OtherProfileSuibiActivity.class);
		ListView notes = essays(start(OtherProfileSuibiActivity.class, in.putExtra("name", "安娜").putExtra("linjieID", ann)), 1);
		LinjieServer.stop();
		try {
			comments.performItemClick(comments.getAdapter().getView(0, null, comments), 0, 0);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((EditText) popup.getContentView().findViewById(R.id.item_activity_comment_edt_reply)).setText("谢谢");
			popup.getContentView().findViewById(R.id.item_activity_comment_btn_send).performClick();
			// A reply that reaches no back end says it failed.
			waitForToast("回复失败");
			// The follow button sits in the note list's view tree, so it is found through the
			// list.
			clickIn(notes, R.id.iv_follow);
			waitForToast("网络异常，请稍后重试");
			// After the failed follow, the follow button is shown again and the followed mark
			// hidden.
			assertEquals(View.VISIBLE, notes.findViewById(R.id.iv_follow).getVisibility());
			assertEquals(View.GONE, notes.findViewById(R.id.iv_followed).getVisibility());
		} finally {
			// The server is restarted even when an assert fails, so the next test has a back end.
			TestSupport.startServer();
		}
	}
}
