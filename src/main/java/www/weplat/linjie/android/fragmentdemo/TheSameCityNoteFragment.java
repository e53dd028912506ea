/*
 * Shows a pull-to-refresh list of same-city notes, fetched from a SOAP service by the device's
 * location and cached in a local database. When the view is created, the cached rows for the
 * current user are read into linjieNotes if any exist; otherwise onRefresh requests the first
 * page. Each request runs in an AsyncTask whose background step posts the SOAP response to
 * handler. The handler marks it as a refresh (clear the list, rewrite the cache) or a load-more
 * (append only) and passes it to parseShuoshuoInfo. onPostExecute then rebinds or notifies the
 * adapter, and scrolling to the bottom triggers getMoreData.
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

//同城fragment
public class TheSameCityNoteFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	/**
	 * Set to 1 once the no-more-data footer has been added, so parseShuoshuoInfo adds that footer
	 * at most once per fragment instance.
	 */
	private int Flag = 0;
	/**
	 * Mode read by parseShuoshuoInfo: 1 means the response is a refresh, so the cached tables are
	 * wiped and refilled; 0 means a load-more page that is only appended in memory.
	 */
	private int FlagRefreshed = 0;
	// 数据库对象
	private DBWrapper mDbWrapper;
	// refresh
	private MoMoRefreshListView mMmrlvList;
	/**
	 * Assigned the host activity in onCreate.
	 */
	Context context = null;

	protected String LiejieNo;

	/**
	 * Adapter over linjieNotes; a new instance is built after each successful refresh, and the
	 * current one is notified after each page load.
	 */
	private LinjieNoteFuijinAdapter adapter;

	/**
	 * Footer shown while a page loads; hidden when the load finishes or when a short page shows
	 * there is no more data.
	 */
	View loading;
	LayoutInflater inflater;
	/**
	 * Index of the last visible row, recomputed on every scroll callback.
	 */
	int lastItem;
	private View no_more_data;

	// 经纬度
	private Double mdimension;
	/**
	 * Raw latitude copied from BaseApplication before the fallback check; mdimension holds the
	 * value actually sent, and mlongitude1/mlongitude do the same for longitude.
	 */
	private double mdimension1;
	private Double mlongitude;
	private double mlongitude1;

	//添加滑动标志位
	private String FLAG = "1";
	
	/**
	 * SOAP method used by every request in this class; the action string is the namespace prefix
	 * plus this name, so changing the name changes both.
	 */
	private String method_MoreCityLinjieQfour = "MoreCityLinjieQfour";
	private String soapAction_MoreCityLinjieQfour = "http://tempuri.org/" + method_MoreCityLinjieQfour;

	/**
	 * Single list shared by the adapter, the database loader and the parser; a refresh clears it
	 * and a load-more appends to it.
	 */
	private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();
	
	/**
	 * Sent as BottomLinjieQ by getMoreData, and replaced with the ID of the last loaded note
	 * before each load-more request.
	 */
	String bottomLinjieQ = "100000000";

	/************ fragment传值 *************/
	public static String sex = "";

	/**
	 * Passed unchanged as the third argument to every LinjieNoteFuijinAdapter built here.
	 */
	String id = "2";

	// 处理服务器返回的数据：1为加载更多，2为刷新
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both cases parse the same response shape; they differ only in whether the list is
			// cleared and which value FlagRefreshed holds before parsing.
			switch (msg.what) {
				case 1: {
					// Reset here so a load-more page is never written to the database cache.
					FlagRefreshed = 0;
					SoapObject response = (SoapObject) msg.obj;
					parseShuoshuoInfo(response);
					break;
				}
				case 2: {
					// Clearing first makes noteCountBefore 0 in parseShuoshuoInfo, so a refresh
					// returning fewer than 10 rows shows the no-more-data footer.
					linjieNotes.clear();
					FlagRefreshed = 1;
					SoapObject response = (SoapObject) msg.obj;
					parseShuoshuoInfo(response);
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * 无参数构造方法
	 */
	public TheSameCityNoteFragment() {
		super();
	}

	/**
	 * 带参构造
	 */
	public TheSameCityNoteFragment(BaseApplication ba, Activity a, Context c) {
		super(ba, a, c);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity(); // 获取当前页面对象的上下文
		// Fires a request as soon as the fragment is created, before any view exists.
		onPrepare();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_linyou, container, false);

		mDbWrapper = DBWrapper.getInstance(getActivity());
		// Reads the cached notes for the current user; a non-empty result is shown without any
		// network call.
		Cursor cur = mDbWrapper.selectLinjieNote("thesamecitynote",
				MainTabActivity.linjieID);
		cur.getCount();

		// 判断是从数据库中读取还是从web服务器下载
		if (cur.getCount() != 0) {

			System.out.println("要从同城数据库中获取随笔");
			// 执行从数据库中获取

			linjieNotes.clear();
			// getFujinLinjieNote appends into linjieNotes and returns that same list, so this
			// assignment keeps one shared instance.
			linjieNotes = getFujinLinjieNote(cur);

			try {
				adapter = new LinjieNoteFuijinAdapter(getActivity(),
						linjieNotes, id);
				mMmrlvList.setAdapter(adapter);

			} catch (Exception e) {
			}

		} else {
			System.out.println("要从服务器刷新获取同城随笔。");
			// 执行从服务器获取
			onRefresh();

		}
		// Closed only after every row has been copied into note objects.
		cur.close();

		return super.onCreateView(inflater, container, savedInstanceState);

	}



	@Override
	protected void initViews() {

		//实例化刷新组件对象
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);

		inflater = getActivity().getLayoutInflater();
		// The footer counts toward the list's item count, so the bottom check in the scroll
		// listener matches when this footer is the last visible position.
		loading = inflater.inflate(R.layout.footer_layout, null);
		mMmrlvList.addFooterView(loading);
		mMmrlvList.setAdapter(adapter);
		// Opens the detail activity with the tapped note's ID, URL, and like and comment states,
		// taken from the adapter item at that position.
		mMmrlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				parent.getAdapter().getView(position, null, null);

				// 获取随笔
				LinjieNote linjieNote = (LinjieNote) parent.getAdapter().getItem(position);
				// 点击条目的响应事件
				Intent intent = new Intent(getActivity(), LinjieNoteInfoActivity.class);// 跳转的到详情页面
				intent.putExtra("id", linjieNote.getId());
				intent.putExtra("url", linjieNote.getUrl());
				intent.putExtra("praiseState", linjieNote.getDzstate());
				intent.putExtra("commentState",linjieNote.getPlstate());

				startActivity(intent);

			}
		});
		mMmrlvList.setOnRefreshListener(this);

		//滑动监听
		try
		{
			//为MoMoRefreshListView监听事件设置监听器
			mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {

				// Starts a load-more only when scrolling stops, the last position is visible and
				// notes exist. FLAG is "1" when idle and becomes "2" while a page loads;
				// getMoreData's onPostExecute or loadData sets it back to "1", and a scroll in the
				// meantime only shows a toast.
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// 如果滑到了底部
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !linjieNotes.isEmpty()) {
						// 显示 加载更多的试图
						loading.setVisibility(View.VISIBLE);
						//让访问框更新数据
						System.out.println("要执行getMoreData()加载更多的方法");
						if("1".equals(FLAG)){
							FLAG = "2";
							getMoreData();
						}else{
							showCustomToast("不要再滑动了，正在加载呢！！！");
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 这里的firstVisibleItem是从0开始算的
					lastItem = firstVisibleItem + visibleItemCount - 1;

				}
			});
		}catch(Exception e)
		{
			System.out.println("滑动异常guznz"+e);
		}
	}

	//更新主页数据
	public void loadData(){

		try{
			//延时更新页面
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter = new LinjieNoteFuijinAdapter(getActivity(),linjieNotes, id);
					adapter.notifyDataSetChanged();
					FLAG="1";
					loading.setVisibility(View.GONE);
				}
			},5000);
			// A size that is not a multiple of 10 means the last page was short; for example, 23
			// notes gives remainder 3, so the footer is hidden and a no-more-data toast shows at
			// once.
			if(linjieNotes.size()%10!=0){
				// 删除试图（隐藏）
				loading.setVisibility(View.GONE);
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		}catch (Exception e){
			System.out.println("更新主页数据异常"+e);
		}
	}

	// 从数据库中获取同城随笔的方法
	private List<LinjieNote> getFujinLinjieNote(Cursor cur) {

		System.out.println("查询同城随笔数据库");

		// Walks the cursor row by row, copies each column into a note, attaches that note's images
		// from the image table by note ID, and appends it to linjieNotes.
		cur.moveToFirst();

		for (int i = 0; i < cur.getCount(); i++) {

			LinjieNote linjieNote = new LinjieNote();
			linjieNote.setId(cur.getString(cur.getColumnIndex("noteid")));
			linjieNote.setLinjieno(cur.getString(cur
					.getColumnIndex("friendlinjieid")));
			linjieNote.setName(cur.getString(cur.getColumnIndex("name")));
			linjieNote.setHeadimageurl(cur.getString(cur
					.getColumnIndex("headimageurl")));
			linjieNote.setContent(cur.getString(cur.getColumnIndex("content")));
			linjieNote.setCreatetime(cur.getString(cur
					.getColumnIndex("createtime")));
			linjieNote.setPlno(cur.getString(cur.getColumnIndex("plno")));
			linjieNote.setDzno(cur.getString(cur.getColumnIndex("dzno")));
			linjieNote.setDzstate(cur.getString(cur.getColumnIndex("dzstate")));
			linjieNote.setPlstate(cur.getString(cur.getColumnIndex("plstate")));
			linjieNote.setUrl(cur.getString(cur.getColumnIndex("url")));
			linjieNote.setCity(cur.getString(cur.getColumnIndex("city")));
			Cursor cur2 = mDbWrapper
					.selectTheSameCityImage(linjieNote.getId());
			// The image lookup may return null or no rows; in that case the note keeps its default
			// image list.
			if (cur2 != null && cur2.getCount() != 0) {
				getFujinNoteImage(cur2, linjieNote);

			}
			if (cur2 != null) {
				cur2.close();
			}
			linjieNotes.add(linjieNote);

			cur.moveToNext();

		}
		return linjieNotes;
	}

	private void getFujinNoteImage(Cursor cur2, LinjieNote linjieNote) {
		// Copies every imageUrl row in cursor order into a new list set on the note; the caller
		// only passes cursors with at least one row.
		cur2.moveToFirst();

		List<String> images = new ArrayList<String>();

		for (int i = 0; i < cur2.getCount(); i++) {
			images.add(cur2.getString(cur2.getColumnIndex("imageUrl")));
			cur2.moveToNext();

		}
		linjieNote.setImageurls(images);
		for (int i = 0; i < linjieNote.getImageurls().size(); i++) {

		}
		return;
	}

	// 加载更多
	private void getMoreData() {
		// 获取底部随笔信息
		int size = linjieNotes.size() - 1;
		// Requires a non-empty list, which the scroll listener checks. With 20 notes, index 19's
		// ID becomes the cursor, so the server continues after that note.
		bottomLinjieQ = linjieNotes.get(size).getId();

		// Keeps appended rows out of the database cache.
		FlagRefreshed = 0;
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					//更新同城随笔
					Map<String, Object> properties = new HashMap<String, Object>();

					mdimension1 = BaseApplication.mLatitude;
					mlongitude1 = BaseApplication.mLongitude;

					// Location counts as unknown if either coordinate is exactly 0.0 or
					// Double.MIN_VALUE; the fixed coordinates 34.0 and 108.0 are sent instead.
					if (mdimension1 == 0.0 || mlongitude1 == 0.0 || mlongitude1 == Double.MIN_VALUE || mdimension1 == Double.MIN_VALUE) {
						mdimension = 34.0;
						mlongitude = 108.0;
					} else {
						mdimension = mdimension1;
						mlongitude = mlongitude1;
					}

					properties.put("UserID", MainTabActivity.linjieID);
					properties.put("dimension",""+String.valueOf(mdimension));
					properties.put("longitude",""+String.valueOf(mlongitude));
					// Page size of 10, which matches the under-10 check in parseShuoshuoInfo and
					// the multiple-of-10 check in loadData.
					properties.put("LinjieNum", 10);
					properties.put("BottomLinjieQ",
							bottomLinjieQ);
					properties.put("Sex", sex);

					SoapObject responseInfo = WebService.callWebService(
							method_MoreCityLinjieQfour, properties,
							soapAction_MoreCityLinjieQfour);

					if (null != responseInfo) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = responseInfo;
						// Sent before doInBackground returns, so the page is queued for parsing
						// ahead of this task's result delivery.
						handler.sendMessage(msg);
						return true;
					} else {
						showCustomToast("网络异常，请稍后重试！！");
						return false;
					}
				} catch (Exception e) {
					System.out.println("同城加载更多异常："+e);
				}
				// Reached only after an exception; onPostExecute does not read the result.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try{
					// Runs whether or not the request succeeded, so FLAG always returns to idle
					// and the next bottom scroll can try again.
					adapter.notifyDataSetChanged();
					FLAG="1";
					loading.setVisibility(View.GONE);
				}catch (Exception e){
					System.out.println("加载更多同城随笔信息"+e);
				}

				mMmrlvList.onRefreshComplete();
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	@Override
	public void onCancel() {
		// Cancels the queued tasks and closes the pull-down header.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();

	}

	/**
	 * 主动触发下拉刷新
	 * */
	public void onManualRefresh() {
		mMmrlvList.onManualRefresh();
	}

	@Override
	public void onRefresh() {
		System.out.println("更新同城随笔信息");
		// Makes the parse that follows wipe and rewrite the cached tables.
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

                        mdimension1 = BaseApplication.mLatitude;
                        mlongitude1 = BaseApplication.mLongitude;
					System.out.println("刷新同城时，显示的经度"+String
							.valueOf(mlongitude1)+"和纬度："+String
							.valueOf(mdimension1));

                        // parseInt throws for a non-numeric user ID; the catch below then leads to
                        // a false result and the busy toast.
                        int userid = Integer.parseInt(MainTabActivity.linjieID);

                        if (mdimension1 == 0.0 || mlongitude1 == 0.0 || mlongitude1 == Double.MIN_VALUE || mdimension1 == Double.MIN_VALUE) {
                            mdimension = 34.0;
                            mlongitude = 108.0;
                        } else {
                            mdimension = mdimension1;
                            mlongitude = mlongitude1;
                        }

                        properties.put("UserID", userid);
                        properties.put("dimension",""+String.valueOf(mdimension));
                        properties.put("longitude",""+String.valueOf(mlongitude));
                        properties.put("LinjieNum", 10);
                        properties.put("Sex", sex);
                        // Always sends the initial cursor value rather than a note ID, so a
                        // refresh always asks for the first page.
                        properties.put("BottomLinjieQ", "100000000");

                        SoapObject responseInfo = WebService.callWebService(
                                method_MoreCityLinjieQfour, properties,
                                soapAction_MoreCityLinjieQfour);


                        if (null != responseInfo) {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = responseInfo;
                            handler.sendMessage(msg);
                            return true;
                        }


                } catch (Exception e) {
					e.printStackTrace();
					System.out.println("获取同城随笔时异常："+e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// On success, binds a new adapter over the refreshed list; on failure, the rows
				// already shown stay.
				if (result) {
					try {
						adapter = new LinjieNoteFuijinAdapter(getActivity(),
								linjieNotes, id);
						mMmrlvList.setAdapter(adapter);
					} catch (Exception e) {
						System.out.println("更新同城随笔信息"+e);
					}

				} else {
					showCustomToast("系统繁忙...");
				}

				// Closes the refresh header in both outcomes.
				mMmrlvList.onRefreshComplete();
			}
		});
	}

	/**
	 * ListView条目点击事件的处理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}


	/**
	 * 解析数据
	 */
	public void parseShuoshuoInfo(SoapObject response) {
		try {
			System.out.println("解析同城数据");
			// Row count before parsing; the difference afterward is the number of rows this
			// response added.
			int noteCountBefore = linjieNotes.size();

			if (FlagRefreshed == 1) {
				// Refresh mode wipes this user's cached notes and the whole same-city image table
				// before the new rows are inserted.
				mDbWrapper.deleteLinjieNote("thesamecitynote",
						MainTabActivity.linjieID);
				mDbWrapper.deleteTable("thesamecityimage");
			}

			SoapObject dataInfo = (SoapObject) response
					.getProperty("MoreCityLinjieQfourResult");

			// The result's second property is the diffgram whose first child is the data set; each
			// child of that is one note row.
			SoapObject diffgram = (SoapObject) dataInfo.getProperty(1);

			// When the diffgram prints as the literal anyType{}, no rows are parsed and the list
			// is unchanged.
			if (!"anyType{}".equals(diffgram.toString())) {

				SoapObject dataSet = (SoapObject) diffgram.getProperty(0);

				for (int i = 0; i < dataSet.getPropertyCount(); i++) {
					SoapObject shuoshuo = (SoapObject) dataSet.getProperty(i);

					LinjieNote linjieNote = new LinjieNote();
					List<String> imageurls = new ArrayList<String>();

					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					linjieNote.setId(shuoshuo.getProperty("ID") + "");
					linjieNote.setLinjieno(shuoshuo.getProperty("LinJieNo")
							+ "");
					linjieNote.setName(shuoshuo.getProperty("Name") + "");
					linjieNote.setHeadimageurl(shuoshuo
							.getProperty("HeadImgUrl") + "");
					linjieNote.setContent(shuoshuo.getProperty("Content") + "");
					linjieNote.setUrl(shuoshuo.getProperty("Website") + "");
					linjieNote.setCity(shuoshuo.getProperty("City") + "");
					// A content value that prints as the literal anyType{} is stored as an empty
					// string.
					if (("anyType{}").equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}

					linjieNote.setCreatetime(shuoshuo.getProperty("CreateTime")
							+ "");
					linjieNote.setPlno(shuoshuo.getProperty("PLCounts") + "");
					linjieNote.setDzno(shuoshuo.getProperty("DZCounts") + "");

					// Each of the six image columns is kept only if it does not print as
					// anyType{}, so a note gets zero to six URLs in column order.
					if (!("anyType{}").equals(shuoshuo.getProperty("Img1")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img1") + "");
					}
					if (!("anyType{}").equals(shuoshuo.getProperty("Img2")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img2") + "");
					}
					if (!("anyType{}").equals(shuoshuo.getProperty("Img3")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img3") + "");
					}
					if (!("anyType{}").equals(shuoshuo.getProperty("Img4")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img4") + "");
					}
					if (!("anyType{}").equals(shuoshuo.getProperty("Img5")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img5") + "");
					}
					if (!("anyType{}").equals(shuoshuo.getProperty("Img6")
							.toString())) {
						imageurls.add(shuoshuo.getProperty("Img6") + "");
					}

					linjieNote.setImageurls(imageurls);

					linjieNote.setZfstate(shuoshuo.getProperty("ZID") + "");
					linjieNote.setDzstate(shuoshuo.getProperty("DID") + "");
					linjieNote.setPlstate(shuoshuo.getProperty("CID") + "");
					linjieNotes.add(linjieNote);
					// Only refresh mode writes notes to the database.
					if (FlagRefreshed == 1) {
						mDbWrapper.insertLinjieNote("thesamecitynote",
								linjieNote, MainTabActivity.linjieID);
					}
				}

			}
			// 刷新时将图片信息插入到数据库表中
			if (FlagRefreshed == 1) {
				// Writes image rows for every note in the list; after a refresh clear, that list
				// holds only this response's notes.
				for (int i = 0; i < linjieNotes.size(); i++) {
					for (int j = 0; j < linjieNotes.get(i).getImageurls().size(); j++) {
						mDbWrapper.insertTheSameCityImage(
								linjieNotes.get(i).getId(), linjieNotes.get(i)
										.getImageurls().get(j));
					}
				}
			}

			// 设置没要更多随笔时，给相应的提示
			if (linjieNotes.size() - noteCountBefore < 10) {

				no_more_data = inflater.inflate(
						R.layout.nearbyfeeds_no_more_data, null);
				// The footer is inflated on every short page but attached only once.
				if (Flag == 0) {
					mMmrlvList.addFooterView(no_more_data);
					Flag = 1;
				}

				loading.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			System.out.println("异常"+e);
		}
	}
	
	/**
	 * Sends the same first-page request as onRefresh, using the raw coordinates without the
	 * fallback; the response is not read and nothing is posted to the handler.
	 */
	public void onPrepare() {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// 更新同城随笔
					Map<String, Object> properties = new HashMap<String, Object>();

					mdimension = BaseApplication.mLatitude;
					mlongitude = BaseApplication.mLongitude;
					System.out.println("准备同城时，显示的经度"+String
							.valueOf(mlongitude)+"和纬度："+String
							.valueOf(mdimension));

					int userid = Integer.parseInt(MainTabActivity.linjieID);
					properties.put("UserID", userid);
					properties.put("dimension", "" + String.valueOf(mdimension));
					properties.put("longitude", "" + String.valueOf(mlongitude));
					properties.put("LinjieNum", 10);
					properties.put("Sex", sex);
					properties.put("BottomLinjieQ", "100000000");

					WebService.callWebService(
							method_MoreCityLinjieQfour, properties,
							soapAction_MoreCityLinjieQfour);
				} catch(Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			}
		});
	}


}
