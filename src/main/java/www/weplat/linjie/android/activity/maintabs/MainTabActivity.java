/*
 * Runs the app's main tab screen: it reads the signed-in account into the static linjieID,
 * connects it to Rong IM, builds five bottom tabs and keeps their badges and some cached data
 * current. Network calls run on plain background threads, and results that touch views come back
 * to the main thread through the handlers Handler or runOnUiThread. timer1 posts a location
 * refresh every ten minutes. infoTimer polls a count every ten seconds, updates the "me" badge and
 * raises a notification when the count rises. onCreate must set linjieID and create infoNumber and
 * the badge views before onResume calls initData, which reads them.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.testin.agent.TestinAgent;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.ChoosePhotoactivity;
import www.weplat.linjie.android.activity.OtherProfileJieShaoActivity;
import www.weplat.linjie.android.activity.PostActivity;
import www.weplat.linjie.android.activity.SendtextActivity;
import www.weplat.linjie.android.connRong;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.popupwindow.SendEssayPopupWindow;
import www.weplat.linjie.android.util.Preference;
import www.weplat.linjie.android.util.UpdateInfoNumber;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;

/**
 * 主界面
 * 
 */
public class MainTabActivity extends TabActivity {

	/**
	 * Unread-chat badge inside the chat tab indicator; assigned in initTabs and written by
	 * initData, so initTabs must run before the first onResume.
	 */
	private HandyTextView number;
	/**
	 * Badge on the "me" tab; hidden when created and shown by task1 only while the polled count is
	 * non-zero.
	 */
	private TextView discoveryNumber;
	/**
	 * Count as a string from UpdateInfoNumber; task1 parses it with Integer.parseInt, so a null or
	 * non-numeric value throws there and that poll does nothing.
	 */
	public static String Mynumber;
	DBWrapper dbWrapper;
	/**
	 * fileName and fileRoot together locate the crash log that postToServer uploads:
	 * crash-User.txt in a crash folder on external storage.
	 */
	private String fileName;
	private File fileRoot;
	private String mImageUrl;
	/**
	 * Fires the location refresh task; cancelled in onDestroy.
	 */
	private Timer timer1;
	/**
	 * Created lazily by initData and kept non-null afterwards, so repeated onResume calls reuse
	 * the same ten-second poll.
	 */
	private Timer infoTimer;


	/********** 底部Tab标签部分 **********/
	private TabHost mTabHost;
	private String userName = "User";
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/UsersInfo";
	private SoapObject resultObject;
	/**
	 * Rebuilt by each getLatitude call and read by the upload thread started from the handler.
	 */
	private Map<String, Object> mMap;
	private String METHOD_NAME_UPLOADFILE = "UploadFileLog";
	private String SOAP_ACTION_UPLOADFILE = "http://tempuri.org/UploadFileLog";
	/**
	 * Set in onCreate from the "accont" preference and sent as "LinjieNo" by every request here.
	 */
	public static String linjieID;
	public static String name;
	public static String sex;
	public final String NAME_METHOD_SelectGroupsByTypeID = "SelectGroupsByTypeID";// 按照活动类型查看所有群，取某一个
	public final String SOAP_ACTION_SelectGroupsByTypeID = "http://tempuri.org/SelectGroupsByTypeID";

	public List<Friend> friendd = null;
	UpdateInfoNumber infoNumber;
	/**
	 * Dialog id passed to showDialog; onCreateDialog builds the first-essay prompt for id 2.
	 */
	public int Info = 2;
	/**
	 * Total unread chat messages, from Rong in onResume or from the send_noread_message broadcast;
	 * zero or negative hides the badge.
	 */
	private int numbermessage = 0;
	MyBroadcastReciver mReceiver;
	/**
	 * Every notification uses this one id, so a new one replaces the one already shown.
	 */
	final int NOTIFYID_1 = 0x123;
	public List<Friend> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintabs);
		TestinAgent.setUserInfo(linjieID);      //自定义崩溃日志参数，方便用户查看自己帐号
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);             //日志管理工具
		dbWrapper = DBWrapper.getInstance(this);
		Preference pref = new Preference(this);
		linjieID = (String) pref.getPreference().get("accont");
		System.out.println("当前用户的邻街号为maintab：" + linjieID);
		// Only a "Mode" extra of "1" shows the welcome prompt; any other value or none skips it.
		String message = getIntent().getStringExtra("Mode");
		connRong mRong = new connRong();
		mRong.connRongyun(linjieID);            //登录融云
		mRong.setGetUserInfoProvider(linjieID);  //得到用户信息
		mRong.setGetFriendsProvider(linjieID);   //得到好友
		mRong.setGetGroupUserInfoProvider(linjieID); //得到群组成员的信息
		if ("1".equals(message)) {			
			showDialog(Info);     //提示发布第一条随笔
		}
		initViews();
		// Captured by the thread below, so the user-info request always carries the account read
		// above.
		Map<String, Object> maps1 = new HashMap<String, Object>();
		maps1.put("LinjieNo", linjieID);
		// The SOAP call runs off the main thread; its result, possibly null, goes to handlers with
		// what 1, which fills the static name and sex.
		new Thread() {               //得到用户的信息
			public void run() {
				resultObject = www.weplat.linjie.android.util.WebService
						.callWebService(METHOD_NAME_USERINFO, maps1,
								SOAP_ACTION_USERINFO);
				Message msg = new Message();
				msg.what = 1;
				msg.obj = resultObject;
				handlers.sendMessage(msg);
			}
		}.start();
		// Tapping a user portrait in a Rong conversation opens that user's profile with their id
		// as the "linjieID" extra.
		RongIM.setConversationBehaviorListener(new RongIM.ConversationBehaviorListener() {
					@Override
					public boolean onClickUserPortrait(Context context,
							RongIMClient.ConversationType conversationType,
							RongIMClient.UserInfo user) {
						Intent in = new Intent(MainTabActivity.this,
								OtherProfileJieShaoActivity.class);
				
						in.putExtra("linjieID", user.getUserId());
						startActivity(in);
						return false;
					}

					@Override
					public boolean onClickMessage(Context context,
							RongIMClient.Message message) {
						return false;
					}
				});

		// Any "jason.broadcast.action" broadcast makes broadcastReceiver refresh Mynumber;
		// unregistered in onDestroy.
		IntentFilter inf = new IntentFilter("jason.broadcast.action");
		registerReceiver(broadcastReceiver, inf);
		// Starts six independent threads, one per type id 7 to 12, each storing its first group in
		// its own table; they finish in no fixed order.
		TheSameCityFirstGroup("thesamecityksonggroup", "7");  //获取群组的信息
		TheSameCityFirstGroup("thesamecityfilmgroup", "8");
		TheSameCityFirstGroup("thesamecitydinnergroup", "9");
		TheSameCityFirstGroup("thesamecitydancegroup", "10");
		TheSameCityFirstGroup("thesamecitybingdategroup", "11");
		TheSameCityFirstGroup("thesamecitytravelgroup", "12");
	}

	/**
	 * Fetches the groups of one type for the current account and stores the first one into the
	 * given table. The reply is read as SelectGroupsByTypeIDResult, then property 1 as the group
	 * list; a list printing as "anyType{}" means no groups and nothing is stored. Otherwise the
	 * first child's first child supplies GroupsNo, GroupsNickname and MembersCount. A null reply
	 * is ignored. Any cast or lookup failure is caught and printed, so a bad reply never stops the
	 * other five threads.
	 */
	public void TheSameCityFirstGroup(final String table, final String typeid) {
		new Thread() {
			public void run() {
				super.run();
				try {
					Map<String, Object> maps = new HashMap<String, Object>();
					maps.put("LinjieNo", linjieID);
					maps.put("TypeID", typeid);
					SoapObject resultObject = WebService.callWebService(
							NAME_METHOD_SelectGroupsByTypeID, maps,
							SOAP_ACTION_SelectGroupsByTypeID);
					if (resultObject != null) {
						SoapObject ress = (SoapObject) resultObject
								.getProperty("SelectGroupsByTypeIDResult");
						SoapObject groups = (SoapObject) ress.getProperty(1);
						if (groups.toString().equals("anyType{}")) {
							System.out.println("没有群，需要创建anyType{}");
						} else {
							SoapObject sj = (SoapObject) ((SoapObject) groups
									.getProperty(0)).getProperty(0);
							String groupno = sj.getProperty("GroupsNo")
									.toString();
							String dbgroupname = sj.getProperty(
									"GroupsNickname").toString();
							String dbgroupnum = sj.getProperty("MembersCount")
									.toString();
							dbWrapper.insertThesamecitygroup(table, linjieID,
									groupno, dbgroupname, dbgroupnum);
							System.out
									.println("存在群组，向数据库添加数据： " + typeid);
						}
					}
				} catch (Exception e) {
					System.out.println("通过类型查询第一个群异常：" + e);
				}
			}
		}.start();
	}

	/**
	 * Built on the main thread, so messages from worker threads and timers are handled there,
	 * where views and Toasts may be used.
	 */
	Handler handlers = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:      //得到网络返回的信息
				SoapObject resul = (SoapObject) msg.obj;
				// A failed request leaves name and sex with whatever values they held before.
				if (resul != null) {
					SoapObject soapObjects = (SoapObject) resul
							.getProperty("UsersInfoResult");
					name = soapObjects.getProperty("Name").toString();
					sex = soapObjects.getProperty("Sex").toString();
				}
				break;
			case 3:
				// Location work is triggered from timer1 through this message because getLatitude
				// may show a Toast, which needs the main thread.
				BaseApplication.mLocationClient.start();
				// The update is posted only when getLatitude found a usable fix and filled mMap.
				if (getLatitude()) {
					new Thread() {
						public void run() {
							WebService
									.callWebServiceForUpdateLocationtime(mMap);
						}
					}.start();

				}
				break;
			}
		}

	};
	/**
	 * getTabHost and initTabs run first because initData later writes to the badge views that
	 * initTabs finds.
	 */
	private void initViews() {
		mTabHost = getTabHost();
		initTabs();
		timer1 = new Timer();
		fileName = "crash-" + userName + ".txt";
		fileRoot = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/crash");
	    // Delay 0 means the first location refresh is queued at once, then every 600000 ms (ten
	    // minutes); a TimerTask can be scheduled only once, so this method must not run twice.
	    timer1.schedule(task, 0, 600000);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("send_noread_message");
		mReceiver = new MyBroadcastReciver();
		registerReceiver(mReceiver, intentFilter);

		// Must exist before onResume, because task1 calls getInfoNumber on it.
		infoNumber = new UpdateInfoNumber(linjieID);
		Mynumber = infoNumber.getInfoNumber();
		System.out.println(infoNumber.getInfoNumber() + "动态个数  ooo"
				+ Mynumber);
		// Tapping the essay tab label opens a bottom popup whose three choices start the
		// text-essay, photo and post screens.
		final LinearLayout chatTabLabel = (LinearLayout) findViewById(R.id.tab_chat_label_Rel);
		chatTabLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SendEssayPopupWindow topBar = new SendEssayPopupWindow(
						MainTabActivity.this);
				topBar.showAtLocation(chatTabLabel, Gravity.BOTTOM, 0, 0);
				topBar.setOnSendTextEssayClickListener(new BasePopupWindow.OnSendTextEssayClickListener() {

					@Override
					public Void onClick() {
						Intent in = new Intent(MainTabActivity.this,
								SendtextActivity.class);
						startActivity(in);
						return null;
					}
				});
				topBar.setOnSendPhotoEssayClickListener(new BasePopupWindow.OnSendPhotoEssayClickListener() {

					@Override
					public Void onClick() {
						Intent in = new Intent(MainTabActivity.this,
								ChoosePhotoactivity.class);
						
						startActivity(in);
						return null;
					}
				});
				topBar.setOnPostActivityClickListener(new BasePopupWindow.OnPostActivityClickListener() {
							
					@Override
					public void OnClick() {
						Intent in = new Intent(MainTabActivity.this, PostActivity.class);
						
						startActivity(in);
						
					}
				});
			}
		});
	}

	/**
	 * Runs on the Timer thread and only forwards what 3 to handlers, so the location work happens
	 * on the main thread.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			Message mes = new Message();
			mes.what = 3;
			handlers.sendMessage(mes);
		}
	};

	/**
	 * Adds five tabs in this order: nearby, same city, essay, chat and me. Tags are activity class
	 * names except the essay tab's literal tag. Only the first tab is wrapped in try, so a failure
	 * there is printed and the remaining tabs are still added.
	 */
	@SuppressWarnings("deprecation")
	private void initTabs() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// 附近
		try {
			View locationView = inflater.inflate(
					R.layout.common_bottombar_tab_site, null);
			TabHost.TabSpec locationTabSpec = mTabHost.newTabSpec(NearByFeedsActivity.class.getName())
					.setIndicator(locationView);
			locationTabSpec.setContent(new Intent(this,
					NearByFeedsActivity.class));
			mTabHost.addTab(locationTabSpec);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 同城

		View friendscircleView = inflater.inflate(
				R.layout.common_bottombar_tab_circle, null);
		TabHost.TabSpec nearStoreTabSpec;
		nearStoreTabSpec = mTabHost.newTabSpec(TheSameMeeting.class.getName())
				.setIndicator(friendscircleView);
		nearStoreTabSpec.setContent(new Intent(this, TheSameMeeting.class));
		mTabHost.addTab(nearStoreTabSpec);

		// 随笔
		View sessionListView = inflater.inflate(
				R.layout.common_bottombar_tab_chat, null);
	
		TabHost.TabSpec sessionListTabSpec = mTabHost.newTabSpec("发送随笔")
				.setIndicator(sessionListView);
		sessionListTabSpec.setContent(new Intent(this,
				SendtextActivity.class));
		mTabHost.addTab(sessionListTabSpec);


		// 聊天
		View contactView = inflater.inflate(
				R.layout.common_bottombar_tab_friend, null);
		// The chat badge is looked up inside its own indicator view, not the activity layout.
		number = (HandyTextView) contactView
				.findViewById(R.id.tab_chat_number);
		TabHost.TabSpec contactTabSpec = mTabHost.newTabSpec(SessionListActivity.class.getName())
				.setIndicator(contactView);
		contactTabSpec.setContent(new Intent(this, SessionListActivity.class));
		mTabHost.addTab(contactTabSpec);

		// 我
		View userSettingView = inflater.inflate(
				R.layout.common_bottombar_tab_profile, null);
		discoveryNumber = (TextView) userSettingView
				.findViewById(R.id.tab_discovery_number);
		TabHost.TabSpec userSettingTabSpec = mTabHost.newTabSpec(UserSettingActivity.class.getName())
				.setIndicator(userSettingView);
		// Hidden until task1 finds a non-zero count.
		discoveryNumber.setVisibility(View.GONE);
		userSettingTabSpec.setContent(new Intent(this,
				UserSettingActivity.class));
		mTabHost.addTab(userSettingTabSpec);
		
	}
	/****************** 底部Tab标签部分 *********************/

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Ids 1 and 2 build non-cancelable prompts sharing the Info listener; "跳过" only dismisses,
		// and other ids go to the default handling.
		Dialog dialog = null;
		switch (id) {
		case 2:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2
					.setMessage("欢迎登陆邻街，去跟大家打个招呼吧，是否发布第一条随笔")
					.setNegativeButton("跳过", null)
					.setPositiveButton("发布随笔", new Info()).setCancelable(false);
			dialog = builder2.create();
			break;
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("欢迎登陆邻街，您还没有完善资料，是否现在完善")
					.setNegativeButton("跳过", null)
					.setPositiveButton("完善资料", new Info()).setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}
	/**
	 * Acts only on the positive button, opening SendtextActivity with the "modify" extra; any
	 * other button does nothing.
	 */
	class Info implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intentSet = new Intent(MainTabActivity.this,
						SendtextActivity.class);
				intentSet.putExtra("modify", "modify");
				
				startActivity(intentSet);
				break;
			default:
				break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the whole task to the background instead of finishing, so the timers and
		// receivers stay active.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}// 后台运行

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Fetched again if null, since tab code may run before onCreate has finished.
		if (null == mTabHost) {
			mTabHost = getTabHost();
		}
		// Without a Rong instance the previous unread count is kept.
		if (RongIM.getInstance() != null) {
			numbermessage = RongIM.getInstance().getTotalUnreadCount();
		}
		initData();
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered during onCreate, so both are released here.
		unregisterReceiver(mReceiver);// 注销接收者
		unregisterReceiver(broadcastReceiver);
		if (timer1 != null) {
			timer1.cancel();
		}
		if (infoTimer != null) {
			infoTimer.cancel();
		}
		// Drops queued what 1 and what 3 messages so none run after destroy.
		handlers.removeCallbacksAndMessages(null);
	}

	protected void initData() {

		try {
			// The null check keeps one ten-second poll no matter how many times onResume or the
			// unread broadcast call this method.
			if (infoTimer == null) {
				infoTimer = new Timer();
				infoTimer.schedule(task1, 0, 10000);
			}
		} catch (Exception e) {
			System.out.println("未读信息个数的异常" + e);
		}
		// Example: 0 or -1 hides the badge, 150 shows "99+", and 5 shows "5".
		if (numbermessage <= 0) {
			number.setText("");
			number.setVisibility(View.GONE);
		 } else if (numbermessage > 99) {
			 number.setVisibility(View.VISIBLE);
			 number.setText("99+");

		 } else {
			 number.setVisibility(View.VISIBLE);
			 number.setText(numbermessage + "");
		

		}
	}

	// 从Application获取经纬度
	public boolean getLatitude() {
		// Returns true and fills mMap only when neither coordinate prints as "4.9E-324", the
		// string form of Double.MIN_VALUE. Otherwise mMap stays empty and a Toast asks the user to
		// allow location access. Latitude is stored under the key "dimension".
		boolean isGetDate = false;
		mMap = new HashMap<String, Object>();
		if (!("4.9E-324".equals(BaseApplication.mLongitude + ""))
				&& !("4.9E-324".equals(BaseApplication.mLatitude + ""))) {
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			System.out.println("得到了：" + mMap.get("longitude") + "和"
					+ mMap.get("dimension"));
			mMap.put("LinjieNo", linjieID);
			isGetDate = true;
		} else {
			Toast.makeText(this, "获取位置失败，请在权限管理中允许邻街获取您的位置信息",
					Toast.LENGTH_SHORT).show();
		}
		return isGetDate;
	}

	/**
	 * Uploads the crash log, if present, on a new thread after a two-second pause. The whole file
	 * is read into memory in 8129-byte chunks, Base64-encoded and sent as one string. The file is
	 * deleted only after the call returns; if anything throws first it is kept, so a later call
	 * sends it again.
	 */
	public void postToServer() {
		if(!TextUtils.isEmpty(fileName)){
			File file = new File(fileRoot, fileName);
			if(file.exists()){
				new Thread(){
					public void run() { 
						FileInputStream fis = null;

				        try {
	            System.out.println("log日志保存上传服务器+++开始===");
	            Thread.sleep(2000);
	            mImageUrl = file.getAbsolutePath();
	            System.out.println("错误日志： " + fileName);
	            fis = new FileInputStream(mImageUrl);
	            System.out.println(mImageUrl
	                    + "--------log日志保存上传服务器-----srcUrl +File.separator+ fileName");
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            byte[] buffer = new byte[8129];
	            int count = 0;
	            while ((count = fis.read(buffer)) >= 0) {
	                baos.write(buffer, 0, count);
	            }
	            String uploadBuffer = new String(Base64.encode(baos
	                    .toByteArray()));
	            String result = www.weplat.linjie.android.util.WebService
	                    .connectWebService(METHOD_NAME_UPLOADFILE,
	                            SOAP_ACTION_UPLOADFILE, uploadBuffer);
	            System.out.println(result + "-log日志保存上传服务器+--result");
	            file.delete();
				        } catch (InterruptedException e) {
				            e.printStackTrace();
				        } catch (Exception e) {
				            e.printStackTrace();
				        } finally {
				            try {
				                if (fis != null) {
				                    fis.close();
				                }
				            } catch (IOException e) {
				                e.printStackTrace();
				            }
				        }
					};
				}.start();
			}
		}

		
		
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		// Replaces infoNumber, so task1 polls the new instance from here on. Then it copies its
		// result field into Mynumber after a two-second sleep on the thread running this receiver.
		public void onReceive(Context context, Intent intent) {
			infoNumber = new UpdateInfoNumber(linjieID);
			try {
				Thread.sleep(2000);
				Mynumber = infoNumber.result;
				System.out.println(infoNumber.result + "wode动态个数  "
						+ Mynumber);

			} catch (InterruptedException e) {
				System.out.println("主界面数据更新异常" + e);
			}
		
		}
	};

	/**
	 * Runs every ten seconds on infoTimer's thread. Badge changes go through runOnUiThread. A
	 * notification opening AboutMeActivity is raised only when the count exceeds Flag. Example:
	 * Flag 0 and count 3 notifies and sets Flag to 3. A later 3 does nothing. A drop to 1 updates
	 * the badge but leaves Flag at 3, so no new notification comes until the count passes 3. Parse
	 * or service errors are printed and skip the whole poll.
	 */
	TimerTask task1 = new TimerTask() {

		@Override
		public void run() {
			try {
				Mynumber = infoNumber.getInfoNumber();

				final int iMynumber = Integer.parseInt(Mynumber);

				System.out.println(iMynumber + "随笔动态个数我men sdfaasd的 task"
						+ iMynumber);
				new Thread() {
					public void run() {
						MainTabActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (iMynumber != 0) {
									discoveryNumber.setVisibility(View.VISIBLE);
									discoveryNumber.setText(Mynumber);
								}

								else {
									discoveryNumber.setVisibility(View.GONE);

								}
							}
						});

					}
				}.start();
				if (Flag < iMynumber) {
					NotificationManager manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE); // 创建通知

					Notification notification = new Notification();
					notification.icon = R.drawable.appcon;// 哪个图标
					notification.when = System.currentTimeMillis();// 通知的时间
					notification.defaults = Notification.DEFAULT_ALL;// 设置所有样式
					notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后，通知自动消失
					// 点击之后开启的新Activity
					Intent intent = new Intent(MainTabActivity.this,
							AboutMeActivity.class);
					PendingIntent pi = PendingIntent.getActivity(
							MainTabActivity.this, 0, intent, 0);
					notification.setLatestEventInfo(MainTabActivity.this,
							"邻街", "您有新的回复啦", pi);// 需要在通知栏要显示的东西
					manager.notify(NOTIFYID_1, notification);// 显示通知
					Flag = iMynumber;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
	};
	/**
	 * Highest count already notified; starts at 0 and only rises.
	 */
	private int Flag = 0;

	/**
	 * 为相关信息数目改变的事件编写的类，在initViews()里面进行注册
	 * 
	 */

	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// 为未读信息个数改变事件编写内容
			if (intent.getAction().equals("send_noread_message")) {
				// A missing extra gives -1, which hides the badge; initData then only redraws it,
				// since infoTimer already exists.
				numbermessage = intent.getIntExtra("rongCloud", -1);
				initData();

			}

		}

	}


}
