/*
 * Shows a list of nearby users fetched from a SOAP web service, with pull-to-refresh,
 * scroll-to-bottom paging and a filter popup. Each request path (first load or refresh, load more,
 * filtered load) runs as an AsyncTask. Its background step posts the reply to the handler with
 * msg.what 1, 2 or 3, and the handler parses it into the shared Friends list. onPostExecute then
 * binds a new adapter or notifies the existing one. Every parse replaces this user's stored rows
 * in the local database, and at start those rows are read back instead of calling the service when
 * any exist. The int fields FLAG, FILTRATE, JUDGE and REFRESH carry state between scroll, filter
 * and refresh events and decide which request a scroll to the end starts.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.NearByFriendAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.popupwindow.NearByPopupWindow;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 附近的人
 */
public class NewFriends extends BaseActivity implements
		MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener,
		AdapterView.OnItemClickListener, View.OnClickListener {
	private NearByFriendAdapter newFriendsAdapter;
	/**
	 * Shared list that every parse appends to and every adapter displays; the handler clears it
	 * for refreshes and first filter pages, and getFiltrate reassigns it to parseXml's return
	 * value, which is this same list.
	 */
	private List<Friend> Friends = null;
	private LayoutInflater layoutInflater;
	private View footView;
	private String name = null;

	private TextView nameText,filtrateText;// 主界面的名称
	private ImageView backImage;
	private Button mLoadingMore;// 加载更多按钮
	private MoMoRefreshListView newFriendsListView;// 邻居ListView

	/**
	 * 1 lets a scroll to the end start a load-more request; it is 2 while that request runs and
	 * whenever filter mode is active, and returns to 1 after a load-more success or a null reply.
	 */
	private int FLAG = 1;//加载更多flag
	/**
	 * Checked only when FLAG is not 1: 1 means the next scroll to the end fetches another filtered
	 * page, and 2 means that page is loading.
	 */
	private int FILTRATE = 0;//筛选的flag
	/**
	 * 1 marks a first filter request, so the handler clears the list and onPostExecute builds a
	 * new adapter; 2 marks a later page, whose rows are appended and notified.
	 */
	private int JUDGE = 1;//判断是否是第一次筛选
	/**
	 * Starts at 1, so the first GetDisTwo reply is appended to the empty list; onRefresh sets 2 so
	 * case 1 clears the list before parsing.
	 */
	private int REFRESH = 1;//下拉刷新
	private File cache;// 缓存目录

	/**
	 * Read by getPeoplesFiltrate, which maps the label to "1", "2" or "3"; any other value, null
	 * included, sends "3".
	 */
	public static String paixu;//排序条件 值为：时间、距离或其他，发送时分别为1按时间，2按距离，3默认
	/**
	 * Normalized before each filter request: anything other than the two sex labels becomes "".
	 * getLocalCache also sets it when all 30 cached rows share one sex.
	 */
	public static String sex;// 性别条件
	public static String time;// 时间在线条件,发送时换算为分钟
	public static String Fresh = "";

	/**
	 * Sent as sLinjieNo: "0" on a first filter request, otherwise the comma-joined ids that
	 * getFiltrate built from the previous filter reply.
	 */
	private String filtrateString = "0";//筛选的邻街号

	private DBWrapper dbWrapper;//创建DBwrapper对象来操作数据库

	/**
	 * Each method name is paired with its SOAP action in a WebService.callWebService call, and the
	 * reply property read back is the method name plus "Result".
	 */
	private String METHOD_NAME_GetDisTwo = "GetDisTwo";// 获取邻居的两条的方法名
	private String SOAP_ACTION_GetDisTwo = "http://tempuri.org/GetDisTwo";// 获取邻居的两条的SOAP Action
	private String METHOD_NAME_MoreUsers157 = "MoreUsers157";// 获取更多邻居的方法名
	private String SOAP_ACTION_MoreUsers157 = "http://tempuri.org/MoreUsers157";// 获取更多邻居的SOAP Action
	private String METHED_NAME_MoreUsersThree = "MoreUsersThree";// 获取筛选的所有邻居的方法名
	private String SOAP_ACTION_MoreUsersThree = "http://tempuri.org/MoreUsersThree";// 获取筛选所有邻居的SOAP Action
	/**
	 * Rebuilt by every getMorePeople call from the ids currently in the list.
	 */
	private String mLinjieString;//当前所有附近的人的邻街号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_fujinderen);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footView = layoutInflater.inflate(R.layout.footer_layout, null);
		newFriendsListView = (MoMoRefreshListView) findViewById(R.id.newFriends_listView_main);
		dbWrapper = DBWrapper.getInstance(this);// 获得或创建数据库的引用

		try {
			// getCount counts the footer added in initViews, so this fires when scrolling stops
			// with the footer row visible.
			newFriendsListView
					.setOnScrollListener(new AbsListView.OnScrollListener() {
						//当手指松开，ListView处于静止或者滑动状态时
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// 当不滚动的时候
							if (scrollState == SCROLL_STATE_IDLE
									&& (view.getLastVisiblePosition() == (view
											.getCount() - 1))) {
								// FLAG is set to 2 before the request so that a second idle event
								// during loading falls through to the toast instead of starting
								// another request.
								if (FLAG == 1) {
									FLAG = 2;
									footView.setVisibility(View.VISIBLE);
									getMorePeople();// 当滚动到最后一个人的时候，调用接口，获取更多的邻居信息
								}else if(FILTRATE ==1){
									// JUDGE = 2 makes the handler append this page and
									// onPostExecute notify the existing adapter rather than
									// replace it.
									FILTRATE = 2;
									JUDGE = 2;
									footView.setVisibility(View.VISIBLE);
									getPeoplesFiltrate();
								}
								else {
									showCustomToast("不要滑动了，正在加载中...");
								}
							}
						}

						//整个滑动过程中都被调用。此方法的参数中包含了整个ListView的状态。我们可以根据这些信息计算出当前在屏幕中显示的item。
						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {

						}
					});
		} catch (Exception e) {
		}
		// initEvents uses the views and the list that initViews sets up, so this order is
		// required.
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		Friends = new ArrayList<Friend>();
		nameText = (TextView) findViewById(R.id.name_text);//主界面顶部名字
		name = getIntent().getStringExtra("name");// 获取主界面名字
		backImage = (ImageView) findViewById(R.id.activity_discovery_iv_back);
		filtrateText = (TextView) findViewById(R.id.activity_discovery_fujinderen_shaixuan);
		newFriendsListView.setAdapter(null);
		// The footer carries the loading indicator that the scroll branches show and every request
		// result hides.
		newFriendsListView.addFooterView(footView);
	}
	@Override
	protected void initEvents() {
		runOnUiThread(new Runnable(){
			public void run() {
				// onCreate already runs on the UI thread, so this runs at once; the title is set
				// only when the "name" extra equals that label.
				if("附近的人".equals(name)){
					nameText.setText("附近的人");
				}
			};
		});
		//创建缓存目录
		try {
			// The cache directory on external storage is passed to every NearByFriendAdapter; if
			// creating it throws, the failure is only printed.
			cache = new File(Environment.getExternalStorageDirectory(), "cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
		} catch (Exception e) {
			System.out.println("邻友数据异常" + e);
		}
		newFriendsListView.setOnCancelListener(NewFriends.this);
		newFriendsListView.setOnRefreshListener(NewFriends.this);
		newFriendsListView.setOnItemClickListener(NewFriends.this);
		backImage.setOnClickListener(this);
		filtrateText.setOnClickListener(this);

		// If any rows are stored for this user, the list is filled from the database with no
		// network call; otherwise the first GetDisTwo request starts.
		Cursor cursor = dbWrapper.selectUsers("newfriends",MainTabActivity.linjieID);//查询本地是否有数据
		if (cursor.getCount() != 0) {//如果有数据，则从本地进行缓存，从而提高效率
			getLocalCache();
		}else{
			getPeoples();//获取附近人
		}		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if (arg0 != null) {
			try {
				// The footer was added with no data object, so its getItem returns null and the
				// null check ignores taps on it.
				Friend p = (Friend) arg0.getAdapter().getItem(arg2);
				if (p != null) {
					Intent intent = new Intent(NewFriends.this,
							OtherProfileSuibiActivity.class);
					intent.putExtra("name", p.getNickname());
					intent.putExtra("linjieID", p.getFriendlinjie());
					intent.putExtra("juli", p.getJuli());
					intent.putExtra("sex", p.getSex());
					intent.putExtra("age", p.getAge());
					intent.putExtra("time", p.getUpdateTime());
					intent.putExtra("sign", p.getSignature());
					intent.putExtra("imageurl", p.getImageUrl());
					startActivity(intent);
				}
			} catch (Exception e) {
				System.out.println("跳转用户详情出现异常：" + e);
			}
		}
	}
	// 取消刷新
	@Override
	public void onCancel() {
		clearAsyncTask();
		newFriendsListView.onRefreshComplete();
	}
	// 刷新接口
	@Override
	public void onRefresh() {
		// REFRESH = 2 makes case 1 of the handler clear the old list before the new reply is
		// parsed.
		REFRESH = 2;
		getPeoples();
	}

	public void onManualRefresh() {
		System.out.println("筛选好友分类清空Friends");
		// The list is emptied first, so the manual refresh starts from no rows.
		Friends.clear();
		newFriendsListView.onManualRefresh();
	}
	//按钮的点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_discovery_iv_back:// 点击返回按钮
				finish();
			break;
			case R.id.activity_discovery_fujinderen_shaixuan://点击筛选按钮
				final NearByPopupWindow nearByPopupWindow = new NearByPopupWindow(this);
				View parent = findViewById(R.id.activity_discovery_fujinderen_rl);
				nearByPopupWindow.showViewCenter(parent);
				nearByPopupWindow.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
					@Override
					public void onClick() {
						// JUDGE and FILTRATE at 1 make getPeoplesFiltrate reset filtrateString to
						// "0", make the handler clear the list, and make onPostExecute bind a new
						// adapter.
						JUDGE = 1;
						FILTRATE = 1;
						Toast.makeText(NewFriends.this, "正在加载中，请稍后...", Toast.LENGTH_LONG).show();
						getPeoplesFiltrate();
					}
				});
			break;
		}
	}
	//筛选接口，获取所有合条件的邻街号
	private void getPeoplesFiltrate() {
		// From now on a scroll to the end follows the FILTRATE branch instead of load more.
		FLAG = 2;//不能加载更多，只能通过筛选调接口
		// The scroll path sets FILTRATE to 2 before calling, so later pages keep the ids from the
		// previous reply; a submit leaves it at 1 and starts over from "0".
		if(FILTRATE == 1){
			filtrateString = "0";
		}
		System.out.println("开始调用筛选接口");
		final Map<String, Object> map = new HashMap<String, Object>();
		// For example, a null sex becomes "", and "女" stays "女".
		if ("女".equals(sex)) {
			sex = "女";
		}else if("男".equals(sex)){
			sex = "男";
		}else{
			sex = "";
		}
		// Time labels become minutes: 1 hour = 60, 1 day = 24*60 = 1440, 5 days = 5*1440 = 7200.
		// Anything else becomes 100000. The time label stays, so the next page keeps the filter.
		final String minutes;
		if("1小时".equals(time)){
			minutes = "60";
		}else if("1天".equals(time)){
			minutes = "1440";
		}else if("5天".equals(time)){
			minutes = "7200";
		}else{
			minutes = "100000";
		}
		final String order;
		// For example, "距离" sends "2" and a null paixu sends "3".
		if("时间".equals(paixu)){
			order = "1";
		}else if("距离".equals(paixu)){
			order = "2";
		}else{
			order = "3";
		}
		//使用新的AsyncTask调用接口
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			Boolean status = false;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The map is filled in onPreExecute on the UI thread, so it is complete before
				// doInBackground reads it; 20 is the page size sent.
				map.put("LinjieNo", MainTabActivity.linjieID);
				map.put("LinjieNum", 20);
				map.put("sLinjieNo", filtrateString);
				map.put("SexOr", sex);
				map.put("Time", minutes);
				map.put("OrderByType", order);
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				System.out.println("第一次开始调用接口");
				try {
					SoapObject soapObject = WebService.callWebService(METHED_NAME_MoreUsersThree, map, SOAP_ACTION_MoreUsersThree);
					if (soapObject != null) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = soapObject;
						handler.sendMessage(msg);
						status = true;
					} else {
						// A null reply sets FILTRATE back to 1 so the next scroll to the end can
						// retry the filtered page.
						FILTRATE = 1;
						showCustomToast("网络异常，请稍后重试！");
					}
				} catch (Exception e) {
					System.out.println("第一次调用接口出现异常：" + e);
				}
			return status;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(result){
					try{
						// After success FILTRATE returns to 1 on both branches, so further
						// scrolling requests the next filtered page.
						if(JUDGE == 1){
							FILTRATE = 1;
							newFriendsAdapter = new NearByFriendAdapter(NewFriends.this, Friends, cache);
							newFriendsListView.setAdapter(newFriendsAdapter);
							footView.setVisibility(View.GONE);
							showCustomToast("筛选成功");
						}else{
							FILTRATE = 1;
							newFriendsAdapter.notifyDataSetChanged();	
							footView.setVisibility(View.GONE);
						}
					}catch(Exception e){
						
					}
				}else{
					showCustomToast("网络异常，请稍后重试！");
					footView.setVisibility(View.GONE);
				}	
			}
		});
	}
	//第一次打开时调用的接口
	private void getPeoples() {
		final Map<String, Object> map = new HashMap<String, Object>();
		//使用新的AsyncTask调用接口
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					Boolean status = false;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The first load sends only the current user's id, with no page size or
						// exclusion string.
						map.put("LinjieNo", MainTabActivity.linjieID);
					}
					@Override
					protected Boolean doInBackground(Void... params) {
						System.out.println("第一次开始调用接口");
						try {
							SoapObject soapObject = WebService.callWebService(METHOD_NAME_GetDisTwo, map, SOAP_ACTION_GetDisTwo);
							if (soapObject != null) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = soapObject;
								// The message is queued on the main thread before doInBackground
								// returns, so the list is filled before onPostExecute binds the
								// adapter.
								handler.sendMessage(msg);
								status = true;
							} else {
								showCustomToast("网络异常，请稍后重试！");
							}
						} catch (Exception e) {
							System.out.println("第一次调用接口出现异常：" + e);
						}
					return status;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if(result){
							try{
								// A fresh adapter wraps the same Friends list every time, on first
								// load and on each refresh.
								newFriendsAdapter = new NearByFriendAdapter(NewFriends.this, Friends, cache);
								newFriendsListView.setAdapter(newFriendsAdapter);
								showCustomToast("成功");
								footView.setVisibility(View.GONE);
							}catch(Exception e){
								
							}
						}else{
							showCustomToast("网络异常，请稍后重试！");
							footView.setVisibility(View.GONE);
						}
						// Called whatever the result, so the pull-to-refresh header closes after
						// failures and after the first load as well.
						newFriendsListView.onRefreshComplete();
					}
				});
	}
	//加载更多时调用的接口
	private void getMorePeople() {
		final Map<String, Object> map = new HashMap<String, Object>();
		StringBuffer str = new StringBuffer();
		mLinjieString = null;
		// Joins the id of every listed friend with commas: ids a, b and c give "a,b,c", and an
		// empty list gives "".
		for (int i = 0; i < Friends.size(); i++) {
			Friend p = Friends.get(i);
			String s = p.getFriendlinjie();
			str.append(s).append(",");
		}
		// 去掉末尾多余的逗号
		if (str.length() > 0) {
			str.deleteCharAt(str.length() - 1);
		}
		mLinjieString = "" + str;
		System.out.println("所有附近的人的邻街号串成的字符串： " + mLinjieString);
		//使用新的AsyncTask调用接口
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					Boolean status = false;
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						map.put("LinjieNo", MainTabActivity.linjieID);
						map.put("LinjieNum", 20);
						// Along with this user's id and the page size 20, the server receives
						// every id already shown.
						map.put("sLinjieNo", mLinjieString);
					}
					@Override
					protected Boolean doInBackground(Void... params) {
						System.out.println("加载更多开始调用接口");
						try {
							SoapObject soapObject = WebService.callWebService(METHOD_NAME_MoreUsers157, map, SOAP_ACTION_MoreUsers157);
							if (soapObject != null) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = soapObject;
								handler.sendMessage(msg);
								status = true;
							} else {
								// A null reply resets FLAG so a later scroll can retry; on success
								// onPostExecute resets it instead.
								FLAG = 1;
								showCustomToast("网络异常，请稍后重试！");	
							}
						} catch (Exception e) {
							System.out.println("加载更多调用接口出现异常：" + e);
						}
					return status;
					}
					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if(result){
							try{
								FLAG = 1;
								newFriendsAdapter.notifyDataSetChanged();	
								footView.setVisibility(View.GONE);
							}catch(Exception e){
								
							}
						}else{
							footView.setVisibility(View.GONE);
							showCustomToast("系统繁忙，请稍后重试！");
						}
					}
				});
	}

	/**
	 * 接受接口返回值，并进行相应要求的信息获取处理
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println("接口调用结束");
			// Case 1 is first load or refresh, case 2 appends a load-more page, and case 3 is a
			// filter page that clears the list only on the first page (JUDGE 1).
			switch (msg.what) {
			case 1:
				if(REFRESH ==2){
					Friends.clear();
				}
				SoapObject soapObject = (SoapObject) msg.obj;
				getData(soapObject);
				break;
			case 2:
				 SoapObject soapObject2 = (SoapObject) msg.obj;
				 getMoreData(soapObject2);
				break;
			case 3:
				if(JUDGE == 1){
					Friends.clear();
				}
				SoapObject soapObject3 = (SoapObject) msg.obj;
				getFiltrate(soapObject3);
				break;
			default:
				break;
			}
		}
	};
	//获取原始数据
	public void getData(SoapObject soapObject) {
		// parseXml appends to Friends and also rewrites the stored rows.
		SoapObject so = (SoapObject) soapObject.getProperty("GetDisTwoResult");
		parseXml(so);
	}
	//获取更多数据
	private void getMoreData(SoapObject soapObject) {
		SoapObject so = (SoapObject) soapObject.getProperty("MoreUsers157Result");
		parseXml(so);
	}
	//获取筛选的邻友
	public void getFiltrate(SoapObject soapObject) {
		SoapObject so = (SoapObject) soapObject.getProperty("MoreUsersThreeResult");
		// Because parseXml returns Friends itself, the adapter still holds the same list after
		// this assignment.
		Friends = parseXml(so);
		StringBuffer str = new StringBuffer();
		filtrateString = null;
		// Every id in the list is joined, and on later filter pages that includes the earlier
		// pages, so each request sends the full set of ids shown so far.
		for (int i = 0; i < Friends.size(); i++) {
			Friend p = Friends.get(i);
			String s = p.getFriendlinjie();
			str.append(s).append(",");
		}
		// 去掉末尾多余的逗号
		if (str.length() > 0) {
			str.deleteCharAt(str.length() - 1);
		}
		filtrateString = "" + str;
		System.out.println("筛选所有附近的人的邻街号串成的字符串： " + filtrateString);
	}
	//本地缓存加快读取速度
	private void getLocalCache() {
		Friends.clear();
		int man = 0;//性别等于男的
		int woman = 0;//性别等于女的
		Cursor cursor = dbWrapper.selectUsers("newfriends", MainTabActivity.linjieID);
		// Reads at most 30 rows; with fewer rows, reading a column past the last row throws, which
		// the catch turns into the end of the loop.
		if (cursor.moveToFirst()) {
			int i = 0;
			while (i < 30) {
				try {
					Friend p = new Friend();
					p.setLiejieNo(cursor.getString(cursor.getColumnIndex("linjieid")));
					p.setFriendlinjie(cursor.getString(cursor.getColumnIndex("newfriends_linjieid")));
					p.setNickname(cursor.getString(cursor.getColumnIndex("name")));
					p.setJuli(cursor.getString(cursor.getColumnIndex("distance")));
					p.setAge(cursor.getString(cursor.getColumnIndex("age")));
					p.setSex(cursor.getString(cursor.getColumnIndex("sex")));
					p.setSignature(cursor.getString(cursor.getColumnIndex("signature")));
					p.setImageUrl(cursor.getString(cursor.getColumnIndex("imageurl")));
					p.setUpdateTime(cursor.getString(cursor.getColumnIndex("LastUpdateTime")));
					p.setFansNum(cursor.getString(cursor.getColumnIndex("fansnum")));
					p.setLinjieQNum(cursor.getString(cursor.getColumnIndex("notenum")));
					String s = p.getSex();
					if("男".equals(s)){
						man++;
					}else if("女".equals(s)){
						woman++;
					}
					Friends.add(p);
					cursor.moveToNext();
					i++;
				} catch (Exception e) {
					break;
				}
			}
		}
		// Only when all 30 rows share one sex does this switch to filtered paging for that sex;
		// with fewer than 30 rows neither count reaches 30 and normal paging stays.
		if(man == 30){
			sex = "男";
			FLAG = 2;
			FILTRATE = 1;
		}else if(woman ==30){
			sex = "女";
			FLAG = 2;
			FILTRATE = 1;
		}
		newFriendsAdapter = new NearByFriendAdapter(NewFriends.this, Friends, cache);
		newFriendsListView.setAdapter(newFriendsAdapter);
		footView.setVisibility(View.GONE);
	}
	//解析XML
	private List<Friend> parseXml(SoapObject so) {
		System.out.println("解析附近的人接口");
		// Stored rows for this user are deleted before every parse, and insertNewfriends then
		// writes the whole list, so the table mirrors the list in memory, earlier pages included.
		dbWrapper.deletefriendData("newfriends", MainTabActivity.linjieID);//写入数据库之前值删除以前的信息
		SoapObject soapobj = (SoapObject) so.getProperty(1);
		// Property 1 of the result holds the user rows; when it is an empty element its text is
		// "anyType{}" and nothing is added.
		if (!"anyType{}".equals(soapobj.toString())) {
			SoapObject soapFriend = (SoapObject) soapobj.getProperty(0);
			for (int i = 0; i < soapFriend.getPropertyCount(); i++) {
				SoapObject soapObject = (SoapObject) soapFriend.getProperty(i);
				if (soapObject != null) {
					Friend p = new Friend();
					// A distance of "0" is stored as "0.01" so the list never shows zero.
					if("0".equals(soapObject.getProperty("Juli").toString())){//等于0就修改为0.01,不然显示的0.00
						p.setJuli("0.01");
					}else{
						p.setJuli(soapObject.getProperty("Juli").toString());
					}
					p.setTime(soapObject.getProperty("CreateTime").toString());
					String time = p.getTime();
					// CreateTime has the form dateTtime+offset: the part before "T" is kept as the
					// date, and the part between "T" and "+" is kept as the time of day.
					String[] times = time.split("T");
					String Date = times[0];
					String Hour = times[1].split("\\+")[0];
					System.out.println("解析的总的时间为：" + time);
					p.setAge(soapObject.getProperty("Age").toString());
					// Empty elements print as "anyType{}", so a missing sex defaults to "男" and a
					// missing nickname or signature to "".
					if(!("anyType{}".equals(soapObject.getProperty("Sex").toString()))){
						p.setSex(soapObject.getProperty("Sex").toString());
					}else{
						p.setSex("男");
					}
					if(!("anyType{}".equals(soapObject.getProperty("Nickname").toString()))){
						p.setNickname(soapObject.getProperty("Nickname").toString());
					}else{
						p.setNickname("");
					}
					if(!("anyType{}".equals(soapObject.getProperty("Signature").toString()))){
						p.setSignature(soapObject.getProperty("Signature").toString());
					}else{
						p.setSignature("");
					}
					// A LastUpdateTimeDays of "0" shows the time of day; any other value shows the
					// date.
					if(!("0".equals(soapObject.getProperty("LastUpdateTimeDays").toString()))){//不是当天更新的显示日期，否则显示时间
						p.setUpdateTime(Date);
					}else{
						p.setUpdateTime(Hour);
					}
					p.setLiejieNo(MainTabActivity.linjieID);
					p.setFriendlinjie(soapObject.getProperty("LiejieNo").toString());//获取的邻街号写入数据库
					p.setImageUrl(soapObject.getProperty("ImgUrl").toString());
					// Concatenating with "" stores the property's text form in place of the
					// object.
					p.setFansNum(soapObject.getProperty("FansNum")+"");
					p.setLinjieQNum(soapObject.getProperty("LinjieQNum")+"");
					Friends.add(p);
				}
			}
		}
		insertNewfriends(Friends);/*邻友信息保存在数据库*/
		return Friends;
	}
	/**
	 * 将附近的人数据放到数据库中
	 */
	private void insertNewfriends(List<Friend> userss) {
		// Each friend becomes one insert into the "newfriends" table; the new Friend made first is
		// only overwritten by the loop.
		Friend p = new Friend();
		for (int i = 0; i < userss.size(); i++) {
			p = userss.get(i);
			dbWrapper.insertNewfriends("newfriends", p);
		}
	}
}
