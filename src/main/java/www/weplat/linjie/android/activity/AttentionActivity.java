/*
 * Shows the signed-in user's followed friends ("guanzhu") in a pull-to-refresh list. It loads them
 * from the local database cache when rows exist for MainTabActivity.linjieID, and from the
 * selectGuanzhu web service otherwise. Network results travel from a background AsyncTask through
 * the handler into getData, which empties this user's cached rows, rebuilds attentFriendsList from
 * the SOAP tree and writes each friend back to the cache. attentFriendsList, resultObject and
 * adapter are shared by both background tasks, the handler and onResume. Tapping a row opens
 * OtherProfileSuibiActivity with that friend's details as extras.
 */
package www.weplat.linjie.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.NearByHaoyouAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 
 * 关注界面
 * 
 */
public class AttentionActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener {

	/** 关注的好友列表 */
	private MoMoRefreshListView attentListView;
	/** 关注的好友数据集合 */
	public List<Friend> attentFriendsList = new ArrayList<Friend>();

	/**
	 * Built over attentFriendsList and replaced by initEvents, onResume and a successful refresh;
	 * the handler and getPeoples attach whichever instance the field holds when they run.
	 */
	private NearByHaoyouAdapter adapter;
	/** 加载进度条 */
	private ProgressDialog dialog = null;
	/**
	 * Footer row shown under the list while data loads; hidden after a cache read or when
	 * getPeoples finishes, whether it succeeded or not.
	 */
	private View footView;
	private LayoutInflater layoutInflater;
	/**
	 * Holds "one" until the first onResume finishes, then "two", so only resumes after the first
	 * one refetch from the server.
	 */
	private String attentionString = "one";
	private ImageView attention_back;
	DBWrapper dbWrapper;
	/**
	 * Filled by getLatitude with the current coordinates and user number; replaced on every call.
	 */
	Map<String, Object> mMap;
	protected String LiejieNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_attention);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated before initViews, which attaches it to the list.
		footView = layoutInflater.inflate(R.layout.footer_layout, null);
		dbWrapper = DBWrapper.getInstance(AttentionActivity.this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {

		attentListView = (MoMoRefreshListView) findViewById(R.id.address_attention_listView);
		attentListView.setAdapter(null);
		attentListView.addFooterView(footView);
		attention_back = (ImageView) findViewById(R.id.attention_back);

	}

	@Override
	protected void initEvents() {
		attentListView.setOnItemClickListener(this);
		attentListView.setOnRefreshListener(this);
		attentListView.setOnCancelListener(this);
		attention_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Counts this user's cached follow rows only to choose the data source; the cursor is
		// closed right away and getDis opens its own.
		Cursor cursor = dbWrapper.selectUsers("guanzhu",
				MainTabActivity.linjieID);
		boolean cacheEmpty = cursor.getCount() == 0;
		cursor.close();
		// With an empty cache getPeoples runs asynchronously, so the adapter set here starts over
		// an empty list that the handler fills later. An exception in either branch is dropped,
		// leaving the list without an adapter.
		if (cacheEmpty) {
			try {

				getPeoples();
				adapter = new NearByHaoyouAdapter(AttentionActivity.this,
						attentFriendsList);
				attentListView.setAdapter(adapter);
			} catch (Exception e) {
			}
		} else {
			try {

				// getDis appends to the field list, which is still empty here, and returns that
				// same list.
				attentFriendsList = getDis();
				adapter = new NearByHaoyouAdapter(AttentionActivity.this,
						attentFriendsList);
				attentListView.setAdapter(adapter);
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The first resume follows onCreate, which has already loaded data, so only later
			// resumes refetch.
			if ("one".equals(attentionString)) {
				// 首次进入时不重复请求数据
				System.out.println("one:重新刷新关注界面");
			} else {
				System.out.println("two:重新刷新关注界面");
				getPeoples();
				// This adapter is not set on the list here; the handler attaches it through the
				// adapter field once the response arrives.
				adapter = new NearByHaoyouAdapter(AttentionActivity.this,
						attentFriendsList);
				adapter.notifyDataSetChanged();
			}
			attentionString = "two";
		} catch (Exception e) {
			System.out.println("第二次掉关注接口出现异常: " + e);
		}

	}

	/** 获取用户关注的好友列表数据 */
	SoapObject resultObject = null;
	/**
	 * Method name and SOAP action of the follow-list query, shared by getPeoples and onRefresh.
	 */
	private final String METHOD_NAME_selectGuanzhu = "selectGuanzhu";
	private final String SOAP_ACTION_selectGuanzhu = "http://tempuri.org/selectGuanzhu";

	/**
	 * Fetches the follow list on a background thread; parsing and caching happen afterwards on the
	 * main thread in the handler, not in this task.
	 */
	private void getPeoples() {
		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// The user number is read on the main thread just before the request starts.
				map.put("linjieNo", MainTabActivity.linjieID);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					// A response is posted to the handler, then the task waits 2 seconds before
					// reporting success. A null response returns false, and an exception falls
					// through to return null.
					resultObject = WebService.callWebService(
							METHOD_NAME_selectGuanzhu, map,
							SOAP_ACTION_selectGuanzhu);
					if (resultObject != null) {
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
						Thread.sleep(2000);
						return true;
					} else {
						return false;
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Boolean.TRUE.equals treats a null result, from an exception in the background,
				// as a failure just like false.
				if (Boolean.TRUE.equals(result)) {
					attentListView.setAdapter(adapter);
					footView.setVisibility(View.GONE);
				} else {
					showCustomToast("数据加载失败...");
					footView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Runs on the main thread and empties attentFriendsList, the list the adapter shows. It then
	 * refills the list and rewrites the cache through getData, or shows a network-error toast when
	 * the message carries no object.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SoapObject object = (SoapObject) msg.obj;
			attentFriendsList.clear();
			if (object != null) {
				getData(object);
			} else {
				showCustomToast("网络异常，请稍后再试");
			}
			if (adapter != null) {
				attentListView.setAdapter(adapter);
			}
		}
	};

	/**
	 * Turns each cached "guanzhu" row for this user into a Friend and appends it to
	 * attentFriendsList without clearing the list first.
	 */
	public List<Friend> getDis() {
		Cursor cursor = dbWrapper.selectUsers("guanzhu",
				MainTabActivity.linjieID);
		if (cursor != null) {

			// moveToFirst plus a loop bounded by getCount visits each row once; on an empty cursor
			// the loop body never runs.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Friend friend = new Friend();

				String friendid = cursor.getString(cursor
						.getColumnIndex("friend_linjieid"));
				friend.setFriendlinjie(friendid);
				String nickname = cursor.getString(cursor
						.getColumnIndex("nick_name"));
				friend.setNickname(nickname);
				String juli = cursor.getString(cursor.getColumnIndex("juli"));
				friend.setJuli(juli);
				String age = cursor.getString(cursor.getColumnIndex("age"));
				friend.setAge(age);
				String sex = cursor.getString(cursor.getColumnIndex("sex"));
				friend.setSex(sex);
				String signature = cursor.getString(cursor
						.getColumnIndex("signature"));
				friend.setSignature(signature);
				String lastupdateminutes = cursor.getString(cursor
						.getColumnIndex("lastupdateminutes"));
				friend.setLastUpdateTimeMinutes(lastupdateminutes);
				String lastupdatedays = cursor.getString(cursor
						.getColumnIndex("lastupdatedays"));
				friend.setLastUpdateTimeDays(lastupdatedays);
				String lastupdatehours = cursor.getString(cursor
						.getColumnIndex("lastupdatehours"));
				friend.setLastUpdateTimeHours(lastupdatehours);
				// Picks the coarsest nonzero unit. Days "0" and hours "3" gives "3小时"; days "2"
				// gives "2天" whatever the hours; all three "0" gives "0分钟". The comparisons are on
				// text, so only the exact string "0" counts as zero.
				if ("0".equals(lastupdatedays) && !"0".equals(lastupdatehours)) {
					friend.setUpdateTime(lastupdatehours + "小时");
				} else if ("0".equals(lastupdatedays)
						&& "0".equals(lastupdatehours)
						&& !"0".equals(lastupdateminutes)) {
					friend.setUpdateTime(lastupdateminutes + "分钟");
				} else if (!"0".equals(lastupdatedays)) {
					friend.setUpdateTime(lastupdatedays + "天");
				} else {
					friend.setUpdateTime("0分钟");
				}

				String fansnum = cursor.getString(cursor
						.getColumnIndex("fansnum"));
				friend.setFansNum(fansnum);
				String notenum = cursor.getString(cursor
						.getColumnIndex("notenum"));
				friend.setLinjieQNum(notenum);
				String imageurl = cursor.getString(cursor
						.getColumnIndex("imageurl"));
				friend.setImageUrl(imageurl);

				attentFriendsList.add(friend);
				cursor.moveToNext();
			}
			cursor.close();
		}
		footView.setVisibility(View.GONE);
		return attentFriendsList;
	}

	/** 获取后台返回的数据 */
	public Boolean getData(SoapObject soapObject) {

		// Deleting first means the cache ends up holding exactly this response's friends, or none
		// if the response lists nobody.
		dbWrapper.deletefriendData("guanzhu", MainTabActivity.linjieID);
		// Rows sit at selectGuanzhuResult, then property 1, then property 0, with one child
		// SoapObject per friend. When property 1 prints as "anyType{}" (an empty element), the
		// loop is skipped.
		SoapObject soap1 = (SoapObject) soapObject
				.getProperty("selectGuanzhuResult");
		SoapObject soapChilds = (SoapObject) soap1.getProperty(1);
		if (!"anyType{}".equals(soapChilds.toString())) {
			SoapObject soap2 = (SoapObject) soapChilds.getProperty(0);
			for (int i = 0; i < soap2.getPropertyCount(); i++) {
				SoapObject soap3 = (SoapObject) soap2.getProperty(i);
				if (soap3 != null) {
					Friend friend = new Friend();

					// A distance of exactly "0" is stored as "0.01".
					if ("0".equals(soap3.getProperty("Juli").toString())) {
						friend.setJuli("0.01");
					} else {
						friend.setJuli(soap3.getProperty("Juli").toString());
					}

					friend.setLastUpdateTimeMinutes(soap3.getProperty(
							"LastUpdateTimeMinutes").toString());
					friend.setLastUpdateTimeDays(soap3.getProperty(
							"LastUpdateTimeDays").toString());
					friend.setLastUpdateTimeHours(soap3.getProperty(
							"LastUpdateTimeHours").toString());
					friend.setAge(soap3.getProperty("Age").toString());
					// Fields that come back empty ("anyType{}") get defaults: sex "男", counts "0",
					// and an empty nickname and signature.
					if (!"anyType{}".equals(soap3.getProperty("Sex")
							.toString())) {
						friend.setSex(soap3.getProperty("Sex").toString());
					} else {
						friend.setSex("男");
					}
					if (!"anyType{}".equals(soap3.getProperty("LinjieQNum")
							.toString())) {
						friend.setLinjieQNum(soap3.getProperty("LinjieQNum")
								.toString());
					} else {
						friend.setLinjieQNum("0");
					}
					if (!"anyType{}".equals(soap3.getProperty("LinjieFanNum")
							.toString())) {
						friend.setFansNum(soap3.getProperty("LinjieFanNum")
								.toString());
					} else {
						friend.setFansNum("0");
					}
					if (!"anyType{}".equals(soap3.getProperty("Nickname")
							.toString())) {
						friend.setNickname(soap3.getProperty("Nickname")
								.toString());
					} else {
						friend.setNickname("");
					}
					if (!"anyType{}".equals(soap3.getProperty("Signature")
							.toString())) {
						friend.setSignature(soap3.getProperty("Signature")
								.toString());
					} else {
						friend.setSignature("");
					}
					// Applies the same unit choice as getDis, this time to the response fields.
					if ("0".equals(soap3.getProperty("LastUpdateTimeDays")
							.toString())
							&& !"0".equals(soap3.getProperty(
									"LastUpdateTimeHours").toString())) {
						friend.setUpdateTime(soap3.getProperty(
								"LastUpdateTimeHours").toString()
								+ "小时");
					} else if ("0".equals(soap3.getProperty(
							"LastUpdateTimeDays").toString())
							&& "0".equals(soap3.getProperty(
									"LastUpdateTimeHours").toString())
							&& !"0".equals(soap3.getProperty(
									"LastUpdateTimeMinutes").toString())) {
						friend.setUpdateTime(soap3.getProperty(
								"LastUpdateTimeMinutes").toString()
								+ "分钟");
					} else if (!"0".equals(soap3.getProperty(
							"LastUpdateTimeDays").toString())) {
						friend.setUpdateTime(soap3.getProperty(
								"LastUpdateTimeDays").toString()
								+ "天");
					} else {
						friend.setUpdateTime("0分钟");
					}

					// The row owner is the signed-in user; the friend's own number comes from the
					// response's LiejieNo.
					friend.setLiejieNo(MainTabActivity.linjieID);
					friend.setFriendlinjie(soap3.getProperty("LiejieNo")
							.toString());
					friend.setImageUrl(soap3.getProperty("ImgUrl").toString());
					attentFriendsList.add(friend);
				}
			}
		}
		// Inserts every entry of attentFriendsList, which the handler cleared just before, so only
		// this response's friends are written. The return value says whether any friend was
		// parsed.
		insertData(attentFriendsList);
		return attentFriendsList.size() > 0 ? true : false;

	}

	/**
	 * Writes each given friend into the "guanzhu" table in list order.
	 */
	public void insertData(List<Friend> friendd) {
		Friend friend = new Friend();
		for (int i = 0; i < friendd.size(); i++) {
			friend = friendd.get(i);
			dbWrapper.insertDatafriend("guanzhu", friend);
		}
	}

	// ListView item的点击监听
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
			long id) {
		int position = (int) id;
		// The item comes from the list's adapter by position; the null check skips rows with no
		// Friend behind them.
		Friend friend = (Friend) parent.getAdapter().getItem(itemPosition);
		if (friend != null) {
			String uid = null;
			String avatar = null;
			// Rows whose id exceeds 3 pass uid "momo_p_other", others pass a null uid, and avatar
			// is always null.
			if (position > 3) {
				uid = "momo_p_other";
			}
			Intent intent = new Intent(this, OtherProfileSuibiActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", friend.getNickname());
			intent.putExtra("avatar", avatar);
			intent.putExtra("linjieID", friend.getFriendlinjie());
			intent.putExtra("juli", friend.getJuli());
			intent.putExtra("sex", friend.getSex());
			intent.putExtra("age", friend.getAge());
			intent.putExtra("time", friend.getUpdateTime());
			intent.putExtra("sign", friend.getSignature());
			intent.putExtra("imageurl", friend.getImageUrl());
			startActivity(intent);
		}
	}

	@Override
	public void onCancel() {
		// Drops pending tasks before closing the refresh indicator.
		clearAsyncTask();
		attentListView.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		// getData empties the cache only once a response arrives, so a failed refresh keeps what
		// is cached for this user.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieNo", MainTabActivity.linjieID);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					// Starts the location client and, only when getLatitude accepts the stored
					// coordinates, reports them through SetLocationTime before re-querying the
					// follow list.
					BaseApplication.mLocationClient.start();
					if (getLatitude()) {
						WebService webService = new WebService();
						webService.SetLocationTime(BaseApplication.mLongitude,
								BaseApplication.mLatitude,
								MainTabActivity.linjieID);
					}
					resultObject = WebService.callWebService(
							METHOD_NAME_selectGuanzhu, map,
							SOAP_ACTION_selectGuanzhu);
					if (resultObject != null) {
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
						Thread.sleep(2000);

						return true;
					} else {
						return false;
					}
				} catch (InterruptedException e) {

				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// A successful refresh wraps the refilled list in a new adapter; onRefreshComplete
				// runs on both outcomes.
				if (result) {
					adapter = new NearByHaoyouAdapter(AttentionActivity.this,
							attentFriendsList);
					attentListView.setAdapter(adapter);
					showCustomToast("更新成功");
				} else {
					showCustomToast("更新失败...");
				}

				attentListView.onRefreshComplete();
			}

		});
	}

	/**
	 * Returns true only when neither stored coordinate text equals "4.9E-324". In that case it
	 * stores longitude, latitude and the user number in a fresh mMap.
	 */
	public boolean getLatitude() {
		boolean islatitude = false;
		mMap = new HashMap<String, Object>();
		if (!"4.9E-324".equals(BaseApplication.mLongitude)
				&& !"4.9E-324".equals(BaseApplication.mLatitude)) {
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			mMap.put("LinjieNo", MainTabActivity.linjieID);
			islatitude = true;
		}

		return islatitude;
	}

	/**
	 * Starts a refresh from code through the list view rather than from a pull gesture.
	 */
	public void onManualRefresh() {
		attentListView.onManualRefresh();
	}

}
