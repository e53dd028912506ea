/*
 * Shows the current user's groups in a pull-to-refresh list and opens a RongIM group chat when one
 * is tapped. At start the list is filled from the local "mygroup" table if it holds rows for
 * MainTabActivity.linjieID, otherwise from the selectGroupByUid SOAP call. The background tasks in
 * getPeoples and onRefresh post the SOAP result to handler, which runs on the main thread and
 * rebuilds the cache. The handler parses each group into the shared list, reinserts the groups
 * into the table and notifies mAdapter. Because mAdapter is always built over that same list,
 * clearing and refilling list is what the user sees.
 */
package www.weplat.linjie.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.QunzuAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 群聊界面
 */
public class GroupChatActivity extends BaseActivity implements AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
        MoMoRefreshListView.OnCancelListener {

	/**
	 * Footer shown under the list while the first load runs; every load path hides it once data is
	 * shown or the request ends.
	 */
	private View footView;
	private ProgressDialog dialog;
	private LayoutInflater layoutInflater;
	private final String METHOD_NAME_selectGroupByUid = "selectGroupByUid";
	private final String SOAP_ACTION_selectGroupByUid = "http://tempuri.org/selectGroupByUid";
	private MoMoRefreshListView groupChatListView;
	QunzuAdapter mAdapter;
	Map<String, Object> mLocationMap;
	private ImageView groupChat_back;
	List<NearByGroup> list = new ArrayList<NearByGroup>();
	DBWrapper dbWrapper;
	/**
	 * Holds "one" until the first onResume, then "two"; onResume uses it to skip a network reload
	 * right after onCreate, since initEvents has already loaded the list.
	 */
	private String groupString = "one";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_group);
		groupChatListView = (MoMoRefreshListView) findViewById(R.id.group_mmrlv_list);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 找到腳布局
		footView = layoutInflater.inflate(R.layout.footer_layout, null);
		dbWrapper = DBWrapper.getInstance(this);
		groupChatListView.setAdapter(null);
		groupChatListView.addFooterView(footView);
		// Must run before initEvents, which registers a click listener on groupChat_back and needs
		// it already found.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		groupChat_back = (ImageView) findViewById(R.id.groupChat_back);

	}

	@Override
	protected void initEvents() {
		groupChatListView.setOnItemClickListener(this);
		groupChatListView.setOnCancelListener(this);
		groupChatListView.setOnRefreshListener(this);
		groupChat_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 本地有数据时读取本地数据库，否则从服务器获取
		Cursor c = dbWrapper.selectUsers("mygroup", MainTabActivity.linjieID);
		// Any row for this id counts as a usable cache: 3 cached rows hide the footer and load
		// locally, while 0 rows go to the server.
		int count = c.getCount();
		c.close();
		if (count != 0) {
			footView.setVisibility(View.GONE);
			list = getLocalDB();
		} else {
			// getPeoples only starts a background task, so the adapter below is attached to the
			// still-empty list; the handler later fills this same list and relies on mAdapter
			// being set here.
			getPeoples();
			mAdapter = new QunzuAdapter(GroupChatActivity.this, list);
			groupChatListView.setAdapter(mAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The first resume follows onCreate, whose initEvents already loaded data, so only
			// later resumes fetch again.
			if ("one".equals(groupString)) {
				System.out.println("one:重新刷新群聊界面");
			} else {
				getPeoples();
				System.out.println("two:重新刷新群聊界面");
				// This redraws the current list at once; the fetched groups arrive later through
				// the handler.
				mAdapter.notifyDataSetChanged();
			}
			groupString = "two";
		} catch (Exception e) {

		}
	}

	// 返回列表的点击事件
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The group is read through the view's own adapter at the clicked position rather than
		// from list.
		NearByGroup nb = (NearByGroup) arg0.getAdapter().getItem(arg2);
		System.out.println("群组群号： " + nb.getGroupNo());
		try {
			if (RongIM.getInstance() != null) {
				// 参数1:操作Activity，2参数：群Id，3参数：群名称
				RongIM.getInstance().startGroupChat(this, nb.getGroupNo(), nb.getGroupName());
			}
		} catch (Exception e) {
			showCustomToast("进入群聊失败，请稍后再试");

		}

	}

	/**
	 * 获取我的群组信息
	 */
	private void getPeoples() {
		// The map is filled in onPreExecute, on the main thread, before doInBackground reads it.
		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("linjieNo", MainTabActivity.linjieID);
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject soapObject = WebService.callWebService(
							"selectGroupByUid", map,
							SOAP_ACTION_selectGroupByUid);
					if (soapObject != null) {
						// Parsing is handed to the handler so that list and the adapter are
						// changed on the main thread.
						Message message = new Message();
						message.obj = soapObject;
						handler.sendMessage(message);
						// The two-second sleep delays onPostExecute, so the handler usually runs
						// before the footer is hidden.
						Thread.sleep(2000);
						
						return true;
					}
				} catch (Exception e) {
				}
				// Reached when the service returns null or any exception is thrown; onPostExecute
				// then shows the network toast.
				return false;
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				super.onPostExecute(success);
				if (!success) {
					footView.setVisibility(View.GONE);
					showCustomToast("网络异常，请稍后再试");
				} else {
					footView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Cached rows for this id are deleted before parsing, so the later insert replaces
			// them rather than appending to them.
			dbWrapper.deleteMyGroup("mygroup", MainTabActivity.linjieID);

			
			SoapObject result = (SoapObject) msg.obj;
			SoapObject mygroupObject = null;
			list.clear();
			if (result != null) {
				SoapObject selectGroupByUidResultObject = (SoapObject) result
						.getProperty("selectGroupByUidResult");
				// The response holds its tables under property index 1; an empty element prints as
				// "anyType{}", meaning the user has no groups.
				SoapObject tablesObject = (SoapObject) selectGroupByUidResultObject
						.getProperty(1);
				if (!"anyType{}".equals(tablesObject.toString())) {
					SoapObject selectGroupByUid = (SoapObject) tablesObject
							.getProperty(0);

					// Each child of the first table is one group with Name, ID, ManagerID,
					// Picture, Description and GroupType fields.
					for (int i = 0; i < selectGroupByUid.getPropertyCount(); i++) {
						mygroupObject = (SoapObject) selectGroupByUid
								.getProperty(i);
						NearByGroup myGroup = new NearByGroup();
						myGroup.setGroupName(mygroupObject.getProperty("Name")
								.toString());
						myGroup.setLinjieid(MainTabActivity.linjieID);
						myGroup.setGroupNo(mygroupObject.getProperty("ID")
								.toString());// ID
						myGroup.setManagerId(mygroupObject.getProperty(
								"ManagerID").toString());
						myGroup.setImageUrl(mygroupObject.getProperty("Picture")
								.toString());
						// A Description that prints as "anyType{}" is stored as an empty string
						// instead.
						if (!"anyType{}".equals(mygroupObject.getProperty(
								"Description").toString())) {
							myGroup.setDescription(mygroupObject.getProperty(
									"Description").toString());
						} else {
							myGroup.setDescription("");
						}

						// The code is turned into a label before caching: "1" gives 半开放群, "2"
						// gives 封闭群, and any other value, e.g. "3", gives 开放群.
						if ("1".equals(mygroupObject.getProperty("GroupType")
								.toString())) {
							myGroup.setGroupType("半开放群");
						} else if ("2".equals(mygroupObject.getProperty(
								"GroupType").toString())) {
							myGroup.setGroupType("封闭群");
						} else {
							myGroup.setGroupType("开放群");
						}

						list.add(myGroup);
						
					}

				}
				
			} else {
				showCustomToast("网络异常，请稍后再试");
			}

			// This also runs when no groups came back, leaving the table empty, so the next launch
			// fetches from the server.
			insertData(list);
			mAdapter.notifyDataSetChanged();
		}
	};


	/**
	 * 保存群组到本地数据库
	 * 
	 * @param list
	 */
	public void insertData(List<NearByGroup> list) {
		// One row is inserted per list entry, in order; the object created here is replaced on the
		// first pass.
		NearByGroup dongtai = new NearByGroup();
		for (int i = 0; i < list.size(); i++) {
			dongtai = list.get(i);
			dbWrapper.insertMyGroup("mygroup", dongtai);
		}
	}

	// 读取本地数据库数据
	public List<NearByGroup> getLocalDB() {
		System.out.println("读取本地数据库");
		// The shared list is cleared first so cached rows replace, not extend, what the adapter
		// shows.
		list.clear();
		Cursor c = dbWrapper.selectUsers("mygroup", MainTabActivity.linjieID);
		// On an empty cursor moveToFirst is false, so the list stays empty but an adapter is still
		// attached below.
		if (c.moveToFirst()) {
			for (int i = 0; i < c.getCount(); i++) {
				NearByGroup nearByGroup = new NearByGroup();
				nearByGroup.setGroupName(c.getString(c
						.getColumnIndex("group_name")));
				// The description is kept in the "poster" column, and group_type already holds the
				// label text set by the handler.
				nearByGroup.setDescription(c.getString(c
						.getColumnIndex("poster")));
				nearByGroup.setGroupNo(c.getString(c
						.getColumnIndex("group_no")));
				nearByGroup.setGroupType(c.getString(c
						.getColumnIndex("group_type")));
				nearByGroup.setManagerId(c.getString(c
						.getColumnIndex("managerid")));
				String url = c.getString(c.getColumnIndex("imageurl"));
				System.out.println("读取的头像： " + url);
				nearByGroup.setImageUrl(url);
				list.add(nearByGroup);
				c.moveToNext();
			}

		}
		c.close();

		mAdapter = new QunzuAdapter(GroupChatActivity.this, list);

		groupChatListView.setAdapter(mAdapter);
		footView.setVisibility(View.GONE);
		return list;

	}

	/**
	 * Fills mLocationMap with longitude, dimension and an empty GroupsID and returns true only
	 * when neither coordinate string equals "4.9E-324"; otherwise the map stays empty and false is
	 * returned.
	 */
	public boolean getLatitude() {
		boolean issucceed = false;
		mLocationMap = new HashMap<String, Object>();
		if (!"4.9E-324".equals(BaseApplication.mLongitude) && !"4.9E-324".equals(BaseApplication.mLatitude)) {
			mLocationMap.put("longitude", BaseApplication.mLongitude);
			mLocationMap.put("dimension", BaseApplication.mLatitude);
			mLocationMap.put("GroupsID", "");
			issucceed = true;
		}
		return issucceed;
	}

	@Override
	public void onRefresh() {

		// The handler clears the cache only once a response arrives. If the call fails or returns
		// null, the local groups stay.
		final Map<String, Object> map = new HashMap<String, Object>();
		// Unlike getPeoples, the map is filled on the calling thread before the task starts.
		map.put("linjieNo", MainTabActivity.linjieID);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject soapObject = WebService.callWebService(
							"selectGroupByUid", map,
							SOAP_ACTION_selectGroupByUid);
					if (soapObject != null) {
						Message message = new Message();
						message.obj = soapObject;
						handler.sendMessage(message);
						Thread.sleep(2000);
						return true;
					}
				} catch (InterruptedException e) {

				}
				return false;
			}

			@Override
			protected void onPostExecute(final Boolean success) {
				super.onPostExecute(success);
				if (!success) {
					showCustomToast("数据加载失败...");
				} else {
					// On success the handler has refilled list during the sleep, and a new adapter
					// is built over it.
					mAdapter = new QunzuAdapter(GroupChatActivity.this, list);
					groupChatListView.setAdapter(mAdapter);
					showCustomToast("更新成功");
				}
				// Called in both branches so the pull-to-refresh header resets whether or not the
				// load worked.
				groupChatListView.onRefreshComplete();
			}
		});
	}

	public void onManualRefresh() {
		groupChatListView.onManualRefresh();
	}

	@Override
	public void onCancel() {
		// Cancelling clears the tasks registered through putAsyncTask, then resets the refresh
		// header as a finished refresh would.
		clearAsyncTask();
		groupChatListView.onRefreshComplete();
	}

}
