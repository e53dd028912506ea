/*
 * Collects a nickname, gender, birthday and password, checks them locally, then sends them to the
 * AddUser SOAP method on a background task. onClick sends the next button through validate and,
 * only if that passes, through register. register copies the form into a map on the UI thread
 * before the task starts, so the background step only reads that map. The result string decides
 * the outcome: null means no response, text without the full-width colon is shown as an error, and
 * text with it is shown in a dialog whose OK button moves on to phone verification.
 */
package www.weplat.linjie.android.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.FindVerifyCodePhoneActivity;
import www.weplat.linjie.android.util.TextUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * 注册：填写昵称、性别、生日和密码，AddUser返回新的邻街号，然后去短信验证码激活页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Method name and SOAP action passed together to WebService.callWebService; the action string
	 * ends with the method name, so both must change together.
	 */
	private String METHOD_NAME_REGISTER = "AddUser";
	private String SOAP_ACTION_REGISTER = "http://tempuri.org/AddUser";

	private Button mBtnBack, mBtnRegister;
	private EditText mEtName, mEtPwd, mEtRePwd;
	private RadioGroup mRgGender;
	private DatePicker mDpBirthday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mBtnBack = (Button) findViewById(R.id.register_back);
		mBtnRegister = (Button) findViewById(R.id.reg_btn_next);
		mEtName = (EditText) findViewById(R.id.reg_baseinfo_et_name);
		mRgGender = (RadioGroup) findViewById(R.id.reg_baseinfo_rg_gender);
		mDpBirthday = (DatePicker) findViewById(R.id.reg_birthday_dp_birthday);
		mEtPwd = (EditText) findViewById(R.id.reg_setpwd_et_pwd);
		mEtRePwd = (EditText) findViewById(R.id.reg_setpwd_et_repwd);
		// DatePicker months are zero-based, so this opens on 1 January 1990 with no change
		// listener, and setMaxDate stops a future day from being picked.
		mDpBirthday.init(1990, 0, 1, null);
		mDpBirthday.setMaxDate(System.currentTimeMillis());
	}

	@Override
	protected void initEvents() {
		mBtnBack.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back:
			finish();
			break;
		case R.id.reg_btn_next:
			if (validate()) {
				register();
			}
			break;
		default:
			break;
		}
	}

	/* 校验输入，与PerfectData创建账号相同 */
	private boolean validate() {
		String name = mEtName.getText().toString().trim();
		String pwd = mEtPwd.getText().toString().trim();
		String rePwd = mEtRePwd.getText().toString().trim();
		// Checks run in this order and stop at the first failure, each showing one toast; the age
		// check comes first and moves no focus. Inputs are trimmed, so a password typed as "
		// abc123 " counts as 6 characters. Accepted: nickname 1 to 20, password 6 to 15, and an
		// identical repeat.
		if (TextUtils.getAge(mDpBirthday.getYear(), mDpBirthday.getMonth(),
				mDpBirthday.getDayOfMonth()) < 17) {
			showCustomToast("必须年满17岁才可以注册");
		} else if (name.length() == 0) {
			showCustomToast("昵称不能为空");
			mEtName.requestFocus();
		} else if (name.length() > 20) {
			showCustomToast("昵称不能超过20位");
			mEtName.requestFocus();
		} else if (pwd.length() == 0) {
			showCustomToast("请输入密码");
			mEtPwd.requestFocus();
		} else if (pwd.length() < 6) {
			showCustomToast("密码不能小于6位");
			mEtPwd.requestFocus();
		} else if (pwd.length() > 15) {
			showCustomToast("密码不能大于15位");
			mEtPwd.requestFocus();
		} else if (rePwd.length() == 0) {
			showCustomToast("请重复输入一次密码");
			mEtRePwd.requestFocus();
		} else if (!pwd.equals(rePwd)) {
			showCustomToast("两次输入的密码不一致");
			mEtRePwd.requestFocus();
		} else {
			return true;
		}
		return false;
	}

	private void register() {
		final Map<String, Object> map = new HashMap<String, Object>();
		int month = mDpBirthday.getMonth();
		int day = mDpBirthday.getDayOfMonth();
		map.put("Name", mEtName.getText().toString().trim());
		map.put("Password", mEtPwd.getText().toString().trim());
		// Any checked button other than the female one, or none at all, sends 男.
		map.put("Sex", mRgGender.getCheckedRadioButtonId() == R.id.reg_baseinfo_rb_female ? "女" : "男");
		// The picker month is zero-based, so 1 March 1995 is sent as 1995-3-1 with no zero
		// padding, and the same month+1 feeds the constellation.
		map.put("Birthday", mDpBirthday.getYear() + "-" + (month + 1) + "-" + day);
		map.put("Constellation", TextUtils.getconstellation(month + 1, day));
		map.put("PhoneType", "Android");
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			private String mResult;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在注册,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				SoapObject object = WebService.callWebService(
						METHOD_NAME_REGISTER, map, SOAP_ACTION_REGISTER);
				// No response leaves mResult null, which onPostExecute reads as a network error.
				if (object == null) {
					return false;
				}
				// 成功时返回“……：邻街号”
				mResult = object.getProperty("AddUserResult").toString();
				return mResult.contains("：");
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				dismissLoadingDialog();
				// mResult is tested before result because it stays null when the call returned
				// nothing.
				if (mResult == null) {
					showCustomToast("网络异常，请稍后再试");
				} else if (!result) {
					showCustomToast(mResult);
				} else {
					// 记下邻街号后去手机验证码激活，激活成功后登录
					new AlertDialog.Builder(RegisterActivity.this)
							.setMessage(mResult).setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(FindVerifyCodePhoneActivity.class);
									finish();
								}
							}).show();
				}
			}
		});
	}
}
