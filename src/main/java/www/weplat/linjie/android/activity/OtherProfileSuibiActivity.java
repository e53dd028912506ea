/*
 * Shows another user's profile page with a paged list of that user's notes, plus a popup menu to
 * unfollow, blacklist or report them. initData reads the target id from the intent and starts two
 * independent requests: a follow check on a plain thread and a profile fetch in an AsyncTask. When
 * the profile request succeeds it starts the first note-page request. Every web call runs off the
 * main thread and hands its SoapObject to the shared handler with a numeric `what` code, so all
 * parsing and view changes happen on the main thread. The list adapter is built only once both the
 * first note page and the follow check have arrived; later pages are appended when the list is
 * scrolled to its end.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.OtherProfileEssaysAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;
import www.weplat.linjie.android.view.UserPhotosView;

/**
 * The refresh, cancel and photo-pager callbacks from the implemented interfaces have empty bodies;
 * only View.OnClickListener does work, opening the popup menu.
 */
public class OtherProfileSuibiActivity extends BaseActivity implements
		View.OnClickListener, UserPhotosView.onPagerPhotoItemClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener{
	private ImageView mImageViewBack,mMenu;
	private TextView mTextViewGuanZhuNum, mTextViewFenSiNum, mTextViewName,
			mTextViewAge, mTextViewDuiHua;
	private ImageView mIcon, mIvGender;
	private Double mLatitude, mLongitude;
	private BaseApplication application;
	private DBWrapper mDbWrapper;
	LayoutInflater inflater;

	private MoMoRefreshListView mListViewEssays;
	private OtherProfileEssaysAdapter adapter;

	private LinearLayout mLinearLayoutJieShao, mLinearLayoutXiangCe,
			mLayoutGender;
	private ArrayList<Fragment> fragmentsList;
	private RelativeLayout mRldynamic;

	private ScrollView mScrollView;
	private String mName;
	/**
	 * Static, so every instance of this screen shares it; it holds the target user's id from the
	 * intent and goes into every request alongside MainTabActivity.linjieID.
	 */
	public static String linjieID=null;
	private String bottomLinjieQ,content,id,bObject,followObject;
	/**
	 * Result of the JudgeFriends check; passed to the adapter constructor, so it must be settled
	 * before the adapter is built.
	 */
	private boolean followed;
	private PopupMenu popupMenu  ;
	private Menu menu;
	/**
	 * Becomes true once the handler has processed the JudgeFriends reply (what 1); parseEssays and
	 * delay wait on it before building the adapter.
	 */
	private boolean checkedFollowed;
	
	String mSex,mAge,mJuli,mTime,dynamic;
	View loading;
	private int year;
	private boolean flag=false;
	
	
	/**
	 * Each method name is paired with a SOAP action built from the same name; both are passed
	 * together to WebService.callWebService.
	 */
	private String METHOD_NAME_USERINFO = "UsersInfo",SOAP_ACTION_USERINFO = "http://tempuri.org/"+METHOD_NAME_USERINFO,
				METHOD_NAME_AddFan="AddFan",SOAP_ACTION_AddFan="http://tempuri.org/"+METHOD_NAME_AddFan,
				METHOD_NAME_JudgeFriends="JudgeFriends",SOAP_ACTION_JudgeFriends="http://tempuri.org/"+ METHOD_NAME_JudgeFriends;
	/**
	 * Notes shown in the list, in server order; the first page fills it and each later page is
	 * appended. Its last entry's id is the cursor for the next page.
	 */
	private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();
	public String LinjieNo;
	
	private String METHOD_NAME_DeleteFan="DeleteFan",SOAP_ACTION_DeleteFan="http://tempuri.org/"+METHOD_NAME_DeleteFan,
			METHOD_NAME_AddBlacklist="AddBlacklist",SOAP_ACTION_AddBlacklist="http://tempuri.org/"+METHOD_NAME_AddBlacklist,
			METHOD_NAME_AddComplain="AddComplain",SOAP_ACTION_AddComplain="http://tempuri.org/"+METHOD_NAME_AddComplain,
			method_SelectFriendLinjieQT = "SelectFriendLinjieQT",
			soap_SelectFriendLinjieQT = "http://tempuri.org/" + method_SelectFriendLinjieQT;
	private List<Shuoshuo> list = new ArrayList<Shuoshuo>();
	private ImageView meunImage;
	/**
	 * Holds the parsed profile from getData; it is passed to the adapter together with the notes.
	 */
	private List<NearByPeopleProfile>UserList=new ArrayList<NearByPeopleProfile>();			//设置个用户列表
	private int FLAG=1;
	/**
	 * Stays null until getProfile's background task creates it; getProfile does nothing once it is
	 * non-null, so the profile is fetched at most once per instance.
	 */
	private NearByPeopleProfile mProfile;
	/**
	 * Set to this instance in onCreate, so it refers to the most recently created instance of this
	 * screen.
	 */
	public static OtherProfileSuibiActivity mactivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mactivity=this;
		setContentView(R.layout.activity_yonghuxiangqing_suibi);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		application = (BaseApplication) getApplication();
		mDbWrapper = DBWrapper.getInstance(this);
		// initViews must run first because it creates mMenu and popupMenu, which initEvents
		// attaches listeners to; initData then starts the network requests whose replies touch
		// those views.
		initViews();
		initEvents();
		initData();
	}

	@Override
	protected void initViews() {
		mImageViewBack = (ImageView) findViewById(R.id.yonghuxiangqing_suibi_iv_back);				//返回
		mListViewEssays = (MoMoRefreshListView) findViewById(R.id.yonghuxiangqing_lv_essays);
		loading = inflater.inflate(R.layout.footer_layout, null);	
		
		mMenu = (ImageView) findViewById(R.id.user_detail_menu);
		// The popup is anchored to the menu icon; its item 0 is shown or hidden by the follow
		// check in the handler (what 1).
		popupMenu = new PopupMenu(this, mMenu);
		menu =  popupMenu.getMenu();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.user_detail_cancelattention, menu);
		mListViewEssays.setOnItemClickListener(new AdapterView.OnItemClickListener() {				//点击随笔的反应事件

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Checks that an active network exists before opening a note; with no
						// network only a toast is shown.
						ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			  			NetworkInfo info = cwjManager.getActiveNetworkInfo();
						if (info != null && info.isAvailable()) {
							// Position 1 opens nothing. Other rows open LinjieNoteInfoActivity only while a
							// network is available.
							if (position!=1) {
								View view1 = parent.getAdapter().getView(position, null, null);
										System.out.println(view1 + "随笔  Onitemclicker");
										
										// The adapter's items are LinjieNote objects, so the
										// clicked row's note supplies the extras for the detail
										// screen.
										LinjieNote linjieNote = (LinjieNote)parent.getAdapter().getItem(position);
										System.out.println("随随笔id" + linjieNote.getId());
										Intent intent = new Intent(OtherProfileSuibiActivity.this,LinjieNoteInfoActivity.class);
										System.out.println(linjieNote.getId()+"linjieNote.getId()");
										// LinjieNoteInfoActivity gets the note's id, url, and like and
										// comment states.
										intent.putExtra("id",linjieNote.getId());
										intent.putExtra("url",linjieNote.getUrl());
										intent.putExtra("praiseState", linjieNote.getDzstate());
										intent.putExtra("commentState",linjieNote.getPlstate());
										startActivity(intent);
								}
						        }else{
						        	Toast.makeText(OtherProfileSuibiActivity.this, "世上最远的距离就是没有网，请检查网络", Toast.LENGTH_SHORT).show();
								}
					}
				});
					
		try {
			/**
			 * 滑动更多的代码
			 */
			mListViewEssays.setOnScrollListener(new AbsListView.OnScrollListener() {
				private int lastItem;

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// Loads more only when scrolling has stopped, the last row is visible and at
					// least one note exists; getMoreData needs a non-empty list to read its
					// cursor.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == (view
									.getCount() - 1) && !linjieNotes.isEmpty()) {
						loading.setVisibility(View.VISIBLE);
						System.out.println("要执行getMoreData()加载更多的方法");
						// FLAG is 1 when idle and 2 while a page is loading. It goes back to 1
						// in getMoreData's onPostExecute, whether or not the load succeeded; until
						// then further scrolls to the bottom just show a toast.
						if (FLAG == 1) {
							FLAG = 2;
							getMoreData();
						} else {
							showCustomToast("不要再滑动了，正在加载呢！！！");
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;
				}
			});
			 
		} catch (Exception e) {
			System.out.println("滑动异常guznz" + e);
		}
		mImageViewBack.setOnClickListener(new View.OnClickListener() {				//返回
					
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	@Override
	protected void initEvents() {
		mMenu.setOnClickListener(this); 
		
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Each menu action starts its own web call and reports the server's answer through
				// the handler (what 5, 6 or 7).
				switch (item.getItemId()) {
				case R.id.cancel_attention_item:
					// Hides the unfollow item at once, before the server has answered.
					menu.getItem(0).setVisible(false);
					cancelAttention();
					break;
				case R.id.blacklist:
					blacklist();
					break;
				case R.id.report1:
					// The report reason must be stored in the content field before calling
					// report(), which reads it into the request map.
					content ="垃圾信息骚扰";
					report();
					break;
				case R.id.report2:
					content="传播不良信息";
					report();
					break;
				case R.id.report3:
					content="欺诈骗钱";
					report();
					break;
				default:
					break;
				}
				// Returns false for every item.
				return false;
			}
		});
	}
	
	public void popupmenu(View v){
	    popupMenu.show();
	}

	/**
	 * Reads the intent extras, then starts the follow check and the profile fetch, which run in
	 * parallel and finish in either order.
	 */
	private void initData() {
		
		mName = getIntent().getStringExtra("name");
		linjieID=getIntent().getStringExtra("linjieID");
		flag = getIntent().getBooleanExtra("flag", false);
		WhetherFollow();
		System.out.println(linjieID+"---OtherProfileActivity-linjieID");
		getProfile();
	}
	/**
	 * Sends the target id and MainTabActivity.linjieID to JudgeFriends on a new thread.
	 */
	private void WhetherFollow(){
		
		System.out.println("要执行那个检查关注的线程了");
		new Thread(){
			public void run() {
				Map<String, Object> map_2 = new HashMap<String, Object>();
				map_2.put("userID", linjieID);
				map_2.put("linjieNo", MainTabActivity.linjieID);
				// The reply is posted even when null; the handler then treats the user as not
				// followed, so checkedFollowed still becomes true.
				SoapObject followobject = WebService.callWebService(METHOD_NAME_JudgeFriends, map_2, SOAP_ACTION_JudgeFriends);
				Message message = new Message();																	//发消息给线程
				message.obj = followobject;
				message.what = 1;
				handler.sendMessage(message);	
			};
		}.start();															
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_detail_menu:
			popupmenu(v);
			break;
		}
	}

	
	/**
	 * Fetches the page of notes that follows the last note currently held, then appends it via the
	 * handler (what 9).
	 */
	private void getMoreData() {
		// Requires linjieNotes to be non-empty; the scroll listener checks this before calling.
		bottomLinjieQ = linjieNotes.get(linjieNotes.size() - 1).getId();
		System.out.println("最后一条ID是：" + bottomLinjieQ);
		putAsyncTask(new AsyncTask<Void,Void,Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				
				boolean b;
				try {
					Map<String,Object> properties = new HashMap<String,Object>();
					// Both ids are parsed as integers inside the try, so a non-numeric id makes
					// the task return false, which resets FLAG and hides the footer.
					properties.put("UserlinjieNo",Integer.parseInt(MainTabActivity.linjieID));
					properties.put("FriendLinjieNo",Integer.parseInt(linjieID));
					properties.put("BottomLinjieQ",bottomLinjieQ);
					SoapObject object = WebService.callWebService(method_SelectFriendLinjieQT, properties, soap_SelectFriendLinjieQT);
					// The page is handed to the handler (what 9) before doInBackground returns; a
					// null reply makes the task return false.
					if (object!=null) {
						
						Message msg = new Message();
	  					msg.what = 9;
	  					msg.obj = object;
	  					handler.sendMessage(msg);
	  					b=true;
					}else{
						showCustomToast("网络异常，请稍后重试！！");
						b=false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					b=false;
				}
				return b;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// On success the adapter is notified on the UI thread, and FLAG is reset and the
				// footer hidden in the same step.
				if (result) {
					System.out.println("加载更多同城随笔信息适配器");
					new Thread() {
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
									FLAG = 1;
									loading.setVisibility(View.GONE);
								}
							});
						};
					}.start();
				} else {
					FLAG = 1;
					loading.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Sends DeleteFan with UserID as the target and LinjieID as MainTabActivity.linjieID; the
	 * reply is posted as what 5 even when null.
	 */
	private void cancelAttention(){
		final Map<String,Object>map = new HashMap<String,Object>();
    	map.put("UserID", linjieID);
    	map.put("LinjieID", MainTabActivity.linjieID);
    	try {
    		new Thread(){
    			public void run() {
    				SoapObject Object5 = WebService.callWebService(METHOD_NAME_DeleteFan, map, SOAP_ACTION_DeleteFan);
        			Message msg = new Message();
                 	msg.what = 5;
                 	msg.obj = Object5;
                  	handler.sendMessage(msg);
    			};
			}.start();
    		
		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}		
	
	/**
	 * Sends AddBlacklist with the ids the other way round from DeleteFan: UserID is
	 * MainTabActivity.linjieID and BlacklistID is the target. Only a non-null reply reaches the
	 * handler (what 6); a null one shows a toast instead.
	 */
	private void blacklist(){
		final Map<String,Object>map = new HashMap<String,Object>();
    	map.put("UserID", MainTabActivity.linjieID);
    	map.put("BlacklistID", linjieID);
    	try {
    		new Thread(){
    			public void run() {
    				SoapObject Object6 = WebService.callWebService(METHOD_NAME_AddBlacklist, map, SOAP_ACTION_AddBlacklist);
    				if(Object6!=null){
    					Message msg = new Message();
                     	msg.what = 6;
                     	msg.obj = Object6;
                      	handler.sendMessage(msg);
    				}else{
    					showCustomToast("网络异常，请稍后重试");
    				}
    			};
			}.start();
    		
		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}
	/**
	 * Sends AddComplain with the reason chosen in the menu; only a non-null reply reaches the
	 * handler (what 7).
	 */
	private void report(){
		final Map<String,Object>map = new HashMap<String,Object>();
    	map.put("UserID", MainTabActivity.linjieID);
    	map.put("ComplainID", linjieID);
    	map.put("Contentrs", content);
    	try {
    		new Thread(){
    			public void run() {
    				SoapObject Object7 = WebService.callWebService(METHOD_NAME_AddComplain, map, SOAP_ACTION_AddComplain);
    				if (Object7!=null) {
    					Message msg = new Message();
                     	msg.what = 7;
                     	msg.obj = Object7;
                      	handler.sendMessage(msg);
					}else{
						showCustomToast("网络异常，请稍后重试");
					}
    			};
			}.start();
    		
		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}

	/**
	 * Fetches the target's profile once and, on success, starts loading the first page of notes.
	 * Any exception while setting up the task is logged and uploaded through TestinAgent.
	 */
	private void getProfile() {
		try {
			
			final Map<String, Object> map = new HashMap<String, Object>();			//获取用户资料的方法
			// Skips the whole fetch when mProfile already exists.
			if (mProfile == null) {
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();		
						
						showCustomToast("正在加载,请稍后...");
						// The map is filled in onPreExecute, which AsyncTask runs on the main
						// thread before doInBackground, so the request always sees the id.
						map.put("LinjieNo", linjieID);
						LinjieNo = linjieID;
						System.out.println("此时的LinjieNo为"+LinjieNo);
					}
					@Override
					protected Boolean doInBackground(Void... params) {
						boolean b;
						try {
							// mProfile is created here, before the call, so it is non-null even
							// when the request fails, and getProfile will not retry.
							mProfile = new NearByPeopleProfile();
							SoapObject resultObject = WebService.callWebService(METHOD_NAME_USERINFO, map,SOAP_ACTION_USERINFO);
							// Starts the application's location client as a side effect of every
							// profile request.
							BaseApplication.mLocationClient.start();
							if (resultObject!=null) {
								Message msg = new Message();				//给线程发一个信息
								msg.what = 3;
								msg.obj = resultObject;
								handler.sendMessage(msg);
								b = true;	
							}else{
								showCustomToast("网络异常，请稍后重试");
								b = false;
							}
						} catch (Exception e) {
							b = false;
						}
						return b;
					}

					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						if (!result) {
							showCustomToast("数据加载失败...");
						} 
						else {
							// Notes are requested only after a non-null profile reply, so a failed
							// profile fetch leaves the list empty.
							getEssays();
						}
						
					};
				});
			}
			
		} catch (Exception e) {
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(),
					"OtherProfileActivity     getProfile()", e);			//上传异常
		}
	}

 	/**
 	 * Copies fields from the UsersInfoResult object into mProfile, computes the age from the
 	 * birthday, and adds the profile to UserList.
 	 */
 	private void getData(SoapObject object) {
 		try {
 			
 			String birtyday = object.getProperty("Birthday").toString();
 			// The birthday text is split first on "T" and then on "-", so its first part must be
 			// year-month-day; the year is the first number.
 			year = Integer.valueOf(birtyday.split("T")[0].split("-")[0]);
 																															
 			// The current date is read in the GMT+8 zone, so the age switches over at midnight in
 			// that zone.
 			Time time = new Time("GMT+8");
 			time.setToNow();
 			int nowYear = time.year;
 			// Subtracts one year when this year's birthday, by month and day, is still to come.
 			String[] ymd = birtyday.split("T")[0].split("-");
 			int age = nowYear - year;
 			// Time.month counts from 0, hence the +1. A birth month 8, day 15 checked in month 3
 			// gives the year difference minus one; checked in month 8 on day 15 or later, no year
 			// is subtracted.
 			if (time.month + 1 < Integer.valueOf(ymd[1])
 					|| (time.month + 1 == Integer.valueOf(ymd[1]) && time.monthDay < Integer.valueOf(ymd[2]))) {
 				age--;
 			}
 			mAge = age + "";
 			mProfile.setAge(mAge);
 			mProfile.setName(object.getProperty("Name").toString());
 			// Only the two exact values are copied; any other Sex value leaves the profile's sex
 			// unset.
 			if ("女".equals(object.getProperty("Sex").toString())) {
 					mProfile.setSex("女");
 				} else if ("男".equals(object.getProperty("Sex").toString())) {
 					mProfile.setSex("男");
 			}
 
 			mProfile.setAvatar(object.getProperty("HeadImgUrl").toString());
 			System.out.println(mProfile.getAvatar()
 					+ ">>" + mProfile.getAvatar());
 			mProfile.setLinjieID(object.getProperty("LinJieNo").toString());
 			
 			 // A missing count or an empty element (text "anyType{}") is stored as an empty string
 			 // rather than a number.
 			 if (object.getProperty("GuanzhuNum")!=null&&!"anyType{}".equals(object.getProperty("GuanzhuNum").toString())) {
 				mProfile.setGuanzhuNum(object.getProperty("GuanzhuNum").toString());
 			}
 			else {
 				mProfile.setGuanzhuNum("");
 			}
 			if (object.getProperty("FansNum")!=null&&!"anyType{}".equals(object.getProperty("FansNum").toString())) {
 				mProfile.setFansNum(object.getProperty("FansNum").toString());
 			}
 			else {
 				mProfile.setFansNum("");
 			}
 			if (object.getProperty("LinjieQNum")!=null&&!"anyType{}".equals(object.getProperty("LinjieQNum").toString())) {
 				mProfile.setSuiBi(object.getProperty("LinjieQNum").toString());
 			}
 			else {
 				mProfile.setSuiBi("");
 			}
 			
 			// Only reached when every field above parsed; any exception skips this add and is only
 			// logged, leaving UserList empty.
 			UserList.add(mProfile);
 			System.out.println("UserList中存了这么些数据："+UserList.toString());
		} catch (Exception e) {
			 System.out.println("解析详情"+e.toString());
		}
 			
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because linjieID is static and shared, it is reset from this activity's own intent each
		// time the screen comes to the front.
		linjieID = getIntent().getStringExtra("linjieID");
		System.out.println("重新启动用户随笔界面");
	}
	@Override
	public void onItemClick(View view, int position) {
		
	}

	/**
	 * Requests the first page of the target's notes and posts the reply as what 4, even when it is
	 * null.
	 */
	private void getEssays() {
		
		final Map<String,Object> properties = new HashMap<String,Object>();
		properties.put("UserlinjieNo",Integer.parseInt(MainTabActivity.linjieID));
		properties.put("FriendLinjieNo",Integer.parseInt(linjieID));
		// The first page always uses the fixed cursor 1000000; later pages pass the last note's id
		// instead.
		properties.put("BottomLinjieQ",1000000);
		new Thread(){
			public void run() {
				SoapObject object = WebService.callWebService(method_SelectFriendLinjieQT, properties, soap_SelectFriendLinjieQT);
				System.out.println(object + "getShuoshuo  getShuoshuo");
				Message msg = new Message();
				msg.what = 4;
				msg.obj = object;
				handler.sendMessage(msg);
			}; 
		}.start();
	}

	/**
	 * Runs on the main thread. `what` codes: 1 follow check, 2 AddFan reply, 3 profile, 4 first
	 * note page, 5 unfollow, 6 blacklist, 7 report, 8 reload first page, 9 next note page. Any
	 * exception in a case is caught and only logged.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case 1: {
													//解析数据用；
	 					SoapObject followobject = (SoapObject) msg.obj;
	 					// A null reply becomes an empty string, which falls into the not-followed
	 					// branch.
	 					followObject = followobject == null ? "" : followobject.getProperty(
 								"JudgeFriendsResult").toString();
	 					System.out.println("判断好友关系的返回值是：" + followObject);
	 					// Replies "1" and "3" both count as followed and show the unfollow item;
	 					// any other value hides it.
	 					if ("1".equals(followObject)) {
 							followed = true;		//是好友
 							menu.getItem(0).setVisible(true);
 						}else if ("3".equals(followObject)) {
 							followed = true;		//是好友
 							menu.getItem(0).setVisible(true);
 						}
	 					else {		
	 						followed = false;		//还不是好友
	 						menu.getItem(0).setVisible(false);
	 					}

 						
 						System.out.println("followed在传送之前1是："+followed);
 						// Set last, after followed, so code waiting on this flag always sees the
 						// final followed value.
 						checkedFollowed = true;
					}
						break;
					case 2:{
						
						SoapObject object = (SoapObject) msg.obj;
						// Shows the AddFan result text to the user exactly as received.
						bObject = object.getProperty("AddFanResult").toString();
						showCustomToast(bObject);
						
					}
						break;
					case 3: {
						SoapObject soapObject = (SoapObject) msg.obj;				//获取资料;
						if (soapObject!=null) {
							// The profile fields sit under the UsersInfoResult property of the
							// reply.
							soapObject = (SoapObject) soapObject.getProperty("UsersInfoResult");
							System.out.println(soapObject.toString()+"详情");
							getData(soapObject);
						}else{
							showCustomToast("网络异常，请稍后再试");
						}
						
					}
						break;
					case 4: {
						
						SoapObject object_dynamic = (SoapObject) msg.obj;
						if (object_dynamic!=null) {
							// A null first page is ignored, so the adapter is never built in that
							// case.
							parseEssays(object_dynamic);
						}
					}
						break;
					case 5: {
						
						SoapObject object = (SoapObject) msg.obj;
						String object1 = object.getProperty(
								"DeleteFanResult").toString();
						System.out.println("取消关注返回结果是："+ object1);
						// Only the exact success text from the server counts as success; any other
						// reply shows the not-a-friend message.
						if ("取消关注成功".equals(object1)) {
							showCustomToast("取消关注成功");
						}else {
							showCustomToast("他不是你的好友，不能取消");
						}
					}
						break;
					case 6: {
						
						SoapObject object = (SoapObject) msg.obj;
						String object1 = object.getProperty(
								"AddBlacklistResult").toString();
						// Any result other than "0" is reported as success; "0" shows a busy
						// message.
						if (!"0".equals(object1)) {
							showCustomToast("成功拉黑");
						}else {
							showCustomToast("系统繁忙");
						}
					}
						break;
					case 7:{
				  		SoapObject object = (SoapObject) msg.obj;
				  		String object1 = object.getProperty(
						"AddComplainResult").toString();
						// Same rule as the blacklist reply: anything but "0" counts as success.
						if (!"0".equals(object1)) {
							showCustomToast("举报成功");
						}else {
							showCustomToast("系统繁忙");
						}
						break;
					}
					case 8: {
						// Reloads the first page. Notes already held are not cleared, so the page
						// is appended to them.
						getEssays();
					}
						break;
					case 9:{
						SoapObject object = (SoapObject)msg.obj;
						if (object!=null) {
							// A null next page is ignored; getMoreData has already returned false
							// for it, so FLAG is still reset.
							parseMoreEssays(object);
						}
					}
					break;
				}

			} catch (Exception e) {
				System.out.println("OtherProfileActivity     handler" + e.toString());
			}
		};
	};

	/**
	 * Turns the first page of notes into LinjieNote objects, then builds the adapter once the
	 * follow check is done.
	 */
	protected void parseEssays(final SoapObject object_dynamic) {
		try {
			
			System.out.println("解析随笔数据");
			// Rows sit at SelectFriendLinjieQTResult, then property index 1, then property index
			// 0. An empty second level (text "anyType{}") means no notes, and only the adapter
			// step runs.
			SoapObject object2 = (SoapObject)object_dynamic.getProperty("SelectFriendLinjieQTResult");
			
			SoapObject object3 = (SoapObject)object2.getProperty(1);
			if (!"anyType{}".equals(object3.toString())) {
				SoapObject object4 = (SoapObject)object3.getProperty(0);
				for (int i = 0; i < object4.getPropertyCount(); i++) {
					SoapObject object5 = (SoapObject) object4.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();
					List<String> imageurls = new ArrayList<String>();
					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					// String concatenation turns a null property into the text "null" instead of
					// failing.
					linjieNote.setId(""+object5.getProperty("ID"));
					linjieNote.setLinjieno(""+object5.getProperty("LinJieNo"));
					linjieNote.setName(""+object5.getProperty("Name"));
					linjieNote.setHeadimageurl(""+object5.getProperty("HeadImgUrl"));
					linjieNote.setContent(""+object5.getProperty("Content"));
					linjieNote.setUrl(""+object5.getProperty("Website"));
					// Empty content is stored as an empty string; the other text fields keep
					// whatever text the reply gives.
					if("anyType{}".equals(linjieNote.getContent())){
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(""+object5.getProperty("CreateTime"));
					linjieNote.setPlno(""+object5.getProperty("PLCounts"));
					linjieNote.setDzno(""+object5.getProperty("DZCounts"));
					// Img1 to Img6 are checked in order and only non-empty ones are kept, so the
					// list holds 0 to 6 URLs with no gaps.
					if (!"anyType{}".equals(object5.getProperty("Img1").toString())) {
						imageurls.add(""+object5.getProperty("Img1"));
						System.out.println(object5.getProperty("Img1")+" 图片路径1");
					}
					if (!"anyType{}".equals(object5.getProperty("Img2").toString())) {
						imageurls.add(""+object5.getProperty("Img2"));
						System.out.println(object5.getProperty("Img2")+"  图片路径2");
					}
					if (!"anyType{}".equals(object5.getProperty("Img3").toString())) {
						imageurls.add(""+object5.getProperty("Img3"));
						System.out.println(object5.getProperty("Img3")+"  图片路径3");
					}
					if (!"anyType{}".equals(object5.getProperty("Img4").toString())) {
						imageurls.add(""+object5.getProperty("Img4"));
						System.out.println(object5.getProperty("Img4")+"  图片路径4");
					}
					if (!"anyType{}".equals(object5.getProperty("Img5").toString())) {
						imageurls.add(""+object5.getProperty("Img5"));
						System.out.println(object5.getProperty("Img5")+"  图片路径5");
					}
					if (!"anyType{}".equals(object5.getProperty("Img6").toString())) {
						imageurls.add(""+object5.getProperty("Img6"));
						System.out.println(object5.getProperty("Img6")+"  图片路径6");
					}
					linjieNote.setImageurls(imageurls);
					
					// ZID, DID and CID are kept as text; DID and CID are later passed to the
					// detail screen as the like and comment states.
					linjieNote.setZfstate(""+object5.getProperty("ZID"));				//转发状态
					linjieNote.setDzstate(""+object5.getProperty("DID"));		//点赞状态
					linjieNote.setPlstate(""+object5.getProperty("CID"));		//评价状态
					
					linjieNotes.add(linjieNote);
				}
			}
			// The adapter needs followed, so if the follow reply has not arrived yet, building it
			// is retried later by delay.
			if (!checkedFollowed) {
				delay();
			} else {
				adapter = new OtherProfileEssaysAdapter(OtherProfileSuibiActivity.this, linjieNotes,UserList,mName,linjieID,followed);
				mListViewEssays.setAdapter(adapter);
			}
		} catch (Exception e ) {
			System.out.println("异常"+e);
		}
	}

	/**
	 * Checks checkedFollowed every 1000 ms and builds the adapter once it is true; until then it
	 * re-posts itself.
	 */
	private void delay() {
		// A Handler created on the main thread, so the retry runs on the main thread like the rest
		// of the view work.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!checkedFollowed) {
					delay();
				} else {
					adapter = new OtherProfileEssaysAdapter(OtherProfileSuibiActivity.this, linjieNotes, UserList,mName, linjieID,
							followed);
					mListViewEssays.setAdapter(adapter);
				}
			}
		}, 1000);
	}
	
	@Override
	public void onCancel() {
	}
	@Override
	public void onRefresh() {
		
	}
	/**
	 * Parses a later page with the same row rules as parseEssays but only appends to linjieNotes;
	 * getMoreData's onPostExecute then notifies the adapter.
	 */
	protected void parseMoreEssays(SoapObject object_dynamic2) {
		try {
			System.out.println("解析随笔数据");
			SoapObject object2 = (SoapObject)object_dynamic2.getProperty("SelectFriendLinjieQTResult");
			
			SoapObject object3 = (SoapObject)object2.getProperty(1);
			if (!"anyType{}".equals(object3.toString())) {
				SoapObject object4 = (SoapObject)object3.getProperty(0);
				for (int i = 0; i < object4.getPropertyCount(); i++) {
					SoapObject object5 = (SoapObject) object4.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();
					List<String> imageurls = new ArrayList<String>();
					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					linjieNote.setId(""+object5.getProperty("ID"));
					linjieNote.setLinjieno(""+object5.getProperty("LinJieNo"));
					linjieNote.setName(""+object5.getProperty("Name"));
					linjieNote.setHeadimageurl(""+object5.getProperty("HeadImgUrl"));
					linjieNote.setContent(""+object5.getProperty("Content"));
					linjieNote.setUrl(""+object5.getProperty("Website"));
					if("anyType{}".equals(linjieNote.getContent())){
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(""+object5.getProperty("CreateTime"));
					linjieNote.setPlno(""+object5.getProperty("PLCounts"));
					linjieNote.setDzno(""+object5.getProperty("DZCounts"));
					if (!"anyType{}".equals(object5.getProperty("Img1").toString())) {
						imageurls.add(""+object5.getProperty("Img1"));
						System.out.println(object5.getProperty("Img1")+" 图片路径1");
					}
					if (!"anyType{}".equals(object5.getProperty("Img2").toString())) {
						imageurls.add(""+object5.getProperty("Img2"));
						System.out.println(object5.getProperty("Img2")+"  图片路径2");
					}
					if (!"anyType{}".equals(object5.getProperty("Img3").toString())) {
						imageurls.add(""+object5.getProperty("Img3"));
						System.out.println(object5.getProperty("Img3")+"  图片路径3");
					}
					if (!"anyType{}".equals(object5.getProperty("Img4").toString())) {
						imageurls.add(""+object5.getProperty("Img4"));
						System.out.println(object5.getProperty("Img4")+"  图片路径4");
					}
					if (!"anyType{}".equals(object5.getProperty("Img5").toString())) {
						imageurls.add(""+object5.getProperty("Img5"));
						System.out.println(object5.getProperty("Img5")+"  图片路径5");
					}
					if (!"anyType{}".equals(object5.getProperty("Img6").toString())) {
						imageurls.add(""+object5.getProperty("Img6"));
						System.out.println(object5.getProperty("Img6")+"  图片路径6");
					}
					linjieNote.setImageurls(imageurls);
					
					linjieNote.setZfstate(""+object5.getProperty("ZID"));				//转发状态
					linjieNote.setDzstate(""+object5.getProperty("DID"));		//点赞状态
					linjieNote.setPlstate(""+object5.getProperty("CID"));		//评价状态
					
					// Appends after the existing notes, so the last note's id becomes the cursor
					// for the next page.
					linjieNotes.add(linjieNote);
				}
			}
		} catch (Exception e) {
			System.out.println("异常"+e);
		}
	}

}
