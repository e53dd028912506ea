/*
 * Lets the user name a place and returns it with the device's last known position. The label shows
 * the coordinates from BaseApplication's static fields. Confirm checks the text and the fix again
 * before setting RESULT_OK with "city", "lat" and "lng". Back finishes without a result.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;

/**
 * 选择位置：以当前定位为坐标，输入城市或地点名称，确定后返回"city"、"lat"、"lng"
 */
public class OpenBaiduMap extends BaseActivity implements View.OnClickListener {
	private Button mBtnBack, mBtnConfirm;
	private EditText mEtPlace;
	private TextView mTvLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_openbaidumap_main);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mBtnBack = (Button) findViewById(R.id.openbaidumap_btn_back);
		mBtnConfirm = (Button) findViewById(R.id.openbaidumap_btn_confirm);
		mEtPlace = (EditText) findViewById(R.id.openbaidumap_et_place);
		mTvLocation = (TextView) findViewById(R.id.openbaidumap_tv_location);
		// Read once; a fix arriving later does not update this text, though confirm will then
		// succeed.
		if (BaseApplication.mLatitude == Double.MIN_VALUE) {
			mTvLocation.setText("获取位置失败，请在权限管理中允许邻街获取您的位置信息");
		} else {
			mTvLocation.setText("当前位置：" + BaseApplication.mLatitude + "，" + BaseApplication.mLongitude);
		}
	}

	@Override
	protected void initEvents() {
		mBtnBack.setOnClickListener(this);
		mBtnConfirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.openbaidumap_btn_back:
			finish();
			break;
		case R.id.openbaidumap_btn_confirm:
			String place = mEtPlace.getText().toString().trim();
			// The text is trimmed first, so input of only spaces counts as empty.
			if (place.length() == 0) {
				showCustomToast("请输入位置");
				break;
			}
			if (BaseApplication.mLatitude == Double.MIN_VALUE) {
				showCustomToast("获取位置失败，请在权限管理中允许邻街获取您的位置信息");
				break;
			}
			Intent data = new Intent();
			data.putExtra("city", place);
			// Coordinates are sent as strings, not doubles, so callers must parse them.
			data.putExtra("lat", String.valueOf(BaseApplication.mLatitude));
			data.putExtra("lng", String.valueOf(BaseApplication.mLongitude));
			setResult(RESULT_OK, data);
			finish();
			break;
		default:
			break;
		}
	}
}
