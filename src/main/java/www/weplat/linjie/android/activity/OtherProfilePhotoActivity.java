/*
 * Shows another user's profile header and photo album, and lets the current user follow, unfollow,
 * blacklist, report or chat with that user. The target user's id is read from the launching Intent
 * into the static linjieID. The current user's id comes from MainTabActivity.linjieID. Each SOAP
 * call runs on a worker thread or AsyncTask and posts its reply to the shared handler as a
 * numbered Message, and the handler updates the views on the main thread. The album reply fills
 * photoList and gridList, which feed a GridView adapter and an image pager. The profile reply
 * fills mProfile, whose values are then copied into the header views.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.Photo;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.UserPhotosView;

public class OtherProfilePhotoActivity extends BaseActivity implements View.OnClickListener,UserPhotosView.onPagerPhotoItemClickListener  {
	private LayoutInflater layoutInflater;         //Activity中的内容填充器
	private LinearLayout mLinearLayoutJieshao;// 用于进入个人资料筐
	private ScrollView photoScrollView;              //用来包住相册部分的部件
	private GridView gridView;
	private PopupMenu popupMenu;
	private ImageView mIvGender;// 性别
	private TextView mTextViewName;
	private TextView mTextViewAge;
	private TextView mTextViewDuiHua;
	private ImageView mMenu;
	private ImageView mImageViewBack, mIcon, mImageViewFollow,
	mImageViewFollowed;
	private TextView mTextViewGuanZhuNum, mTextViewFenSiNum,mTxtLinjieId;
	private LinearLayout mLayoutGender;
	private Menu menu;
	private LinearLayout mLinearLayoutSuiBi;
	
	private TextView mRegisterTime;
	private TextView mSign;
	private TextView mSchool;
	private TextView mCompany;
	private TextView mIndustry;
	private TextView mInterest;
	private TextView mHangout;
	private TextView mIntroduction;
	private Double mLongitude;
	private Double mLatitude;
	/**
	 * Reply slot written from worker threads by both the follow and the unfollow requests, so its
	 * value is whichever of them finished last.
	 */
	SoapObject resultObject;
	
	private BaseApplication application;
	String mAge;
	String mJuli;
	/**
	 * This is static, so every instance of this screen shares one value. The most recently created
	 * or resumed instance overwrites it, and background threads read it when they run, not when they are
	 * started.
	 */
	public static String linjieID=null;
	String mSex;
	private RelativeLayout mRldynamic;
	String mTime;
	SoapObject mObject;
	String bObject;
	private String Sex;
	private ArrayList<Fragment> fragmentsList;
	private int year;
	private String content;
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/"
			+ METHOD_NAME_USERINFO;
	private String METHOD_NAME_AddFan = "AddFan";
	private String SOAP_ACTION_AddFan = "http://tempuri.org/" + METHOD_NAME_AddFan;
	private String method_SelectLinjieQFriend = "SelectUserLinjieQ";
	private String METHOD_NAME_JudgeFriends = "JudgeFriends";
	private String SOAP_ACTION_JudgeFriends = "http://tempuri.org/"
			+ METHOD_NAME_JudgeFriends;
	private String METHOD_NAME_AddBlacklist = "AddBlacklist";
	private String SOAP_ACTION_AddBlacklist = "http://tempuri.org/"
			+ METHOD_NAME_AddBlacklist;
	private String METHOD_NAME_AddComplain = "AddComplain";
	private String SOAP_ACTION_AddComplain = "http://tempuri.org/"
			+ METHOD_NAME_AddComplain;
	private String METHOD_NAME_PHOTO = "Photo";
	private String SOAP_ACTION_PHOTO = "http://tempuri.org/" + METHOD_NAME_PHOTO;
	private String METHOD_NAME_DeleteFan = "DeleteFan";
	private String SOAP_ACTION_DeleteFan = "http://tempuri.org/"
			+ METHOD_NAME_DeleteFan;
	private String followObject;
	private PhotoAdapter photoAdapter;
	private View footView;
	private int width0;
	private int height0;
	/**
	 * Set by parsePhoto from the album reply and read by message 4 to work out how many rows of
	 * three thumbnails the album needs.
	 */
	private int photoNum ;        //相册中相片的个数
	private LinearLayout llPhoto;     //所有相片的父布局
	private List<Photo> photoList = null;                //存放图片的Photo类
	private List<String> gridList = null;                        //存放图片路径的List
	String dynamic;
	private NearByPeopleProfile mProfile;
	public String LinjieNo;
	private String mName;
	
	private RongIMClient.SetConversationNotificationQuietHoursCallback quietHoursCallback;
	
	/**
	 * Created while the activity is being constructed on the main thread, so it binds to the main
	 * looper, and every case below runs on the UI thread even though the messages come from worker
	 * threads.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {

				// The codes are: 1 friendship check, 2 follow, 3 profile, 4 album size ready, 5
				// unfollow, 6 blacklist, 7 report. Apart from a failed follow, a null or wrongly
				// shaped reply throws inside its case, and the catch below only prints it, so the screen keeps its current
				// state.
				switch (msg.what) {
				case 1:
					SoapObject followobject = (SoapObject) msg.obj;
					// A null reply makes this cast or the getProperty call throw, and the catch at
					// the bottom swallows it, so the follow buttons keep whatever state they
					// already had.
					followObject = followobject.getProperty("JudgeFriendsResult").toString();

					System.out.println("判断好友关系的返回值是："+followObject);
					// Replies "1" and "3" both count as already following: the followed icon is
					// shown and menu item 0 becomes visible. Any other value shows the follow
					// button and hides that item.
					if ("1".equals(followObject)) {
						mImageViewFollow.setVisibility(View.GONE);
						mImageViewFollowed.setVisibility(View.VISIBLE);
						menu.getItem(0).setVisible(true);
					} else if("3".equals(followObject)){
						mImageViewFollow.setVisibility(View.GONE);
						mImageViewFollowed.setVisibility(View.VISIBLE);
						menu.getItem(0).setVisible(true);
					}else {
						mImageViewFollowed.setVisibility(View.GONE);
						mImageViewFollow.setVisibility(View.VISIBLE);
						menu.getItem(0).setVisible(false);
					}

					break;
				case 2:
					// Only the follow request sends a null obj on purpose. A null here undoes the
					// optimistic followed state set in onClick.
					if (msg.obj == null) {
						mImageViewFollowed.setVisibility(View.GONE);
						mImageViewFollow.setVisibility(View.VISIBLE);
						menu.getItem(0).setVisible(false);
						showCustomToast("网络异常，请稍后重试");
						break;
					}
					SoapObject addFanResult = (SoapObject) msg.obj;
					bObject = addFanResult.getProperty("AddFanResult")
					.toString();
					System.out.println();
					showCustomToast(bObject);
					break;

				case 3:
					SoapObject soapObject = (SoapObject) msg.obj;
					
					if (soapObject!=null) {
						SoapObject mResultObject = (SoapObject) soapObject.getProperty("UsersInfoResult");
						System.out.println(mResultObject.toString()+"详情");
						getData(mResultObject);
					} else {
						showCustomToast("网络异常，请稍后再试");
					}
					
					break;
				case 4:
					// For example, 7 photos in a 340-pixel-wide layout give (340 - 40) / 3 + 10 =
					// 110 pixels per row. 7 % 3 is not 0, so the album needs 3 rows and height0 is
					// 330. With 6 photos the album needs 2 rows, 220 pixels. An empty album gives
					// 0.
					width0 = llPhoto.getMeasuredWidth();            //得到这个父布局的宽度
					if(photoNum%3==0){
						height0 = photoNum/3*((width0 - 40)/3 + 10);            //图片是3张的整数倍
					}else{
						height0 = (photoNum/3+1)*((width0 - 40)/3 + 10);            //得到图片排的排数，在乘以每张图片的高度
					}

					System.out.println("宽度："+width0+"和高度："+height0);
					llPhoto.measure(width0, height0);            //测量这样图片最大的尺寸
					// The new thread only hands the layout change back to the UI thread through
					// runOnUiThread, so the new size is applied in a later main-thread pass, after
					// this message has finished.
					new Thread(){
						public void run() {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									ViewGroup.LayoutParams lp = llPhoto.getLayoutParams();
									lp.width = width0;
									lp.height = height0;
									llPhoto.setLayoutParams(lp);    //把测量之后的宽高给父布局
								}
							});
						};
					}.start();

					break;

				case 5:
					SoapObject returnObject = (SoapObject) msg.obj;
					// Any text other than the exact success string is reported as "not your
					// friend", including server error text.
					String s = returnObject.getProperty("DeleteFanResult").toString();
					System.out.println("取消关注返回结果是：" + s);
					if ("取消关注成功".equals(s)) {
						showCustomToast("取消关注成功");
					} else {
						showCustomToast("他不是你的好友，不能取消");
					}
					break;

				case 6:
					SoapObject mObject = (SoapObject) msg.obj;
					String s5 = mObject.getProperty("AddBlacklistResult").toString();
					// Only the literal reply "0" counts as a failure. Every other value, including
					// an empty one, is shown as a success.
					if (!"0".equals(s5)) {
						showCustomToast("成功拉黑");
					} else {
						showCustomToast("系统繁忙");
					}
					break;

				case 7:
					SoapObject complainObject = (SoapObject) msg.obj;
					String s6 = complainObject.getProperty("AddComplainResult").toString();
					if (!"0".equals(s6)) {
						showCustomToast("举报成功");
					} else {
						showCustomToast("系统繁忙");
					}
					break;

				}
			} catch (Exception e) {
				System.out.println("OtherProfileActivity     handler"
						+ e.toString());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first, because every findViewById in initViews and below looks
		// inside it.
		setContentView(R.layout.activity_yonghuxiangqing_xiangce);
		layoutInflater = (LayoutInflater) getSystemService(Context.
				LAYOUT_INFLATER_SERVICE);
		application = (BaseApplication) getApplication();
		showCustomToast("加载中，请稍后...");
		gridView = (GridView) findViewById(R.id.photoGridView);
		photoScrollView = (ScrollView) findViewById(R.id.photoScrollView);
		// The post runs after the first layout pass, so it resets the scroll position once the
		// content has been measured.
		photoScrollView.post(new Runnable() {            //让ScrollView始终停留在最上方
			
			@Override
			public void run() {
				photoScrollView.scrollTo(0,0);
			}
		});
		// initViews must run before initEvents, because initEvents attaches listeners to the views
		// and popup menu that initViews creates.
		initViews();
		initEvents();
		init();
		// Runs after init has set linjieID. The album task reads linjieID on its worker thread
		// when it starts, not at this call.
		getPhoto("100","0");             //第一次加载相册

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared static id from this screen's own Intent. Without it, the id from
		// another instance created meanwhile would stay in place and be used by this screen's
		// requests.
		linjieID = getIntent().getStringExtra("linjieID");
	}

	@Override
	protected void initViews() {
		mLinearLayoutJieshao = (LinearLayout) findViewById(R.id.yonghuxiangqing_xiangce_jieshao);
		mLinearLayoutSuiBi = (LinearLayout) findViewById(R.id.yonghuxiangqing_xiangce_suibi);
		llPhoto = (LinearLayout) findViewById(R.id.linearlayout_photo);
		// Needed here because the click listeners below capture linjieID when they are clicked,
		// and init sets it again later.
		linjieID = getIntent().getStringExtra("linjieID");
		mLinearLayoutSuiBi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherProfilePhotoActivity.this,
						OtherProfileSuibiActivity.class);
				intent.putExtra("linjieID", linjieID);
				intent.putExtra("name", mName);
				startActivity(intent);
				// Finishing this screen while opening the sibling screen makes the two replace
				// each other rather than pile up on the back stack.
				OtherProfilePhotoActivity.this.finish();
			}
		});
		
		mLinearLayoutJieshao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherProfilePhotoActivity.this,
						OtherProfileJieShaoActivity.class);
				intent.putExtra("linjieID", linjieID);
				startActivity(intent);
				OtherProfilePhotoActivity.this.finish();
			}
		});
		
		mTextViewName = (TextView) findViewById(R.id.yonghuxiangqing_xiangce_name);
		mImageViewBack = (ImageView) findViewById(R.id.yonghuxiangqing_xiangce_iv_back);
		mTextViewDuiHua = (TextView) findViewById(R.id.tv_duihua);
		mTextViewGuanZhuNum = (TextView) findViewById(R.id.yonghuxiangqing_guanzhu_shuliang);
		mTextViewFenSiNum = (TextView) findViewById(R.id.yonghuxiangqing_fensi_shuliang);

		mImageViewFollowed = (ImageView) findViewById(R.id.iv_followed);

		mImageViewFollow = (ImageView) findViewById(R.id.iv_follow);

		mLayoutGender = (LinearLayout) findViewById(R.id.ll_gender);
		mIvGender = (ImageView) findViewById(R.id.yonghuxiangqing_gender);
		mTextViewAge = (TextView) findViewById(R.id.yonghuxiangqing_age);
		mMenu = (ImageView) findViewById(R.id.user_detail_menu);
		// The popup's menu is inflated into the PopupMenu's own Menu. The handler later shows and
		// hides its first item through the menu field.
		popupMenu = new PopupMenu(this, mMenu);
		menu = popupMenu.getMenu();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.user_detail_cancelattention, menu);

		mIcon = (ImageView) findViewById(R.id.yonghuxiangqing_icon);

		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OtherProfilePhotoActivity.this.finish();
			}
		});

	}

	@Override
	protected void initEvents() {
		mTextViewDuiHua.setOnClickListener(this);
		mImageViewFollow.setOnClickListener(this);
		// The list passed here is still null, because parsePhoto has not run yet. The listener
		// reads the activity's gridList field when an item is clicked.
		gridView.setOnItemClickListener(new GridOnItemClickedListener(gridList));
		mMenu.setOnClickListener(this);
		popupMenu
		.setOnMenuItemClickListener(new SimpleOnMenuItemClickListener());
	}

	private class SimpleOnMenuItemClickListener implements
	PopupMenu.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.cancel_attention_item:
				// The UI switches back to the unfollowed state at once. The reply from
				// cancelAttention only shows a toast through message 5.
				menu.getItem(0).setVisible(false);
				mImageViewFollow.setVisibility(View.VISIBLE);
				mImageViewFollowed.setVisibility(View.GONE);
				cancelAttention();
				break;
			case R.id.blacklist:
				blacklist();
				break;
			case R.id.report1:
				content = "垃圾信息骚扰";
				report();
				break;
			case R.id.report2:
				content = "传播不良信息";
				report();
				break;
			case R.id.report3:
				content = "欺诈骗钱";
				report();
				break;
			}
			// Returning false reports the click as not consumed.
			return false;
		}
	}

	/**
	 * The current user is sent as UserID and the viewed user as BlacklistID. The reply goes to
	 * handler case 6 only when it is non-null.
	 */
	private void blacklist() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", MainTabActivity.linjieID);
		map.put("BlacklistID", linjieID);
		try {
			new Thread() {
				public void run() {
					SoapObject stringback = WebService.callWebService(
							METHOD_NAME_AddBlacklist, map,
							SOAP_ACTION_AddBlacklist);
					if (stringback != null) {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = stringback;
						handler.sendMessage(msg);

					} else {
						showCustomToast("网络异常，请稍后重试");
					}
				}

			}.start();

		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}

	/**
	 * Uses the report reason that the menu listener stored in content just before this call. The
	 * map copies it at call time, so a later menu pick does not change a request already built.
	 */
	private void report() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", MainTabActivity.linjieID);
		map.put("ComplainID", linjieID);
		map.put("Contentrs", content);
		try {
			new Thread() {
				public void run() {
					SoapObject stringback = WebService.callWebService(
							METHOD_NAME_AddComplain, map,
							SOAP_ACTION_AddComplain);
					if (stringback != null) {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = stringback;
						handler.sendMessage(msg);

					} else {
						showCustomToast("网络异常，请稍后重试");
					}
				}

			}.start();

		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_otherprofile_person:
			System.out.println("lllllllll");
			showCustomToast("oooooooooooo");
			break;
		case R.id.user_detail_menu:
			popupmenu(v);
			break;
		case R.id.tv_duihua:
			// mName stays null until the profile has loaded and initProfile has run, so a tap
			// before then produces a title containing "null".
			String title = "与" + mName + "对话";
			System.out.println(mName + "对话");
			
			 if (RongIM.getInstance() != null)        {
				RongIM.getInstance().setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
					@Override
					public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus status) {
						System.out.println(status+"tkqtkqtkq");
					}
				});
				 // The chat opens with the static linjieID as the peer id. The connection listener
				 // is replaced each time this branch runs.
				 RongIM.getInstance().startPrivateChat(this, linjieID, title);
			 }
			break;
		case R.id.iv_follow:

			// The followed state is shown before the server answers. Message 2 shows the
			// reply and reverts this only when the request failed.
			mImageViewFollow.setVisibility(View.GONE);
			mImageViewFollowed.setVisibility(View.VISIBLE);
			menu.getItem(0).setVisible(true);
			
			InformationNotificationMessage message = new InformationNotificationMessage(linjieID);
			message.setMessage("关注成功,相互关注成为好友fsdfsdfsdffds");
			// Before the AddFan request is made, a fixed text message is sent to the viewed user
			// in a private IM conversation. The send callbacks ignore both success and failure.
			RongIM.getInstance().sendTextMessage(RongIMClient.ConversationType.PRIVATE, linjieID, "我关注了你，你可以点击我的头像关注我成为好友。", new RongIMClient.SendMessageCallback() {

				@Override
				public void onError(int arg0, RongIMClient.SendMessageCallback.ErrorCode arg1) {
					
				}

				@Override
				public void onProgress(int arg0, int arg1) {
					
				}

				@Override
				public void onSuccess(int arg0) {
				}
			});
			
			// AddFan gets the viewed user as UserID and the current user as LinjieID, the same
			// pairing DeleteFan uses in cancelAttention.
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("UserID", linjieID);
			map.put("LinjieID", MainTabActivity.linjieID);

			try {
				new Thread() {
					public void run() {
						// The reply is posted even when it is null, and handler case 2 relies on
						// that null to revert the optimistic follow state.
						resultObject = WebService.callWebService(
								METHOD_NAME_AddFan, map, SOAP_ACTION_AddFan);
						Message msg = new Message();
						msg.what = 2;
						msg.obj = resultObject;
						handler.sendMessage(msg);

					}

				}.start();

			} catch (Exception e) {
			}
			break;
		case R.id.otherprofile_bottom_layout_report:
			System.out.println("拉黑/举报");
			break;
		case R.id.otherprofile_layout_person_dynamic:
			Intent intent = new Intent(this, WoActivity.class);
			intent.putExtra("linjieID", linjieID);
			startActivity(intent);
			break;
		}
	}

	public void popupmenu(View v) {
		popupMenu.show();

	}

	/**
	 * DeleteFan gets the same argument pairing as AddFan. The reply is always posted to handler
	 * case 5, and a null reply throws inside that case and is swallowed there.
	 */
	private void cancelAttention() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", linjieID);
		map.put("LinjieID", MainTabActivity.linjieID);

		try {
			new Thread() {
				public void run() {
					resultObject = WebService.callWebService(
							METHOD_NAME_DeleteFan, map, SOAP_ACTION_DeleteFan);
					Message msg = new Message();
					msg.what = 5;
					msg.obj = resultObject;
					handler.sendMessage(msg);

				}

			}.start();

		} catch (Exception e) {
			System.out.println("调用接口取消关注异常" + e);
		}
	}
	@Override
	public void onItemClick(View view, int position) {
		try {
			// The browser receives the whole mProfile object and the clicked position. It gets no
			// list of photo URLs.
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("image_type", "image_album");
			intent.putExtra("position", position);
			intent.putExtra("entity_profile", mProfile);
			startActivity(intent);
			//启动定义好的动画，前者时Activity1的进入动画，后者是Activity0的退出动画
			overridePendingTransition(R.anim.zoom_enter, 0);
		}catch(Exception e){
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     getProfile()", e);
		}
	}
	/**
	 * Fetches one album page from the Photo method. The background step parses the reply directly
	 * into photoList and gridList, and the post step attaches a fresh adapter.
	 */
	private void getPhoto(final String num, final String sID) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				System.out.println("开始调用相册接口");
			}
			@Override
			protected Boolean doInBackground(Void... params) {

				// linjieID is read here on the worker thread, so it is whatever value the static
				// field holds when the task actually runs.
				final Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("LinjieNo", linjieID);
				map1.put("Num", num);
				map1.put("sID", sID);

				SoapObject mResultObject;
				try {
					mResultObject = WebService.callWebService(
							METHOD_NAME_PHOTO, map1, SOAP_ACTION_PHOTO);
					if (mResultObject != null) {

						parsePhoto(mResultObject);
					}
				} catch (Exception e) {
					System.out.println("获取用户相册异常: "+e);
				}
				// This returns true once an album list exists, so the grid adapter is rebuilt
				// only when there is a list to show.
				return photoList != null;

			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// A reply that yields no photos still leaves photoList as an empty list, because
				// parsePhoto creates the list before reading the reply. The adapter is then
				// attached and shows zero cells.
				if(result){
					//图片第一次加载
					photoAdapter = new PhotoAdapter();
					gridView.setAdapter(photoAdapter);
				}
			}
		});
	}
	/**
	 * Opens the full-screen pager at the tapped index with every album URL. Item positions line up
	 * with gridList, because both lists are filled in the same order.
	 */
	class GridOnItemClickedListener implements AdapterView.OnItemClickListener{
		List<String> griList;
		public GridOnItemClickedListener(List<String> gridList){
			this.griList = griList;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<String> Imagelist= new ArrayList<String>();
			// The cast relies on gridList having been created as an ArrayList in parsePhoto.
			// Before any album has loaded the field is null, and a null list is sent as the extra.
			ArrayList<String> imageUrls = (ArrayList<String>) gridList;
			System.out.println("点击的图片: " +imageUrls);
			Intent intent = new Intent(OtherProfilePhotoActivity.this, ImagePagerActivity.class);
			intent.putExtra("image_urls", imageUrls);
			intent.putExtra("image_index", position);
			OtherProfilePhotoActivity.this.startActivity(intent);
		}
	}

	/**
	 *  解析返回的相册内容数据
	 * @param mResultObject
	 */
	private void parsePhoto(SoapObject mResultObject) {
		try {

			System.out.println("解析相册图片数据");
			// Both lists are replaced before the reply is read, so a failure part-way through
			// leaves them holding only the entries parsed so far.
			gridList = new ArrayList<String>();
			photoList = new ArrayList<Photo>();
			SoapObject object = (SoapObject) mResultObject.getProperty("PhotoResult");
			System.out.println(object.toString() + " 11111");
			// The photos sit at index 1 of PhotoResult. When that element is empty, ksoap2 prints
			// it as "anyType{}", and the parse stops with both lists empty.
			SoapObject object1 = (SoapObject) object.getProperty(1);

			System.out.println(object1.toString() + " 22222");

			if (!"anyType{}".equals(object1.toString())) {
				SoapObject object2 = (SoapObject) object1.getProperty(0);
				System.out.println(object2.toString()
						+ " 33333333333333333333");

				// photoNum is the number of child entries. Each child is expected to carry ID and
				// Image properties, and a child that lacks them throws and ends the loop.
				photoNum = object2.getPropertyCount();            //得到每个用户相册里图片的数量


				for (int i = 0; i < object2.getPropertyCount(); i++) {
					System.out.println("图片的个数: " + object2.getPropertyCount());
					SoapObject object3 = (SoapObject) object2.getProperty(i);
					System.out.println(object3.toString() + "  每一个");
					Photo p = new Photo();
					List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
					p.setId(object3.getProperty("ID")
							+ "");
					p.setImage(object3.getProperty("Image")
							+ "");
					String image = p.getImage();

					gridList.add(image);
					photoList.add(p);

				}

				// Sent only after the loop finishes, so message 4 sizes the layout from a complete
				// photoNum.
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);


			}

		} catch (Exception e) {
			System.out.println("图片相册异常"+e);
		}
	}


	/**
	 * Loads the profile only once per screen instance: mProfile is created inside the task, so any
	 * later call skips the request.
	 */
	private void getProfile() {
		try{
			final Map<String, Object> map = new HashMap<String, Object>();

			if (mProfile == null) {
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// The map is filled on the main thread in onPreExecute, before
						// doInBackground reads it on the worker thread.
						map.put("LinjieNo", linjieID);
						LinjieNo = linjieID;            //如果是他人的资料，LinjieNo参数传递的就是linjieID
						System.out.println("此时的LinjieNo为"+LinjieNo);
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {

							boolean result = false;
							mProfile = new NearByPeopleProfile();
							SoapObject resultObject = WebService
									.callWebService(METHOD_NAME_USERINFO, map,
											SOAP_ACTION_USERINFO);
							System.out.println(resultObject+"--OtherProfileActivity");
							// The location client is started whatever the reply is, even when the
							// user-info call returns null.
							BaseApplication.mLocationClient.start();
							// Message 3 is queued on the main looper before this method returns,
							// so getData fills mProfile before onPostExecute calls initProfile.
							if (resultObject != null) {
								System.out.println("resultObject<<<<<<resultObject");
								Message msg = new Message();
								msg.what = 3;
								msg.obj = resultObject;
								handler.sendMessage(msg);

								result = true;
							}
							return result;
						} catch (Exception e) {
							showCustomToast("出错了！");
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissLoadingDialog();
						// A null reply or a thrown exception gives false here. In that case
						// initProfile is skipped, and the header keeps its layout defaults.
						if (!result) {
							showCustomToast("数据加载失败...");
						} else {
							initProfile();
						}
					}
				});
			}
		}catch(Exception e){
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     getProfile()", e);
		}
	}

	/**
	 * 解析用户的详情
	 * @param mResultObject
	 */
	private void getData(SoapObject mResultObject) {
		// Copies the user-info reply into mProfile. The Birthday value must be text whose part
		// before "T" is year-month-day, or the parse throws at the first step and every field
		// stays unset.
		try {
			year = Integer.valueOf(mResultObject.getProperty("Birthday")
					.toString().split("T")[0].split("-")[0]);
			Time time = new Time("GMT+8");
			time.setToNow();
			int tyear = time.year;
			System.out.println("拆分生日得到的age" + tyear + "减" + year);
			// The age is the difference in years, less one while this year's birthday is still ahead.
			String[] birth = mResultObject.getProperty("Birthday").toString().split("T")[0].split("-");
			int age = tyear - year;
			// Time.month counts from 0, hence the + 1. For a birthday in month 5, day 20, checked
			// in month 3, the age is one less than the year difference. Checked on month 5, day 20
			// itself, it is not reduced.
			if (time.month + 1 < Integer.valueOf(birth[1])
					|| (time.month + 1 == Integer.valueOf(birth[1]) && time.monthDay < Integer.valueOf(birth[2]))) {
				age--;
			}
			mAge = age + "";
			mProfile.setAge(mAge);
			mProfile.setName(mResultObject.getProperty("Name").toString());
			// Optional fields follow one pattern: a missing or empty element, which ksoap2 prints
			// as "anyType{}", is stored as "". Constellation instead falls back to a value
			// computed from the birthday's month and day.
			if (mResultObject.getProperty("Constellation") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Constellation")
					.toString())) {
				mProfile.setConstellation(mResultObject.getProperty(
						"Constellation").toString());
			} else {
				mProfile.setConstellation(TextUtils
						.getconstellation(Integer.valueOf(mResultObject
								.getProperty("Birthday").toString().split("T")[0]
										.split("-")[1]), Integer.valueOf(mResultObject
												.getProperty("Birthday").toString()
												.split("T")[0].split("-")[2])));
			}
			// Only the exact values "女" and "男" set the sex, and any other value leaves it unset.
			if ("女".equals(mResultObject.getProperty("Sex").toString())) {
				mProfile.setSex("女");
			} else if ("男".equals(mResultObject.getProperty("Sex").toString())) {

				mProfile.setSex("男");
			}
			System.out.println("Sex是这样的："+mProfile.getSex());
			mProfile.setAvatar(mResultObject.getProperty("HeadImgUrl").toString());
			System.out.println(mProfile.getAvatar() + ">>"
					+ mProfile.getAvatar());
			mProfile.setLinjieID(mResultObject.getProperty("LinJieNo").toString());
			if (mResultObject.getProperty("RegisterTime") != null) {
				mProfile.setRegisterTime(mResultObject.getProperty(
						"RegisterTime").toString());
				System.out.println(mResultObject.getProperty("RegisterTime")
						.toString() + "--register");
			} else {
				mProfile.setRegisterTime("");
			}
			System.out.println(mResultObject.getProperty("Sex")
					.toString() + "--register");
			if (mResultObject.getProperty("Signature") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Signature")
					.toString())) {
				mProfile.setSignature(mResultObject
						.getProperty("Signature").toString());
			} else {
				mProfile.setSignature("");
			}
			if (mResultObject.getProperty("Career") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Career")
					.toString())) {
				mProfile.setCareer(mResultObject.getProperty("Career")
						.toString());
			} else {
				mProfile.setCareer("");
			}
			if (mResultObject.getProperty("Company") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Company")
					.toString())) {
				mProfile.setCompany(mResultObject.getProperty(
						"Company").toString());
			} else {
				mProfile.setCompany("");
			}
			if (mResultObject.getProperty("School") != null
					&& !"anyType{}".equals(mResultObject.getProperty("School")
					.toString())) {
				mProfile.setSchool(mResultObject.getProperty("School")
						.toString());
			} else {
				mProfile.setSchool("");
			}

			if (mResultObject.getProperty("Education") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Education")
					.toString())) {
				mProfile.setEducation(mResultObject.getProperty(
						"Education").toString());
			} else {
				mProfile.setEducation("");
			}
			if (mResultObject.getProperty("Interest") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Interest")
					.toString())) {
				mProfile.setInterest(mResultObject.getProperty(
						"Interest").toString());
			} else {
				mProfile.setInterest("");
			}
			if (mResultObject.getProperty("Place") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Place")
					.toString())) {
				mProfile.setPlace(mResultObject.getProperty("Place")
						.toString());
			} else {
				mProfile.setPlace("");
			}
			if (mResultObject.getProperty("Description") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Description")
					.toString())) {
				mProfile.setDescription(mResultObject.getProperty(
						"Description").toString());
			} else {
				mProfile.setDescription("");
			}
			if (mResultObject.getProperty("Skill") != null
					&& !"anyType{}".equals(mResultObject.getProperty("Skill")
					.toString())) {
				mProfile.setSkill(mResultObject.getProperty("Skill")
						.toString());
			} else {
				mProfile.setSkill("");
			}
			System.out.println(mProfile.getCompany() + ">>"
					+ mProfile.getCareer());
			if (mResultObject.getProperty("GuanzhuNum") != null
					&& !"anyType{}".equals(mResultObject.getProperty("GuanzhuNum")
					.toString())) {
				mProfile.setGuanzhuNum(mResultObject.getProperty(
						"GuanzhuNum").toString());
			} else {
				mProfile.setGuanzhuNum("");
			}
			if (mResultObject.getProperty("FansNum") != null
					&& !"anyType{}".equals(mResultObject.getProperty("FansNum")
					.toString())) {
				mProfile.setFansNum(mResultObject.getProperty("FansNum")
						.toString());
			} else {
				mProfile.setFansNum("");
			}
			if (mResultObject.getProperty("LinjieQNum") != null
					&& !"anyType{}".equals(mResultObject.getProperty("LinjieQNum")
					.toString())) {
				mProfile.setSuiBi(mResultObject.getProperty("LinjieQNum")
						.toString());
			} else {
				mProfile.setSuiBi("");
			}
			// The coordinates are parsed last. A missing or non-numeric value throws only after
			// every profile field above has been stored.
			mLongitude = Double.valueOf(mResultObject
					.getProperty("Longitude") + "");
			mLatitude = Double.valueOf(mResultObject
					.getProperty("Dimension") + "");
			System.out.println(mLongitude + " mLongitude " + mLatitude);
			System.out.println("用户详情"+mProfile.toString());
		} catch (Exception e) {
			System.out.println("解析详情"+e.toString());
		}
	}

	/**
	 * Copies mProfile into the header views and must run after getData. The catch swallows any
	 * exception, so the views after a failing line keep their current text.
	 */
	private void initProfile() {
		try{
			mName=mProfile.getName();
			mTextViewName.setText(mProfile.getName());
			mTextViewAge.setText(mProfile.getAge());
			mTextViewGuanZhuNum.setText(mProfile.getGuanzhuNum());            //关注人数
			mTextViewFenSiNum.setText(mProfile.getSuiBi());                  //此处显示随笔数
			// Any value other than "男", including an unset sex, gets the female background and
			// icon.
			if ("男".equals(mProfile.getSex())) {
				mLayoutGender.setBackgroundResource(R.drawable.bg_gender_male);
				mIvGender.setImageResource(R.drawable.ic_user_male);
			} else {
				mLayoutGender.setBackgroundResource(R.drawable.bg_gender_famal);
				mIvGender.setImageResource(R.drawable.ic_user_famale);
			}
			System.out.println("头像"+mProfile.getAvatar());
			// The avatar path from the profile is appended to a fixed upload-image base URL, and
			// ImageLoader fetches it asynchronously into mIcon.
			ImageLoader.getInstance().displayImage("http://api.example/UploadImg/"+mProfile.getAvatar(), mIcon);
			mTxtLinjieId.setText(mProfile.getLinjieID());

			System.out.println("得到的LinjieID是："+mProfile.getLinjieID());
			mRegisterTime.setText(mProfile.getRegisterTime().split("T")[0]);
			mSign.setText(mProfile.getSignature());

			mCompany.setText(mProfile.getCompany());

			mIndustry.setText(mProfile.getCareer());
			mSchool.setText(mProfile.getSchool());
			System.out.println("得到了mSchool为："+mProfile.getSchool());
			mInterest.setText(mProfile.getInterest());
			mHangout.setText(mProfile.getPlace());
			mIntroduction.setText(mProfile.getDescription());

		}catch(Exception e){
		}
	}

	/**
	 * Sets linjieID from the Intent before the two requests start, because both read it on their
	 * worker threads.
	 */
	private void init() {
		linjieID = getIntent().getStringExtra("linjieID");
		System.out.println(linjieID + "---OtherProfileActivity-linjieID");
		// The profile load and the friendship check run at the same time, and their handler cases
		// touch separate views.
		getProfile();
		WhetherFollow();
	}

	/**
	 * Asks JudgeFriends about the viewed user and the current user, sent under the lowercase keys
	 * userID and linjieNo. The reply, null or not, is always posted as message 1.
	 */
	private void WhetherFollow() {
		System.out.println("要执行那个检查关注的线程了");
		new Thread() {

			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userID", linjieID);
				map.put("linjieNo", MainTabActivity.linjieID);
				SoapObject stringback = WebService.callWebService(
						METHOD_NAME_JudgeFriends, map,
						SOAP_ACTION_JudgeFriends);
				Message message = new Message();
				message.obj = stringback;
				message.what = 1;

				handler.sendMessage(message);

			}
		}.start();

	}

	/**
	 * Adapter over photoList. Its count and its items both come straight from that list, so it
	 * must not be attached before parsePhoto has created the list.
	 */
	class PhotoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			PhotoHolder1 photoHolder1;
			// View holder reuse: a recycled cell already carries its ImageView in the tag, so it
			// is inflated only once.
			if (view == null) {
				photoHolder1 = new PhotoHolder1();
				view = layoutInflater.inflate(R.layout.photo_gridview_item, parent, false);
				photoHolder1.photoImage = (ImageView) view.findViewById(R.id.photo_gridview_image_item);
				view.setTag(photoHolder1);
			} else {
				photoHolder1 = (PhotoHolder1) view.getTag();
			}
			// Builds each thumbnail URL by appending the photo's image path to a fixed album base
			// URL. ImageLoader then loads it into the recycled ImageView, replacing any earlier
			// image there.
			if (photoList.size() != 0) {
				Photo photo = (Photo) getItem(position);
				new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
						.bitmapConfig(Bitmap.Config.RGB_565).build();
				ImageLoader.getInstance().displayImage("http://api.example/AlbumImg/" + photo.getImage(),
						photoHolder1.photoImage);
				System.out.println("图片链接 :  " + photo.getImage());
			}
			return view;
		}
	}

	/**
	 * Holds the one ImageView of a grid cell, stored as the view's tag so that getView can skip
	 * findViewById on reuse.
	 */
	class PhotoHolder1 {
		ImageView photoImage;
	}

}
