/*
 * Lets a user ask for a verification code by phone and then activate an account with that code and
 * the number typed in mEtLinjieID, both through SOAP calls made by WebService.callWebService. The
 * code button runs getMode, which checks the area code plus number with validatePhone, then calls
 * SendPhone on a plain thread and posts to handler so the confirmation toast appears on the main
 * thread. The next button runs next, which checks both fields with validateMode and submits jihuo
 * in an AsyncTask. Only the exact success reply opens LoginActivity and closes this screen.
 * Picking a row in the area-code dialog rewrites the area-code text that validatePhone puts in
 * front of the number.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.SimpleListDialogAdapter;
import www.weplat.linjie.android.dialog.SimpleListDialog;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;

/**
 * 获取验证码
 */
public class FindVerifyCodePhoneActivity extends BaseActivity implements
		View.OnClickListener, SimpleListDialog.onSimpleListItemClickListener {
	/**
	 * 发送验证码的方法名
	 */
	private String METHOD_NAME_SENDPHONE = "SendPhone";
	/**
	 * 激活的方法名
	 */
	private String METHOD_NAME_JIHUO = "jihuo";
	/**
	 * 获取验证码结果
	 */
	private String mModeResult;
	/**
	 * SendPhone的返回值
	 */
	private SoapObject mModeObject;

	/**
	 * Passed to WebService.callWebService together with METHOD_NAME_SENDPHONE in getMode;
	 * SOAP_ACTION_JIHUO pairs with METHOD_NAME_JIHUO in the same way in next.
	 */
	private String SOAP_ACTION_SENDPHONE = "http://tempuri.org/SendPhone";

	private String SOAP_ACTION_JIHUO = "http://tempuri.org/jihuo";
	/**
	 * 激活的结果
	 */
	private String mValidationResult;
	/**
	 * jihuo的返回值
	 */
	private SoapObject mValidationObject;

	private SimpleListDialog mSimpleListDialog;
	/**
	 * Passed as the second argument to TextUtils.getCountryCodeBracketsInfo whenever a country is
	 * picked in onItemClick.
	 */
	private String mAreaCode = "+86"; // 默认

	private EditText mEtPhone;
	private HandyTextView mHtvAreaCode;
	private EditText mEtMode;
	private EditText mEtLinjieID;
	private Button mBtnBack;
	private Button mBtnNext;
	private Button mBtnMode;

	/**
	 * Loaded from R.array.country_codes each time the area-code dialog opens, so it is filled
	 * before onItemClick can index into it.
	 */
	private String[] mCountryCodes;
	/**
	 * Set by validatePhone only on success, to area code plus number, and cleared at the start of
	 * each check.
	 */
	private String mPhone;
	private String mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getverifycode_phone);

		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mHtvAreaCode = (HandyTextView) findViewById(R.id.findverifyphone_htv_areacode);
		mEtPhone = (EditText) findViewById(R.id.findverifyphone_et_phone);
		mEtMode = (EditText) findViewById(R.id.findverifyphone_et_yanzhengma);
		mEtLinjieID = (EditText) findViewById(R.id.findverifyphone_et_linjieID);
		mBtnBack = (Button) findViewById(R.id.findverifyphone_btn_back);
		mBtnNext = (Button) findViewById(R.id.findverifyphone_btn_next);
		mBtnMode = (Button) findViewById(R.id.findverifyphone_btn_yanzhengma);
	}

	@Override
	protected void initEvents() {
		mHtvAreaCode.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnNext.setOnClickListener(this);
		mBtnMode.setOnClickListener(this);
	}

	/**
	 * True when the whole string is exactly 11 digits or a plus sign followed by at least three
	 * digits; for example "+86" joined with "12345678901" gives "+8612345678901", which fits the
	 * second form.
	 */
	private boolean matchPhone(String str) {
		String regex = "(\\d{11})|(\\+\\d{3,})";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	/**
	 * A field counts as empty when its text is blank after trimming, so a field holding only
	 * spaces is empty.
	 */
	private boolean isNull(EditText editText) {
		String str = editText.getText().toString().trim();
		if (str == null || str.length() <= 0)
			return true;
		return false;
	}

	/**
	 * Clears mPhone first so a failed check never leaves a number from an earlier attempt; every
	 * failure shows a toast and moves focus to the phone field.
	 */
	private boolean validatePhone() {
		mPhone = null;

		if (isNull(mEtPhone)) {
			showCustomToast("请输入电话号码");
			mEtPhone.requestFocus();
			return false;
		}

		// The label text is joined directly in front of the typed number, so the label must hold
		// only a plus sign and digits for matchPhone to accept the result.
		String phone = mHtvAreaCode.getText().toString().trim()
				+ mEtPhone.getText().toString().trim();
		if (matchPhone(phone)) {
			if (phone.length() < 3) {
				showCustomToast("电话格式不正确");
				mEtPhone.requestFocus();
				return false;
			}
			String regex = "(\\d{3,})|(\\+\\d{3,})";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(phone);
			if (matcher.matches()) {
				mPhone = phone;
				return true;
			}
		}

		showCustomToast("电话格式不正确");
		mEtPhone.requestFocus();
		return false;
	}

	/**
	 * Checks the code field before the ID field, so when both are empty only the code prompt
	 * appears; mMode stays null unless both hold text.
	 */
	private boolean validateMode() {
		mMode = null;
		String modee = mEtMode.getText().toString().trim();
		if (isNull(mEtMode)) {
			showCustomToast("请输入验证码");
			mEtMode.requestFocus();
		} else if (isNull(mEtLinjieID)) {
			showCustomToast("请输入邻街号");
			mEtLinjieID.requestFocus();
		} else if (!isNull(mEtMode) && !isNull(mEtLinjieID)) {
			mMode = modee;
			return true;
		}

		return false;
	}

	private void next() {
		// Filled in onPreExecute, which runs on the main thread before doInBackground reads it, so
		// the keys are in place for the jihuo call.
		final Map<String, Object> validation = new HashMap<String, Object>();
		if (validateMode()) {

			AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The ID is sent untrimmed, while the code was trimmed by validateMode.
					validation.put("linjieNo", mEtLinjieID.getText().toString());
					validation.put("yanzhengma", mMode);
					showLoadingDialog("请稍后,正在提交...");
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					mValidationObject = WebService.callWebService(
							METHOD_NAME_JIHUO, validation, SOAP_ACTION_JIHUO);
					mValidationResult = mValidationObject.getProperty("jihuoResult").toString();
					try {
						// The two-second pause comes before the reply is compared, so the loading
						// dialog stays up at least that long after the call returns.
						Thread.sleep(2000);
						// Success means the reply equals this exact activation message; any other
						// text, or an interrupted pause, yields false, and either way
						// onPostExecute shows the reply text.
						if ("激活成功请返回主页面登录"
								.equals(mValidationResult)) {
							return true;
						}
					} catch (InterruptedException e) {
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {
						showCustomToast(mValidationResult);
						// Opens the login screen with loginMode "1" and the typed ID under
						// "linjieno", then finish closes this screen.
						startActivity(new Intent(FindVerifyCodePhoneActivity.this, LoginActivity.class)
								.putExtra("loginMode", "1").putExtra("linjieno", mEtLinjieID.getText().toString()));
						finish();
					} else {
						showCustomToast(mValidationResult);
					}
				}

			};

			// The task is handed to putAsyncTask from BaseActivity rather than executed here.
			putAsyncTask(asyncTask);
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread; each message it receives
	 * shows the fixed toast saying the code was sent to the phone.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			showCustomToast("您的验证码已发送到您的手机，请注意查收");
		};

	};

	/**
	 * Returns true as soon as the thread starts, before the server answers; it returns false only
	 * when validatePhone rejects the number, and then onClick shows a prompt to request the code
	 * again.
	 */
	public boolean getMode() {

		final Map<String, Object> mode = new HashMap<String, Object>();

		if (validatePhone()) {
			mode.put("Phone", mPhone);

			new Thread() {
				public void run() {

					mModeObject = WebService.callWebService(
							METHOD_NAME_SENDPHONE, mode, SOAP_ACTION_SENDPHONE);
					mModeResult = mModeObject.getProperty("SendPhoneResult").toString();

					// Posting through handler moves the toast onto the main thread, because a
					// plain Thread has no looper to show a toast from.
					Message msg = new Message();
					msg.obj = mModeResult;
					handler.sendMessage(msg);

				};
			}.start();

			return true;
		} else {
			return false;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findverifyphone_htv_areacode:
			// The dialog and its adapter are rebuilt on every tap, and this activity is set as the
			// item listener so onItemClick receives the chosen row.
			mCountryCodes = getResources().getStringArray(
					R.array.country_codes);
			mSimpleListDialog = new SimpleListDialog(this);
			mSimpleListDialog.setTitle("选择国家区号");
			mSimpleListDialog.setTitleLineVisibility(View.GONE);
			mSimpleListDialog
					.setAdapter(new SimpleListDialogAdapter(this, mCountryCodes));
			mSimpleListDialog.setOnSimpleListItemClickListener(this);
			mSimpleListDialog.show();
			break;

		case R.id.findverifyphone_btn_yanzhengma:
			if (!getMode()) {
				showCustomToast("请重新获取验证码");
			}

			break;

		case R.id.findverifyphone_btn_back:
			finish();
			break;

		case R.id.findverifyphone_btn_next:
			next();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		String code = mCountryCodes[position];
		mHtvAreaCode.setText(TextUtils.getCountryCodeBracketsInfo(code,
				mAreaCode));
	}
}
