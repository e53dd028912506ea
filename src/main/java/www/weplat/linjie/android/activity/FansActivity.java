/*
 * Shows the current user's fans as a pull-to-refresh list that can be tapped to open a profile. On
 * start the local "fensi" table is read for MainTabActivity.linjieID, and the network is used only
 * when that table has no rows. Network loads in getPeoples and onRefresh run an AsyncTask that
 * calls the selectFans SOAP method and posts the result to handler. On the main thread, handler
 * calls getData, which deletes the cached rows, parses the response into fanslist and inserts the
 * new rows. The shared fields fanslist, adapter and resultObject are overwritten by whichever load
 * ran last.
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

public class FansActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
	private MoMoRefreshListView fansListView;
	private ProgressDialog dialog ;
	/**
	 * Holds the last selectFans response; both getPeoples and onRefresh write it from their
	 * background threads.
	 */
	SoapObject resultObject = null;
	private final String METHOD_NAME_SelectFans = "selectFans";
	private final String SOAP_ACTION_SelectFans = "http://tempuri.org/selectFans";
	private NearByHaoyouAdapter adapter;
	private List<Friend> fanslist = new ArrayList<Friend>();
	private  ImageView fans_back;
	private LayoutInflater layoutInflater;
    protected String LiejieNo;
    private View footView;
    DBWrapper dbWrapper;
    /**
     * Resume flag: it is "第一次" until the first onResume has run, then "第二次", so only later resumes
     * trigger a network reload.
     */
    private String fansString="第一次";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_fans);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    footView = layoutInflater.inflate(R.layout.footer_layout, null);
		dbWrapper = DBWrapper.getInstance(this);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		fansListView = (MoMoRefreshListView) findViewById(R.id.address_fans_listView);
		fansListView.setAdapter(null);
		fansListView.addFooterView(footView);
		fans_back = (ImageView) findViewById(R.id.fans_back);
	}

	@Override
	protected void initEvents() {
		fansListView.setOnItemClickListener(this);
		fansListView.setOnRefreshListener(this);
		fansListView.setOnCancelListener(this);
		fans_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				FansActivity.this.finish();			
			}
		});
		// Only the row count is needed here, so the cursor is closed at once; getDis runs its own
		// query.
		Cursor cursor = dbWrapper.selectUsers("fensi", MainTabActivity.linjieID);
		int count = cursor.getCount();
		cursor.close();
		// 当数据库为空时，首次进入程序（用户信息是从服务器获取）		
		if (count != 0) {	
			// Both branches set the first-run flag so the onResume that follows creation does not
			// start a second fetch.
			fansString="第一次";
			fanslist = getDis();
		} else {
			fansString="第一次";
			getPeoples();
			// The adapter wraps the same fanslist instance that getData later clears and refills,
			// so the rows appear once handler rebinds it.
			adapter = new NearByHaoyouAdapter(this, fanslist);
			fansListView.setAdapter(adapter);
		}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		try {
			// The first resume after onCreate only logs; every later resume re-fetches from the
			// server and then marks the flag as "第二次".
			if("第一次".equals(fansString)){
				System.out.println("第一次：随笔刷新粉丝界面");
			}else{
				System.out.println("第二次：随笔刷新粉丝界面");
				getPeoples();
				adapter = new NearByHaoyouAdapter(this, fanslist);
				adapter.notifyDataSetChanged();
			}
			fansString="第二次";			
		} catch (Exception e) {
		}
	}
	
	/**
	 * 数据库操作
	 */
	private List<Friend> getDis() {
		// Rebuilds fanslist from the cached "fensi" rows, binds a new adapter and hides the
		// footer. The cursor is walked getCount() times from the first row, and a null cursor
		// leaves the list empty.
		Cursor c = null;
		c = dbWrapper.selectUsers("fensi", MainTabActivity.linjieID);
		fanslist.clear();
		if (c != null) {
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {		
				Friend friend = new Friend();
				String friendlinjieID = c.getString(c.getColumnIndex("friend_linjieid"));
				friend.setFriendlinjie(friendlinjieID);			
				String nickname = c.getString(c.getColumnIndex("nick_name"));
				friend.setNickname(nickname);
				String juli = c.getString(c.getColumnIndex("juli"));
				friend.setJuli(juli);
				String age = c.getString(c.getColumnIndex("age"));
				friend.setAge(age);
				String sex = c.getString(c.getColumnIndex("sex"));
				friend.setSex(sex);
				String signature = c.getString(c.getColumnIndex("signature"));
				friend.setSignature(signature);
				
				String lastupdateminutes = c.getString(c.getColumnIndex("lastupdateminutes"));
				friend.setLastUpdateTimeMinutes(lastupdateminutes);
				String lastupdatedays = c.getString(c.getColumnIndex("lastupdatedays"));
				friend.setLastUpdateTimeDays(lastupdatedays);
				String lastupdatehours = c.getString(c.getColumnIndex("lastupdatehours"));
				friend.setLastUpdateTimeHours(lastupdatehours);
				
				// 更新时间
				if("0".equals(lastupdatedays)&&!"0".equals(lastupdatehours)){
					friend.setUpdateTime(lastupdatehours + "小时");
				}else if("0".equals(lastupdatedays)&&"0".equals(lastupdatehours)&&!"0".equals(lastupdateminutes)){
					friend.setUpdateTime(lastupdateminutes + "分钟");
				}else if(!"0".equals(lastupdatedays)){
					friend.setUpdateTime(lastupdatedays + "天");
				}else{
					friend.setUpdateTime("0分钟");
				}
				
				// 头像图片
				String imageurl = c.getString(c.getColumnIndex("imageurl"));
				friend.setImageUrl(imageurl);
				// 上传文章数
				String notenum = c.getString(c.getColumnIndex("notenum"));
				friend.setLinjieQNum(notenum);
				// 粉丝数
				String frinumber = c.getString(c.getColumnIndex("fansnum"));
				friend.setFansNum(frinumber);
				fanslist.add(friend);
				c.moveToNext();
			}
			c.close();
		}
		// 填充适配器
		adapter = new NearByHaoyouAdapter(this, fanslist);
		fansListView.setAdapter(adapter);
		footView.setVisibility(View.GONE);
		return fanslist;
	}
	
	/**
	 * 更新数据，获得人物信息
	 */
	private void getPeoples() {
		// The request map is filled in onPreExecute on the UI thread, before doInBackground reads
		// it.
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
					// 调用服务，更新自己的位置
					WebService web = new WebService();
					// The user's position is reported first. Any exception from either call makes
					// the task return false.
					web.SetLocationTime(BaseApplication.mLongitude, BaseApplication.mLatitude, MainTabActivity.linjieID);
					
					// 粉丝列表
					resultObject = WebService.callWebService(METHOD_NAME_SelectFans, map, SOAP_ACTION_SelectFans);
					if(resultObject != null){
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
						// Delays onPostExecute by two seconds after the response has been handed
						// to handler.
						Thread.sleep(2 * 1000);
					} else {
						return false;
					}
				} catch (Exception e) {
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {				
				    // The adapter is rebound whether or not handler has finished refilling
				    // fanslist. On failure only the footer is hidden and a toast is shown.
				    fansListView.setAdapter(adapter);
				    footView.setVisibility(View.GONE);
				} else {
					footView.setVisibility(View.GONE);
					showCustomToast("数据加载失败...");
				}
			}
		});
	}	
	
	/**
	 * 填充数据
	 * 
	 * @param soapObject
	 * @return
	 */
	public Boolean getData(SoapObject soapObject) {
		// The cached fans are deleted before parsing, so an empty server result also empties the
		// local table.
		dbWrapper.deletefriendData("fensi", MainTabActivity.linjieID);
		fanslist.clear();
		SoapObject soapChild = (SoapObject) soapObject
				.getProperty("selectFansResult");
		// The fan rows are read from the second property of selectFansResult. An empty element
		// prints as "anyType{}" and leaves the list empty.
		SoapObject soapChildren = (SoapObject) soapChild.getProperty(1);
		if ("anyType{}".equals(soapChildren.toString())) {
			
		} else {
			SoapObject soap = (SoapObject) soapChildren.getProperty(0);
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				SoapObject obj = (SoapObject) soap.getProperty(i);
				if (obj != null) {
					Friend friend = new Friend();
					// A distance of exactly "0" is stored as "0.01".
					if ("0".equals(obj.getProperty("Juli").toString())) {
						friend.setJuli("0.01");
					} else {
						friend.setJuli(obj.getProperty("Juli").toString());
					}					
					friend.setLastUpdateTimeMinutes(obj.getProperty(
							"LastUpdateTimeMinutes").toString());
					friend.setLastUpdateTimeDays(obj.getProperty(
							"LastUpdateTimeDays").toString());
					friend.setLastUpdateTimeHours(obj.getProperty(
							"LastUpdateTimeHours").toString());
					friend.setAge(obj.getProperty("Age").toString());
					// Empty optional fields are replaced with defaults: sex "男", nickname and
					// signature "", article and fan counts "0".
					if (!"anyType{}".equals(obj.getProperty("Sex").toString())) {
						friend.setSex(obj.getProperty("Sex").toString());
					} else {
						friend.setSex("男");
					}
					if (!"anyType{}".equals(obj.getProperty("Nickname")
							.toString())) {
						friend.setNickname(obj.getProperty("Nickname")
								.toString());
					} else {
						friend.setNickname("");
					}
					// 上传文章数
					if (!"anyType{}".equals(obj.getProperty("LinjieQNum")
							.toString())) {
						friend.setLinjieQNum(obj.getProperty("LinjieQNum")
								.toString());
					} else {
						friend.setLinjieQNum("0");
					}
					// 粉丝数
					if (!"anyType{}".equals(obj.getProperty("LinjieFanNum")
							.toString())) {
						friend.setFansNum(obj.getProperty("LinjieFanNum")
								.toString());
					} else {
						friend.setFansNum("0");
					}
					// 签名
					if (!"anyType{}".equals(obj.getProperty("Signature")
							.toString())) {
						friend.setSignature(obj.getProperty("Signature")
								.toString());
					} else {
						friend.setSignature("");
					}

					// 更新时间
					if ("0".equals(obj.getProperty("LastUpdateTimeDays")
							.toString())
							&& !"0".equals(obj.getProperty(
									"LastUpdateTimeHours").toString())) {
						friend.setUpdateTime(obj.getProperty(
								"LastUpdateTimeHours").toString()
								+ "小时");
					} else if ("0".equals(obj.getProperty(
							"LastUpdateTimeDays").toString())
							&& "0".equals(obj.getProperty("LastUpdateTimeHours")
									.toString())
							&& !"0".equals(obj.getProperty(
									"LastUpdateTimeMinutes").toString())) {
						friend.setUpdateTime(obj.getProperty(
								"LastUpdateTimeMinutes").toString()
								+ "分钟");
					} else if (!"0".equals(obj.getProperty(
							"LastUpdateTimeDays").toString())) {
						friend.setUpdateTime(obj.getProperty(
								"LastUpdateTimeDays").toString()
								+ "天");
					} else {
						friend.setUpdateTime("0分钟");
					}
					// Each row is tagged with the current user's id as owner, while the fan's own
					// id comes from LiejieNo.
					friend.setLiejieNo(MainTabActivity.linjieID);
					friend.setFriendlinjie(obj.getProperty("LiejieNo")
							.toString());
					// 头像图片
					friend.setImageUrl(obj.getProperty("ImgUrl").toString());
					fanslist.add(friend);

				}
			}
		}
		// Returns true only when at least one fan was parsed. The rows are inserted either way.
		insertData(fanslist);
		if (fanslist.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Inserts each friend into the "fensi" table one call at a time, in list order.
	 */
	public void insertData(List<Friend> friendd) {

		Friend f = new Friend();
		for (int i = 0; i < friendd.size(); i++) {
			f = friendd.get(i);
			dbWrapper.insertDatafriend("fensi", f);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int itemId = (int) id;
		// The item comes from the list's own adapter, so the footer row yields no Friend, and the
		// null check skips it.
		Friend persons = (Friend) parent.getAdapter().getItem(position);
		if (persons != null) {
			String uid = null;
			String avatar = null;
			// Ids above 3 get the uid "momo_p_other", and lower ids send a null uid. The avatar
			// extra is always null.
			if (itemId > 3) {
				uid = "momo_p_other";
			}
			Intent intent = new Intent(FansActivity.this, OtherProfileSuibiActivity.class);
			intent.putExtra("uid", uid);
			intent.putExtra("name", persons.getNickname());
			intent.putExtra("avatar", avatar);
			intent.putExtra("linjieID", persons.getFriendlinjie());
			intent.putExtra("juli", persons.getJuli());
			intent.putExtra("sex", persons.getSex());
			intent.putExtra("age", persons.getAge());
			intent.putExtra("time", persons.getUpdateTime());
			intent.putExtra("sign", persons.getSignature());
			intent.putExtra("imageurl", persons.getImageUrl());
			startActivity(intent);
		}
	}
	@Override
	public void onCancel() {
		// Stops the queued tasks and closes the pull-down header, so a cancelled refresh leaves
		// the current list in place.
		clearAsyncTask();
		fansListView.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		// 向下拉动更新数据
		// 当刷新时，getData收到数据后才删除数据库相应的数据，然后插入新数据（覆盖操作）
		Map<String, Object> map = new HashMap<String, Object>();
		// Unlike getPeoples, a refresh does not report the user's location.
		map.put("linjieNo", MainTabActivity.linjieID);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					resultObject = WebService
							.callWebService(
									METHOD_NAME_SelectFans,
									map,
									SOAP_ACTION_SelectFans);
					// A null response opens LoginActivity from the background thread and the task
					// returns false. An interrupted sleep also returns false, even though the
					// message was already sent.
					if (resultObject != null) {						
						Message msg = new Message();
						msg.obj = resultObject;
						handler.sendMessage(msg);
				
						Thread.sleep(2 * 1000);
						return true;
					}else{
						Intent intent = new Intent(FansActivity.this,LoginActivity.class);
						startActivity(intent);
					}
				} catch (InterruptedException e) {
				} 
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// A fresh adapter is built over fanslist. The refresh header is closed in both
					// outcomes.
					adapter = new NearByHaoyouAdapter(FansActivity.this, fanslist);
					fansListView.setAdapter(adapter);
				} else {
					showCustomToast("更新失败...");
				}
				fansListView.onRefreshComplete();
			}
		});
	}	

	/**
	 * 手动调用刷新
	 */
	public void onManualRefresh() {
		// Shows the list's refresh state programmatically, which in turn is expected to lead to
		// onRefresh.
		fansListView.onManualRefresh();
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread. The list is cleared before parsing, so a null response
			// leaves it empty and shows a network-error toast.
			SoapObject soapObject = (SoapObject) msg.obj;
			fanslist.clear();
			if (soapObject != null) {
				getData(soapObject);
			} else {
				showCustomToast("网络异常，请稍后再试");
			}
			// Rebinds the current adapter so the refilled fanslist is redrawn. Until the first
			// adapter is created, this binds null.
			fansListView.setAdapter(adapter);
		}
	};
	
}
