/*
 * Shows notes from followed users in a pull-to-refresh list, fetched from the MoreLinjieQfour SOAP
 * call in pages of ten and cached in local tables. On view creation the cached rows and their
 * image rows are read into linjieNotes; if there are none, a network refresh runs instead. Refresh
 * and load-more each run as an AsyncTask and post the reply to handler, with what 2 for a refresh
 * and what 1 for a page. handler sets FlagRefreshed and calls parseShuoshuoInfo, which appends to
 * linjieNotes and, for a refresh only, rewrites the cache. Scrolling to the bottom starts a
 * load-more, and FLAG blocks a second one until the first finishes.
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
import android.widget.Adapter;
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

/**
 * 
 * 关注随笔片段
 */
public class FollowNoteFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	/**
	 * Sent as the Sex parameter in both requests. It is static, so it is shared by all instances,
	 * and it is never assigned in this class.
	 */
	public static String sex;
	private MoMoRefreshListView mMmrlvList;
	/* 是否已添加“没有更多数据”的底部视图 */
	private int Flag = 0;
	/**
	 * 1 while a refresh result is parsed and 0 for a load-more page. parseShuoshuoInfo writes the result
	 * to the local cache only when this is 1, so paged results stay in memory.
	 */
	private int FlagRefreshed = 0;
	Context context = null;
	/* 是否再向下滑动加载数据 */
	private String FLAG = "1";
	/**
	 * Built over the same list object as linjieNotes, so list changes show up after
	 * notifyDataSetChanged. Each successful refresh replaces it with a new adapter.
	 */
	private LinjieNoteFuijinAdapter adapter;
	/* 加载中的底部视图 */
	View loading;
	/**
	 * Inflated again on every short page, but Flag lets only the first one into the list.
	 */
	private View no_more_data;
	/* 布局加载器 */
	LayoutInflater inflater;
	private DBWrapper mDbWrapper;
	/* 当前listview 索引值中最后一个可见 */
	int lastItem;
	/* 加载下一页 */
	private String method_MoreLinjieQfour = "MoreLinjieQfour";
	protected String LiejieNo;
	/* soap地址 */
	private String soapAction_MoreLinjieQfour = "http://tempuri.org/"
			+ method_MoreLinjieQfour;
	// 使用List集合封装数据
	private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();

	/**
	 * Passed unchanged as the third argument of every LinjieNoteFuijinAdapter built here.
	 */
	String id = "2";
	/**
	 * Paging cursor sent as BottomLinjieQ. getMoreData overwrites it with the ID of the last shown
	 * note, while refresh always sends this same starting literal.
	 */
	String bottomLinjieQ = "100000000";

	/**
	 * A public no-argument constructor lets Android re-create the fragment from saved state.
	 */
	public FollowNoteFragment() {
	}

	/**
	 * Hands the application, activity and context to BaseFragment.
	 */
	public FollowNoteFragment(BaseApplication mBApp, Activity act, Context mCtx) {
		super(mBApp, act, mCtx);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_linyou, container, false);
		mDbWrapper = DBWrapper.getInstance(getActivity());

		// The current user's cached follow notes decide the start path: any rows load from the
		// cache, and zero rows start onRefresh.
		Cursor cursor = mDbWrapper.selectLinjieNote(
				"follownote", MainTabActivity.linjieID);
		// getFujinLinjieNote appends to the field list and returns that same object, so after the
		// reassignment below the adapter and linjieNotes still share one list.
		adapter = new LinjieNoteFuijinAdapter(getActivity(), linjieNotes, id);
		cursor.getCount();
		if (cursor.getCount() != 0) {
			System.out.println("要从关注数据库中获取随笔");
			linjieNotes.clear();
			linjieNotes = getFujinLinjieNote(cursor);
			try {
				mMmrlvList.setAdapter(adapter);
			} catch (Exception e) {

			}

		} else {
			System.out.println("要从服务器刷新获取关注随笔。");
			onRefresh();
		}
		// The rows have already been copied into notes, so the cursor can close here.
		cursor.close();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		// The loading footer is added before setAdapter, because older platform versions reject
		// addFooterView after an adapter is set.
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);
		inflater = getActivity().getLayoutInflater();
		loading = inflater.inflate(R.layout.footer_layout, null);
		mMmrlvList.addFooterView(loading);
		mMmrlvList.setAdapter(adapter);
		mMmrlvList
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The item is read through the list's own adapter, not the field, so the
						// position is resolved through any header or footer wrapper the list adds.
						Adapter adapter = parent.getAdapter();
						adapter.getView(position, null, null);
						LinjieNote linjieNote = (LinjieNote) adapter
								.getItem(position);

						Intent intent = new Intent(getActivity(),
								LinjieNoteInfoActivity.class);
						// The detail screen gets the note ID, link and the praise and comment
						// states taken from DID and CID.
						intent.putExtra("id", linjieNote.getId());
						intent.putExtra("url", linjieNote.getUrl());
						intent.putExtra("praiseState",
								linjieNote.getDzstate());
						intent.putExtra("commentState",
								linjieNote.getPlstate());
						startActivity(intent);
					}
				});
		mMmrlvList.setOnRefreshListener(this);
		try {
			// 设置拉到底部自动刷新
			mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Fires only when scrolling stops with the last row, the footer, in view. The
					// non-empty check keeps getMoreData from reading index -1.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1 && !linjieNotes.isEmpty()) {
						loading.setVisibility(View.VISIBLE);
						if ("1".equals(FLAG)) {// 查看是否可以继续加载

							// "2" marks a page request in flight. It goes back to "1" in
							// getMoreData's onPostExecute whatever the result, so a failed load
							// can be retried by scrolling again.
							FLAG = "2";
							getMoreData();// 获取数据

						} else {
							showCustomToast("不要再滑动了，正在加载呢！！！");
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					// Index of the last visible row. For example, first 5 and 8 visible gives 12.
					lastItem = firstVisibleItem + visibleItemCount - 1;
				}
			});
		} catch (Exception e) {
			System.out.println("滑动异常guznz" + e);
		}
	}

	/**
	 * A count that is not a multiple of ten means the last page came back short. For example, 23
	 * notes gives 23 % 10 = 3, so the spinner is hidden and a toast says there is no more data.
	 */
	public void loadData() {
		try {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
				}
			}, 3000);
			if (linjieNotes.size() % 10 != 0) {
				loading.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			System.out.println("更新主页数据异常" + e);
		}
	}

	// 从服务器刷新加载数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so linjieNotes is only changed there. what 1 appends a page
			// without caching it; what 2 clears the list and replaces the cache.
			switch (msg.what) {
			case 1:
				SoapObject soapObject = (SoapObject) msg.obj;
				// Set just before parsing because parseShuoshuoInfo reads it to decide whether to
				// write the cache.
				FlagRefreshed = 0;
				parseShuoshuoInfo(soapObject);
				break;
			case 2:
				// The list is emptied only once a refresh reply has arrived, so a failed call
				// keeps the notes on screen.
				linjieNotes.clear();
				SoapObject soapObject2 = (SoapObject) msg.obj;
				FlagRefreshed = 1;
				parseShuoshuoInfo(soapObject2);
				break;
			}
		}
	};

	/**
	 * Copies each cached row into a note, attaches its images from the image table by note ID, and
	 * appends it to linjieNotes. The field list is returned, not a new one.
	 */
	private List<LinjieNote> getFujinLinjieNote(Cursor cursor) {

		System.out.println("查询附近说说数据库");
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			LinjieNote linjieNote = new LinjieNote();
			linjieNote.setId(cursor.getString(cursor.getColumnIndex("noteid")));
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

			// Each note runs its own image query. The cursor is closed whether or not it had rows.
			Cursor cursor2 = mDbWrapper.selectFollowImage(linjieNote.getId());
			if (cursor2 != null && cursor2.getCount() != 0) {
				getFujinNoteImage(cursor2, linjieNote);
			}
			if (cursor2 != null) {
				cursor2.close();
			}
			linjieNotes.add(linjieNote);
			cursor.moveToNext();
		}

		return linjieNotes;
	}

	/**
	 * Collects the imageUrl column of every row in cursor order and sets the result as the note's
	 * image list.
	 */
	private void getFujinNoteImage(Cursor cursor, LinjieNote linjieNote) {
		cursor.moveToFirst();
		List<String> images = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			images.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
			cursor.moveToNext();
		}

		linjieNote.setImageurls(images);
		for (int i = 0; i < linjieNote.getImageurls().size(); i++) {
		}
	}

	/**
	 * 上拉加载更多数据
	 */
	private void getMoreData() {
		// 获取下标，以便获取更多数据

		bottomLinjieQ = linjieNotes.get(linjieNotes.size() - 1).getId();
		// 0 keeps this page out of the cache. handler also sets it before parsing.
		FlagRefreshed = 0;
		// Same service call and page size as the refresh, except that BottomLinjieQ carries the
		// last note's ID taken just above.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("UserID", MainTabActivity.linjieID);
					map.put("LinjieNum", 10);
					map.put("LinjieQType", 2);
					map.put("Sex", sex);
					map.put("BottomLinjieQ", bottomLinjieQ);
					// 获取的soap数据
					SoapObject mSoapObject = WebService.callWebService(
							method_MoreLinjieQfour, map,
							soapAction_MoreLinjieQfour);
					// A null reply shows a toast and returns false, and an exception returns null.
					// onPostExecute runs in every case, so the spinner and FLAG are always reset.
					if (mSoapObject != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = mSoapObject;
						handler.sendMessage(msg);
						return true;
					} else {
						showCustomToast("网络异常，请稍后重试！！");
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

				try {
					// The handler has already appended the page to the shared list, so notifying
					// the existing adapter is enough.
					adapter.notifyDataSetChanged();
					FLAG = "1";
					loading.setVisibility(View.GONE);
				} catch (Exception e) {
					System.out.println("加载更多关注随笔信息" + e);
				}
				mMmrlvList.onRefreshComplete();
			}

		});
	}

	/**
	 * Opens the detail screen with only the note ID, unlike the listener set in initViews, which
	 * also passes the URL and states.
	 */
	class Onitemclicker implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			adapter.getView(position, null, null);
			LinjieNote linjieNote = (LinjieNote) adapter.getItem(position);

			Intent intent = new Intent(getActivity(), LinjieNoteInfoActivity.class);
			intent.putExtra("id", linjieNote.getId());
			startActivity(intent);
		}
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	@Override
	public void onCancel() {
		// Drops the pending tasks and stops the refresh indicator, so a cancelled pull does not
		// leave the header spinning.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	public void onManualRefresh() {
		// Starts a refresh from code. The list then calls back onRefresh through the listener set
		// in initViews.
		mMmrlvList.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		System.out.println("更新关注随笔信息");
		// The cache is replaced only when the reply is parsed. If the call fails, the cached notes
		// stay.
		FlagRefreshed = 1;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("UserID", MainTabActivity.linjieID);
					properties.put("LinjieNum", 10);
					properties.put("LinjieQType", 2);
					properties.put("Sex", sex);
					// A refresh always asks for the first page, whatever was loaded before.
					properties.put("BottomLinjieQ", "100000000");

					SoapObject mSoapObject = WebService.callWebService(
							method_MoreLinjieQfour, properties,
							soapAction_MoreLinjieQfour);
					// Only a non-null reply is posted. A null one returns false, so no adapter is
					// rebuilt.
					if (mSoapObject != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = mSoapObject;
						handler.sendMessage(msg);
						return true;
					} else {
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
				// Only true rebuilds the adapter over the refilled list. false or null just ends
				// the pull indicator.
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Walks the reply as MoreLinjieQfourResult, then property 1, then property 0, and treats each
	 * child of that as one note.
	 */
	public void parseShuoshuoInfo(SoapObject mSoapObject) {
		try {
			System.out.println("解析关注数据");
			// The count from before parsing lets the short-page test below count only this reply's
			// notes.
			int noteCountBefore = linjieNotes.size();
			// On a refresh, the user's cached notes and the whole image table are emptied before
			// the new reply is written.
			if (FlagRefreshed == 1) {
				mDbWrapper.deleteLinjieNote("follownote",
						MainTabActivity.linjieID);
				mDbWrapper.deleteTable("followimage");
			}

			// 第一个SoapObject
			SoapObject soapObject = (SoapObject) mSoapObject
					.getProperty("MoreLinjieQfourResult");
			// 第二个SoapObject
			SoapObject childSoapObject = (SoapObject) soapObject
					.getProperty(1);

			// A child printing as "anyType{}" is an empty result, so no notes are added and the
			// short-page footer follows.
			if (!"anyType{}".equals(childSoapObject.toString())) {
				// 第三个SoapObject
				SoapObject zhuimingSoapObject = (SoapObject) childSoapObject
						.getProperty(0);

				for (int i = 0; i < zhuimingSoapObject.getPropertyCount(); i++) {

					SoapObject soapObject2 = (SoapObject) zhuimingSoapObject
							.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();

					List<String> imageurls = new ArrayList<String>();
					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					linjieNote.setId(soapObject2.getProperty("ID") + "");
					linjieNote.setLinjieno(soapObject2.getProperty("LinJieNo")
							+ "");
					linjieNote.setName(soapObject2.getProperty("Name") + "");
					linjieNote.setHeadimageurl(soapObject2
							.getProperty("HeadImgUrl") + "");
					linjieNote.setContent(soapObject2.getProperty("Content")
							+ "");
					linjieNote.setUrl(soapObject2.getProperty("Website") + "");
					linjieNote.setCity(soapObject2.getProperty("City") + "");

					// An empty Content element prints as "anyType{}", so it is stored as an empty
					// string.
					if ("anyType{}".equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}

					linjieNote.setCreatetime(soapObject2
							.getProperty("CreateTime") + "");
					linjieNote.setPlno(soapObject2.getProperty("PLCounts") + "");
					linjieNote.setDzno(soapObject2.getProperty("DZCounts") + "");
					// 图片
					if (!"anyType{}".equals(soapObject2.getProperty("Img1")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img1") + "");
					}
					if (!"anyType{}".equals(soapObject2.getProperty("Img2")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img2") + "");

					}
					if (!"anyType{}".equals(soapObject2.getProperty("Img3")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img3") + "");

					}
					if (!"anyType{}".equals(soapObject2.getProperty("Img4")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img4") + "");

					}
					if (!"anyType{}".equals(soapObject2.getProperty("Img5")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img5") + "");

					}
					if (!"anyType{}".equals(soapObject2.getProperty("Img6")
							.toString())) {
						imageurls
								.add(soapObject2.getProperty("Img6") + "");

					}

					// Holds up to six URLs from Img1 to Img6 in order, skipping empty ones. For
					// example, if only Img1 and Img3 are set, the list has two entries.
					linjieNote.setImageurls(imageurls);
					// ZID, DID and CID are stored as the forward, praise and comment states. The
					// click handler passes the last two on to LinjieNoteInfoActivity.
					linjieNote.setZfstate(soapObject2.getProperty("ZID") + "");
					linjieNote.setDzstate(soapObject2.getProperty("DID") + "");
					linjieNote.setPlstate(soapObject2.getProperty("CID") + "");

					linjieNotes.add(linjieNote);

					// Each note is inserted as it is parsed, but only on a refresh.
					if (FlagRefreshed == 1) {
						// 插入数据
						mDbWrapper.insertLinjieNote("follownote", linjieNote,
								MainTabActivity.linjieID);
					}

				}

			}
			// Image rows are written after all notes. On a refresh the list was cleared first, so
			// only this reply's images are stored.
			if (FlagRefreshed == 1) {

				for (int i = 0; i < linjieNotes.size(); i++) {
					for (int j = 0; j < linjieNotes.get(i).getImageurls()
							.size(); j++) {
						mDbWrapper.insertFollowImage(linjieNotes.get(i).getId(),
								linjieNotes.get(i).getImageurls().get(j));
					}
				}
			}

			// 提示没有更多数据
			if (linjieNotes.size() - noteCountBefore < 10) {
				// For example, a reply of 7 notes gives 7 < 10, so the footer is shown and the
				// spinner hidden. A full page of 10 leaves both as they are.
				no_more_data = inflater.inflate(
						R.layout.nearbyfeeds_no_follow_essay, null);
				// Flag makes sure the footer is added only once. The size test counts only the notes
				// of this reply, so a short page after a load-more adds the footer too.
				if (Flag == 0) {
					mMmrlvList.addFooterView(no_more_data);
					Flag = 1;
				}
				loading.setVisibility(View.GONE);

			}

		} catch (Exception e) {
			// Any failure during parsing is only printed. Notes already appended stay in the list,
			// and on a refresh, rows already inserted stay in the cache.
			System.out.println("异常" + e);
		}

	}
}
