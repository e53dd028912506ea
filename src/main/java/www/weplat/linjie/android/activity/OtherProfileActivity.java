/*
 * Shows another user's profile. onCreate builds the views, takes the target id from the intent and
 * asks the UsersInfo SOAP method for the profile in an AsyncTask. The raw result goes to the
 * shared handler with what=2, and getData parses it on the main thread into mProfile and the
 * location fields. getData then starts a thread that asks for the user's posts (what=3), and
 * getShuocomment shows the first post, the post count and the distance. Tapping follow calls
 * AddFan on another thread, and its reply comes back with what=1. The handler, mProfile and the
 * static linjieID are shared by all of these steps.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.fragmentdemo.SuiBiFragment;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.EmoticonsTextView;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;
import www.weplat.linjie.android.view.RoundImageView;
import www.weplat.linjie.android.view.UserPhotosView;

/**
 * 他人的个人详细资料
 */
public class OtherProfileActivity extends BaseActivity implements
		View.OnClickListener, UserPhotosView.onPagerPhotoItemClickListener {
	private ScrollView mScrollView;// 主滑动控件
	// 头显示条
	private HeaderLayout mHeaderLayout;
	private BaseApplication application;
	private RelativeLayout mLayoutVip;// VIP背景布局
	private LinearLayout mLayoutLinjieID;// id布局
	private RoundImageView mRivFeedPicture;

	private TextView mTxtLinjieId;// linjie账号
	private Friend mPeople;

	private TextView mTextViewName; // 姓名
	private ImageView mImageViewBack;
	private LinearLayout mLinearLayoutXiangCe; // 相册
	private LinearLayout mLinearLayoutJieShao;

	private TextView mTextViewDuiHua; // 与我对话
	private TextView mTextViewGuanZhuNum; // 关注数

	private TextView mTextViewFenSiNum; // 粉丝数
	private ImageView mImageViewFollowed;// 已关注
	private ImageView mImageViewFollow;// 加关注
	private LinearLayout mLayoutGender;
	private ImageView mIvGender;
	private TextView mTextViewAge;
	private ImageView mIcon;

	private LinearLayout mLayoutChat;
	private LinearLayout mLayoutReport;
	private LinearLayout mLayoutJoinGroup;
	private LinearLayout mLayoutBindInfo;
	private LinearLayout mLayoutBindTx;
	private LinearLayout mLayoutBindSina;
	private LinearLayout mLayoutBindRenRen;
	private LinearLayout mLayoutSign;
	private LinearLayout mLayoutFeedPicture;
	private ImageView mIvIndustryIcon;
	private HandyTextView mHtvTime;
	private HandyTextView mHtvAge;
	private HandyTextView mHtvDistance;
	private EmoticonsTextView mEtvSign;
	private TextView mCompany;
	private TextView mIndustry;
	private TextView mSchool;
	private TextView mHangout;
	private TextView mInterest;
	private TextView mRegisterTime;
	private TextView mRelation;
	private TextView mIntroduction;
	private TextView mSign;
	private LinearLayout mLayoutFeed;
	private HandyTextView mHtvConstellation;
	private UserPhotosView mUpvPhotos;
	private RelativeLayout mRldynamic;
	
	/**
	 * Static and reassigned in init() and onResume(), so it holds the id of the most recently shown
	 * profile screen. The chat, follow and introduction actions all read it.
	 */
	public static String linjieID=null;
	/**
	 * Holds the pages for mPager, which InitViewPager fills with a single SuiBiFragment.
	 */
	private ArrayList<Fragment> fragmentsList;
	private ViewPager mPager;
	/**
	 * Copy of linjieID taken in getProfile's onPreExecute when the profile request is built.
	 */
	public String  LinjieNo;
	/**
	 * Name of the SOAP method for the profile; SOAP_ACTION_USERINFO is built from it with the same
	 * namespace prefix as the other actions.
	 */
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/"+METHOD_NAME_USERINFO;
	private String mName;
	private String mTouXiang;
	
	//点击关注的相关接口
	private String METHOD_NAME_AddFan="AddFan";
	private String SOAP_ACTION_AddFan="http://tempuri.org/"+METHOD_NAME_AddFan;
	private RongIMClient.SetConversationNotificationQuietHoursCallback quietHoursCallback;
	
	/**
	 * Content of the first post parsed by getShuocomment and shown in mHtvDynamic.
	 */
	String dynamic; 
	private HandyTextView mHtvDynamic;
	private HandyTextView mHtvDynamicSize;
	private HandyTextView mHtvSynamicDistance;
	String mAge;
	String mSex;
	String mTime;
	String mJuli;
	/**
	 * Birth year parsed from the Birthday property, used as the base of the age.
	 */
	private int year;
	/**
	 * Filled by getData, shown by initProfile and handed to the image browser. getProfile only
	 * runs its request while this is null.
	 */
	private NearByPeopleProfile mProfile;
	private String method_SelectLinjieQFriend = "SelectUserLinjieQ";
	private String soap_SelectLinjieQFriend = "http://tempuri.org/"+method_SelectLinjieQFriend;
	/**
	 * Coordinates of the viewed user, set in getData from Longitude and Dimension and used for the
	 * distance in getShuocomment.
	 */
	private Double mLongitude;
	private Double mLatitude;
	/**
	 * Posts parsed by getShuocomment. It is appended to and never cleared, and its size is shown
	 * as the post count.
	 */
	private List<Shuoshuo> list=new ArrayList<Shuoshuo>();

	/**
	 * Text of the AddFanResult property, shown directly as a toast.
	 */
	String bObject;
	/**
	 * Written by the follow thread and passed to the handler in the message object.
	 */
	SoapObject resultObject;
	SoapObject mObject;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout holds both the profile scroll view and an essay list. The scroll view is
		// shown and the list is hidden.
		setContentView(R.layout.activity_yonghuxiangqing_suibi);
		mScrollView=(ScrollView) findViewById(R.id.yonghuxiangqing_suibi_scrollView);
		mScrollView.setVisibility(View.VISIBLE);
		findViewById(R.id.yonghuxiangqing_lv_essays).setVisibility(View.GONE);
		// Posting the scroll defers it until after the first layout pass, so the screen opens at
		// the top.
		mScrollView.post(new Runnable() {
			@Override
			public void run() {
				mScrollView.scrollTo(0, 0);
			}
		});
		// 取applicaiton
		application = (BaseApplication) getApplication();

		// Views must be looked up before initEvents attaches listeners and before init starts the
		// request whose callbacks write into them.
		initViews();
		initEvents();

		init();
		InitViewPager();

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reassigns the static id on every resume, so it points at this screen's user again after
		// another profile screen opened on top has changed it.
		linjieID = getIntent().getStringExtra("linjieID");
	}
	@Override
	protected void initViews() {
		mLinearLayoutXiangCe = (LinearLayout) findViewById(R.id.yonghuxiangqing_suibi_xiangce);
		mLinearLayoutJieShao = (LinearLayout) findViewById(R.id.yonghuxiangqing_suibi_jieshao);

		mTextViewName = (TextView) findViewById(R.id.yonghuxiangqing_suibi_name);
		mImageViewBack=(ImageView) findViewById(R.id.yonghuxiangqing_suibi_iv_back);
		mTextViewDuiHua = (TextView) findViewById(R.id.tv_duihua);
		mTextViewGuanZhuNum = (TextView) findViewById(R.id.yonghuxiangqing_guanzhu_shuliang);
		mTextViewFenSiNum = (TextView) findViewById(R.id.yonghuxiangqing_fensi_shuliang);
		mImageViewFollowed=(ImageView) findViewById(R.id.iv_followed);
		mImageViewFollow=(ImageView) findViewById(R.id.iv_follow);
		mLayoutGender = (LinearLayout) findViewById(R.id.ll_gender);
		mIvGender = (ImageView) findViewById(R.id.yonghuxiangqing_gender);
		mTextViewAge = (TextView) findViewById(R.id.yonghuxiangqing_age);
		mIcon=(ImageView) findViewById(R.id.yonghuxiangqing_icon);
		mHtvDynamic = (HandyTextView) findViewById(R.id.otherprofile_htv_dynamic);
		mHtvDynamicSize = (HandyTextView) findViewById(R.id.otherprofile_htv_dynamic_size);
		mHtvSynamicDistance = (HandyTextView) findViewById(R.id.otherprofile_htv_dynamic_distance);
		// The back arrow simply closes this screen.
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void InitViewPager() {

		mPager = (ViewPager) findViewById(R.id.yonghuxiangqing_vPager);
		fragmentsList = new ArrayList<Fragment>();
		
		// The fragment gets the application and this activity twice; what it does with them is up
		// to SuiBiFragment.
		SuiBiFragment suibi=new SuiBiFragment(application,this,this);

		fragmentsList.add(suibi);
		// The adapter serves the single fragment, so setCurrentItem(0) always selects that page.
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),
				fragmentsList));
		mPager.setCurrentItem(0);


	}

	@Override
	protected void initEvents() {
		// All four views share onClick, which dispatches on the view id.
		mTextViewDuiHua.setOnClickListener(this);
		mImageViewFollow.setOnClickListener(this);
		mImageViewFollowed.setOnClickListener(this);
		mLinearLayoutJieShao.setOnClickListener(this);
	}

	/**
	 * Reads the display name and target id from the intent. It must run before getProfile, because
	 * the request map is filled from linjieID.
	 */
	private void init() {
		mName = getIntent().getStringExtra("name");
		linjieID= getIntent().getStringExtra("linjieID");
		// Logs the target id to standard output.
		System.out.println(linjieID+"---OtherProfileActivity-linjieID");
		getProfile();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_duihua:
			// RongIM中已经封装了会话的启动
			String title = "与"+mName+"对话";
			System.out.println(mName+"对话");
			// Without a RongIM instance the tap does nothing.
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().setConnectionStatusListener(
						new RongIM.ConnectionStatusListener() {

							@Override
							public void onChanged(ConnectionStatus status) {
								System.out.println(status + "tkqtkqtkq");
							}
						});
				// Opens a private chat with the viewed user's id as the target.
				RongIM.getInstance().startPrivateChat(this,linjieID, title);
			}

			break;
		case R.id.iv_follow:
			// The icons switch before the server answers. Handler case 1 switches them back if the
			// call returns nothing.
			mImageViewFollow.setVisibility(View.GONE);
			mImageViewFollowed.setVisibility(View.VISIBLE);
			InformationNotificationMessage msg = new InformationNotificationMessage(linjieID);
			msg.setMessage("关注成功,相互关注成为好友fsdfsdfsdffds");
			
			// UserID is the user being viewed and LinjieID is the signed-in user, taken from
			// MainTabActivity's static field.
			Map<String, Object> map=new HashMap<String, Object>();
			map.put("UserID", linjieID);
			map.put("LinjieID", MainTabActivity.linjieID);
			try {
				// The network call runs off the main thread, and its result goes back through the
				// handler with what=1. The try here only covers starting the thread, not the work
				// inside run.
				new Thread() {
					@Override
					public void run() {
						resultObject = WebService.callWebService(
								METHOD_NAME_AddFan, map, SOAP_ACTION_AddFan);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultObject;
						handler.sendMessage(msg);
					};
				}.start();
			} catch (Exception e1) {
				
				}
			
			break;
		case R.id.iv_followed:
			// Unfollowing only swaps the icons back locally; no request is sent.
			mImageViewFollowed.setVisibility(View.GONE);
			mImageViewFollow.setVisibility(View.VISIBLE);
			break;
		case R.id.yonghuxiangqing_suibi_jieshao:
			// Opens the introduction screen for the same user id.
			Intent intent = new Intent(OtherProfileActivity.this,
					OtherProfileJieShaoActivity.class);
			intent.putExtra("linjieID", linjieID);
			startActivity(intent);

			break;
	
		default:

			break;
		}

	}
	
	
	/**
	 * Opens the image browser at the tapped photo index and passes the whole parsed profile. Any
	 * exception is printed and reported to Testin with a fixed label.
	 */
	@Override
	public void onItemClick(View view, int position) {
		try{
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("image_type", "image_album");
			intent.putExtra("position", position);
			intent.putExtra("entity_profile", mProfile);
			startActivity(intent);

			overridePendingTransition(R.anim.zoom_enter, 0);
		}catch(Exception e){
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     getProfile()", e);
		}
	
	}
	/**
	 * Runs the profile request only while mProfile is null. The map is final so the task can
	 * capture it, and it is filled in onPreExecute on the main thread before doInBackground reads
	 * it.
	 */
	private void getProfile() {
		try{
			final Map<String, Object> map = new HashMap<String, Object>();
			if (mProfile == null) {
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						showCustomToast("正在加载,请稍后...");
						// 用户Id
						map.put("LinjieNo", linjieID);
						LinjieNo=linjieID;
						System.out.println("此时的LinjieNo为" + LinjieNo);
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// mProfile is created before the call, so it is no longer null even if
							// the request then fails.
							mProfile = new NearByPeopleProfile();
							SoapObject resultObject = WebService.callWebService(
									METHOD_NAME_USERINFO, map,
									SOAP_ACTION_USERINFO);
							System.out.println(resultObject+"--OtherProfileActivity");
							// Starts the shared location client so that current coordinates are
							// available later for the distance.
							BaseApplication.mLocationClient.start();
							
							

							// Only a non-null result counts as success. The message is queued on
							// the main looper before this method returns, so getData runs ahead of
							// onPostExecute's initProfile.
							if (resultObject != null) {
								System.out.println("resultObject<<<<<<resultObject");
								// 交给handler在主线程解析
								Message msg = new Message();
								msg.what = 2;
								msg.obj = resultObject;
								handler.sendMessage(msg);

								return true;

							}

						} catch (Exception e) {
							showCustomToast("出错了！");
						}
						return false;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissLoadingDialog();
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
	// 解析
	private void getData(SoapObject object) {
		try {
			
			String mSex = "";
			year = Integer.valueOf(object.getProperty("Birthday").toString()
					.split("T")[0].split("-")[0]);

			// 年龄
			Time t = new Time("GMT+8");
			// Time.year gives the current year in the zone passed to the constructor.
			t.setToNow();
			// 取得系统时间。
			int n = t.year;
			// Age is the difference in years, less one while this year's birthday is still ahead.
			String[] birth = object.getProperty("Birthday").toString()
					.split("T")[0].split("-");
			int age = n - year;
			// Time.month counts from zero, hence the +1. In the birthday month, age drops by one
			// until the day is reached; for example, today the 10th and birthday the 20th gives
			// one year less.
			if (t.month + 1 < Integer.valueOf(birth[1])
					|| (t.month + 1 == Integer.valueOf(birth[1]) && t.monthDay < Integer.valueOf(birth[2]))) {
				age--;
			}
			mAge = age + "";
			mProfile.setAge(mAge);
			// 姓名
			mProfile.setName(object.getProperty("Name").toString());
			// A property whose text is "anyType{}" is treated like a missing one here and in each
			// field below.
			if (object.getProperty("Constellation") != null
					&& !"anyType{}".equals(object.getProperty("Constellation")
					.toString())) {
				mProfile.setConstellation(object.getProperty("Constellation")
						.toString());

			} else {
				// 星座
				mProfile.setConstellation(TextUtils.getconstellation(Integer
						.valueOf(object.getProperty("Birthday").toString()
								.split("T")[0].split("-")[1]), Integer
						.valueOf(object.getProperty("Birthday").toString()
								.split("T")[0].split("-")[2])));
			}

			// 性别
			if ("女".equals(object.getProperty("Sex").toString())) {
				mSex = "女";
				mProfile.setSex(mSex);
			} else if ("男".equals(object.getProperty("Sex").toString())) {
				mSex = "男";
				mProfile.setSex(mSex);
			}
			// 头像
			mProfile.setAvatar(object.getProperty("HeadImgUrl").toString());
			System.out.println(mProfile.getAvatar() + ">>"
					+ mProfile.getAvatar());
			// LinjieID
			mProfile.setLinjieID(object.getProperty("LinJieNo").toString());
			// Only a missing property gives an empty register time; "anyType{}" is stored as-is.
			if (object.getProperty("RegisterTime") != null) {
				mProfile.setRegisterTime(object.getProperty("RegisterTime")
						.toString());

				System.out.println(object.getProperty("RegisterTime")
						.toString() + "--register");
			} else {
				mProfile.setRegisterTime("");
			}
			System.out.println(object.getProperty("Sex").toString()
					+ "--register");
			if (object.getProperty("Signature") != null
					&& !"anyType{}".equals(object.getProperty("Signature").toString())) {
				mProfile.setSignature(object.getProperty("Signature")
						.toString());
			} else {
				mProfile.setSignature("");
			}
			if (object.getProperty("Career") != null
					&& !"anyType{}".equals(object.getProperty("Career").toString())) {
				mProfile.setCareer(object.getProperty("Career").toString());

			} else {
				mProfile.setCareer("");
			}
			if (object.getProperty("Company") != null
					&& !"anyType{}".equals(object.getProperty("Company").toString())) {
				mProfile.setCompany(object.getProperty("Company").toString());

			} else {
				mProfile.setCompany("");
			}
			if (object.getProperty("School") != null
					&& !"anyType{}".equals(object.getProperty("School").toString())) {
				mProfile.setSchool(object.getProperty("School").toString());

			} else {
				mProfile.setSchool("");
			}
			if (object.getProperty("Education") != null
					&& !"anyType{}".equals(object.getProperty("Education").toString())) {
				mProfile.setEducation(object.getProperty("Education")
						.toString());

			} else {
				mProfile.setEducation("");
			}
			if (object.getProperty("Interest") != null
					&& !"anyType{}".equals(object.getProperty("Interest").toString())) {
				mProfile.setInterest(object.getProperty("Interest").toString());

			} else {
				mProfile.setInterest("");
			}
			if (object.getProperty("Place") != null
					&& !"anyType{}".equals(object.getProperty("Place").toString())) {
				mProfile.setPlace(object.getProperty("Place").toString());

			} else {
				mProfile.setPlace("");
			}
			if (object.getProperty("Description") != null
					&& !"anyType{}".equals(object.getProperty("Description")
					.toString())) {
				mProfile.setDescription(object.getProperty("Description")
						.toString());

			} else {
				mProfile.setDescription("");
			}
			if (object.getProperty("Skill") != null
					&& !"anyType{}".equals(object.getProperty("Skill").toString())) {
				mProfile.setSkill(object.getProperty("Skill").toString());

			} else {
				mProfile.setSkill("");
			}
			System.out.println(mProfile.getCompany() + ">>"
					+ mProfile.getCareer());

			// guanzhuNum
			if (object.getProperty("GuanzhuNum") != null
					&& !"anyType{}".equals(object.getProperty("GuanzhuNum").toString())) {
				mProfile.setGuanzhuNum(object.getProperty("GuanzhuNum")
						.toString());

			} else {
				mProfile.setGuanzhuNum("");
			}
			if (object.getProperty("FansNum") != null
					&& !"anyType{}".equals(object.getProperty("FansNum").toString())) {
				mProfile.setFansNum(object.getProperty("FansNum").toString());

			} else {
				mProfile.setFansNum("");
			}
			if (object.getProperty("LinjieQNum") != null
					&& !"anyType{}".equals(object.getProperty("LinjieQNum").toString())) {
				// The post count in LinjieQNum is stored through setSuiBi.
				mProfile.setSuiBi(object.getProperty("LinjieQNum").toString());

			} else {
				mProfile.setSuiBi("");
			}
			// Concatenating with "" turns a missing property into "null", which makes
			// Double.valueOf throw. The catch then skips getShuoshuo, so no posts or distance are
			// loaded.
			mLongitude = Double.valueOf(object.getProperty("Longitude") + "");
			mLatitude = Double.valueOf(object.getProperty("Dimension") + "");
			
			// Posts are requested only after the coordinates are set, because getShuocomment uses
			// them for the distance.
			getShuoshuo();

	
		} catch (Exception e) {
			
			// Any parsing failure stops at that field; fields set before it stay in mProfile.
			System.out.println("解析详情"+e.toString());
		
		}

	}

	/**
	 * Copies the parsed profile into the header views. Any exception is swallowed, leaving the
	 * remaining views as they were.
	 */
	private void initProfile() {
		try {
			// The name from the intent is shown first and then replaced by the parsed name.
			mTextViewName.setText(mName);
			mTextViewName.setText(mProfile.getName());
			mTextViewAge.setText(mProfile.getAge());
			mTextViewGuanZhuNum.setText(mProfile.getGuanzhuNum());
			// The fans count view shows the SuiBi value, which getData took from LinjieQNum.
			mTextViewFenSiNum.setText(mProfile.getSuiBi());
			if ("男".equals(mProfile.getSex())) {
				mLayoutGender
						.setBackgroundResource(R.drawable.bg_gender_male);
				mIvGender.setImageResource(R.drawable.ic_user_male);
			} else {
				mLayoutGender
						.setBackgroundResource(R.drawable.bg_gender_famal);
				mIvGender.setImageResource(R.drawable.ic_user_famale);
			}
			// The avatar value is appended to the upload base URL, so it is expected to be a path
			// or file name.
			ImageLoader.getInstance().displayImage("http://api.appserver.example/UploadImg/"+ mProfile.getAvatar(),mIcon);
			
		} catch (Exception e) {
			
			
		}

	}
	
	/**
	 * Fetches the viewed user's posts on a new thread and posts the result with what=3, even when
	 * it is null.
	 */
	private void getShuoshuo() {

		
		final Map<String, Object> properties = new HashMap<String, Object>();
		// Keyed by the static linjieID, so the id current at call time is used.
		properties.put("linjieNo", linjieID);
		new Thread() {
			public void run() {

				SoapObject object = WebService
						.callWebService(
								method_SelectLinjieQFriend,
								properties, soap_SelectLinjieQFriend);

				System.out.println(object + "getShuoshuo  getShuoshuo");

				Message msg = new Message();
				msg.what = 3;
				msg.obj = object;
				handler.sendMessage(msg);

			};
		}.start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so its messages are
	 * handled on the UI thread. Codes: 1 follow result, 2 profile, 3 posts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try{
				SoapObject object_dynamic;
				switch (msg.what) {

				case 1:
					object_dynamic = (SoapObject) msg.obj;
					// A null result means the follow call failed, so the follow icon is shown
					// again.
					if (object_dynamic == null) {
						mImageViewFollowed.setVisibility(View.GONE);
						mImageViewFollow.setVisibility(View.VISIBLE);
						showCustomToast("网络异常，请稍后再试");
						break;
					}
					
					bObject = object_dynamic.getProperty("AddFanResult").toString();
					System.out.println();
					showCustomToast(bObject);
					
					break;
				case 2:
					SoapObject soapObject = (SoapObject) msg.obj;
					if (soapObject != null) {
						// The profile fields sit one level down, under UsersInfoResult.
						SoapObject object = (SoapObject) soapObject
								.getProperty("UsersInfoResult");
						System.out.println(object.toString() + "详情");
						getData(object);
					} else {
						showCustomToast("网络异常，请稍后再试");
					}

					break;
				case 3:
					object_dynamic = (SoapObject) msg.obj;
					// A null posts result is ignored without any message.
					if (object_dynamic != null) {
						getShuocomment(object_dynamic);
						
						
					}
					break;

			
				}	
			}catch(Exception e){
				System.out.println("OtherProfileActivity     handler"+e.toString());
			}
			

		}

	};
	/**
	 * Walks the result down four levels: SelectUserLinjieQResult, then its property at index 1,
	 * then that one's property at index 0, whose children are the posts. Each post's fields are
	 * read with "" + value, so a missing field becomes the text "null".
	 */
	public void getShuocomment(SoapObject object) {

		SoapObject soap2 = (SoapObject) object.getProperty("SelectUserLinjieQResult");
		SoapObject soap3 = (SoapObject) soap2.getProperty(1);

		// Stops here when the result has no posts.
		if (!"anyType{}".equals(soap3.toString())) {
			SoapObject s = (SoapObject) soap3.getProperty(0);
			for (int i = 0; i < s.getPropertyCount(); i++) {
				SoapObject soap4 = (SoapObject) s.getProperty(i);
				Shuoshuo shuo = new Shuoshuo();
				shuo.setId("" + soap4.getProperty("ID"));
				shuo.setLinjieid("" + soap4.getProperty("LinJieNo"));
				shuo.setName("" + soap4.getProperty("Name"));
				shuo.setHeadimageurl("" + soap4.getProperty("HeadImgUrl"));
				shuo.setContent("" + soap4.getProperty("Content"));
				shuo.setCreatetime("" + soap4.getProperty("CreateTime"));

				list.add(shuo);
			}
			// The shown text is the first child's content, and the count is the size of the list.
			dynamic = "" + ((SoapObject) s.getProperty(0))
					.getProperty("Content");
			System.out.println(dynamic + "   个人动态  "
					+ s.getPropertyCount());
			System.out.println(list.size() + "   个人动态    size");

			if (dynamic != null) {
				mHtvDynamic.setText(dynamic);
				mHtvDynamicSize.setText(list.size()+"");
				
				// Restarts the location client, then measures from the app's stored current
				// coordinates to the viewed user's coordinates.
				BaseApplication.mLocationClient.start();
				Double distence = WebService.GetShortDistance(
						BaseApplication.mLongitude, BaseApplication.mLatitude,
						mLongitude, mLatitude);
				
				System.out
						.println(BaseApplication.mLongitude + "  距离 11"
								+ BaseApplication.mLatitude);
				System.out.println(distence + "  距离");
				// The distance is divided by 1000 and formatted with two decimals and at least one
				// whole digit; for example, 400 gives "0.40km" and 1534 gives "1.53km".
				mHtvSynamicDistance.setText(new DecimalFormat("##0.00")
						.format(distence / 1000) + "km");

			}
		}
	}


}
