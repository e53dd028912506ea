/*
 * Shows a pull-to-refresh list of nearby users. It reads them first from a local "friend" table
 * and falls back to a SOAP "GetDis" call when that table has no rows for the current user.
 * Background threads and AsyncTasks post their results to `handler`, whose message codes 1
 * (database cursor), 2 (GetDis reply) and 3 (MoreUsers reply) drive parsing, caching and list
 * updates. Parsed replies are written back to the table, so the next start reads them locally.
 * `friends` holds every user loaded, `f` is the list handed to each new adapter, and
 * `mLinjieString` carries the comma-joined IDs of the last rows read so that "load more" can send
 * them to the server.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.testin.agent.TestinAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.adapter.NearByFriendAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * Lint is silenced because the fragment declares a constructor with arguments alongside the
 * no-argument one.
 */
@SuppressLint("ValidFragment")
public class NearByPeopleFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener,View.OnClickListener{
	private MoMoRefreshListView mMmrlvList;
	private NearByFriendAdapter adapter;
	/**
	 * The "load more" button inside mLoadingView; clicking it fetches another page and changes its
	 * label while the request runs.
	 */
	private Button mLoadingMore;
	private Map<String, Object> mMap;
	/**缓存目录*/
	private File cache;
	/**
	 * Footer holding the load-more button; callers remove it before re-adding it, so it is
	 * attached at most once.
	 */
	private View mLoadingView;
	Context context=null;
	private String mLinjieString;
	/**
	 * Second footer attached in initViews and hidden once an adapter has been set.
	 */
	private View footView;
	/** 数据库*/
	private DBWrapper dbWrapper;
	/**
	 * Users parsed from the most recent GetDis reply.
	 */
	private List<Friend> firstFriend;
	/**获取附近人时间*/
	public static String time;
	/**获取附近人性别*/
	public static String sex;
	/**获取附近人排序方式*/
	public static String paixu;
	/**
	 * Method names and SOAP actions passed in pairs to WebService.callWebService.
	 */
	private String METHOD_NAME_GetDis="GetDis"; 
	private String SOAP_ACTION_GetDis="http://tempuri.org/GetDis";
	private String METHOD_NAME_MoreUsers="MoreUsers"; 
	private String SOAP_ACTION_MoreUsers="http://tempuri.org/MoreUsers";
	//所有附近的人
	private List<Friend> friends=new ArrayList<Friend>();
	//当前显示的附近的人
	private List<Friend> f=new ArrayList<Friend>();
	/**
	 * Load-more clicks since the last pull-to-refresh; in message 3 a value above 1 clears f
	 * before the new page is parsed.
	 */
	private int count=0;
	/**
	 * Used only to reset the load-more button text after a delay.
	 */
	private Handler mHandler=new Handler();
	
	/**
	 * The framework needs this no-argument constructor to recreate the fragment.
	 */
	public NearByPeopleFragment() {}
	
	public NearByPeopleFragment(BaseApplication mApplication, Activity mActivity,Context mContext) {
		super(mApplication, mActivity,mContext);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity, used to inflate the footer and to report exceptions to TestinAgent.
		context=getActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			// The layout goes into the inherited mView field, and the view returned below is
			// whatever the base class returns.
			mView = inflater.inflate(R.layout.fragment_nearbypeople, container,false);
			// Image cache directory on external storage, handed to every NearByFriendAdapter.
			cache = new File(Environment.getExternalStorageDirectory(), "cache");
			if (!cache.exists()) {
				cache.mkdirs();
			}
			dbWrapper=DBWrapper.getInstance(getActivity());
		}catch(Exception e){
			System.out.println("邻友数据异常"+e);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		// Inflated without a parent; it becomes a footer only when a load decides there may be
		// more users.
		mLoadingView = getActivity().getLayoutInflater().inflate(R.layout.loadding_more, null);
		mLoadingMore = (Button) mLoadingView.findViewById(R.id.loadMoreButton);
		footView=View.inflate(context, R.layout.footer_layout, null);
		mLoadingMore.setOnClickListener(this);
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		mMmrlvList.setAdapter(null);
		mMmrlvList.addFooterView(footView);
	}
	//查询第一次获取的附近人
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// A non-empty table shows the cached users; an empty one starts the GetDis request. In
			// both cases the cursor is closed after use.
			case 1:  //数据库查询结果
				Cursor cursor=(Cursor) msg.obj;
				if(cursor.getCount()!=0){
					System.out.println("数据库中取");
					getDis(cursor);
				}else{
					System.out.println("网络取");
					getPeoples();
				}
				cursor.close();
				break;
			// f is cleared first; getData then assigns it the new list, and the AsyncTask's
			// onPostExecute builds the adapter over it.
			case 2:
				SoapObject object=(SoapObject) msg.obj;
				f.clear();
				if(object!=null){
					getData(object);
				}else{
					showCustomToast("网络异常，请稍后重试！");
				}
				break;
			case 3:
				SoapObject objects=(SoapObject) msg.obj;
				// On the second and later load-more clicks the page in f is discarded before the
				// next one is parsed.
				if(count>1){
					f.clear();
				}
				if(objects!=null){
					getMoreData(objects);
				}else{
					showCustomToast("网络异常，请稍后重试！");
				}
				// Refreshes the adapter built by getDis or by a GetDis onPostExecute.
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Replaces the current user's cached rows with the GetDis reply. It then either applies the
	 * saved filters or uses the parsed list as it came.
	 */
	public void getData(SoapObject soapObject) {
		firstFriend=new ArrayList<Friend>();
		dbWrapper.deletefriendData("friend", MainTabActivity.linjieID);
		SoapObject soap=(SoapObject) soapObject.getProperty("GetDisResult");
		firstFriend=parseXml(soap);
		insertData(firstFriend);
		// The returned list is unused; the call rebuilds mLinjieString from every stored row.
		Cursor users=dbWrapper.selectUsers("friend", MainTabActivity.linjieID);
		getfriend(users);
		users.close();
		if(MainLinJieActivity.Fresh=="fresh"){
			// sex keeps only "女" or "男" and any other value becomes empty.
			if("女".equals(sex)){
				sex="女";
			}else if("男".equals(sex)){
				sex="男";
			}else{
				sex="";
			}
			// Converts the time filter into minutes, for example "1天" gives "1440" (24×60), "5天"
			// gives "7200" (5×1440), and any other value gives "100000".
			String minutes;
			if("1小时".equals(time)){
				minutes="60";
			}else if("1天".equals(time)){
				minutes="1440";
			}else if("5天".equals(time)){
				minutes="7200";
			}else{
				minutes="100000";
			}
			// paixu is reduced to one of three values, defaulting to "随笔数".
			if("时间".equals(paixu)){
				paixu="时间";
			}else if("距离".equals(paixu)){
				paixu="距离";
			}else{
				paixu="随笔数";
			}
			Cursor cursor=dbWrapper.selectFriend(MainTabActivity.linjieID, sex, minutes);
			friends=getfriend(cursor);
			cursor.close();
			// With 30 or fewer filtered users the load-more footer is removed; above 30 it is
			// removed and re-added so it appears once.
			if (friends.size() <= 30) {
				f = friends;
				mMmrlvList.removeFooterView(mLoadingView);
			} else {
				f = friends;
				mMmrlvList.removeFooterView(mLoadingView);
				mMmrlvList.addFooterView(mLoadingView);
			}
		}else{
			f = firstFriend;
			friends = firstFriend;
			// The unfiltered path uses a threshold of 20, the same as the LinjieNum sent by
			// getMorePeople.
			if (firstFriend.size() < 20) {
				mMmrlvList.removeFooterView(mLoadingView);
			} else {
				mMmrlvList.removeFooterView(mLoadingView);
				mMmrlvList.addFooterView(mLoadingView);
			}
		}
	}
	//插入获取的附近好友信息
	public void insertData(List<Friend> friends){
		Friend friend=new Friend();
		// One insert per element in list order; an empty list inserts nothing.
		for(int i = 0; i <friends.size(); i++){ 
			friend=friends.get(i);
			dbWrapper.insertDatafriend("friend", friend);
		}
	}
	/**
	 * Appends a MoreUsers page to friends and caches it. It then rebuilds mLinjieString from all
	 * stored rows, so the next request sends the IDs read so far.
	 */
	private void getMoreData(SoapObject soapObject) {
		List<Friend> moreFriend = new ArrayList<Friend>();
		SoapObject soap=(SoapObject) soapObject.getProperty("MoreUsersResult");
		moreFriend=parseXml(soap);
		for(int i = 0; i < moreFriend.size(); i++){ 
			friends.add(moreFriend.get(i));
		}
		insertData(moreFriend);
		Cursor users=dbWrapper.selectUsers("friend", MainTabActivity.linjieID);
		getfriend(users);
		users.close();
		// f now holds only the new page, not all users.
		f = moreFriend;
		// A page shorter than 20 removes the load-more footer.
		if (moreFriend.size() < 20) {
			mMmrlvList.removeFooterView(mLoadingView);
		} else {
			mMmrlvList.removeFooterView(mLoadingView);
			mMmrlvList.addFooterView(mLoadingView);
		}
	}
	//解析好友信息
	private List<Friend> parseXml(SoapObject soapObject){
		mLinjieString=null;
		List<Friend> friends = new ArrayList<Friend>();
		SoapObject soapChilds=(SoapObject) soapObject.getProperty(1);
		if(!"anyType{}".equals(soapChilds.toString())){
		SoapObject soap=(SoapObject) soapChilds.getProperty(0);
		for(int i=0;i<soap.getPropertyCount();i++){
			SoapObject soap2=(SoapObject) soap.getProperty(i);
			if(soap2!=null){
				Friend friend=new Friend();
				// A distance of "0" is stored as "0.01".
				if("0".equals(soap2.getProperty("Juli").toString())){
					friend.setJuli( 0.01+"");
				}else{
				friend.setJuli(soap2.getProperty("Juli").toString());
				}
				friend.setLastUpdateTimeMinutes(soap2.getProperty("LastUpdateTimeMinutes").toString()); 
				friend.setLastUpdateTimeDays(soap2.getProperty("LastUpdateTimeDays").toString());
				friend.setLastUpdateTimeHours(soap2.getProperty("LastUpdateTimeHours").toString());
				friend.setAge(soap2.getProperty("Age").toString());
				// An empty sex defaults to "男", and an empty nickname or signature becomes "".
				if(!"anyType{}".equals(soap2.getProperty("Sex").toString())){
				friend.setSex(soap2.getProperty("Sex").toString());
				}else{
					friend.setSex("男");
				}
				if(!"anyType{}".equals(soap2.getProperty("Nickname").toString())){
				friend.setNickname(soap2.getProperty("Nickname").toString());
				}else{
					friend.setNickname("");
				}
				if(!"anyType{}".equals(soap2.getProperty("Signature").toString())){
				friend.setSignature(soap2.getProperty("Signature").toString());
				}else{
					friend.setSignature("");
				}
				// The label uses the largest non-zero unit, with lastUpdateTime in minutes. Days 0
				// and hours 3 give "3小时" and 180; days 0, hours 0 and minutes 15 give "15分钟" and
				// 15; days 2 give "2天" and 2880. All zeros give "0分钟" with lastUpdateTime left
				// unset.
				if("0".equals(soap2.getProperty("LastUpdateTimeDays").toString())&&!"0".equals(soap2.getProperty("LastUpdateTimeHours").toString())){
					friend.setUpdateTime(soap2.getProperty("LastUpdateTimeHours").toString()+"小时");
					// Non-numeric text makes Integer.valueOf throw, and the exception leaves
					// parseXml.
					friend.setLastUpdateTime(Integer.valueOf(soap2.getProperty("LastUpdateTimeHours").toString())*60);
				}else if("0".equals(soap2.getProperty("LastUpdateTimeDays").toString())&&"0".equals(soap2.getProperty("LastUpdateTimeHours").toString())&&!"0".equals(soap2.getProperty("LastUpdateTimeMinutes").toString())){
					friend.setUpdateTime(soap2.getProperty("LastUpdateTimeMinutes").toString()+"分钟");
					friend.setLastUpdateTime(Integer.valueOf(soap2.getProperty("LastUpdateTimeMinutes").toString())*1);
				}else if(!"0".equals(soap2.getProperty("LastUpdateTimeDays").toString())){
					friend.setUpdateTime(soap2.getProperty("LastUpdateTimeDays").toString()+"天");
					friend.setLastUpdateTime(Integer.valueOf(soap2.getProperty("LastUpdateTimeDays").toString())*60*24);
				}else{
					 friend.setUpdateTime(0+"分钟");
				}
				// LiejieNo is set to the signed-in user's ID; the row's own ID goes to
				// Friendlinjie.
				friend.setLiejieNo(MainTabActivity.linjieID);
				friend.setFriendlinjie(soap2.getProperty("LiejieNo").toString());
				friend.setImageUrl(soap2.getProperty("ImgUrl").toString());
				// String concatenation turns a missing property into the text "null".
				friend.setFansNum(""+soap2.getProperty("FansNum"));
				friend.setLinjieQNum(""+soap2.getProperty("LinjieQNum"));
				friends.add(friend);
			}
		}
		}
		return friends;
	}
	@Override
	protected void initEvents() {
		mMmrlvList.setOnItemClickListener(this);
		mMmrlvList.setOnRefreshListener(this);
		mMmrlvList.setOnCancelListener(this);
	}

	@Override
	protected void init() {
		// The first load starts from the database query in selectFriend.
		selectFriend();
	}
	private void inits(){
		selectFriend();
	}
	/**
	 * Turns every cursor row into a Friend with the same update-time labels as parseXml, but
	 * lastUpdateTime is left unset. It also joins the row IDs into mLinjieString.
	 */
	public List<Friend> getfriend(Cursor cursor){
		mLinjieString=null;
		List<Friend> friends=new ArrayList<Friend>();
		StringBuffer str=new StringBuffer();
		cursor.moveToFirst();
		for(int i=0;i<cursor.getCount();i++){
			Friend friend=new Friend();
			//邻街
			String friendLinjieid=cursor.getString(cursor.getColumnIndex("friend_linjieid"));
			friend.setFriendlinjie(friendLinjieid);
			//昵称
			String name=cursor.getString(cursor.getColumnIndex("nick_name"));
			friend.setNickname(name);
			//距离
			String juli=cursor.getString(cursor.getColumnIndex("juli"));
			friend.setJuli(juli);
			//年龄
			String age=cursor.getString(cursor.getColumnIndex("age"));
			friend.setAge(age);
			//性别
			String sex=cursor.getString(cursor.getColumnIndex("sex"));
			friend.setSex(sex);
			//签名
			String signature=cursor.getString(cursor.getColumnIndex("signature"));
			friend.setSignature(signature);
			//最近更新分钟
			String lastupdateminutes=cursor.getString(cursor.getColumnIndex("lastupdateminutes"));
			friend.setLastUpdateTimeMinutes(lastupdateminutes);
			//最近更新天数
			String lastupdatedays=cursor.getString(cursor.getColumnIndex("lastupdatedays"));
			friend.setLastUpdateTimeDays(lastupdatedays);
			//最近更新小时
			String lastupdatehours=cursor.getString(cursor.getColumnIndex("lastupdatehours"));
			friend.setLastUpdateTimeHours(lastupdatehours);
			if("0".equals(lastupdatedays)&&!"0".equals(lastupdatehours)){
				friend.setUpdateTime(lastupdatehours+"小时");
			}else if("0".equals(lastupdatedays)&&"0".equals(lastupdatehours)&&!"0".equals(lastupdateminutes)){
				friend.setUpdateTime(lastupdateminutes+"分钟");
			}else if(!"0".equals(lastupdatedays)){
				friend.setUpdateTime(lastupdatedays+"天");
			}else{
				friend.setUpdateTime(0+"分钟");
			}
			//图像地址
			String imageurl=cursor.getString(cursor.getColumnIndex("imageurl"));
			friend.setImageUrl(imageurl);
			friends.add(friend);
			// Each ID is followed by a comma, for example "a,b,".
			str.append(friendLinjieid).append(",");
			//粉丝数
			friend.setFansNum(cursor.getString(cursor.getColumnIndex("fansnum")));
			friend.setLinjieQNum(cursor.getString(cursor.getColumnIndex("notenum")));
			cursor.moveToNext();
		}
		try{
		// Dropping the trailing comma gives "a,b". With no rows, deleteCharAt(-1) throws, the
		// exception is swallowed and mLinjieString stays null.
		mLinjieString=""+str.deleteCharAt(str.length()-1);
		}catch(Exception e){}
		return friends;
	}
	public void getDis(Cursor cursor){
		List<Friend> friends=new ArrayList<Friend>();
		// Runs only once the list view exists; otherwise the cached rows are not shown.
		if(mMmrlvList!=null){
			mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
			if(cursor!=null){
				friends=getfriend(cursor);
			}
			// With 30 or more cached users only the first 30 are appended to f and the load-more
			// footer is added; with fewer, f is replaced by all of them.
			if (friends.size() >= 30) {
				for(int i=0;i<30;i++){
					f.add(friends.get(i));
				}
				mMmrlvList.addFooterView(mLoadingView);
			}else{
				f = friends;
				mMmrlvList.removeFooterView(mLoadingView);
			}
			try{
				// Builds the adapter over f and the image cache, then hides the startup footer.
				adapter=new NearByFriendAdapter(getActivity(), f, cache);
				mMmrlvList.setAdapter(adapter);
				footView.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	// 附近人页面点击跳转随笔
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A footer added without data gives a null item, so tapping it does nothing. Any exception
		// while building the intent is ignored.
		if (arg0 != null) {
			try{
			Friend friend = (Friend) arg0.getAdapter().getItem(arg2);
			if (friend != null) {
			Intent intent =new Intent(mContext,OtherProfileSuibiActivity.class);
			intent.putExtra("name", friend.getNickname());
			intent.putExtra("linjieID", friend.getFriendlinjie());
			intent.putExtra("juli", friend.getJuli());
			intent.putExtra("sex", friend.getSex());
			intent.putExtra("age", friend.getAge());
			intent.putExtra("time", friend.getUpdateTime());
			intent.putExtra("sign", friend.getSignature());
			intent.putExtra("imageurl", friend.getImageUrl());
			startActivity(intent);
			}
			}catch(Exception e){}
		}
	}
	private void getPeoples() {
		// The request map is filled in onPreExecute on the UI thread and read in doInBackground.
		final Map<String, Object> map=new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo",MainTabActivity.linjieID);
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject soapObject = WebService.callWebService(
							METHOD_NAME_GetDis, map,
							SOAP_ACTION_GetDis);
					boolean result=false;
					if(soapObject!=null){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = soapObject;
					// Message 2 is queued on the main looper before doInBackground returns, so
					// getData fills f ahead of onPostExecute.
					handler.sendMessage(msg);
					result=true;
					}else{
						showCustomToast("网络异常，请稍后重试！");
					}
					return result;
				} catch (Exception e) {
					// After a reported exception the task returns null, which onPostExecute treats
					// as a failure.
					TestinAgent.uploadException(context, "NearByPeopleFragment     getPeoples()", e);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result){
					adapter = new NearByFriendAdapter(getActivity(), f, cache);
					mMmrlvList.setAdapter(adapter);
					footView.setVisibility(View.GONE);
				}else{
					showCustomToast("数据加载失败...");
					footView.setVisibility(View.GONE);
				}
			}
		});
	}
	private void getMorePeople() {
		final Map<String, Object> map=new HashMap<String, Object>();
		// Sends the user ID, a count of 20 and the comma-joined IDs read so far.
		map.put("LinjieNo", MainTabActivity.linjieID);
		map.put("LinjieNum", 20);
		map.put("sLinjieNo", mLinjieString);
		System.out.println("所有附近的人的邻街号串成的字符串： "+mLinjieString);
		new Thread(){
			@Override
			public void run() {
				SoapObject soapObject= WebService.callWebService(METHOD_NAME_MoreUsers, map, SOAP_ACTION_MoreUsers);
				// A null reply posts nothing, so only the delayed reset in onClick follows.
				if (soapObject != null) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = soapObject;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}
	private void selectFriend(){
		new Thread(){
			public void run() {
				// The query runs off the UI thread, and the handler closes the cursor after
				// message 1.
				Cursor cursor=dbWrapper.selectUsers("friend", MainTabActivity.linjieID);
				if(cursor!=null){
				Message msg=new Message();
				msg.what=1;
				msg.obj=cursor;
				handler.sendMessage(msg);
				}else{
					showCustomToast("服务器繁忙，请稍后重试！");
				}
			};
		}.start();
	}

	@Override
	public void onCancel() {
		// Drops the queued tasks through the base class and stops the refresh indicator.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	public boolean getLatitude() {
		boolean result = false;
		mMap = new HashMap<String, Object>();
		// mMap is filled only when neither stored coordinate equals the text "4.9E-324". The
		// latitude goes under the key "dimension", and the result is true only when the map was
		// filled.
		if (!"4.9E-324".equals(BaseApplication.mLongitude)&& !"4.9E-324".equals(BaseApplication.mLatitude)){
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			mMap.put("LinjieNo", MainTabActivity.linjieID);
			result = true;
		}
		return result;
	}
	
	@Override
	public void onRefresh() {
		// Resets the load-more counter; the cache is deleted only once a response arrives, so a
		// failed request keeps the cache.
		count=0;
		// The footer decision uses the users from the previous load, with the same threshold of
		// 20.
		if (friends.size() < 20) {
			mMmrlvList.removeFooterView(mLoadingView);
		} else {
			mMmrlvList.removeFooterView(mLoadingView);
			mMmrlvList.addFooterView(mLoadingView);
		}
		final Map<String, Object> map=new HashMap<String, Object>();
		// Runs the same GetDis request as getPeoples. Here onPostExecute also ends the refresh
		// indicator on success and on failure.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo",MainTabActivity.linjieID);
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject soapObject = WebService.callWebService(
							METHOD_NAME_GetDis, map,
							SOAP_ACTION_GetDis);
					boolean result=false;
					if(soapObject!=null){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = soapObject;
					handler.sendMessage(msg);
					result=true;
					}else{
						showCustomToast("网络异常，请稍后重试！");
					}
					return result;
				} catch (Exception e) {
					TestinAgent.uploadException(context, "NearByPeopleFragment     getPeoples()", e);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result){
					adapter = new NearByFriendAdapter(getActivity(), f, cache);	
					mMmrlvList.setAdapter(adapter);
					footView.setVisibility(View.GONE);
				}else{
					showCustomToast("数据加载失败...");
					footView.setVisibility(View.GONE);
				}
				mMmrlvList.onRefreshComplete();
			}
		});
	}
	public void onManualRefresh(){
		// Hands the request to the list view's own refresh.
		mMmrlvList.onManualRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loadMoreButton:
			// Counts the click for message 3, then starts the MoreUsers request.
			count++;
			mLoadingMore.setText("正在加载中...");
			getMorePeople();
			// After 2000 ms the list is refreshed and the label restored, whether or not the reply
			// has arrived.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
					mLoadingMore.setText("查看更多...");
				}
			}, 2000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the startup footer when the fragment is destroyed.
		footView.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	
}
