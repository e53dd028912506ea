/*
 * Profile tab: shows the current user's avatar, nickname, number and post, follow and fan counts,
 * plus a badge for new comments. On creation it looks for a cached row in the local "user" table
 * and fills the views from it. If there is none, getInfo calls the UsersInfo SOAP method in the
 * background and posts the response to the handler, which fills the views and replaces the cached
 * row via insertUser. The comment badge mirrors the static MainTabActivity.Mynumber, refreshed at
 * once, every 5 seconds by a timer and on each resume. The timer is cancelled in onDestroy.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.AboutMeActivity;
import www.weplat.linjie.android.activity.AttentionActivity;
import www.weplat.linjie.android.activity.FansActivity;
import www.weplat.linjie.android.activity.GiftShopActivity;
import www.weplat.linjie.android.activity.GroupActivity;
import www.weplat.linjie.android.activity.ModifyInfoActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.LoadImage;
import www.weplat.linjie.android.util.WebService;

public class UserSettingActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout mLinearlayout;
	private ImageView mIcon;
	private TextView mTxt, mTxtNickname, mTxtSuiBiNum, mTxtFollowNum,
			mTxtFansNum, mTxtLinjieID,mTvCommentNumber;
	private LinearLayout mSuibi, mFollow, mFans ;
	private LinearLayout mVersion, mSetting, mIncome, llSuibi;
	private  LinearLayout mComment;
	/**
	 * Last SOAP response from getInfo, written on the background thread.
	 */
	private SoapObject resultObject;
	/**
	 * Request parameters for the UsersInfo call; its only key is "LinjieNo".
	 */
	private Map<String, Object> map;
	private LinearLayout giftShop_Lin;
	private String linjieID;
	private DBWrapper dbWrapper;
	MainTabActivity mainTabActivity;
	private String number;
	private java.util.Timer timer;
	private String METHOD_NAME_USERINFO = "UsersInfo";
	private String SOAP_ACTION_USERINFO = "http://tempuri.org/UsersInfo";
	private final String mPageName = "UserSettingActivity";
	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread even
	 * though getInfo sends from a worker; msg.obj must be the whole response, whose
	 * "UsersInfoResult" child holds the profile.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			SoapObject result = (SoapObject) msg.obj;
			System.out.println("UserInfoResult得到的result是：" + result);
			if (result != null){
				SoapObject object = (SoapObject)result.getProperty("UsersInfoResult");
				String sexw = object.getProperty("Sex").toString();
				String iconD = object.getProperty("HeadImgUrl").toString();
				String linID = object.getProperty("LinJieNo").toString();
				String nameD = object.getProperty("Name").toString();
				String suibiNum = object.getProperty("LinjieQNum").toString();
				String followNum = object.getProperty("GuanzhuNum").toString();
				String fansNum = object.getProperty("FansNum").toString();
				// Only the exact value "男" picks male_icon as the avatar background; any other
				// value, including an empty one, picks man_pic.
				if ("男".equals(sexw)){
					mIcon.setBackgroundResource(R.drawable.male_icon);
				}else {
					mIcon.setBackgroundResource(R.drawable.man_pic);
				}
				mIcon.setImageBitmap(new LoadImage(UserSettingActivity.this, mIcon).getBitmap("http://api.neighbor.example/UploadImg/"+iconD));
				mTxtNickname.setText(nameD);
				mTxtLinjieID.setText("邻街号："+linID);
				mTxtSuiBiNum.setText(suibiNum);
				mTxtFollowNum.setText(followNum);
				mTxtFansNum.setText(fansNum);
				// A failure while caching is printed and ignored, so the views already updated
				// above stay as they are.
				try {
					insertUser(object);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usersetting);
		// Read once from the static field when the screen is created; the views, the cache key and
		// the click extras all use this copy.
		linjieID = MainTabActivity.linjieID;
		System.out.println("当前邻街号的id:"+linjieID);
		dbWrapper = DBWrapper.getInstance(this);
		initViews();
		map = new HashMap<String, Object>();
		map.put("LinjieNo",linjieID);
		// A non-zero count means a cached profile exists, and the network call is skipped. getInfo
		// is only reached from here, so a cached profile is not refreshed from the server by this
		// screen. The cursor is closed right after, so initData must not keep it.
		Cursor cursor = dbWrapper.selectUsers("user", linjieID);
		if (cursor.getCount() != 0){
			initData(cursor);
		} else {
			getInfo();
		}
		cursor.close();
		System.out.println("大勇");
		initEvents();
	}
	/**
	 * 读取数据库个人信息数据
	 */
	public void initData(Cursor cursor){
		System.out.println("读取数据库里面的数据");
		// A new cursor sits before its first row, so moveToFirst is required before reading. The
		// repeated count check makes an empty cursor a no-op. Only the first row is read if there
		// are several.
		cursor.moveToFirst();
		if (cursor.getCount() != 0){
			String icon = cursor.getString(cursor.getColumnIndex("imageheader"));
			String linjieid = cursor.getString(cursor.getColumnIndex("linjieid"));
			String name = cursor.getString(cursor.getColumnIndex("nick_name"));
			String fansNum = cursor.getString(cursor.getColumnIndex("fans"));
			String attentionNum = cursor.getString(cursor.getColumnIndex("attention"));
			String notesNum = cursor.getString(cursor.getColumnIndex("notes"));
			mIcon.setImageBitmap(new LoadImage(this, mIcon).getBitmap("http://api.neighbor.example/UploadImg/"+icon));
			mTxtLinjieID.setText("邻街号："+linjieid);
			mTxtNickname.setText(name);
			mTxtSuiBiNum.setText(notesNum);
			mTxtFollowNum.setText(attentionNum);
			mTxtFansNum.setText(fansNum);
		}
	}

	@Override
	protected void initViews() {
		mIcon = (ImageView) findViewById(R.id.user_icon);
		mTxtNickname = (TextView) findViewById(R.id.user_nickname);
		mTxtSuiBiNum = (TextView) findViewById(R.id.usersetting_suibiNum);
		mTxtFollowNum = (TextView) findViewById(R.id.usersetting_followNumber);
		mSuibi = (LinearLayout) findViewById(R.id.mine_suibi);
		mFollow = (LinearLayout) findViewById(R.id.mine_follow);
		mFans = (LinearLayout) findViewById(R.id.mine_fans);
		mTxtFansNum = (TextView) findViewById(R.id.usersetting_fansNumber);
		mTxtLinjieID = (TextView) findViewById(R.id.user_linjieID);
		mVersion = (LinearLayout) findViewById(R.id.mine_ll_version);
		mSetting = (LinearLayout) findViewById(R.id.mine_ll_setting);
		mIncome = (LinearLayout) findViewById(R.id.mine_ll_income);
		mComment = (LinearLayout) findViewById(R.id.activity_usersetting_ll_comment);
		llSuibi = (LinearLayout) findViewById(R.id.mine_ll_suibi);
		mLinearlayout = (RelativeLayout) findViewById(R.id.usersetting_ll);
		mTvCommentNumber = (TextView) findViewById(R.id.activity_usersetting_comment_number);
		giftShop_Lin= (LinearLayout) findViewById(R.id.mine_ll_gift);
	}

	@Override
	protected void initEvents() {
		System.out.println("小勇");
		// changeCommentNum updates the badge right away. The timer then repeats it with delay 0
		// and period 5000 ms, on its own thread. If anything here throws, the message is printed
		// and the listeners below are still attached.
		try {
			changeCommentNum();
			timer = new java.util.Timer();
			timer.schedule(task, 0, 5000);
			System.out.println("评论的数量number是：" + number);
		} catch (Exception e) {
			System.out.println("随笔动态个数异常" + e);
		}
		mVersion.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mIncome.setOnClickListener(this);
		llSuibi.setOnClickListener(this);
		mSuibi.setOnClickListener(this);
		mFollow.setOnClickListener(this);
		mFans.setOnClickListener(this);
		mLinearlayout.setOnClickListener(this);
		mComment.setOnClickListener(this);

		giftShop_Lin.setOnClickListener(this);
	}
	/**
	 * Runs on the Timer's thread; changeCommentNum hands the view change to runOnUiThread, so the
	 * badge is only touched on the main thread.
	 */
	java.util.TimerTask task = new java.util.TimerTask() {
		@Override
		public void run() {
			try {
				changeCommentNum();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	//定义方法获得main中评论的个数
	MainTabActivity activity = new MainTabActivity();
	/**
	 * The count is copied on the calling thread, and a short-lived thread then posts the view
	 * update to the UI thread. Example: Mynumber "3" shows the badge with text "3"; "0" hides it
	 * with GONE. A null value is not equal to "0", so the badge is shown with null text.
	 */
	private void changeCommentNum() {
		number = MainTabActivity.Mynumber;
		new Thread(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!"0".equals(number)){
							mTvCommentNumber.setVisibility(View.VISIBLE);
							mTvCommentNumber.setText(number);

						}else {
							mTvCommentNumber.setVisibility(View.GONE);
						}
					}
				});
			}
		}.start();
	}


	@Override
	public void onClick(View v) {
		// Any exception while building or starting an intent is swallowed and the click does
		// nothing more.
		try {
			switch (v.getId()) {
			case R.id.usersetting_ll: // 用户信息布局
				Intent intentSet = new Intent(this, ModifyInfoActivity.class);
				intentSet.putExtra("linjieID", linjieID);
				startActivity(intentSet);
				break;
			case R.id.mine_suibi: // 随笔
				Intent intentSuiBi = new Intent(this,
						OtherProfileSuibiActivity.class);
				intentSuiBi.putExtra("linjieID", linjieID);
				// The flag extra separates opening posts from the header counter from the activity
				// row below, which sends only linjieID.
				intentSuiBi.putExtra("flag", true);
				startActivity(intentSuiBi);
				break;
			case R.id.mine_follow:
				Intent intentFollow = new Intent(this,AttentionActivity.class);
				intentFollow.putExtra("linjieID", linjieID);
				startActivity(intentFollow);
				break;
			case R.id.mine_fans:
				Intent intentFans = new Intent(this,FansActivity.class);
				intentFans.putExtra("linjieID", linjieID);
				startActivity(intentFans);
				break;
			case R.id.mine_ll_suibi: // 活动--活动随笔
				Intent intentllSuiBi = new Intent(this,
						OtherProfileSuibiActivity.class);
				intentllSuiBi.putExtra("linjieID", linjieID);
				startActivity(intentllSuiBi);
				break;
			case R.id.activity_usersetting_ll_comment:
				startActivity(new Intent(this, AboutMeActivity.class));
				// Marks the comment list as visited, so onResume hides the badge on return. The
				// changeCommentNum call that follows there posts its own update, which shows the
				// badge again if Mynumber is still not "0".
				commentClicked = 1;
				break;
			case R.id.mine_ll_setting: // 设置
				startActivity(SettingActivity.class);
				break;
			case R.id.mine_ll_version: // 版本
				startActivity(VersionActivity.class);
				break;
			case R.id.mine_ll_income: // 群空间
				startActivity(GroupActivity.class);
				break;
			case R.id.mine_ll_gift:
				Intent intentgift = new Intent(this,GiftShopActivity.class);
				startActivity(intentgift);
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
	}

	public void getInfo() {
		// onPreExecute shows a toast, the work runs off the UI thread, and onPostExecute dismisses
		// the loading dialog whatever the result.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showCustomToast("正在获取信息,请稍后...");
			}
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The key is re-read from the static field at call time, overwriting the value
					// put in onCreate.
					map.put("LinjieNo",MainTabActivity.linjieID);
					resultObject = WebService.callWebService(METHOD_NAME_USERINFO, map, SOAP_ACTION_USERINFO);
					if (resultObject != null){
						System.out.println("得到的resultObject是：" +resultObject);
						Message msg = new Message();
						msg.obj = resultObject;
						// Only a non-null response reaches the handler. A null response, or an
						// exception, ends with false and leaves the views blank.
						UserSettingActivity.this.handler.sendMessage(msg);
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
				if (result){

				}
			}
		});
	}
	/**
	 * 数据插入数据库
	 * @param resultInfo
	 */
	public void insertUser(SoapObject resultInfo){
		System.out.println("我的信息向数据库添加数据");
		// Deleting before inserting keeps at most one cached row per linjieID across repeated
		// fetches.
		dbWrapper.deleteUser(linjieID);
		NearByPeopleProfile userInfo = new NearByPeopleProfile();
		userInfo.setLinjieID(linjieID);
		// Appending "" turns each property into a String, so a missing property is stored as the
		// text "null".
		userInfo.setAvatar(resultInfo.getProperty("HeadImgUrl") + "");
		userInfo.setName(resultInfo.getProperty("Name") + "");
		userInfo.setFansNum(resultInfo.getProperty("FansNum") + "");
		userInfo.setGuanzhuNum(resultInfo.getProperty("GuanzhuNum") + "");
		userInfo.setSuiBi(resultInfo.getProperty("LinjieQNum") + "");
		String image = userInfo.getAvatar();
		String fansNum = userInfo.getFansNum();
		System.out.println("图片和粉丝数：" + image + fansNum);
		dbWrapper.insertUsers("user", userInfo);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key skips super.onKeyDown, so Activity's default key handling
		// does not start from this screen.
		return false;
	}
	private int commentClicked = 0;

	@Override
	public void onDestroy() {
		// The null check covers the case where initEvents threw before the timer was created.
		// Cancelling stops the 5-second refresh after destruction.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Page-end and page-start calls are paired across onPause and onResume, so the analytics
		// SDK times each visit under mPageName.
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		// A pending postCount check: the badge is hidden first, then changeCommentNum posts an
		// update from the current Mynumber, which wins because it runs later.
		if (commentClicked == 1){
			mTvCommentNumber.setVisibility(View.GONE);
		}
		changeCommentNum();
	}
}
