/*
 * Opens the system image picker with multiple selection allowed. onActivityResult collects up to
 * six chosen URIs as strings and passes them to QPhotoActivity under "photos" when any were
 * picked. It finishes in every case, so this page never shows content of its own.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import www.weplat.linjie.android.BaseActivity;

/**
 * 选择照片：打开系统相册（可多选，最多6张），选好后交给QPhotoActivity发布照片随笔
 */
public class ChoosePhotoactivity extends BaseActivity {
	private static final int REQUEST_CODE_ALBUM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Launching only on a fresh start avoids opening a second picker when the activity is
		// recreated.
		if (savedInstanceState == null) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}
	}

	// 界面就是系统相册，本页面没有自己的控件
	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ArrayList<String> photos = new ArrayList<String>();
		if (resultCode == RESULT_OK && data != null) {
			if (data.getClipData() != null) {
				// Several picks arrive as clip data and a single pick as getData(); of eight picks
				// only the first six are passed on.
				for (int i = 0; i < data.getClipData().getItemCount() && i < 6; i++) {
					photos.add(data.getClipData().getItemAt(i).getUri().toString());
				}
			} else if (data.getData() != null) {
				photos.add(data.getData().toString());
			}
		}
		if (photos.size() > 0) {
			Intent intent = new Intent(this, QPhotoActivity.class);
			intent.putStringArrayListExtra("photos", photos);
			startActivity(intent);
		}
		// Also reached on cancel, when photos is empty and nothing is started.
		finish();
	}
}
