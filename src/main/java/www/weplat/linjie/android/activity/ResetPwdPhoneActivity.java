/*
 * Resets a password in two server calls. "Get" sends the area code plus number to SendPhone.
 * "Submit" sends that phone, the typed code and the new password to ResetPwd, and only the exact
 * reply "重置成功" counts as success and opens LoginActivity. getPhone checks the number before either
 * call; validate checks the code and passwords for submit only. The area-code label is picked from
 * the country_codes list in a SimpleListDialog.
 */
package www.weplat.linjie.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.SimpleListDialogAdapter;
import www.weplat.linjie.android.dialog.SimpleListDialog;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * 通过手机验证码重置密码
 */
public class ResetPwdPhoneActivity extends BaseActivity implements
		View.OnClickListener, SimpleListDialog.onSimpleListItemClickListener {
	private String METHOD_NAME_SENDPHONE = "SendPhone";
	private String SOAP_ACTION_SENDPHONE = "http://tempuri.org/SendPhone";
	private String METHOD_NAME_RESETPWD = "ResetPwd";
	private String SOAP_ACTION_RESETPWD = "http://tempuri.org/ResetPwd";

	private TextView mTvAreaCode;
	private EditText mEtPhone, mEtCode, mEtNewPwd, mEtReNewPwd;
	private Button mBtnBack, mBtnGet, mBtnSubmit;
	private String[] mCountryCodes;
	/**
	 * Assigned only here, so every label update gets "+86" as its second argument.
	 */
	private String mAreaCode = "+86"; // 默认

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpwdphone);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mTvAreaCode = (TextView) findViewById(R.id.resetpwdphone_htv_areacode);
		mEtPhone = (EditText) findViewById(R.id.resetpwdphone_et_phone);
		mEtCode = (EditText) findViewById(R.id.resetpwdphone_et_validatecode);
		mEtNewPwd = (EditText) findViewById(R.id.resetpwdphone_et_newpwd);
		mEtReNewPwd = (EditText) findViewById(R.id.resetpwdphone_et_renewpwd);
		mBtnBack = (Button) findViewById(R.id.resetpwdphone_btn_back);
		mBtnGet = (Button) findViewById(R.id.resetpwdphone_btn_get);
		mBtnSubmit = (Button) findViewById(R.id.resetpwdphone_btn_submit);
	}

	@Override
	protected void initEvents() {
		mTvAreaCode.setOnClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnGet.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	/* 区号加号码，规则同FindVerifyCodePhoneActivity；不合格时返回null */
	private String getPhone() {
		String number = mEtPhone.getText().toString().trim();
		if (number.length() == 0) {
			showCustomToast("请输入电话号码");
		} else if (!Pattern.matches("(\\d{11})|(\\+\\d{3,})",
				mTvAreaCode.getText().toString().trim() + number)) {
			showCustomToast("电话格式不正确");
		} else {
			return mTvAreaCode.getText().toString().trim() + number;
		}
		// Reached on both failures, so focus returns to the number field.
		mEtPhone.requestFocus();
		return null;
	}

	/* 校验验证码和新密码 */
	private boolean validate() {
		String pwd = mEtNewPwd.getText().toString().trim();
		// Checks stop at the first failure, which gets its own toast and focus. Lengths are
		// counted after trimming, so 6 to 16 characters pass: 5 fails and 16 passes.
		if (mEtCode.getText().toString().trim().length() == 0) {
			showCustomToast("请输入验证码");
			mEtCode.requestFocus();
		} else if (pwd.length() == 0) {
			showCustomToast("请输入密码");
			mEtNewPwd.requestFocus();
		} else if (pwd.length() < 6) {
			showCustomToast("密码不能小于6位");
			mEtNewPwd.requestFocus();
		} else if (pwd.length() > 16) {
			showCustomToast("密码不能大于16位");
			mEtNewPwd.requestFocus();
		} else if (mEtReNewPwd.getText().toString().trim().length() == 0) {
			showCustomToast("请重复输入一次密码");
			mEtReNewPwd.requestFocus();
		} else if (!pwd.equals(mEtReNewPwd.getText().toString().trim())) {
			showCustomToast("两次输入的密码不一致");
			mEtReNewPwd.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	/* 获取验证码 */
	private void getCode(String phone) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("Phone", phone);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// Any non-null reply counts as sent. No dialog is shown and no button is disabled,
				// so each tap sends another request.
				return WebService.callWebService(METHOD_NAME_SENDPHONE, map,
						SOAP_ACTION_SENDPHONE) != null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				showCustomToast(result ? "您的验证码已发送到您的手机，请注意查收" : "网络异常，请稍后再试");
			}
		});
	}

	/* 提交新密码，成功后回到登录页面 */
	private void submit(String phone) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("Phone", phone);
		map.put("yanzhengma", mEtCode.getText().toString().trim());
		map.put("Password", mEtNewPwd.getText().toString().trim());
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			private String mResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("请稍后,正在提交...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				SoapObject object = WebService.callWebService(
						METHOD_NAME_RESETPWD, map, SOAP_ACTION_RESETPWD);
				if (object != null) {
					// Kept in a field so onPostExecute can show the server's own text, whether the
					// reset succeeded or not.
					mResult = object.getProperty("ResetPwdResult").toString();
				}
				// A null reply leaves mResult null; equals() handles that, and onPostExecute then
				// shows the network message.
				return "重置成功".equals(mResult);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				showCustomToast(mResult == null ? "网络异常，请稍后再试" : mResult);
				if (result) {
					// The login page is started before this one finishes.
					startActivity(LoginActivity.class);
					finish();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String phone;
		switch (v.getId()) {
		case R.id.resetpwdphone_htv_areacode:
			// Loaded on each open and kept, because onItemClick indexes into it by the clicked
			// position.
			mCountryCodes = getResources().getStringArray(R.array.country_codes);
			SimpleListDialog dialog = new SimpleListDialog(this);
			dialog.setTitle("选择国家区号");
			dialog.setTitleLineVisibility(View.GONE);
			dialog.setAdapter(new SimpleListDialogAdapter(this, mCountryCodes));
			dialog.setOnSimpleListItemClickListener(this);
			dialog.show();
			break;
		case R.id.resetpwdphone_btn_get:
			phone = getPhone();
			if (phone != null) {
				getCode(phone);
			}
			break;
		case R.id.resetpwdphone_btn_submit:
			phone = getPhone();
			// The phone is checked first, so its errors come before code or password errors, and
			// validate is skipped when the phone fails.
			if (phone != null && validate()) {
				submit(phone);
			}
			break;
		case R.id.resetpwdphone_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(int position) {
		mTvAreaCode.setText(TextUtils.getCountryCodeBracketsInfo(
				mCountryCodes[position], mAreaCode));
	}
}
