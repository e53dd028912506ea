/*
 * Settings screen: a single click handler serves every row and either finishes the activity, opens
 * another screen through the base class's startActivity(Class) helper, moves the task to the
 * background, or confirms a logout first. Logging out runs close(), which disconnects from RongIM,
 * broadcasts the "finish" action and finishes this activity. After that, the dialog stores false
 * through Preference.save and broadcasts "finish" once more from the application context, so
 * receivers registered elsewhere can close their screens.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import io.rong.imkit.RongIM;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LoginActivity;
import www.weplat.linjie.android.activity.ResetPwdPhoneActivity;
import www.weplat.linjie.android.util.Preference;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout mExit,mClose,mVersion,mResetPwd,mChangeLinjieNum;
	private ImageView mIvBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setting);
		// initViews must run first, because initEvents attaches listeners to the fields it fills;
		// in the other order every setOnClickListener call would be made on null.
		initViews();
		initEvents();
	}
	@Override
	protected void initViews() {
		mExit = (LinearLayout) findViewById(R.id.exit);
		mClose = (LinearLayout) findViewById(R.id.close);
		mVersion = (LinearLayout) findViewById(R.id.version);
		mResetPwd = (LinearLayout) findViewById(R.id.reset_pwd);
		mChangeLinjieNum = (LinearLayout) findViewById(R.id.change_linjieNum);
		mIvBack = (ImageView) findViewById(R.id.activity_user_setting_iv_back);
	}

	@Override
	protected void initEvents() {
		mExit.setOnClickListener(this);
		mClose.setOnClickListener(this);
		mVersion.setOnClickListener(this);
		mResetPwd.setOnClickListener(this);
		mChangeLinjieNum.setOnClickListener(this);
		mIvBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_user_setting_iv_back:
			finish();
			break;
		case R.id.reset_pwd:
			startActivity(ResetPwdPhoneActivity.class);
			break;
		case R.id.version:
			startActivity(VersionActivity.class);
			break;
		case R.id.close:
			// Passing true moves the whole task behind other apps without finishing anything, so
			// the app comes back in the same state, unlike the exit row.
			moveTaskToBack(true);
			break;
		case R.id.exit:
			new AlertDialog.Builder(this)
			.setTitle("确认退出吗？")
			.setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				// The order matters: close() runs before the preference write and the extra
				// broadcast, and this activity is already finishing when those two steps run.
				public void onClick(DialogInterface dialog, int which) {
					close();
					Preference pref = new Preference(SettingActivity.this);
					pref.save(false);
					Intent intent = new Intent("finish");
					getApplicationContext().sendBroadcast(intent);
					dialog.dismiss();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			})
			.show();
			break;
		case R.id.change_linjieNum:
			// The change-number row opens the login screen without logging out or clearing
			// anything first.
			startActivity(LoginActivity.class);
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// Back only finishes this screen, the same as the back icon, and does not run the logout
		// steps.
		finish();
	}
	@Override
	public void close() {
		// Any exception from the IM disconnect is swallowed, so the broadcast and finish() below
		// still run.
		try {
			RongIM.getInstance().disconnect(false);
		}
		catch (Exception e) {

		}
		Intent intent = new Intent();
		intent.setAction("finish");
		sendBroadcast(intent);
		finish();
	}

}
