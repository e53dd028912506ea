/*
 * Shows another user's profile and lets the current user chat with, follow, unfollow, blacklist or
 * report them. On creation it reads the target id from the launching Intent into the static
 * linjieID, then starts two network calls at once: a profile load and a follow-state check against
 * the current user, MainTabActivity.linjieID. Every SOAP call runs off the main thread and posts
 * its reply to the shared handler with a what code (1 follow state, 2 follow, 3 profile, 5
 * unfollow, 6 blacklist, 7 report), which updates views on the main thread. The profile reply is
 * parsed by getData into mProfile, and initProfile copies mProfile into the views. Follow state is
 * shown in three places kept in step: the follow icon, the followed icon, and item 0 of the popup
 * menu.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.EmoticonsTextView;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;
import www.weplat.linjie.android.view.RoundImageView;
import www.weplat.linjie.android.view.UserPhotosView;

/**
 * Handles clicks on the chat text, follow icon and menu icon, and photo taps from UserPhotosView
 * through onItemClick.
 */
public class OtherProfileJieShaoActivity extends BaseActivity implements
		View.OnClickListener, UserPhotosView.onPagerPhotoItemClickListener {
	private ArrayList<Fragment> fragmentsList;

	private ImageView mImageViewBack;
	private LinearLayout mLinearLayoutXiangCe;
	private LinearLayout mLinearLayoutSuiBi;
	private TextView mTextViewName;
	private TextView mTextViewDuiHua;
	private TextView mTextViewGuanZhuNum;
	private TextView mTextViewFenSiNum;
	private ImageView mIcon;

	private ImageView mImageViewFollowed;
	private ImageView mImageViewFollow;
	private RelativeLayout mLayoutVip;
	private LinearLayout mLayoutGender;
	private ImageView mIvGender;
	private TextView mTextViewAge;
	private LinearLayout mLayoutLinjieID;
	private TextView mTxtLinjieId;
	private LinearLayout mLayoutSign;
	private TextView mSign;
	private TextView mIndustry;
	private TextView mCompany;
	private TextView mSchool;
	private TextView mRegisterTime;
	private TextView mRelation;
	private ImageView mMenu;
	private TextView mInterest;
	private TextView mHangout;
	private TextView mIntroduction;
	private LinearLayout mLayoutBindSina;
	private LinearLayout mLayoutBindTx;
	private LinearLayout mLayoutBindRenRen;
	private LinearLayout mLayoutJoinGroup;

	private LinearLayout mLayoutBindInfo;
	/**
	 * Filled by getData from the Longitude and Dimension properties of the profile reply.
	 */
	private Double mLongitude;
	private Double mLatitude;

	private HeaderLayout mHeaderLayout;

	private RoundImageView mRivFeedPicture;
	private ImageView mIvIndustryIcon;
	private HandyTextView mHtvDistance;
	private LinearLayout mLayoutReport;
	private BaseApplication application;


	private RongIMClient.SetConversationNotificationQuietHoursCallback quietHoursCallback;

	/**
	 * Anchored to the menu icon; the menu reference is kept so item 0 can be shown or hidden as
	 * the follow state changes.
	 */
	private PopupMenu popupMenu;
	private Menu menu;

	/**
	 * Birth year parsed from the Birthday property in getData.
	 */
	private int year;

	/**
	 * Order matters: initEvents attaches listeners to views and to popupMenu, which initViews
	 * creates, and init starts network calls whose replies write to those views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yonghuxiangqing_jieshao);
		application = (BaseApplication) this.getApplication();
		initViews();
		initEvents();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume because linjieID is static, so any other instance of this
		// activity created meanwhile writes the same field.
		linjieID = getIntent().getStringExtra("linjieID");
	}


	@Override
	protected void initViews() {
		mLinearLayoutXiangCe = (LinearLayout) findViewById(R.id.yonghuxiangqing_jieshao_xiangce);
		mLinearLayoutSuiBi = (LinearLayout) findViewById(R.id.yonghuxiangqing_jieshao_suibi);
		linjieID = getIntent().getStringExtra("linjieID");
		// Reads linjieID and mName at click time; mName is set only by initProfile, so it is null
		// until the profile has loaded. Calling finish() removes this screen from the back stack,
		// so switching to the other view replaces it.
		mLinearLayoutSuiBi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherProfileJieShaoActivity.this, OtherProfileSuibiActivity.class);
				intent.putExtra("linjieID", linjieID);
				intent.putExtra("name", mName);
				startActivity(intent);
				finish();
			}
		});
		// Same pattern as the listener above, but only the id is passed on.
		mLinearLayoutXiangCe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OtherProfileJieShaoActivity.this, OtherProfilePhotoActivity.class);
				intent.putExtra("linjieID", linjieID);
				startActivity(intent);
				finish();
			}
		});
		mTextViewName = (TextView) findViewById(R.id.yonghuxiangqing_suibi_name);
		mImageViewBack = (ImageView) findViewById(R.id.yonghuxiangqing_jieshao_iv_back);
		mTextViewDuiHua = (TextView) findViewById(R.id.tv_duihua);
		mTextViewGuanZhuNum = (TextView) findViewById(R.id.yonghuxiangqing_guanzhu_shuliang);
		mTextViewFenSiNum = (TextView) findViewById(R.id.yonghuxiangqing_fensi_shuliang);
		mImageViewFollowed = (ImageView) findViewById(R.id.iv_followed);
		mImageViewFollow = (ImageView) findViewById(R.id.iv_follow);
		mLayoutGender = (LinearLayout) findViewById(R.id.ll_gender);
		mIvGender = (ImageView) findViewById(R.id.yonghuxiangqing_gender);
		mTextViewAge = (TextView) findViewById(R.id.yonghuxiangqing_age);
		mLayoutVip = (RelativeLayout) findViewById(R.id.otherprofile_info_layout_vip);
		mLayoutLinjieID = (LinearLayout) findViewById(R.id.otherprofile_info_layout_linjieid);
		mLayoutSign = (LinearLayout) findViewById(R.id.otherprofile_info_layout_sign);
		mSign = (TextView) findViewById(R.id.otherprofile_info_htv_mysign);
		mIndustry = (TextView) findViewById(R.id.otherprofile_info_htv_industry);
		mCompany = (TextView) findViewById(R.id.otherprofile_info_htv_company);
		mSchool = (TextView) findViewById(R.id.otherprofile_info_htv_school);
		mRegisterTime = (TextView) findViewById(R.id.otherprofile_info_htv_registertime);
		mRelation = (TextView) findViewById(R.id.otherprofile_info_htv_relation);
		mInterest = (TextView) findViewById(R.id.otherprofile_selfintroduction_htv_interest);
		mHangout = (TextView) findViewById(R.id.otherprofile_selfintroduction_htv_hangout);
		mIntroduction = (TextView) findViewById(R.id.otherprofile_selfintroduction_htv_intro);
		mLayoutBindInfo = (LinearLayout) findViewById(R.id.otherprofile_bindinfo_layout);
		mLayoutBindSina = (LinearLayout) findViewById(R.id.otherprofile_bindinfo_layout_sina);
		mLayoutBindTx = (LinearLayout) findViewById(R.id.otherprofile_bindinfo_layout_tx);
		mLayoutBindRenRen = (LinearLayout) findViewById(R.id.otherprofile_bindinfo_layout_renren);
		mLayoutJoinGroup = (LinearLayout) findViewById(R.id.otherprofile_joingroup_layout_container);
		mTxtLinjieId = (TextView) findViewById(R.id.otherprofile_txt_linjieid);
		mIcon = (ImageView) findViewById(R.id.yonghuxiangqing_icon);

		mImageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//下拉菜单
		mMenu = (ImageView) findViewById(R.id.user_detail_menu);
		// The menu is inflated here, before initEvents registers the item listener.
		popupMenu = new PopupMenu(this, mMenu);
		menu = popupMenu.getMenu();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.user_detail_cancelattention, menu);
	}

	@Override
	protected void initEvents() {
		// Only these three views and the popup items get listeners here.
		mTextViewDuiHua.setOnClickListener(this);
		mImageViewFollow.setOnClickListener(this);
		mMenu.setOnClickListener(this);

		//下拉菜单项监听
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Cancelling hides item 0 and swaps the icons at once, before DeleteFan answers;
				// message 5 only shows a toast, so the UI is not reverted if the server refuses.
				switch (item.getItemId()) {
					case R.id.cancel_attention_item:
						menu.getItem(0).setVisible(false);
						mImageViewFollow.setVisibility(View.VISIBLE);
						mImageViewFollowed.setVisibility(View.GONE);
						cancelAttention();
						break;
					case R.id.blacklist:
						//拉黑
						blacklist();
						break;
					case R.id.report1:
						//举报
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
				// Returning false reports the click as not consumed to PopupMenu.
				return false;
			}
		});
	}
	
	String dynamic;

	private String Sex;
	private String followObject;
	private HandyTextView mHtvAge;
	private HandyTextView mHtvConstellation;
	private HandyTextView mHtvSynamicDistance;
	String mJuli;
	private LinearLayout mLayoutFeedPicture;
	String mSex;
	String mTime;
	private UserPhotosView mUpvPhotos;
	private List<Shuoshuo> list = new ArrayList<Shuoshuo>();
	

	private String method_SelectLinjieQFriend = "SelectUserLinjieQ";
	/**
	 * Each SOAP action string is the shared namespace prefix followed by the method name;
	 * WebService.callWebService takes both the method and the action.
	 */
	private String soap_SelectLinjieQFriend = "http://tempuri.org/" + method_SelectLinjieQFriend;
	private String METHOD_NAME_JudgeFriends  = "JudgeFriends";
	private String SOAP_ACTION_JudgeFriends = "http://tempuri.org/" +METHOD_NAME_JudgeFriends;

	private String METHOD_NAME_DeleteFan = "DeleteFan";
	private String SOAP_ACTION_DeleteFan = "http://tempuri.org/" + METHOD_NAME_DeleteFan;

	private String METHOD_NAME_AddBlacklist = "AddBlacklist";

	private String SOAP_ACTION_AddBlacklist = "http://tempuri.org/" + METHOD_NAME_AddBlacklist;


	/**
	 * getProfile and WhetherFollow run concurrently, so their replies (what 3 and what 1) can
	 * arrive in either order; they update different views.
	 */
	private void init() {
		linjieID = getIntent().getStringExtra("linjieID");
		System.out.println(linjieID + "---OtherProfileActivity-linjieID");
		getProfile();
		WhetherFollow();
	}
	/**
	 * Sends the viewed user as userID and the current user as linjieNo. The reply is posted as
	 * what 1 even when it is null; case 1 then throws on the null, the catch logs it, and the
	 * icons keep their layout state.
	 */
	private void WhetherFollow() {
		System.out.println("要执行那个检查关注的线程了");
		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userID", linjieID);
				map.put("linjieNo",MainTabActivity.linjieID);

				SoapObject result = WebService.callWebService(
						METHOD_NAME_JudgeFriends, map,
						SOAP_ACTION_JudgeFriends);
				Message msg = new Message();
				msg.obj = result;
				msg.what = 1;
				handler.sendMessage(msg);
			};
		}.start();

	}

	/**
	 * The current user is sent as UserID and the viewed user as BlacklistID. A non-null reply goes
	 * to case 6; a null reply shows the network error toast instead.
	 */
	private void blacklist(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", MainTabActivity.linjieID);
		map.put("BlacklistID", linjieID);
		// The try only covers creating and starting the thread; an exception thrown inside run()
		// is not caught by it.
		try {

			new Thread() {
				public void run() {

					SoapObject result = WebService.callWebService(
							METHOD_NAME_AddBlacklist, map,
							SOAP_ACTION_AddBlacklist);
					if (result != null) {
						Message msg = new Message();
						msg.what = 6;
						msg.obj = result;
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

	private String METHOD_NAME_AddComplain = "AddComplain";

	private String SOAP_ACTION_AddComplain = "http://tempuri.org/" + METHOD_NAME_AddComplain;
	private String content;

	/**
	 * content is read here, so a later menu choice does not change a request already built. A
	 * non-null reply goes to case 7.
	 */
	private void report(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", MainTabActivity.linjieID);
		map.put("ComplainID", linjieID);
		map.put("Contentrs", content);
		try {

			new Thread() {
				public void run() {

					SoapObject result = WebService.callWebService(
							METHOD_NAME_AddComplain, map,
							SOAP_ACTION_AddComplain);
					if (result != null) {
						Message msg = new Message();
						msg.what = 7;
						msg.obj = result;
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
			// The menu icon only opens the popup; the actions are handled by the item listener set
			// in initEvents.
			case R.id.user_detail_menu:
				popupmenu(v);
				break;
			case R.id.tv_duihua:
				// 传入要对话的人的用户名
				String title = "与" + mName + "对话";
				System.out.println(mName+"对话");
				// The chat opens only when a RongIM instance exists; the status listener just logs
				// changes.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().setConnectionStatusListener(
							new RongIM.ConnectionStatusListener() {
								@Override
								public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus connectionStatus) {
									System.out.println(connectionStatus+"tkqtkqtkq");
								}
							});
					RongIM.getInstance().startPrivateChat(this, linjieID, title);
				}

				break;
			// The UI switches to "followed" and enables the cancel entry before AddFan answers.
			// The server's reply text is shown as a toast (message 2); a failed call reverts the UI.
			case R.id.iv_follow:
				menu.getItem(0).setVisible(true);
				mImageViewFollow.setVisibility(View.GONE);
				mImageViewFollowed.setVisibility(View.VISIBLE);

				InformationNotificationMessage notificationMessage = new InformationNotificationMessage(linjieID);
				notificationMessage.setMessage("关注成功,相互关注成为好友fsdfsdfsdffds");

				//发送关注的时候默认发一条信息
				RongIM.getInstance().sendTextMessage(
						RongIMClient.ConversationType.PRIVATE, linjieID,
						"我关注了你，你可以点击我的头像关注我成为好友。",
						new RongIMClient.SendMessageCallback() {
							@Override
							public void onSuccess(int i) {

							}

							@Override
							public void onError(int i, RongIMClient.SendMessageCallback.ErrorCode errorCode) {

							}

							@Override
							public void onProgress(int i, int i1) {

							}
						});

				// Same parameters as cancelAttention: UserID is the viewed user and LinjieID is
				// the current user.
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("UserID", linjieID);
				map.put("LinjieID", MainTabActivity.linjieID);
				try {

					new Thread() {
						public void run() {

							// The reply is stored in the shared resultObject field, which
							// cancelAttention's thread also writes, and is passed on in the
							// message as well.
							resultObject = WebService.callWebService(
									METHOD_NAME_AddFan, map,
									SOAP_ACTION_AddFan);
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
			// Unlike the tab listeners in initViews, this opens WoActivity without finishing this
			// screen.
			case R.id.otherprofile_layout_person_dynamic:
				Intent intent0 = new Intent(this, WoActivity.class);
				intent0.putExtra("linjieID", linjieID);
				startActivity(intent0);
				break;
		}
	}

	public void popupmenu(View view) {
		popupMenu.show();
	}

	/**
	 * Called after the menu listener has already switched the icons; the reply goes to case 5,
	 * which only shows a toast.
	 */
	private void cancelAttention() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("UserID", linjieID);
		map.put("LinjieID", MainTabActivity.linjieID);
		try {

			new Thread() {
				public void run() {

					resultObject = WebService.callWebService(
							METHOD_NAME_DeleteFan, map,
							SOAP_ACTION_DeleteFan);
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


	private LinearLayout mLayoutFeed;
	private String mTouXiang;
	private HandyTextView mHtvDynamic;
	private String mName;

	private HandyTextView mHtvDynamicSize;

	private HandyTextView mHtvTime;
	private RelativeLayout mRldynamic;

	private LinearLayout mLayoutChat;

	/**
	 * Created with the activity, so its messages run on the main thread. The outer catch means a
	 * null reply or a missing property in cases 1, 5, 6 and 7 is logged and dropped with no UI
	 * change; only cases 2 and 3 check for null themselves.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

					case 1:
						SoapObject followobject = (SoapObject) msg.obj;
						followObject = followobject.getProperty(
								"JudgeFriendsResult").toString();
						System.out.println("判断好友关系的返回值是："+followObject);
						// The values "1" and "3" both count as followed; any other value,
						// including an unexpected one, shows the follow icon and hides the cancel
						// entry.
						if ("1".equals(followObject)){
							mImageViewFollow.setVisibility(View.GONE);
							mImageViewFollowed.setVisibility(View.VISIBLE);
							menu.getItem(0).setVisible(true);
						}else if("3".equals(followObject)){
							mImageViewFollow.setVisibility(View.GONE);
							mImageViewFollowed.setVisibility(View.VISIBLE);
							menu.getItem(0).setVisible(true);
						}else{
							mImageViewFollowed.setVisibility(View.GONE);
							mImageViewFollow.setVisibility(View.VISIBLE);
							menu.getItem(0).setVisible(false);
						}
						break;
					case 2:
						SoapObject object = (SoapObject) msg.obj;
						// A null reply undoes the change made when follow was tapped: the cancel
						// entry is hidden and the follow icon comes back.
						if (object == null) {
							menu.getItem(0).setVisible(false);
							mImageViewFollowed.setVisibility(View.GONE);
							mImageViewFollow.setVisibility(View.VISIBLE);
							showCustomToast("网络异常，请稍后重试");
							break;
						}
						// The server's AddFanResult text is shown unchanged as the toast.
						bObject = object.getProperty("AddFanResult")
								.toString();
						System.out.println();
						showCustomToast(bObject);

						break;
					case 3:

						// Message 3 is sent from doInBackground before it returns, and
						// onPostExecute is posted to the same main queue later. So getData has
						// filled mProfile before initProfile reads it.
						SoapObject result = (SoapObject) msg.obj;
						if (result != null) {
							SoapObject userInfo = (SoapObject) result
									.getProperty("UsersInfoResult");
							System.out.println(userInfo.toString() + "详情");
							getData(userInfo);
						} else {
							 showCustomToast("网络异常，请稍后再试");
						}

						break;
					case 5:
						SoapObject userobject = (SoapObject) msg.obj;
						String FinishObject = userobject.getProperty(
								"DeleteFanResult").toString();
						System.out.println("取消关注返回结果是：" + FinishObject);
						// Only an exact match with the success text counts as success; every other
						// reply shows the second message.
						if ("取消关注成功".equals(FinishObject)) {
							showCustomToast("取消关注成功");
						} else {
							showCustomToast("他不是你的好友，不能取消");
						}
						break;

					case 6:
						SoapObject user = (SoapObject) msg.obj;
						String blacklistResult = user.getProperty(
								"AddBlacklistResult").toString();
						// "0" shows the busy toast; any other value is reported as success. Case 7
						// uses the same rule.
						if("0".equals(blacklistResult)){
							showCustomToast("系统繁忙");
						}else {
							showCustomToast("成功拉黑");
						}
						break;
					case 7:
						SoapObject usero = (SoapObject) msg.obj;
						String complainResult = usero.getProperty(
								"AddComplainResult").toString();
						if("0".equals(complainResult)){
							showCustomToast("系统繁忙");
						}else {
							showCustomToast("举报成功");
						}
						break;
				}
			} catch (Exception e) {
				System.out.println("OtherProfileActivity     handler"+ e.toString());

			}
		}
	};
	String mAge;

	SoapObject mObject;

	/**
	 * Birthday must look like a date before "T" in year-month-day order. Any parse failure jumps
	 * to the catch and skips every later step, so a bad Birthday leaves all of mProfile unset.
	 */
	private void getData(SoapObject object) {
		try {

			year = Integer.valueOf(object.getProperty("Birthday").toString().split("T")[0].split("-")[0]);
			Time t = new Time("GMT+8");
			t.setToNow(); // 取得系统时间。
			int dateYear = t.year;
			//拆分生日得到的age
			System.out.println("拆分生日得到的age" + dateYear + "减" + year);
			// The age is the year difference, less one if the birthday has not yet come this year.
			String[] birth = object.getProperty("Birthday").toString().split("T")[0].split("-");
			// The age drops by one if the birthday has not come yet this year. For example, a year
			// difference of 34 with birth month 8 and current month 5 becomes 33. With equal
			// months, the day decides.
			int age = dateYear - year;
			int month = Integer.valueOf(birth[1]);
			if (t.month + 1 < month || (t.month + 1 == month && t.monthDay < Integer.valueOf(birth[2]))) {
				age--;
			}
			mAge = new StringBuilder(String.valueOf(age)).toString();
			mProfile.setAge(mAge); // 年龄
			mProfile.setName(object.getProperty("Name").toString()); // 名字

			// ksoap2 renders an empty element as "anyType{}", so it is treated like a missing
			// property. A missing constellation is then derived from the birth month and day.
			if (object.getProperty("Constellation") == null
					|| "anyType{}".equals(object.getProperty("Constellation").toString())) {
				/* 星座 */
				mProfile.setConstellation(TextUtils.getconstellation(Integer
								.valueOf(object.getProperty("Birthday")
										.toString().split("T")[0].split("-")[1]),
						Integer.valueOf(object.getProperty("Birthday").toString()
								.split("T")[0].split("-")[2])
				));
			} else {
				/* 星座 */
				mProfile.setConstellation(object.getProperty("Constellation")
						.toString()); // 星座
			}
			// Any value other than these two leaves the sex unset, and initProfile then shows the
			// female styling.
			if ("女".equals(object.getProperty("Sex").toString())) {
				mProfile.setSex("女"); // 性别
			} else if ("男".equals(object.getProperty("Sex").toString())) {
				mProfile.setSex("男"); // 性别
			}
			System.out.println("Sex是这样的：" + mProfile.getSex());
			mProfile.setAvatar(object.getProperty("HeadImgUrl").toString()); // 头像
			System.out.println(mProfile.getAvatar() + ">>"
					+ mProfile.getAvatar());
			mProfile.setLinjieID(object.getProperty("LinJieNo").toString()); // LinjieID

			// Unlike the fields below, only null is checked here. "" keeps the split in
			// initProfile from failing.
			if (object.getProperty("RegisterTime") != null) {

				mProfile.setRegisterTime(object.getProperty("RegisterTime") // 注册时间
						.toString());
				System.out.println(object.getProperty("RegisterTime").toString() + "--register");
			} else {
				mProfile.setRegisterTime("");
			}
			System.out.println(object.getProperty("Sex").toString() + "--register");


			if (object.getProperty("Signature") == null
					|| "anyType{}".equals(object.getProperty("Signature").toString())) {
				mProfile.setSignature(""); // 个性签名
			} else {
				mProfile.setSignature(object.getProperty("Signature").toString()); // 个性签名
			}

			if (object.getProperty("Career") == null
					|| "anyType{}".equals(object.getProperty("Career").toString())) {
				mProfile.setCareer(""); // 所在行业
			} else {
				mProfile.setCareer(object.getProperty("Career").toString()); // 所在行业
			}
			if (object.getProperty("Company") == null
					|| "anyType{}".equals(object.getProperty("Company").toString())) {
				mProfile.setCompany(""); // 所在公司

			} else {
				mProfile.setCompany(object.getProperty("Company").toString()); // 所在公司
			}
			if (object.getProperty("School") == null
					|| "anyType{}".equals(object.getProperty("School").toString())) {
				mProfile.setSchool(""); // 所在学校
			} else {
				mProfile.setSchool(object.getProperty("School").toString()); // 所在学校
			}
			if (object.getProperty("Education") == null
					|| "anyType{}".equals(object.getProperty("Education").toString())) {
				mProfile.setEducation(""); // 学历
			} else {
				mProfile.setEducation(object.getProperty("Education").toString()); // 学历
			}

			if (object.getProperty("Interest") == null
					|| "anyType{}".equals(object.getProperty("Interest").toString())) {
				mProfile.setInterest(""); // 兴趣
			} else {
				mProfile.setInterest(object.getProperty("Interest").toString()); // 兴趣
			}

			if (object.getProperty("Place") == null
					|| "anyType{}".equals(object.getProperty("Place").toString())) {
				mProfile.setPlace(""); // 常去的地方
			} else {
				mProfile.setPlace(object.getProperty("Place").toString()); // 常去的地方
			}
			if (object.getProperty("Description") == null
					|| "anyType{}".equals(object.getProperty("Description").toString())) {
				mProfile.setDescription(""); // 介绍自己
			} else {
				mProfile.setDescription(object.getProperty("Description").toString()); // 介绍自己
			}

			if (object.getProperty("Skill") == null
					|| "anyType{}".equals(object.getProperty("Skill").toString())) {
				mProfile.setSkill(""); // 技能
			} else {
				mProfile.setSkill(object.getProperty("Skill").toString()); // 技能
			}

			System.out.println(mProfile.getCompany() + ">>"
					+ mProfile.getCareer());

			// Counts are kept as strings, "" when absent, and passed straight to setText.
			if (object.getProperty("GuanzhuNum") == null
					|| "anyType{}".equals(object.getProperty("GuanzhuNum").toString())) {
				mProfile.setGuanzhuNum(""); // 关注
			} else {
				mProfile.setGuanzhuNum(object.getProperty("GuanzhuNum").toString()); // 关注
			}

			if (object.getProperty("FansNum") == null
					|| "anyType{}".equals(object.getProperty("FansNum").toString())) {
				mProfile.setFansNum(""); // 粉丝
			} else {
				mProfile.setFansNum(object.getProperty("FansNum").toString()); // 粉丝
			}
			if (object.getProperty("LinjieQNum") == null
					|| "anyType{}".equals(object.getProperty("LinjieQNum").toString())) {
				mProfile.setSuiBi(""); // 随笔
			} else {
				mProfile.setSuiBi(object.getProperty("LinjieQNum").toString()); // 随笔
			}

			// Concatenating with "" turns a null property into "null", which Double.valueOf
			// rejects. Since this is the last step, only the coordinates are lost.
			mLongitude = Double.valueOf(object.getProperty("Longitude") + "");

			mLatitude = Double.valueOf(object.getProperty("Dimension") + "");

			System.out.println(mLongitude + " mLongitude " + mLatitude);
			System.out.println("用户详情" + mProfile.toString());
		} catch (Exception e) {
			System.out.println("解析详情" + e.toString());
		}
	}

	private Friend mPeople;
	// 个人
	private NearByPeopleProfile mProfile;
	private EmoticonsTextView mEtvSign;
	
	/**
	 * Static, so it is shared by every instance. Listeners and background threads read it when
	 * they run, not when they were created.
	 */
	public static String linjieID = null;
	public String LinjieNo;

	/**
	 * Passes the whole mProfile and the tapped position to the image browser.
	 */
	@Override
	public void onItemClick(View view, int position) {
		try {
			Intent intent = new Intent(this, ImageBrowserActivity.class);
			intent.putExtra("image_type", "image_album");
			intent.putExtra("position", position);
			intent.putExtra("entity_profile", mProfile);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, 0);
		} catch (Exception e) {
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     getProfile()", e);

		}
	}

	/**
	 * Loads only when mProfile is null. doInBackground assigns mProfile before the call finishes,
	 * so a second call after that point does nothing, whatever the outcome.
	 */
	private void getProfile() {
		try {
			if (mProfile == null) {
				putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
					Map<String, Object> map = new HashMap<String, Object>();
					@Override
					protected void onPreExecute() {
						super.onPreExecute();

						// linjieID is copied into the request map and into LinjieNo on the main
						// thread before the background work starts.
						map.put("LinjieNo", linjieID);
						LinjieNo = linjieID;
						System.out.println("此时的LinjieNo为" + LinjieNo);

					}

					@Override
					protected Boolean doInBackground(Void... params) {
						boolean result = false;
						try {
							// A fresh profile is created before the call so getData always has an
							// object to fill.
							mProfile = new NearByPeopleProfile();
							SoapObject resultObject = WebService.callWebService(
									METHOD_NAME_USERINFO, map,
									SOAP_ACTION_USERINFO);
							System.out.println(resultObject+"--OtherProfileActivity");
							// Starts the application's shared location client after every call,
							// whether or not the reply was null.
							BaseApplication.mLocationClient.start();
							if (resultObject != null) {
								System.out.println("resultObject<<<<<<resultObject");
								result = true;
								Message msg = new Message();
								msg.what = 3;
								msg.obj = resultObject;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							showCustomToast("出错了！");
						}

						return result;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						dismissLoadingDialog();
						// result is false when the reply was null or the call threw; the failure
						// toast is shown and initProfile is skipped.
						if (!result) {
							showCustomToast("数据加载失败...");

						} else {
							initProfile();

						}
					}
				});
			}
		} catch (Exception e) {
			System.out.println("OtherProfileActivity     getProfile()");
			TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     getProfile()", e);
		}
	}


	SoapObject resultObject;
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String METHOD_NAME_AddFan = "AddFan";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/"+METHOD_NAME_USERINFO;
	private String SOAP_ACTION_AddFan = "http://tempuri.org/"+METHOD_NAME_AddFan;
	String bObject;


	/**
	 * Sets mName for the chat title and the SuiBi screen. The second count view shows the
	 * LinjieQNum value stored as SuiBi. Any exception, such as a null field, stops filling views
	 * at that point.
	 */
	private void initProfile() {
		try {
			mName = mProfile.getName();
			mTextViewName.setText(mProfile.getName());
			mTextViewAge.setText(mProfile.getAge());
			mTextViewGuanZhuNum.setText(mProfile.getGuanzhuNum());
			mTextViewFenSiNum.setText(mProfile.getSuiBi());
			if ("男".equals(mProfile.getSex())) {
				mLayoutGender.setBackgroundResource(R.drawable.bg_gender_male);
				mIvGender.setImageResource(R.drawable.ic_user_male);

			} else {
				mLayoutGender.setBackgroundResource(R.drawable.bg_gender_famal);
				mIvGender.setImageResource(R.drawable.ic_user_famale);

			}
			System.out.println("头像" + mProfile.getAvatar());

			// The stored avatar value is a path appended to a fixed image base address.
			ImageLoader.getInstance().displayImage("http://api.sample-site.example/UploadImg/" + mProfile.getAvatar(), mIcon);
			mTxtLinjieId.setText(mProfile.getLinjieID());
			System.out.println("得到的LinjieID是：" + mProfile.getLinjieID());

			// Only the part before "T" is shown; an empty register time stays empty.
			mRegisterTime.setText(mProfile.getRegisterTime().split("T")[0]);
			mSign.setText(mProfile.getSignature());
			mCompany.setText(mProfile.getCompany());
			mIndustry.setText(mProfile.getCareer());
			mSchool.setText(mProfile.getSchool());
			System.out.println("得到了mSchool为："+mProfile.getSchool());
			mInterest.setText(mProfile.getInterest());
			mHangout.setText(mProfile.getPlace());
			mIntroduction.setText(mProfile.getDescription());

		} catch (Exception e) {
		}
	}

	
}
