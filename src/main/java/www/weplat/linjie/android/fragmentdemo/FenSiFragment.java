/*
 * Shows the current user's fans in a pull-to-refresh list. Rows come from the local "fensi" table
 * when it has rows for MainTabActivity.linjieID, and otherwise from the selectFans SOAP method. A
 * network call runs in a queued AsyncTask and posts the raw SoapObject to handler, whose
 * handleMessage calls getData to rebuild the shared friendd list and replace the cached rows;
 * onPostExecute then wraps friendd in a new adapter. Tapping a row opens the profile screen with
 * that row's fields as extras.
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
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LoginActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.NearByHaoyouAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class FenSiFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener {

	private MoMoRefreshListView mMmrlvList;
	private NearByHaoyouAdapter adapter;
	Context context = null;
	/**
	 * Holds the last response and is shared by the initial-load and refresh tasks; each task
	 * overwrites it before posting it to handler.
	 */
	SoapObject resultObject = null;
	/**
	 * Method name and SOAPAction header, passed together to WebService.callWebService for the fans
	 * query.
	 */
	private final String METHOD_NAME_SelectFans = "selectFans";
	private final String SOAP_ACTION_SelectFans = "http://tempuri.org/selectFans";
	protected String LiejieNo;
	DBWrapper dbWrapper;
	/**
	 * Rows shown by the list, filled by getDis from the cache or by getData from a response, and
	 * handed by reference to each new adapter.
	 */
	public List<Friend> friendd = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so getDis can build its adapter with the hosting activity.
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_nearbypeople, container,
				false);
		// Set here so that init, getDis and getData have the database helper once the view exists.
		dbWrapper = DBWrapper.getInstance(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		// Must run before init or any handleMessage, since both of them add to or clear this list.
		friendd = new ArrayList();
	}

	Handler mHandler = new Handler();
	/**
	 * Parses a posted SoapObject into friendd.
	 */
	Handler handler = new Handler() {

		public void handleMessage(final Message msg) {
			SoapObject soap = (SoapObject) msg.obj;
			// Cleared first so that a response replaces the earlier rows instead of appending to
			// them.
			friendd.clear();
			if(soap != null) {
				getData(soap);
			} else {
				showCustomToast("网络异常，请稍后再试");
			}
			// Setting an existing adapter again makes the list pick up the cleared or refilled
			// rows; when none exists yet, onPostExecute creates one.
			if (adapter != null) {
				mMmrlvList.setAdapter(adapter);
			}
		}
	};

	/**
	 * Public no-argument constructor, which Android uses when it re-creates the fragment.
	 */
	public FenSiFragment(){}
	public FenSiFragment(BaseApplication app, Activity act, Context context) {
		super(app, act, context);
	}
	/**
	 * Turns a selectFans response into Friend objects in friendd, replaces this user's cached rows
	 * with them, and returns true only if at least one row was parsed. A response with no rows
	 * therefore empties the cache, so the next init goes to the network.
	 */
	public Boolean getData(SoapObject result){
		dbWrapper.deletefriendData("fensi", MainTabActivity.linjieID);
		SoapObject resultSoap = (SoapObject) result.getProperty("selectFansResult");
		// The second child of selectFansResult carries the rows, nested one level further under
		// its first child; ksoap2 prints an empty element as anyType{}, which here means no fans.
		SoapObject sjResultSoap = (SoapObject) resultSoap.getProperty(1);
		if(!"anyType{}".equals(sjResultSoap.toString()))
		{
			sjResultSoap = (SoapObject) sjResultSoap.getProperty(0);
			SoapObject linjie;
			for(int i=0;i<sjResultSoap.getPropertyCount();i++){
				linjie = (SoapObject) sjResultSoap.getProperty(i);
				if(linjie!=null){
					Friend friend = new Friend();
					// A distance of "0" is stored as "0.01".
					if("0".equals(linjie.getProperty("Juli").toString())){
						friend.setJuli("0.01");
					}
					else{
						friend.setJuli(linjie.getProperty("Juli").toString());
					}
					friend.setLastUpdateTimeMinutes(linjie.getProperty("LastUpdateTimeMinutes").toString());
					friend.setLastUpdateTimeDays(linjie.getProperty("LastUpdateTimeDays").toString());
					friend.setLastUpdateTimeHours(linjie.getProperty("LastUpdateTimeHours").toString());
					friend.setAge(linjie.getProperty("Age").toString());
					// Empty Sex, Nickname and Signature elements fall back to "男", "" and ""
					// instead of the literal anyType{}.
					if (!"anyType{}".equals(linjie.getProperty("Sex").toString())) {
						friend.setSex(linjie.getProperty("Sex").toString());
					} else  {
						friend.setSex("男");
					}
					if (!"anyType{}".equals(linjie.getProperty("Nickname").toString())) {
						friend.setNickname(linjie.getProperty("Nickname").toString());
					} else {
						friend.setNickname("");
					}
					if (!"anyType{}".equals(linjie.getProperty("Signature").toString())) {
						friend.setSignature(linjie.getProperty("Signature").toString());
					} else  {
						friend.setSignature("");
					}
					// Picks the largest non-zero unit: days "0" and hours "3" give "3小时"; days
					// "0", hours "0" and minutes "15" give "15分钟"; days "2" give "2天" whatever the
					// hours are; all zeros give "0分钟".
					String updateTime = "";
					if ("0".equals(linjie.getProperty("LastUpdateTimeDays").toString()) 
							&& !"0".equals(linjie.getProperty("LastUpdateTimeHours").toString())) {
						updateTime = linjie.getProperty("LastUpdateTimeHours").toString() + "小时";
					} else if ("0".equals(linjie.getProperty("LastUpdateTimeDays").toString()) 
							&& "0".equals(linjie.getProperty("LastUpdateTimeHours").toString()) 
							&& !"0".equals(linjie.getProperty("LastUpdateTimeMinutes").toString())) {
						updateTime = linjie.getProperty("LastUpdateTimeMinutes").toString() + "分钟";
					} else if (!"0".equals(linjie.getProperty("LastUpdateTimeDays").toString())) {
						updateTime = linjie.getProperty("LastUpdateTimeDays").toString() + "天";
					} else {
						updateTime = "0分钟";
					}
					
					friend.setUpdateTime(updateTime);
					friend.setLiejieNo(MainTabActivity.linjieID);
					friend.setFriendlinjie(linjie.getProperty("LiejieNo").toString());
					friend.setImageUrl(linjie.getProperty("ImgUrl").toString());
					friendd.add(friend);
				}
			}
		}
		// 将查询到的数据存入数据库
		insertData(friendd);
		if(friendd.size()>0){
			return true;
		}
		return false;
	}
	
	/**
	 * Writes each parsed friend into the "fensi" table; getData clears the user's old rows first,
	 * so the table mirrors the latest response.
	 */
	public void insertData(List<Friend> friendd){
		Friend friend = new Friend();
		for(int i=0;i<friendd.size();i++){
			friend = friendd.get(i);
			dbWrapper.insertDatafriend("fensi", friend);
		}
	}

	@Override
	protected void initEvents() {
		mMmrlvList.setOnItemClickListener(this);
		mMmrlvList.setOnRefreshListener(this);
		mMmrlvList.setOnCancelListener(this);
	}

	/**
	 * Chooses the data source: any cached row for the current user means the list is built from
	 * the table without a network call, and an empty table starts getPeoples. The cursor is closed
	 * right after counting, and getDis opens its own.
	 */
	@Override
	protected void init() {
		Cursor cursor = dbWrapper.selectUsers("fensi",
				MainTabActivity.linjieID);
		int count = cursor.getCount();
		cursor.close();
		if (count != 0) {
			getDis();
		} else {
			getPeoples();
		}
	}
	
	private void getDis() {
		Cursor cursor = dbWrapper.selectUsers("fensi",
				MainTabActivity.linjieID);
		if (cursor != null) {
			// moveToFirst plus a loop bounded by the count, with moveToNext at the end of each
			// pass, visits each row once; on an empty cursor the loop body never runs.
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Friend friend = new Friend();
				String linjie = cursor.getString(cursor.getColumnIndex("friend_linjieid"));
				friend.setFriendlinjie(linjie);
				String nickname = cursor.getString(cursor.getColumnIndex("nick_name"));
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
				String lastminutes = cursor
						.getString(cursor
								.getColumnIndex("lastupdateminutes"));
				friend.setLastUpdateTimeMinutes(lastminutes);
				String lastdays = cursor
						.getString(cursor.getColumnIndex("lastupdatedays"));
				friend.setLastUpdateTimeDays(lastdays);
				String lasthours = cursor
						.getString(cursor.getColumnIndex("lastupdatehours"));
				friend.setLastUpdateTimeHours(lasthours);
				// The table keeps the day, hour and minute parts, so the label is rebuilt here
				// with the same rules getData uses.
				String updateTime = "";
				if ("0".equals(lastdays) 
						&& !"0".equals(lasthours)) {
					updateTime = lasthours + "小时";
				} else if ("0".equals(lastdays) 
						&& "0".equals(lasthours) 
						&& !"0".equals(lastminutes)) {
					updateTime = lastminutes + "分钟";
				} else if (!"0".equals(lastdays)) {
					updateTime = lastdays + "天";
				} else {
					updateTime = "0分钟";
				}
				friend.setUpdateTime(updateTime);
				String ImageUrl = cursor.getString(cursor
						.getColumnIndex("imageurl"));
				friend.setImageUrl(ImageUrl);
				friendd.add(friend);
				cursor.moveToNext();
			}
			cursor.close();
		}

		// Built after the loop, so it sees all the cached rows.
		adapter = new NearByHaoyouAdapter(context, friendd);

		mMmrlvList.setAdapter(adapter);
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = (int) id;
		Friend linjie = (Friend) parent.getAdapter().getItem(position);
		if (linjie != null) {
			String user_id = null;
			String user_avatar = null;
			// Only the row id decides uid: ids above 3 send "momo_p_other" and the others send
			// null; the avatar extra is always null.
			if (index > 3) {
				user_id = "momo_p_other";
			}
			Intent intent = new Intent(getActivity(),
					OtherProfileSuibiActivity.class);
			intent.putExtra("uid", user_id);
			intent.putExtra("name", linjie.getNickname());
			intent.putExtra("avatar", user_avatar);
			intent.putExtra("linjieID", linjie.getFriendlinjie());
			intent.putExtra("juli", linjie.getJuli());
			intent.putExtra("sex", linjie.getSex());
			intent.putExtra("age", linjie.getAge());
			intent.putExtra("time", linjie.getUpdateTime());
			intent.putExtra("sign", linjie.getSignature());
			intent.putExtra("imageurl", linjie.getImageUrl());
			startActivity(intent);
		}
	}
	
	/**
	 * Initial network load, used when the cache is empty. The parameter map is filled in
	 * onPreExecute, before doInBackground reads it.
	 */
	private void getPeoples() {
		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("linjieNo", MainTabActivity.linjieID);
			};



			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					WebService ws = new WebService();
					// Reports the stored location for the user before the fans query. An exception
					// from either call makes the task return null, which shows the load-failure
					// toast.
					ws.SetLocationTime(BaseApplication.mLongitude,
							BaseApplication.mLatitude, MainTabActivity.linjieID);
					resultObject = WebService.callWebService(
							METHOD_NAME_SelectFans, map, SOAP_ACTION_SelectFans);
					if (resultObject != null) {
						// After posting, the task sleeps two seconds before returning true, which
						// gives handleMessage time to fill friendd before onPostExecute builds the
						// new adapter over it.
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
						// 睡眠2秒钟
						Thread.sleep(2000);
						return true;
					}
				} catch (Exception e) {
					return null;
				}

				// Reached when the service returned null; onPostExecute treats false and null
				// alike as failure.
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (Boolean.TRUE.equals(result)) {
					adapter = new NearByHaoyouAdapter(getActivity(), friendd);
					mMmrlvList.setAdapter(adapter);
				} else {
					showCustomToast("数据加载失败...");
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// getData drops the cache only once a response arrives, so if the refresh fails, the next
		// init still finds the cached rows.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieNo", MainTabActivity.linjieID);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					resultObject = WebService.callWebService(
							METHOD_NAME_SelectFans, map, SOAP_ACTION_SelectFans);
					if (resultObject != null) {
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
						// 睡眠2秒钟
						Thread.sleep(2000);
						return true;
					}
					else{
						Intent intent = new Intent(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				} catch (InterruptedException e) {

				}
				// Also returned after an interrupted sleep, so onPostExecute reports failure even
				// though the message was already posted.
				return null;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (Boolean.TRUE.equals(result)) {
					adapter = new NearByHaoyouAdapter(getActivity(), friendd);
					mMmrlvList.setAdapter(adapter);
				} else {
					showCustomToast("更新失败...");
				}
				// Runs on every outcome, so the list always leaves its refreshing state.
				mMmrlvList.onRefreshComplete();
			}
		});

	}

	@Override
	public void onCancel() {
		// Hands the queued tasks to the base class's clearAsyncTask, then ends the refresh
		// indicator here as well as in onPostExecute.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	/**
	 * Delegates to the list's own manual-refresh handling.
	 */
	public void onManualRefresh() {
		mMmrlvList.onManualRefresh();
	}

}
