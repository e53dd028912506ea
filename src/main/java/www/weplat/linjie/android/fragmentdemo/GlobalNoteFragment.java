/*
 * Shows a pull-to-refresh list of notes, filled first from the local "globalnote" cache (with
 * images from the global image table) and otherwise from the MoreLinjieQfour SOAP call. Refresh
 * and load-more each run an async task that calls the web service off the UI thread and sends the
 * SoapObject to the handler, with what 2 for refresh and what 1 for load-more. The handler parses
 * each result into the shared linjieNotes list, which the adapter also holds. FlagRefreshed
 * decides whether a parse replaces the cache tables, and FLAG keeps a second load-more from
 * starting while one is pending.
 */
package www.weplat.linjie.android.fragmentdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LinjieNoteInfoActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.LinjieNoteFuijinAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class GlobalNoteFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener {
	
	public GlobalNoteFragment() {
		super();
	}

	/**
	 * Passes the application, activity and context straight to BaseFragment.
	 */
	public GlobalNoteFragment(BaseApplication mBaseApplication,
			Activity mBaseActivity, Context context) {
		super(mBaseApplication, mBaseActivity, context);
	}

	Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	private MoMoRefreshListView mMmrlvList;
	private LinjieNoteFuijinAdapter adapter;
	LayoutInflater inflater;
	
	/**
	 * Static, so every instance shares it; both requests send it as the "Sex" parameter.
	 */
	public static String sex;
	/**
	 * Written by onScroll as the index of the last visible row.
	 */
	int lastItem;
	View loading;
	/**
	 * "1" means no load-more is pending and "2" means one is in flight; it is set back to "1" in
	 * getMoreData's onPostExecute and in loadData's delayed runnable.
	 */
	private String FLAG = "1";
	/**
	 * 1 while handling a refresh page, so parseShuoshuoInfo rewrites the cache; 0 for a load-more
	 * page, which is only appended in memory.
	 */
	private int FlagRefreshed = 0;

	protected String LiejieNo;

	private String method_MoreLinjieQfour = "MoreLinjieQfour";
	private String soapAction_MoreLinjieQfour = "http://tempuri.org/"
			+ method_MoreLinjieQfour;

	/**
	 * The one list the adapter, the cache reader and the handler all work on, so changing it in
	 * place is what the list view shows.
	 */
	private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();

	private DBWrapper mDbWrapper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_linyou, container, false);
		mDbWrapper = DBWrapper.getInstance(getActivity());
		// Cached notes are stored per user, keyed by the current user id.
		Cursor cursor = mDbWrapper.selectLinjieNote("globalnote",
				MainTabActivity.linjieID);

		// id is a field initialized at construction, so it already holds "2" when this runs.
		adapter = new LinjieNoteFuijinAdapter(getActivity(), linjieNotes, id);
		cursor.getCount();
		// A non-empty cache is shown without a network call; an empty one starts a server refresh.
		if (cursor.getCount() != 0) {// 查询数据库有数据
			System.out.println("要从全球数据库中获取随笔");
			linjieNotes.clear();
			// getFujinLinjieNote appends to and returns this same list, so the adapter built above
			// still points at the filled list.
			linjieNotes = getFujinLinjieNote(cursor);
			try {
				mMmrlvList.setAdapter(adapter);

			} catch (Exception e) {

			}

		} else {// 查询数据库中没有
			System.out.println("要从服务器刷新获取全球随笔。");
			onRefresh();// 自动刷新
		}
		// The cursor is closed on both branches; in the refresh branch it was only counted.
		cursor.close();

		// mView is assigned first so it is in place when the base class builds the fragment's
		// view.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Opens the note detail screen and passes only the note id, whereas the listener set in
	 * initViews also passes url and states.
	 */
	class Onitemclicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// 通过position获取到ListView单条数据
			Object item = parent.getAdapter().getView(position,
					null, null);
			LinjieNote linjieNote = (LinjieNote) parent.getAdapter()
					.getItem(position);
			Intent intent = new Intent(GlobalNoteFragment.this.getActivity(),
					LinjieNoteInfoActivity.class);
			intent.putExtra("id", linjieNote.getId());
			GlobalNoteFragment.this.startActivity(intent);
		}

	}

	@Override
	protected void initViews() {
		// The footer is added before setAdapter, which ListView requires on older Android
		// versions.
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);

		// 拿到ListView中的底部布局。就是上拉刷新布局
		inflater = (LayoutInflater) getActivity().getLayoutInflater();
		loading = inflater.inflate(R.layout.footer_layout, null);
		mMmrlvList.addFooterView(loading);

		// 设置适配器
		mMmrlvList.setAdapter(adapter);
		mMmrlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent,
					final View view, final int position, final long id) {
				// 通过position获取到ListView单条数据
				Object item = parent.getAdapter().getView(position,
						null, null);
				LinjieNote linjieNote = (LinjieNote) parent
						.getAdapter().getItem(position);
				// The praise and comment states come from the DID and CID fields read in
				// parseShuoshuoInfo.
				Intent intent = new Intent(getActivity(), LinjieNoteInfoActivity.class);
				intent.putExtra("id", linjieNote.getId());
				intent.putExtra("url", linjieNote.getUrl());
				intent.putExtra("praiseState", linjieNote.getDzstate());
				intent.putExtra("commentState", linjieNote.getPlstate());
				startActivity(intent);
			}

		});
		// Pulling the list down calls this fragment's onRefresh.
		mMmrlvList.setOnRefreshListener(this);

		// 非必须，用户操作时的滑动监听
		try {
			mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView arg0, int newState) {
					// Loads more only when scrolling has stopped with the last row in view.
					// getCount includes the footer, so with 10 notes the count is 11 and position
					// 10 triggers. The non-empty check matters because getMoreData reads the last
					// note.
					if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& arg0.getLastVisiblePosition() == arg0.getCount()
									- 1 && !linjieNotes.isEmpty()) {
						System.out.println("要执行getMoreData()加载更多的方法");
						loading.setVisibility(View.VISIBLE);
						// The FLAG check lets only one load-more be in flight; any further scroll
						// to the end only shows a toast.
						if ("1".equals(FLAG)) {
							FLAG = "2";
							getMoreData();
						} else {
							showCustomToast("不要再滑动了，正在加载呢！！！");
						}
					}
				}

				@Override
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {
					// For example, a first visible row of 5 with 8 rows visible gives 5 + 8 - 1 =
					// 12.
					lastItem = arg1 + arg2 - 1;
				}
			});
		} catch (Exception e) {
			System.out.println("滑动异常guznz" + e);
		}
	}

	/**
	 * Builds one note per cursor row, attaches that note's cached images, and appends it to
	 * linjieNotes, so the caller clears the list first to avoid duplicates.
	 */
	private List<LinjieNote> getFujinLinjieNote(Cursor cursor) {
		System.out.println("查询全球说说数据库");
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			LinjieNote linjieNote = new LinjieNote();
			// 随笔基本信息
			linjieNote.setId(cursor.getString(cursor.getColumnIndex("noteid")));// 设置数据
			linjieNote.setLinjieno(cursor.getString(cursor
					.getColumnIndex("friendlinjieid")));
			linjieNote.setName(cursor.getString(cursor.getColumnIndex("name")));
			linjieNote.setHeadimageurl(cursor.getString(cursor
					.getColumnIndex("headimageurl")));
			linjieNote.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			linjieNote.setCreatetime(cursor.getString(cursor
					.getColumnIndex("createtime")));
			linjieNote.setPlno(cursor.getString(cursor.getColumnIndex("plno")));
			linjieNote.setDzno(cursor.getString(cursor.getColumnIndex("dzno")));
			linjieNote.setDzstate(cursor.getString(cursor
					.getColumnIndex("dzstate")));
			linjieNote.setPlstate(cursor.getString(cursor
					.getColumnIndex("plstate")));
			linjieNote.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			linjieNote.setCity(cursor.getString(cursor.getColumnIndex("city")));

			// Images are looked up per note id; the cursor is closed whether or not it had rows.
			Cursor imageCursor = mDbWrapper.selectGlobalImage(linjieNote
					.getId());
			if (imageCursor != null && imageCursor.getCount() != 0) {
				getFujinNoteImage(imageCursor, linjieNote);
			}
			if (imageCursor != null) {
				imageCursor.close();
			}
			linjieNotes.add(linjieNote);// 加入集合
			cursor.moveToNext();
		}
		return linjieNotes;
	}

	/**
	 * Passed to every adapter built here.
	 */
	String id = "2";// 设置2，代表是全球说说

	/**
	 * Pages hold 10 notes, so a size that is not a multiple of 10 means the last page was short.
	 * For example, 23 notes gives 23 % 10 = 3, so the footer hides and "no more" shows at once. 20
	 * or 0 notes show nothing. The runnable then replaces the adapter, resets FLAG and hides the
	 * footer after 5000 ms.
	 */
	public void loadData() {// 加载数据
		try {
			handler.postDelayed(new Runnable() {
				public void run() {

					adapter = new LinjieNoteFuijinAdapter(getActivity(),
							linjieNotes, id);
					adapter.notifyDataSetChanged();
					FLAG = "1";
					loading.setVisibility(View.GONE);
				}

			}, 5000);

			if (linjieNotes.size() % 10 != 0) {// 如果集合的长度不是10的倍数，表示没有要加载的数据
												// 隐藏上拉刷新布局
				loading.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			System.out.println("更新主页数据异常" + e);
		}
	}

	private void getFujinNoteImage(Cursor cursor, LinjieNote linjieNote) {

		cursor.moveToFirst();
		// Gathers the imageUrl column of every row, in cursor order.
		List<String> images = new ArrayList<String>();// 随笔图片集合
		for (int i = 0; i < cursor.getCount(); i++) {
			images.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
			cursor.moveToNext();
		}
		linjieNote.setImageurls(images);
		for (int j = 0; j < linjieNote.getImageurls().size(); j++) {
		}
	}

	/**
	 * Pages backwards using the id of the last note held; the scroll listener calls it only when
	 * notes are held.
	 */
	private void getMoreData() {
		// 每次取集合里最后一条数据的id，然后异步去请求服务器，附带最后一条id
		bottomLinjieQ = linjieNotes.get(linjieNotes.size() - 1).getId();
		// Set to 0 so the parse of this page only appends in memory and leaves the cache tables
		// alone; the request sends the last held note's id as BottomLinjieQ.
		FlagRefreshed = 0;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {// 执行代码前初始化操作
						super.onPreExecute();

					}

					@Override
					protected Boolean doInBackground(Void... params) {// 耗时操作，访问网络
						try {
							Map<String, Object> properties = new HashMap<String, Object>();
							properties.put("UserID", MainTabActivity.linjieID);
							// Asks for a page of 10, which loadData's multiple-of-10 check relies
							// on.
							properties.put("LinjieNum", 10);
							properties.put("LinjieQType", 1);
							properties.put("Sex", sex);
							properties.put("BottomLinjieQ", bottomLinjieQ);// 根据此值查询更早之前的数据
							// 访问服务器
							SoapObject result = WebService.callWebService(
									method_MoreLinjieQfour, properties,
									soapAction_MoreLinjieQfour);
							// On a result, parsing is left to the handler as message 1; a null
							// result shows a toast and returns false.
							if (result != null) {// 获取到数据则交给handler解析

								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;// 将数据发送出去
								// 发送消息
								handler.sendMessage(msg);
								return true;
							} else {// 没有解析到值发送失败
								showCustomToast("网络异常，请稍后重试！！");
								return false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Reached only after an exception, so onPostExecute gets null rather than
						// false.
						return null;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						try {
							adapter.notifyDataSetChanged();
							FLAG = "1";
							loading.setVisibility(View.GONE);
						} catch (Exception e) {
							System.out.println("加载更多关注随笔信息" + e);
						}

						// Ends the list's refreshing state on every outcome, including failure.
						mMmrlvList.onRefreshComplete();
					}
				});

	}

	/**
	 * Messages from both tasks arrive here. Each case sets FlagRefreshed itself before parsing
	 * because parseShuoshuoInfo reads it; the refresh case also clears the list so the new page
	 * replaces the old notes instead of being added to them.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:// 加载更多
				FlagRefreshed = 0;
				SoapObject result1 = (SoapObject) msg.obj;
				parseShuoshuoInfo(result1);
				break;
			case 2:// 刷新
				FlagRefreshed = 1;
				linjieNotes.clear();
				SoapObject refreshresult1 = (SoapObject) msg.obj;
				parseShuoshuoInfo(refreshresult1);// 解析

				break;

			}

		}
	};

	/**
	 * Starts with the same fixed value that refresh always sends; getMoreData replaces it with the
	 * last held note's id.
	 */
	String bottomLinjieQ = "100000000";

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
	}

	/**
	 * Drops the pending tasks held by the base fragment and ends the list's refreshing state.
	 */
	@Override
	public void onCancel() {
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	/**
	 * Hands a manual refresh to the list view.
	 */
	public void onManualRefresh() {
		mMmrlvList.onManualRefresh();
	}

	@Override
	public void onRefresh() {// 重新加载最新数据，
		// 也是建立一个异步任务，再去执行listview.setAdapter
		System.out.println("更新关注随笔信息");

		// FlagRefreshed = 1 makes parseShuoshuoInfo rewrite both cache tables with the new page; if
		// the fetch fails, the cached notes stay.
		FlagRefreshed = 1;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {// 执行代码前初始化操作
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {// 耗时操作，访问网络
				try {
					Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("UserID", MainTabActivity.linjieID);
					properties.put("LinjieNum", 10);// 总是获取10条数据
					properties.put("LinjieQType", 1);
					properties.put("Sex", sex);
					properties.put("BottomLinjieQ", "100000000");

					SoapObject result = WebService.callWebService(
							method_MoreLinjieQfour, properties,
							soapAction_MoreLinjieQfour);
					if (result != null) {// 获取到数据则交给handler解析

						Message msg = new Message();
						msg.what = 2;
						msg.obj = result;// 将数据发送出去
						// 发送消息
						handler.sendMessage(msg);
						return true;
					} else {// 没有解析到值发送失败

						return false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Only a TRUE result rebuilds the adapter over the refreshed list; false or null
				// leave the old rows shown.
				if (Boolean.TRUE.equals(result)) {
					try {
						adapter = new LinjieNoteFuijinAdapter(getActivity(),
								linjieNotes, id);
						mMmrlvList.setAdapter(adapter);
					} catch (Exception e) {
						System.out.println("更新关注随笔信息" + e);
					}
				}

				mMmrlvList.onRefreshComplete();
			}
		});

	}

	/**
	 * Walks MoreLinjieQfourResult, then its property 1, then that property's property 0, whose
	 * children are the rows, and turns each row into a note appended to linjieNotes. When
	 * FlagRefreshed is 1, it first deletes this user's cached notes and the whole global image
	 * table, then stores each note and its images.
	 */
	public void parseShuoshuoInfo(SoapObject result) {
		try {
			System.out.println("解析关注数据");
			if (FlagRefreshed == 1) {
				mDbWrapper
						.deleteLinjieNote("globalnote", MainTabActivity.linjieID);
				mDbWrapper.deleteTable("globalimage");
			}
			SoapObject linjieQ = (SoapObject) ((SoapObject) result
					.getProperty("MoreLinjieQfourResult")).getProperty(1);

			// A value printing as anyType{} is treated as empty, so an empty result adds no notes
			// but, on refresh, still leaves the cache cleared.
			if (!"anyType{}".equals(linjieQ.toString())) {

				SoapObject linjieQrow = (SoapObject) linjieQ.getProperty(0);
				for (int i = 0; i < linjieQrow.getPropertyCount(); i++) {

					SoapObject linjieQrowContent = (SoapObject) linjieQrow
							.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();
					List<String> imageurls = new ArrayList<String>();
					// 随笔基本信息
					linjieNote.setMylinjieno(MainTabActivity.linjieID);// 我的领接id
					// Adding "" turns each property into its string form.
					linjieNote.setId(linjieQrowContent.getProperty("ID") + "");// 随笔id，
					linjieNote.setLinjieno(linjieQrowContent
							.getProperty("LinJieNo")
							+ "");
					linjieNote
							.setName(linjieQrowContent.getProperty("Name") + "");
					linjieNote.setHeadimageurl(linjieQrowContent
							.getProperty("HeadImgUrl") + "");
					linjieNote.setContent(linjieQrowContent
							.getProperty("Content") + "");
					linjieNote.setUrl(linjieQrowContent.getProperty("Website")
							+ "");
					linjieNote.setCity(linjieQrowContent.getProperty("City")
							+ "");
					// Only the content field has anyType{} replaced by an empty string; the other
					// fields keep the text as received.
					if ("anyType{}".equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(linjieQrowContent
							.getProperty("CreateTime") + "");
					linjieNote
							.setPlno(linjieQrowContent.getProperty("PLCounts")
									+ "");
					linjieNote.setDzno(linjieQrowContent.getProperty("DZCounts")
							+ "");

					// 图片
					if (!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img1").toString())) {
						imageurls.add(linjieQrowContent.getProperty("Img1") + "");
					}
					if (!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img2").toString())) {
						imageurls.add(linjieQrowContent.getProperty("Img2") + "");
					}
					if (!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img3").toString())) {
						imageurls.add(linjieQrowContent.getProperty("Img3") + "");
					}
					if ((!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img4").toString()))) {
						imageurls.add(linjieQrowContent.getProperty("Img4") + "");
					}
					if ((!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img5").toString()))) {
						imageurls.add(linjieQrowContent.getProperty("Img5") + "");
					}
					if ((!"anyType{}".equals(linjieQrowContent.getProperty(
							"Img6").toString()))) {
						imageurls.add(linjieQrowContent.getProperty("Img6") + "");
					}
					linjieNote.setImageurls(imageurls);

					linjieNote.setZfstate(linjieQrowContent.getProperty("ZID")
							+ "");
					linjieNote.setDzstate(linjieQrowContent.getProperty("DID")
							+ "");
					linjieNote.setPlstate(linjieQrowContent.getProperty("CID")
							+ "");

					linjieNotes.add(linjieNote);// 加入集合
					// Notes go into the cache only on a refresh; load-more pages stay in memory.
					if (FlagRefreshed == 1) {

						mDbWrapper.insertLinjieNote("globalnote", linjieNote,
								MainTabActivity.linjieID);
						// 插入到全球说说数据库

					}

				}
			}
			// Images are stored after all notes, for every note in the list; case 2 cleared the
			// list beforehand, so this covers just the new page.
			if (FlagRefreshed == 1) {
				for (int i = 0; i < linjieNotes.size(); i++) {
					for (int j = 0; j < linjieNotes.get(i).getImageurls()
							.size(); j++) {
						// 插入到全球图片数据库
						mDbWrapper.insertGlobalImage(linjieNotes.get(i).getId(),
								linjieNotes.get(i).getImageurls().get(j));

					}

				}
			}
		} catch (Exception e) {
			// A failure part way through keeps the notes already appended and any rows already
			// written.
			System.out.println("异常" + e);
		}

	}

}
