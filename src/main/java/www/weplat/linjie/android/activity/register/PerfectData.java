/*
 * Lets a user who arrives with platform identity extras (name, sex, unionid, terrace) either
 * register a new account or bind an existing numeric account, then logs in. The main button's
 * label picks the path: registering runs validate then praseAddBinding, while binding runs
 * isnullEdt then parseSelectPlatformBindingByLinjieNo. Each SOAP call runs in an AsyncTask and
 * posts its reply to handler by a what code, and the handler chains the next call: code 4 leads to
 * parseAddBindingOldLinjie, and codes 2 and 3 lead to loginAccout. An avatar chosen by album or
 * camera passes through onActivityResult and initDate, whose upload leaves the URL in headImgurl
 * for AddBinding.
 */
package www.weplat.linjie.android.activity.register;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.connRong;
import www.weplat.linjie.android.util.DateUtils;
import www.weplat.linjie.android.util.FileUtils;
import www.weplat.linjie.android.util.PhotoUtils;
import www.weplat.linjie.android.util.Preference;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * One onClick switch serves every clickable view, and the DatePicker reports each change to
 * onDateChanged on this same object.
 */
public class PerfectData extends BaseActivity implements View.OnClickListener,
		DatePicker.OnDateChangedListener {
	/**
	 * The create panel and the binding panel are switched by the create_account and
	 * binding_account buttons; each button shows one panel and hides the other.
	 */
	private RelativeLayout create_RelativeLayout;
	private LinearLayout binding_accLinearLayout;
	// 创建新账号和绑定账号
	private Button create_account, binding_account;
	// 登陆按钮
	private Button login_btn;
	// 用户名表单
	private EditText name_login;
	// 出生日期
	private TextView brithday;
	// 男女选择
	private LinearLayout male_Lin, male_Lin_gray, female_Lin, female_Lin_gray;
	/**
	 * Shows the chosen avatar bitmap, or the default header drawable when no picture could be
	 * decoded.
	 */
	private ImageView headImageView;
	/**
	 * Container around the DatePicker; a tap on the birthday text makes it visible.
	 */
	private LinearLayout datepicker_Lin;
	// datepicker控件
	private DatePicker mDpBirthday;
	/**
	 * Tapping photo starts the album pick and tapping photograph starts the camera; both results
	 * come back through onActivityResult.
	 */
	private TextView photo, photograph;
	/**
	 * Path of the last chosen picture; onActivityResult sets it and initDate reads the file at
	 * this path for upload.
	 */
	private String mPath;
	// 用于存放属性的Map集合
	private Map<String, Object> mMap;
	// 日历控件
	private Calendar mCalendar;
	// 截取到的相册中图片
	private Bitmap mUserPhoto;
	private StepPhoto mStepPhoto;
	// 通过现场拍摄获得到的图片
	private String mTakePicturePath;
	// 日历显示控件
	private TextView mHtvBirthday;

	/**
	 * Public static, so the last birthday text stays readable from other classes after this
	 * activity is gone.
	 */
	public static String mBirthday = null;
	public static String mConstellation = null;

	// 选择日期
	private Date mSelectDate;
	/**
	 * Upper bound for the birthday; onDateChanged rejects any picked date after it.
	 */
	private Date mMaxDate;

	/**
	 * Copied from the launching intent's extras in initEvents; unionid and terrace are later sent
	 * as Unionid and Platform in the binding calls.
	 */
	private String name, sex, unionid, terrace;
	// 账号
	private EditText accountText;
	// 密码
	private EditText passwordText;

	/**
	 * New-account password, accepted by validate only at 6 to 15 characters after trimming.
	 */
	private EditText passwordText2;

	/**
	 * Confirmation field; validate requires its trimmed text to equal the trimmed password.
	 */
	private EditText passwordText2Two;

	/**
	 * Untrimmed text of passwordText2, sent as Password to AddBinding.
	 */
	private String passwordString;
	/**
	 * Default label, replaced in flushBirthday during initData by the value for the default date.
	 */
	private String constellation = "处女座";
	/**
	 * Sent unchanged as PhoneType in the AddBinding request.
	 */
	private String phoneType = "Android";
	/**
	 * Replaced by TextUtils.getAge in flushBirthday; onClick refuses registration while it is
	 * below 17.
	 */
	private int age = 17;
	/**
	 * linjieName and linjieSex are filled by praseAddBinding; linjieNo comes from the AddBinding
	 * reply in handler case 2 and becomes the login account in register mode.
	 */
	public static String linjieName, linjieSex, linjieNo;

	/**
	 * Base64 text of the avatar file, written by initDate and read by its upload thread.
	 */
	private String uploadBuffer;
	/**
	 * Avatar URL returned by UploadFile; it stays null until the upload thread assigns it, and
	 * AddBinding sends whatever it holds at that moment as ImaUrl.
	 */
	private String headImgurl;

	/**
	 * 在onCreate()中执行一些初始化操作，加载布局，获取实例。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views, and initEvents and initData both
		// use the views found there, so this order is required.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.quick_login);
		initViews();
		initEvents();
		initData();
	}

	/**
	 * 对从布局文件中获取的实例进行初始化。
	 */
	@Override
	protected void initViews() {
		// Each id must exist in the quick_login layout with the type cast here, or later calls on
		// the field fail.
		name_login = (EditText) findViewById(R.id.name_quick_login);
		male_Lin = (LinearLayout) findViewById(R.id.male_linear_quick_login);
		male_Lin_gray = (LinearLayout) findViewById(R.id.male_linear_quick_login_gray);
		female_Lin = (LinearLayout) findViewById(R.id.famale_linear_quick_login);
		female_Lin_gray = (LinearLayout) findViewById(R.id.famale_linear_quick_login_gray);
		login_btn = (Button) findViewById(R.id.comein_linjie_btn);
		headImageView = (ImageView) findViewById(R.id.image_head_complete_data);
		datepicker_Lin = (LinearLayout) findViewById(R.id.datepicker);
		mDpBirthday = (DatePicker) findViewById(R.id.reg_birthday_dp_birthday);
		photo = (TextView) findViewById(R.id.select_photo);
		photograph = (TextView) findViewById(R.id.photograph);
		mHtvBirthday = (TextView) findViewById(R.id.birthday_login);
		create_account = (Button) findViewById(R.id.create_account);
		binding_account = (Button) findViewById(R.id.bingding_account);
		binding_accLinearLayout = (LinearLayout) findViewById(R.id.binding_account_Lin);
		create_RelativeLayout = (RelativeLayout) findViewById(R.id.create_account_Rel);
		accountText = (EditText) findViewById(R.id.linjie_account);
		passwordText = (EditText) findViewById(R.id.password_login);
		passwordText2 = (EditText) findViewById(R.id.password_new_account);
		passwordText2Two = (EditText) findViewById(R.id.password_new_account_two);
	}

	/**
	 * 事件的监听与处理代码。
	 */
	@Override
	protected void initEvents() {
		// Any of these extras may be missing, in which case the field is null.
		Intent login_intent = this.getIntent();
		name = login_intent.getStringExtra("name");
		sex = login_intent.getStringExtra("sex");
		unionid = login_intent.getStringExtra("unionid");
		terrace = login_intent.getStringExtra("terrace");
		name_login.setText(name);
		// Sex may arrive as text or as the codes "1" and "2"; any other value, including null,
		// leaves both tile pairs as the layout sets them.
		if ("男".equals(sex) || "1".equals(sex)) {
			male_Lin.setVisibility(View.VISIBLE);
			male_Lin_gray.setVisibility(View.GONE);
		} else if ("女".equals(sex) || "2".equals(sex)) {
			female_Lin.setVisibility(View.VISIBLE);
			female_Lin_gray.setVisibility(View.GONE);
		}
		// Every clickable view routes to the shared onClick switch.
		login_btn.setOnClickListener(this);
		male_Lin.setOnClickListener(this);
		male_Lin_gray.setOnClickListener(this);
		female_Lin.setOnClickListener(this);
		female_Lin_gray.setOnClickListener(this);
		mHtvBirthday.setOnClickListener(this);
		photo.setOnClickListener(this);
		photograph.setOnClickListener(this);
		create_account.setOnClickListener(this);
		binding_account.setOnClickListener(this);
	}

	/**
	 * 业务逻辑代码
	 */
	private void initData() {
		// Initial birthday selection is 1 January 1990.
		mSelectDate = DateUtils.getDate("19900101");

		Calendar c = Calendar.getInstance();
		// Sets the year to its own value, so mMaxDate is simply the moment initData runs.
		c.set(Calendar.YEAR, c.get(Calendar.YEAR));
		mMaxDate = c.getTime();

		mCalendar = Calendar.getInstance();
		mCalendar.setTime(mSelectDate);
		// Calendar and DatePicker both use 0-based months, so the fields pass straight through;
		// this also registers the activity as the change listener.
		mDpBirthday.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
				this);
		// Computes age and constellation for the default date so the age gate has a value before
		// the user touches the picker.
		flushBirthday(mCalendar);
	}

	private void flushBirthday(Calendar currentCalendar) {
		String birthDate = "" + currentCalendar.get(Calendar.YEAR) + "-"
				+ (currentCalendar.get(Calendar.MONTH) + 1) + "-"
				+ currentCalendar.get(Calendar.DAY_OF_MONTH);
		// Gets the 1-based month, so 1 January 1990 passes month 1, day 1.
		constellation = TextUtils.getconstellation(
				currentCalendar.get(Calendar.MONTH) + 1,
				currentCalendar.get(Calendar.DAY_OF_MONTH));
		mSelectDate = currentCalendar.getTime();
		// Gets the raw 0-based month, unlike getconstellation just above, which gets month + 1.
		age = TextUtils.getAge(currentCalendar.get(Calendar.YEAR),
				currentCalendar.get(Calendar.MONTH),
				currentCalendar.get(Calendar.DAY_OF_MONTH));
		// Copies whatever the birthday TextView shows; this method never writes that TextView
		// itself.
		mBirthday = mHtvBirthday.getText().toString();
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// A fresh Calendar keeps the current time of day, and set only replaces year, month and
		// day.
		mCalendar = Calendar.getInstance();
		mCalendar.set(year, monthOfYear, dayOfMonth);
		// A date later than mMaxDate, such as a future year, shows a toast and returns, leaving
		// age, constellation and the text unchanged while the picker still shows the bad date.
		if (mCalendar.getTime().after(mMaxDate)) {
			showCustomToast("输入时间有误，请重新输入");
			return;
		} else {
			flushBirthday(mCalendar);
		}
		// The text uses a 1-based month: picking year 1995, monthOfYear 2 and day 7 shows
		// "1995-3-7".
		int birhtmonth = monthOfYear + 1;
		mHtvBirthday.setText(year + "-" + birhtmonth + "-" + dayOfMonth);
		constellation = TextUtils.getconstellation(birhtmonth, dayOfMonth);
		// Refreshed after setText, because the copy made inside flushBirthday above read the old
		// text.
		mBirthday = mHtvBirthday.getText().toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_account:
			// The button label is the mode flag; the comein_linjie_btn case and loginAccout
			// compare against these exact strings, so all three must change together.
			login_btn.setText("进入邻街");
			create_account.setBackgroundResource(R.color.login_btn2);
			create_account.setTextColor(getResources().getColor(R.color.white));
			binding_account.setBackgroundResource(R.color.login_btn1);
			binding_account.setTextColor(getResources().getColor(R.color.black));
			create_RelativeLayout.setVisibility(View.VISIBLE);
			binding_accLinearLayout.setVisibility(View.GONE);
			break;
		case R.id.bingding_account:
			login_btn.setText("绑定账号");
			create_account.setBackgroundResource(R.color.login_btn1);
			create_account.setTextColor(getResources().getColor(R.color.black));
			binding_account.setBackgroundResource(R.color.login_btn2);
			binding_account.setTextColor(getResources().getColor(R.color.white));
			create_RelativeLayout.setVisibility(View.GONE);
			binding_accLinearLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.select_photo:
			PhotoUtils.selectPhoto(this);
			break;
		case R.id.photograph:
			// Keeps the path the camera will write to, so the camera branch of onActivityResult
			// can read it through getTakePicturePath.
			mTakePicturePath = PhotoUtils.takePicture(this);
			break;
		case R.id.birthday_login:
			datepicker_Lin.setVisibility(View.VISIBLE);
			break;
		// Tapping a gray tile colors that sex and grays the other, and tapping a colored tile
		// grays it, so at most one tile is colored; praseAddBinding reads which colored tile is
		// visible.
		case R.id.male_linear_quick_login_gray:
			male_Lin_gray.setVisibility(View.GONE);
			male_Lin.setVisibility(View.VISIBLE);
			female_Lin.setVisibility(View.GONE);
			female_Lin_gray.setVisibility(View.VISIBLE);
			break;
		case R.id.male_linear_quick_login:
			male_Lin.setVisibility(View.GONE);
			male_Lin_gray.setVisibility(View.VISIBLE);
			break;
		case R.id.famale_linear_quick_login_gray:
			female_Lin.setVisibility(View.VISIBLE);
			female_Lin_gray.setVisibility(View.GONE);
			male_Lin.setVisibility(View.GONE);
			male_Lin_gray.setVisibility(View.VISIBLE);
			break;
		case R.id.famale_linear_quick_login:
			female_Lin.setVisibility(View.GONE);
			female_Lin_gray.setVisibility(View.VISIBLE);
			break;
		case R.id.comein_linjie_btn:
			String loginBtn = login_btn.getText().toString();
			if ("进入邻街".equals(loginBtn)) {
				// The age gate runs before validate, so an underage birthday stops registration
				// before the fields are checked.
				if (age < 17) {
					showCustomToast("必须年满17岁才可以注册");
				} else {
					if (validate()) {
						praseAddBinding();
					}
				}
			} else if ("绑定账号".equals(loginBtn)) {
				// After local checks, parseSelectPlatformBindingByLinjieNo first asks whether the
				// account is already bound; the actual binding and login follow from handler case
				// 4.
				if (isnullEdt()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("LinjieID", accountText.getText().toString().trim());
					map.put("LoginPwd", passwordText.getText().toString()
							.trim());
					parseSelectPlatformBindingByLinjieNo();
				}
			}
			break;
		default:
			break;
		}
	}

	/* 判断编辑框中是否有东西 */
	private boolean isnullEdt() {
		// Returns true only for a non-empty, all-digit account of at least 4 characters and a
		// password of 4 to 16 characters after trimming; each failure shows a toast and focuses
		// the bad field.
		boolean isStateOk = false;
		if (isNull(accountText)) {
			showCustomToast("账号不为空");
			accountText.requestFocus();
		} else if (isNull(passwordText)) {
			showCustomToast("密码不为空");
			passwordText.requestFocus();
		} else {
			// matches needs the whole trimmed string to be digits, so "12a45" fails the pattern
			// and "123" fails the length, and both show the account format toast.
			if (accountText.getText().toString().trim().length() >= 4
					&& Pattern.compile("[0-9]*")
							.matcher(accountText.getText().toString().trim())
							.matches()) {
				if (passwordText.getText().toString().trim().length() < 4) {
					showCustomToast("密码不能小于4位");
					passwordText.requestFocus();
				} else if (passwordText.getText().toString().trim().length() > 16) {
					showCustomToast("密码不能大于16位");
					passwordText.requestFocus();
				} else {
					isStateOk = true;
				}
			} else {
				showCustomToast("账号格式不正确");
				accountText.requestFocus();
			}

		}
		return isStateOk;
	}

	/* 校验输入数据 */
	public boolean validate() {
		// Checks nickname, password and confirmation in that order; the first failure shows its
		// toast, focuses that field and ends the chain.
		boolean isStateOk = false;
		String name = "" + name_login.getText();

		if ("".equals(name)) {
			showCustomToast("昵称不能为空");
			name_login.requestFocus();
		} else if (name_login.getText().toString().trim().length() > 20) {
			showCustomToast("昵称不能超过20位");
			name_login.requestFocus();
		} else if (isNull(passwordText2)) {
			showCustomToast("请输入密码");
			passwordText2.requestFocus();
		} else {
			String txt_pwd = passwordText2.getText().toString().trim();// 密码
			// Registration allows 6 to 15 characters, so "abc12" with 5 is rejected, while
			// isnullEdt accepts 4 to 16 for an existing account.
			if (txt_pwd.length() < 6) {
				showCustomToast("密码不能小于6位");
				passwordText2.requestFocus();
			} else if (txt_pwd.length() > 15) {
				showCustomToast("密码不能大于15位");
				passwordText2.requestFocus();
			} else {
				if (isNull(passwordText2Two)) {
					showCustomToast("请重复输入一次密码");
					passwordText2Two.requestFocus();
				} else {
					String txt_accCont = passwordText2Two.getText().toString()
							.trim();// 重复输入的密码
					// Both values are trimmed, so a difference only in leading or trailing spaces
					// still counts as a match.
					if (txt_pwd.equals(txt_accCont)) {
						isStateOk = true; // true为正常

					} else {
						showCustomToast("两次输入的密码不一致");
						passwordText2Two.requestFocus();
					}
				}
			}
		}
		return isStateOk;
	}

	/* 编辑框中是否为空 */
	private boolean isNull(EditText et) {
		// Whitespace-only text counts as empty because the check runs after trimming.
		String s = et.getText().toString().trim();
		if (s == null || s.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}

	// 用于获取登陆信息结果
	private String loginResult = null;
	// 用于获得通过账户登陆后的返回值
	private String mResult = null;
	// 调用登陆服务的方法
	private String METHOD_NAME_LOGIN = "LoginInfo";
	// 调用登陆方法需要的命名空间
	private String SOAP_ACTION_LOGIN = "http://tempuri.org/LoginInfo";

	// 登陆解析线程
	private void loginAccout(final Map<String, Object> map) {
		// The map carries LinjieID and LoginPwd; it goes to LoginInfo and, on success, is saved to
		// Preference.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// 加载dialog等待页面
				showLoadingDialog("正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					// 调用登陆服务
					SoapObject soapObject_login = WebService.callWebService(
							METHOD_NAME_LOGIN, map, SOAP_ACTION_LOGIN);
					// A null SOAP reply leaves loginResult null, so the task skips the checks
					// below and returns false.
					loginResult = soapObject_login == null ? null
							: soapObject_login.getProperty("LoginInfoResult")
									.toString();
					// The raw reply also goes to handler case 1, which shows the server's text on
					// the UI thread; the task then pauses one second before acting on the result.
					Message msg = new Message();
					msg.what = 1;
					msg.obj = soapObject_login;
					handler.sendMessage(msg);
					// 得到服务的返回值
					Thread.sleep(1000);
					// Success is either the exact success text or an all-digit reply, which is
					// used directly as the account number.
					if (loginResult != null) {
						if ("登录成功".equals(loginResult)) {
							// On the success text the account comes from the button mode: linjieNo
							// from AddBinding in register mode, the typed account in bind mode.
							String btnText = login_btn.getText().toString();
							if ("进入邻街".equals(btnText)) {
								mResult = linjieNo;
							} else if ("绑定账号".equals(btnText)) {
								mResult = accountText.getText().toString().trim();

							}
							System.out.println("登陆返回值:  " + loginResult + "    "
									+ mResult);
							// getLatitude rebuilds mMap, and only with usable coordinates are the
							// account added and the location time uploaded; only this branch also
							// starts the location client.
							if (getLatitude()) {
								mMap.put("LinjieNo", mResult);
								// 获取当前时间，上传服务器
								BaseApplication.mLocationClient.start();
								WebService
										.callWebServiceForUpdateLocationtime(mMap);
							}
							return true;
						} else if (Pattern.compile("[0-9]*")
								.matcher(loginResult).matches()) {
							mResult = loginResult;
							if (getLatitude()) {
								mMap.put("LinjieNo", mResult);
								// 获取当前时间，上传服务器
								WebService
										.callWebServiceForUpdateLocationtime(mMap);
							}
							return true;
						} else {
							return false;
						}
					}
				} catch (InterruptedException e) {
					System.out.println("登陆异常：" + e);
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// 当返回值true时，跳转到个人页面，否则进行判断，提示用户
				if (result) {
					System.out.println("登陆成功");
					// 连接融云
					connRong connRong = new connRong();

					connRong.connRongyun(mResult);
					connRong.setGetGroupUserInfoProvider(mResult);
					connRong.setGetUserInfoProvider(mResult);
					Intent i = new Intent(PerfectData.this,
							MainTabActivity.class);
					// 首选项(Preference)
					Preference preference = new Preference(PerfectData.this);
					// 存信息
					preference.save("" + map.get("LinjieID"), ""
							+ map.get("LoginPwd"));
					preference.save(true);
					preference.saveaccount(mResult);
					i.putExtra("loginResult", mResult);
					startActivity(i);
					dismissLoadingDialog();
					finish();
				} else {
					dismissLoadingDialog();
					showCustomToast("登陆失败");
				}
			}
		});
	}

	// 获取经纬度
	public boolean getLatitude() {
		// mMap is replaced on every call, dropping any earlier keys; it returns true only when
		// neither stored coordinate equals the literal "4.9E-324", and then fills the longitude
		// and dimension keys.
		mMap = new HashMap<String, Object>();
		if (!"4.9E-324".equals(BaseApplication.mLongitude)
				&& !"4.9E-324".equals(BaseApplication.mLatitude)) {
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			return true;
		} else {
			return false;
		}
	}

	/* ************************************************************************************************
	 * 以下代码用于初始化头像，获取本地相册和相机拍摄的头像
	 */
	// 请求打开邻街相册
	private final static int INTENT_REQUEST_CODE_ALBUM = 0;
	// 请求通过现场拍摄获得图片
	private final static int INTENT_REQUEST_CODE_CAMERA = 1;
	// 请求通过选择本地相册获得图片
	private final static int INTENT_REQUEST_CODE_TRIM = 2;

	/**
	 * All three branches end in setUserPhoto and, for a decoded picture, initDate; a bitmap that
	 * PhotoUtils.bitmapIsLarge flags goes to cropPhoto instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case INTENT_REQUEST_CODE_ALBUM:
			// The album branch needs both a data intent and a content URI, and a missing SD card
			// stops it before any query.
			if (data != null && resultCode == RESULT_OK
					&& data.getData() != null) {

				if (!FileUtils.isSdcardExist()) {
					showCustomToast("SD卡不可用,请检查");
					return;
				}

				Uri uri = data.getData();
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor to the activity's lifecycle, and the DATA column
				// gives a file path that BitmapFactory can decode.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					// 获取图片路径所在列的索引
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					// 将光标移至开头 ，这个很重要，不小心很容易引起越界
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						// 最后根据索引值获取图片路径
						String path = cursor.getString(column_index);
						System.out.println(path + "-----INTENT_REQUEST_CODE_ALBUM");
						Bitmap photo = BitmapFactory.decodeFile(path);
						// 过大裁剪
						if (photo != null && PhotoUtils.bitmapIsLarge(photo)) {
							PhotoUtils.cropPhoto(PerfectData.this,
									PerfectData.this, path);
						} else {
							setUserPhoto(photo);
							if (photo != null) {
								// Here mPath changes only when no crop is needed, whereas the
								// camera branch sets it before deciding.
								mPath = path;
								initDate();
							}
						}
					}
				}
			}
			break;
		case INTENT_REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				String path;
				// The path comes from the field set when the camera was started in onClick.
				path = getTakePicturePath();
				System.out.println("通过现场拍摄获取到的图片路径：" + path);
				mPath = path;
				Bitmap photo = BitmapFactory.decodeFile(path);
				if (photo != null && PhotoUtils.bitmapIsLarge(photo)) {
					PhotoUtils.cropPhoto(PerfectData.this, PerfectData.this,
							path);
				} else {
					setUserPhoto(photo);
					if (photo != null) {
						initDate();
					}
				}
			}
			break;
		case INTENT_REQUEST_CODE_TRIM:
			if (resultCode == RESULT_OK) {
				// The crop result carries its file in a "path" extra; a null path or an
				// undecodable file returns with the avatar unchanged, although mPath has already
				// been overwritten.
				String path = data.getStringExtra("path");
				System.out.println("通过本地相册获取到的图片路径：" + path);
				mPath = path;
				if (path == null) {
					return;
				}

				Bitmap photo = BitmapFactory.decodeFile(path);
				if (photo == null) {
					return;
				}

				setUserPhoto(photo);
				initDate();
			}
			break;
		}
	}

	/** 设置新的用户头像 */
	public void setUserPhoto(Bitmap photo) {
		// A null photo clears mUserPhoto and restores the default drawable, so the field and the
		// view always match.
		if (photo != null) {
			mUserPhoto = photo;
			headImageView.setImageBitmap(mUserPhoto);
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			headImageView.setImageResource(R.drawable.ic_common_def_header);
		}
	}

	/** 获取摄像头图片路径 */

	public String getTakePicturePath() {
		// Null until the camera button has been tapped in this activity instance.
		return mTakePicturePath;
	}

	/* 上传头像后服务器返回的图片链接 */
	private String group_icon_result;
	// 调用上传文件接口
	public final String METHOD_NAME_UploadFile = "UploadFile";
	public final String SOAP_ACTION_UploadFile = "http://tempuri.org/UploadFile";

	// 将头像图片Base64编码后上传到服务器
	private void initDate() {
		System.out.println("从远程服务器获取群组头像");
		String mImageUrl = mPath;
		System.out.println("头像图片的链接1：" + mPath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mImageUrl);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024 * 10];
			int len = 0;

			// read returns -1 only at end of file, so the loop copies every chunk, including any
			// zero-length read.
			while ((len = fis.read(b)) >= 0) {
				bos.write(b, 0, len);
			}
			// Base64 needs 4 characters per 3 bytes, so a 30,000-byte file becomes 40,000
			// characters.
			uploadBuffer = new String(Base64.encode(bos.toByteArray()));
			System.out.println(uploadBuffer + "uploadBuffer");
			new Thread() {
				public void run() {
					group_icon_result = WebService
							.connectWebService(METHOD_NAME_UploadFile,
									SOAP_ACTION_UploadFile, uploadBuffer);
					// A null result means the upload failed, and headImgurl keeps its previous
					// value.
					if (group_icon_result != null) {
						System.out.println("上传远程服务器后或得到的头像图片的链接2："
								+ group_icon_result);
						headImgurl = group_icon_result;
					} else {
						showCustomToast("网络异常，请稍后重试！");
					}
				}
			}.start();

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

	}

	// 保存用户数据到联结接口的方法名称
	public final String METHOD_NAME_AddBinding = "AddBinding";
	// 保存用户数据到联结接口的命名空间
	public final String SOAP_ACTION_AddBinding = "http://tempuri.org/AddBinding";

	/* 保存用户数据到联结接口对应方法的解析线程 */
	private void praseAddBinding() {
		// Reads the form on the UI thread; male is checked first, and with neither colored tile
		// visible the method shows a toast and sends nothing.
		linjieName = name_login.getText().toString();
		passwordString = passwordText2.getText().toString();
		mBirthday = mHtvBirthday.getText().toString();
		// 如果男标签显示，就将用户性别设置为男。
		if (male_Lin.getVisibility() == View.VISIBLE) {
			linjieSex = "男";
		} else {
			// 否则，女标签显示时设置为女。
			if (female_Lin.getVisibility() == View.VISIBLE) {
				linjieSex = "女";
			} else {
				showCustomToast("请选择性别");
				return;
			}
		}

		// The map is filled in onPreExecute from the fields captured above, and doInBackground
		// posts the reply to handler case 2, where the new account number is extracted and the
		// login starts.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			final Map<String, Object> map = new HashMap<String, Object>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("Name", linjieName);
				map.put("Password", passwordString);
				map.put("Sex", linjieSex);
				map.put("Birthday", mBirthday);
				map.put("Constellation", constellation);
				// Still null if no avatar upload has finished.
				map.put("ImaUrl", headImgurl);
				map.put("Platform", terrace);
				map.put("Unionid", unionid);
				map.put("PhoneType", phoneType);
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject soapObject_AddBinding = WebService
							.callWebService(METHOD_NAME_AddBinding, map,
									SOAP_ACTION_AddBinding);
					if (soapObject_AddBinding != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = soapObject_AddBinding;
						handler.sendMessage(msg);
					} else {
						showCustomToast("网络异常，请稍后重试");
					}
				} catch (Exception e) {

				}
				// The task always returns null and onPostExecute does nothing, so all follow-up
				// work happens in the handler; any exception ends the task with no message.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

			}

		});
	}

	public final String METHOD_NAME_AddBindingOldLinjie = "AddBindingOldLinjie";
	public final String SOAP_ACTION_AddBindingOldLinjie = "http://tempuri.org/AddBindingOldLinjie";

	/**
	 * Reached only from handler case 4 once the account is known to be unbound; it sends the
	 * platform identity with the untrimmed typed account and password, and the reply goes to
	 * handler case 3.
	 */
	private void parseAddBindingOldLinjie() {

		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("Platform", terrace);
				map.put("Unionid", unionid);
				map.put("Password", passwordText.getText().toString());
				map.put("LinjieNo", accountText.getText().toString());
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject soapObject_AddBindingOldLinjie = WebService
							.callWebService(METHOD_NAME_AddBindingOldLinjie,
									map, SOAP_ACTION_AddBindingOldLinjie);
					if (soapObject_AddBindingOldLinjie != null) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = soapObject_AddBindingOldLinjie;
						handler.sendMessage(msg);
					} else {
						showCustomToast("网络异常，请稍后重试");
					}
				} catch (Exception e) {

				}
				return null;
			}
		});
	}

	public final String METHOD_NAME_SelectPlatformBindingByLinjieNo = "SelectPlatformBindingByLinjieNo";
	public final String SOAP_ACTION_SelectPlatformBindingByLinjieNo = "http://tempuri.org/SelectPlatformBindingByLinjieNo";

	/**
	 * Asks the server whether this account is already bound for the current platform; the reply
	 * goes to handler case 4, which decides whether to bind.
	 */
	private void parseSelectPlatformBindingByLinjieNo() {

		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("Platform", terrace);
				map.put("LinjieNo", accountText.getText().toString());
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject Soap_PlatformBinding = WebService
							.callWebService(
									METHOD_NAME_SelectPlatformBindingByLinjieNo,
									map,
									SOAP_ACTION_SelectPlatformBindingByLinjieNo);
					if (Soap_PlatformBinding != null) {
						Message msg = new Message();
						msg.what = 4;
						msg.obj = Soap_PlatformBinding;
						handler.sendMessage(msg);
					} else {
						showCustomToast("网络异常，请稍后重试");
					}
				} catch (Exception e) {

				}
				return null;
			}
		});
	}

	/**
	 * A Handler made with no Looper argument uses the creating thread's Looper, the UI thread for
	 * this field, so each case below runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SoapObject soapObject_resultLogin = (SoapObject) msg.obj;
				if (soapObject_resultLogin != null) {
					loginResult = soapObject_resultLogin.getProperty(
							"LoginInfoResult").toString();
					showCustomToast(loginResult);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;
			case 2:

				SoapObject soapObject_AddBinding = (SoapObject) msg.obj;
				// The reply is split on the full-width colon "："; a reply such as "text：10086"
				// gives linjieNo "10086", while a reply without that colon is only shown as a
				// toast.
				loginResult = soapObject_AddBinding.getProperty(
						"AddBindingResult").toString();
				String[] addBindingParts = loginResult.split("：");
				if (addBindingParts.length < 2) {
					showCustomToast(loginResult);
					break;
				}
				linjieNo = addBindingParts[1];
				System.out.println("注册成功后的返回的邻街号是：" + linjieNo);

				Map<String, Object> map1 = new HashMap<String, Object>();

				map1.put("LinjieID", linjieNo);
				// Logs in at once with the new account number and the trimmed registration
				// password.
				map1.put("LoginPwd", passwordText2.getText().toString().trim());

				loginAccout(map1);
				break;
			case 3:

				SoapObject soapObject_AddBindingOldLinjie = (SoapObject) msg.obj;
				String resultString = soapObject_AddBindingOldLinjie.getProperty(
						"AddBindingOldLinjieResult").toString();
				// Only the exact success text counts; any other reply is shown and stops the chain
				// before login.
				if (resultString.equals("登录成功")) {
					showCustomToast("绑定成功");
				} else {
					showCustomToast(resultString);
					break;
				}
				Map<String, Object> map3 = new HashMap<String, Object>();

				map3.put("LinjieID", accountText.getText().toString());
				map3.put("LoginPwd", passwordText.getText().toString());

				loginAccout(map3);
				break;
			case 4:
				SoapObject soapObject_selectSoapObject = (SoapObject) msg.obj;
				int linjieNo_select;
				// The reply is parsed as an integer; a value above 0 means the account is already
				// bound, and 0 or less starts the binding call.
				linjieNo_select = Integer.valueOf(soapObject_selectSoapObject
						.getProperty("SelectPlatformBindingByLinjieNoResult")
						.toString());
				if (linjieNo_select > 0) {
					showCustomToast("邻街号已被绑定");
				} else {
					parseAddBindingOldLinjie();
				}
				break;
			default:
				break;
			}
		}
	};

}
