/*
 * Loads the image at the "path" extra with subsampling, cuts the centred square, scales it down to
 * MAX_SIZE when larger and shows it. OK writes the square as JPEG to a new file from
 * PhotoUtils.newPhotoFile and returns that file's path with RESULT_OK. Cancel or a failed save
 * just finish, leaving the caller with RESULT_CANCELED.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.PhotoUtils;

/**
 * 裁剪图片：取extra "path"图片的中间正方形并缩到PhotoUtils.MAX_SIZE，确定后保存并以extra "path"返回
 */
public class ImageFactoryActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mIvImage;
	private Button mBtnCancel;
	private Button mBtnOk;
	private Bitmap mBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagefactory);
		// Views must exist before the bitmap is shown below.
		initViews();
		initEvents();
		String path = getIntent().getStringExtra("path");
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// Bounds-only pass: fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Keeps the largest power of two for which the short side divided by it stays at least
		// MAX_SIZE. A short side of 8×MAX_SIZE steps through 2, 4 and 8, and stops at 8.
		while (Math.min(opts.outWidth, opts.outHeight) / (sample * 2) >= PhotoUtils.MAX_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap src = BitmapFactory.decodeFile(path, opts);
		if (src == null) {
			showCustomToast("图片加载失败");
			finish();
			return;
		}
		int size = Math.min(src.getWidth(), src.getHeight());
		// For 1200×900 the size is 900, so the crop starts at x 150, y 0.
		mBitmap = Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
		// Smaller squares are kept as they are and never upscaled.
		if (size > PhotoUtils.MAX_SIZE) {
			mBitmap = Bitmap.createScaledBitmap(mBitmap, PhotoUtils.MAX_SIZE, PhotoUtils.MAX_SIZE, true);
		}
		mIvImage.setImageBitmap(mBitmap);
	}

	@Override
	protected void initViews() {
		mIvImage = (ImageView) findViewById(R.id.imagefactory_iv_image);
		mBtnCancel = (Button) findViewById(R.id.imagefactory_btn_cancel);
		mBtnOk = (Button) findViewById(R.id.imagefactory_btn_ok);
	}

	@Override
	protected void initEvents() {
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imagefactory_btn_ok) {
			File file = PhotoUtils.newPhotoFile(this);
			try {
				FileOutputStream out = new FileOutputStream(file);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				// Only reached when the write succeeded.
				setResult(RESULT_OK, new Intent().putExtra("path", file.getPath()));
			} catch (IOException e) {
				showCustomToast("图片保存失败");
			}
		}
		finish();
	}
}
