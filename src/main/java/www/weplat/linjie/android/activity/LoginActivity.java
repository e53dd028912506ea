/*
 * Runs the login screen. It validates an account number and password locally, sends a SOAP
 * LoginInfo call on a background task, and on success connects messaging through connRong, stores
 * credentials through Preference and opens MainTabActivity. When an account is already known, from
 * the "loginMode" extra or the saved "userName", the account field is locked and a UsersInfo call
 * fetches the profile to show the avatar and cache the user locally. A dialog path lets the user
 * log in with another number. Background tasks pass raw SOAP replies to the shared handler by
 * message code, and the fields mResult, mMap and mMode carry state between background and UI
 * steps.
 */
package www.weplat.linjie.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.connRong;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.dialog.SimpleListDialog;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.LoadImage;
import www.weplat.linjie.android.util.Preference;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * 用户登录
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		SimpleListDialog.onSimpleListItemClickListener {

	private ImageView login_back,login_songzi;
	private View hengxian_1;
	/**
	 * Each method name is passed together with its matching action to WebService.callWebService;
	 * login() and loginAccout() share the login pair, and info() uses the user-info pair.
	 */
	private static final String METHOD_NAME_LOGIN = "LoginInfo";
	private static final String SOAP_ACTION_LOGIN = "http://tempuri.org/LoginInfo";
	private static final String METHOD_NAME_USERINFO = "UsersInfo";
	private static final String SOAP_ACTION_USERINFO = "http://tempuri.org/UsersInfo";
	private EditText mEtAccount, mEtPwd;
	private Button mBtnLogin;
	private TextView mResetPwd;
	/**
	 * Holds the ID handed to the main screen and saved as the account. Either login task sets it
	 * in the background, to the typed number or to the numeric string the server returned.
	 */
	String mResult = null;
	public List<Friend> friends = null;
	DBWrapper dbWrapper;
	private String[] mCountryCodes;
	private SharedPreferences sharedPreferences;
	private String mAccount, mPassword;
	/**
	 * Prefix passed to TextUtils when a country code is picked in onItemClick.
	 */
	private String mAreaCode = "+86";

	TextView mChange;
	/**
	 * Matches the id handled by the case 1 branch in onCreateDialog.
	 */
	public static int CHANGE_DIALOG = 1;
	AlertDialog mDialog;
	ImageView mUserIcon;
	/**
	 * Static, so the Name from the last UsersInfo reply outlives this activity instance.
	 */
	static String myusername;
	EditText mNo, mPwd;
	private Button mBtnBack;

	/**
	 * A new map is made on each login() call, filled in onPreExecute on the main thread, and read
	 * in doInBackground.
	 */
	Map<String, Object> mLoginMap;
	String loginResult = null;
	/**
	 * "0" by default and "1" when the screen was started with loginMode "1"; only login() forwards
	 * it, as the "Mode" extra.
	 */
	String mMode = "0";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Preferences must be opened before initViews, which reads the saved "userName" to prefill
		// the account.
		sharedPreferences = getSharedPreferences("userInfo", MODE_PRIVATE);
		initViews();
		initEvents();
		// The handler runs on the main thread, so the profile reply cannot be handled before
		// onCreate returns, and by then dbWrapper is set.
		dbWrapper = DBWrapper.getInstance(this);
	}

	/**
	 * Created on the main thread during construction, so its work runs on the UI thread. Message 1
	 * comes from login(), 2 from loginAccout() and 3 from info().
	 */
	final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SoapObject object = (SoapObject) msg.obj;
				if (object != null) {
					// The server reply text is shown as it is, whether it is the success text, an
					// ID or an error; the background task reads the same property to decide the
					// outcome.
					loginResult = object.getProperty("LoginInfoResult")
							.toString();
					showCustomToast(loginResult);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;

			case 2:
				SoapObject object1 = (SoapObject) msg.obj;
				if (object1 != null) {
					loginResult = object1.getProperty("LoginInfoResult")
							.toString();
					showCustomToast(loginResult);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;

			case 3:
				SoapObject result = (SoapObject) msg.obj;
				if (result != null) {
					SoapObject resultInfo = (SoapObject) result
							.getProperty("UsersInfoResult");
					String imageUrl = resultInfo.getProperty("HeadImgUrl")
							.toString();
					myusername = resultInfo.getProperty("Name").toString();
					// Only accounts of exactly four digits are cached, and only when selectUsers
					// finds no row, so repeated launches add no duplicates. For example, "1234"
					// with no row calls getUser, while "12345" skips caching and only loads the
					// avatar.
					if (Pattern.compile("[0-9]{4}")
							.matcher(mEtAccount.getText().toString().trim())
							.matches()) {
						Cursor cursor = dbWrapper.selectUsers("users",
								mEtAccount.getText().toString().trim());
						if (cursor != null && cursor.getCount() == 0) {
							getUser(resultInfo);
						}
						// The cursor is closed whether or not a row was found.
						if (cursor != null) {
							cursor.close();
						}
					}
					// The avatar path is HeadImgUrl appended to a fixed base path, and LoadImage
					// fetches it for mUserIcon.
					mUserIcon.setImageBitmap(new LoadImage(LoginActivity.this,
							mUserIcon)
							.getBitmap("http://api.example/UploadImg/"
									+ imageUrl));
				}
				break;
			}
		}
		
	};

	@Override
	protected void initViews() {
		mEtAccount = (EditText) findViewById(R.id.login_et_account);
		mEtPwd = (EditText) findViewById(R.id.login_et_pwd);
		login_back=(ImageView) findViewById(R.id.login_back);
		login_songzi=(ImageView) findViewById(R.id.imageView1);
		hengxian_1=findViewById(R.id.view_1);
		mResetPwd = (TextView) findViewById(R.id.resetPassWord);
		mBtnLogin = (Button) findViewById(R.id.login_btn_login);
		mChange = (TextView) findViewById(R.id.login_change_no);
		mUserIcon = (ImageView) findViewById(R.id.login_user_icon);

		// Mode "1" takes the account from the "linjieno" extra; otherwise the last saved userName
		// is used, or an empty string if none was saved.
		if ("1".equals(getIntent().getStringExtra("loginMode"))) {
			mEtAccount.setText(getIntent().getStringExtra("linjieno"));
			mMode = "1";
		} else {
			mEtAccount.setText(sharedPreferences.getString("userName", ""));
		}

		// An empty account shows the default icon. Otherwise the profile is fetched and the field
		// is locked and centred, so only the password is typed, and another number needs the
		// change dialog.
		if ("".equals(mEtAccount.getText().toString().trim())) {
			mUserIcon.setImageResource(R.drawable.female_icon);
		} else {
			info();
			hengxian_1.setVisibility(View.INVISIBLE);
			login_songzi.setVisibility(View.INVISIBLE);
			mEtAccount.setEnabled(false);
			mEtAccount.setBackground(null);
			mEtAccount.setGravity(Gravity.CENTER_HORIZONTAL);
			
		}

	}

	@Override
	protected void initEvents() {
		mBtnLogin.setOnClickListener(this);
		mChange.setOnClickListener(this);
		login_back.setOnClickListener(this);
		mResetPwd.setOnClickListener(this);
	}

	/**
	 * Fills the request map in onPreExecute from the account text; doInBackground posts message 3
	 * only for a non-null reply and returns false otherwise.
	 */
	public void info() {
		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo", mEtAccount.getText().toString().trim());
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject resultSoapObject = WebService.callWebService(
							METHOD_NAME_USERINFO, map, SOAP_ACTION_USERINFO);
					if (resultSoapObject != null) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = resultSoapObject;
						handler.sendMessage(msg);
						return true;
					}
				} catch (Exception e) {
					showCustomToast("出错了！");
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_login: // 登录
			// With &&, the password is checked only when the account passes, so just one toast
			// shows. The username is saved before the network call, so it is prefilled next launch
			// even if the login fails.
			if (validateAccount() && validatePwd()) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("userName", mEtAccount.getText().toString()
						.trim());
				editor.commit();
				login();
			}
			break;
		case R.id.resetPassWord:
			Intent intent = new Intent(this, ResetPwdPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.login_change_no:
			
			// The dialog uses the activity_anotherlogin layout, and PositiveListener gets the
			// inflated view to read its fields; it is not cancelable, so only its buttons close
			// it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(
					R.layout.activity_anotherlogin, null);
			builder.setView(view).setNegativeButton("取消", null)
					.setPositiveButton("确定", new PositiveListener(view))
					.setCancelable(false).show();
			mDialog = builder.create();
			break;
			
		case R.id.login_back:
			Intent intent1 = new Intent(this, WelcomeActivity.class);
			startActivity(intent1);
		default:
			break;
		}

	}

	/**
	 * Builds the same change-number dialog for id 1; other ids go to the superclass.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View view = getLayoutInflater().inflate(
					R.layout.activity_anotherlogin, null);
			builder.setView(view).setNegativeButton("取消", null)
					.setPositiveButton("确定", new PositiveListener(view))
					.setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	/**
	 * Each listener owns one map, and its entries are overwritten on every confirm.
	 */
	class PositiveListener implements DialogInterface.OnClickListener {
		Map<String, Object> map = new HashMap<String, Object>();
		View mView;

		public PositiveListener(View view) {
			mView = view;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The fields are stored in the activity fields mNo and mPwd because loginAccout()
			// later reads mNo on its background thread.
			mNo = (EditText) mView.findViewById(R.id.anotherlogin_et_account);
			mPwd = (EditText) mView.findViewById(R.id.anotherlogin_et_pwd);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Only valid input is saved and sent; mDialog.dismiss runs either way.
				if (isnullEdt()) {
					map.put("LinjieID", mNo.getText().toString().trim());
					map.put("LoginPwd", mPwd.getText().toString().trim());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("userName",
							mNo.getText().toString().trim());
					editor.commit();
					loginAccout(map);
				}
				mDialog.dismiss();
				break;
			}
		}

		/**
		 * Returns true only when every check passes; the first failing check shows a toast and
		 * focuses its field. The account needs at least 4 digits and the trimmed password 4 to 16
		 * characters, so "123" fails the format check while "1234" with password "abc" fails as
		 * too short.
		 */
		private boolean isnullEdt() {
			boolean valid = false;
			if (isNull(mNo)) {
				showCustomToast("账号不为空");
				mNo.requestFocus();
			} else if (isNull(mPwd)) {
				showCustomToast("密码不为空");
				mPwd.requestFocus();
			} else if (mNo.getText().toString().trim().length() < 4
					|| !Pattern.compile("[0-9]*")
							.matcher(mNo.getText().toString().trim()).matches()) {
				showCustomToast("账号格式不正确");
				mNo.requestFocus();
			} else if (mPwd.getText().toString().trim().length() < 4) {
				showCustomToast("密码不能小于4位");
				mPwd.requestFocus();
			} else if (mPwd.getText().toString().trim().length() > 16) {
				showCustomToast("密码不能大于16位");
				mPwd.requestFocus();
			} else {
				valid = true;
			}
			return valid;
		}
	}

	@Override
	public void onItemClick(int position) {
		// Clears mAccount so a previously validated account isn't reused, then puts the country
		// code text in the field with the cursor at its end.
		mAccount = null;
		String text = TextUtils.getCountryCodeBracketsInfo(
				mCountryCodes[position], mAreaCode);
		mEtAccount.requestFocus();
		mEtAccount.setText(text);
		mEtAccount.setSelection(text.length());
	}

	private boolean matchEmail(String email) {
		return Pattern.compile("\\w[\\w.-]*@[\\w.]+\\.\\w+").matcher(email)
				.matches();
	}

	private boolean matchPhone(String phoneNum) {
		return true;
	}

	private boolean matchMoMo(String MoMoNum) {
		return Pattern.compile("\\d{7,9}").matcher(MoMoNum).matches();
	}

	/**
	 * Text is trimmed first, so a whitespace-only field counts as empty.
	 */
	private boolean isNull(EditText editText) {
		String editString = editText.getText().toString().trim();
		return editString == null || editString.length() <= 0;
	}
	
	/**
	 * 判断账号是否为至少4位的数字
	 */
	private boolean validateAccount() {
		mAccount = null;
		boolean valid = false;
		if (isNull(mEtAccount)) {
			showCustomToast("请输入邻街号");
			mEtAccount.requestFocus();
		} else {
			String account = mEtAccount.getText().toString().trim();

			// Trace: "1234" sets mAccount and returns true; "12a4" or "123" shows the format toast
			// and returns false.
			if (matchPhone(account)) {
				if (account.length() < 4
						|| !Pattern.compile("[0-9]*").matcher(account)
								.matches()) {
					showCustomToast("账号格式不正确");
					mEtAccount.requestFocus();
				} else {
					mAccount = account;
					valid = true;
				}

			} else if (matchEmail(account)) {
				mAccount = account;
				valid = true;
			} else if (matchMoMo(account)) {
				mAccount = account;
				valid = true;
			} else {
				showCustomToast("账号格式不正确");
				mEtAccount.requestFocus();
			}
		}
		return valid;
	}

	/**
	 * 判断密码是否符合6到16位的格式
	 */
	private boolean validatePwd() {
		// Cleared first so a failed check leaves null. For example, "abcdef" passes at 6
		// characters and "abc12" fails as too short.
		mPassword = null;
		boolean valid = false;
		String password = mEtPwd.getText().toString().trim();
		if (isNull(mEtPwd)) {
			showCustomToast("请输入密码");
			mEtPwd.requestFocus();
		} else if (password.length() < 6) {
			showCustomToast("密码不能小于6位");
			mEtPwd.requestFocus();
		} else if (password.length() > 16) {
			showCustomToast("密码不能大于16位");
			mEtPwd.requestFocus();
		} else {
			mPassword = password;
			valid = true;
		}
		return valid;
	}

	/**
	 * Uses mAccount and mPassword, which validateAccount and validatePwd set just before the call
	 * from onClick.
	 */
	private void login() {
		mLoginMap = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mLoginMap.put("LinjieID", mAccount.toString().trim());
				mLoginMap.put("LoginPwd", mPassword);
				showLoadingDialog("正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject resultSoapObject = WebService.callWebService(
							METHOD_NAME_LOGIN, mLoginMap, SOAP_ACTION_LOGIN);
					// A null reply is still posted, so the handler shows the network toast, and
					// loginResult stays null, which leads to a false result.
					String loginResult = resultSoapObject != null ? resultSoapObject
							.getProperty("LoginInfoResult").toString() : null;
					Message msg = new Message();
					msg.what = 1;
					msg.obj = resultSoapObject;
					handler.sendMessage(msg);
					// 等待 handler 显示登录结果
					Thread.sleep(1000);
					if (loginResult != null) {
						// Two replies count as success: the exact success text keeps the typed ID
						// as mResult, and an all-digit reply becomes mResult itself (reply "56789"
						// gives mResult "56789"). Any other text returns false, which only
						// dismisses the loading dialog.
						if ("登录成功".equals(loginResult)) {
							mResult = (String) mLoginMap.get("LinjieID");
							// A location update is sent only when getLatitude returns true; that
							// call rebuilds mMap with the coordinates and this step adds the ID.
							if (getLatitude()) {
								mMap.put("LinjieNo", mResult);
								WebService
										.callWebServiceForUpdateLocationtime(mMap);
							}
							
							return true;
						} else if (Pattern.compile("[0-9]*")
								.matcher(loginResult).matches()) {
							mResult = loginResult;
							if (getLatitude()) {
								mMap.put("LinjieNo", mResult);
								WebService
										.callWebServiceForUpdateLocationtime(mMap);
							}

							return true;
						}
					}
				} catch (InterruptedException e) {
					showCustomToast("请稍后再试！");
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {
					// The messaging connection uses the typed account, while mResult goes to
					// Preference and to the intent extra.
					String linjieid = mAccount.toString().trim();

	System.out.println("zzzzzzzzzzzzzzzzzzzzzzzz");
    connRong rongConn = new connRong();
    rongConn.connRongyun(linjieid);
    rongConn.setGetGroupUserInfoProvider(linjieid);
    rongConn.setGetUserInfoProvider(linjieid);

					Intent intent = new Intent(LoginActivity.this,
							MainTabActivity.class);
					// Saves the typed credentials, the logged-in flag, then the resolved account;
					// finishing this activity keeps Back from returning to the login screen.
					Preference preference = new Preference(LoginActivity.this);
					preference.save(mAccount.toString().trim(), mPassword
							.toString().trim());
					preference.save(true);
					preference.saveaccount(mResult);
					intent.putExtra("loginResult", mResult);
					intent.putExtra("Mode", mMode);
					startActivity(intent);
					LoginActivity.this.finish();
				}

			}

		});
	}

	/**
	 * Dialog login path; the map comes from PositiveListener and holds LinjieID and LoginPwd.
	 */
	private void loginAccout(final Map<String, Object> map) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在登录,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject resultSoapObject = WebService.callWebService(
							METHOD_NAME_LOGIN, map, SOAP_ACTION_LOGIN);
					String loginResult = resultSoapObject != null ? resultSoapObject
							.getProperty("LoginInfoResult").toString() : null;
					Message msg = new Message();
					msg.what = 2;
					msg.obj = resultSoapObject;
					handler.sendMessage(msg);
					Thread.sleep(1000);
					if (loginResult != null) {
						// mNo holds the dialog's field, set by PositiveListener before it called
						// this method.
						if ("登录成功".equals(loginResult)) {
							mResult = mNo.getText().toString().trim();
							if (getLatitude()) {
								mMap.put("LinjieNo", mResult);
								// The location client is started only on this path and only for
								// the success-text reply.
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
								WebService
										.callWebServiceForUpdateLocationtime(mMap);
							}

							return true;
						}
					}
				} catch (InterruptedException e) {
					showCustomToast("请稍后再试！");
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				if (result) {

					System.out.println("zzzzzzzzzzzzzzzzzzzzzzzz");
					connRong rongConn = new connRong();
					// Here messaging is connected with mResult, unlike login(), which uses the
					// typed account.
					rongConn.connRongyun(mResult);
					rongConn.setGetGroupUserInfoProvider(mResult);
					rongConn.setGetUserInfoProvider(mResult);
					
					Intent intent = new Intent(LoginActivity.this,
							MainTabActivity.class);
					Preference preference = new Preference(LoginActivity.this);
					// Credentials are saved from the map; the "" + concatenation turns a missing
					// entry into the text "null". No "Mode" extra is added on this path.
					preference.save("" + map.get("LinjieID"),
							"" + map.get("LoginPwd"));
					preference.save(true);
					preference.saveaccount(mResult);
					intent.putExtra("loginResult", mResult);
					startActivity(intent);
					LoginActivity.this.finish();
				}

			}

		});

	}

	/**
	 * Replaced on each getLatitude call; it holds longitude under "longitude" and latitude under
	 * "dimension", and the caller then adds LinjieNo.
	 */
	Map<String, Object> mMap;
	public boolean getLatitude() {
		boolean valid = false;
		mMap = new HashMap<String, Object>();
		// Both coordinate strings must differ from the literal "4.9E-324"; if either equals it,
		// the method returns false with an empty map and no update is sent.
		if (!"4.9E-324".equals(BaseApplication.mLongitude)
				&& !"4.9E-324".equals(BaseApplication.mLatitude)) {
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Copies the UsersInfoResult properties into a NearByPeopleProfile and inserts it into
	 * "users"; because of the "" + concatenation, a null property is stored as the text "null".
	 */
	public void getUser(SoapObject resultInfo) {
		NearByPeopleProfile info = new NearByPeopleProfile();
		info.setLinjieID("" + resultInfo.getProperty("LinJieNo"));
		info.setAvatar("" + resultInfo.getProperty("HeadImgUrl"));
		info.setSex("" + resultInfo.getProperty("Sex"));
		info.setUserid("" + resultInfo.getProperty("UserID"));
		info.setLinjieID("" + resultInfo.getProperty("LinJieNo"));
		info.setName("" + resultInfo.getProperty("Name"));
		info.setBirthday("" + resultInfo.getProperty("Birthday"));
		info.setPhone("" + resultInfo.getProperty("Phone"));
		info.setEmail("" + resultInfo.getProperty("Email"));
		info.setSignature("" + resultInfo.getProperty("Signature"));
		info.setLookingFor("" + resultInfo.getProperty("Lookingfor"));
		info.setConstellation("" + resultInfo.getProperty("Constellation"));
		info.setState("" + resultInfo.getProperty("State"));
		info.setHeight("" + resultInfo.getProperty("Height"));
		info.setCompany("" + resultInfo.getProperty("Company"));
		info.setCareer("" + resultInfo.getProperty("Career"));
		info.setSchool("" + resultInfo.getProperty("School"));
		info.setEducation("" + resultInfo.getProperty("Education"));
		info.setInterest("" + resultInfo.getProperty("Interest"));
		info.setPlace("" + resultInfo.getProperty("Place"));
		info.setDescription("" + resultInfo.getProperty("Description"));
		info.setSkill("" + resultInfo.getProperty("Skill"));
		dbWrapper.insertUser("users", info);

	}
}
