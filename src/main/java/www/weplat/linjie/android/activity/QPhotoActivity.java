/*
 * Shows the picked image URIs in a grid. On send, one background task uploads each photo as a pair
 * of Base64 JPEGs, with the long side near 800 and near 200 pixels. It then posts the text,
 * linjieID, name and the returned image names to AddLinjieQ. Success sets SendMyshuoshuo and
 * closes the page; a failed upload, a null reply or an exception shows a network error and keeps
 * the page open for another try.
 */
package www.weplat.linjie.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.core.ImageLoader;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.util.WebService;

/**
 * 发布照片随笔：显示选好的照片（extra "photos"），逐张上传原图和缩略图，再用AddLinjieQ连同图片名发布
 */
public class QPhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 发布成功后置为"shuoshuo"，WodeFragment据此刷新并清空
	 */
	public static String SendMyshuoshuo;
	private String METHOD_NAME_UPLOAD = "UploadLinjieQImg";
	private String SOAP_ACTION_UPLOAD = "http://tempuri.org/UploadLinjieQImg";
	private String METHOD_NAME_ADDLINJIEQ = "AddLinjieQ";
	private String SOAP_ACTION_ADDLINJIEQ = "http://tempuri.org/AddLinjieQ";

	private Button mBtnBack, mBtnSend;
	private EditText mEtContent;
	private GridView mGridView;
	private ArrayList<String> mPhotos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mBtnBack = (Button) findViewById(R.id.selectimg_btn_back);
		mBtnSend = (Button) findViewById(R.id.sendBtn);
		mEtContent = (EditText) findViewById(R.id.selectimg_et_content);
		mGridView = (GridView) findViewById(R.id.noScrollgridview);
		mPhotos = getIntent().getStringArrayListExtra("photos");
		// This is 100 dp in pixels; at density 2.0 each cell is 200 px square.
		final int size = (int) (100 * getResources().getDisplayMetrics().density);
		mGridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return mPhotos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				// Recycled cells keep their layout and scale type; only the image is reloaded.
				if (imageView == null) {
					imageView = new ImageView(QPhotoActivity.this);
					imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage(mPhotos.get(position), imageView);
				return imageView;
			}
		});
	}

	@Override
	protected void initEvents() {
		mBtnBack.setOnClickListener(this);
		mBtnSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectimg_btn_back:
			finish();
			break;
		case R.id.sendBtn:
			send();
			break;
		default:
			break;
		}
	}

	/* 缩到最长边约为size后的JPEG，Base64编码 */
	private String encode(Uri uri, int size) throws Exception {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The bounds pass uses up this stream, so a second stream is opened for the real decode.
		InputStream in = getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		// Integer ratio of the long side to size: 4000×3000 with size 800 gives 5. The decoder may
		// round this down to a power of two, here 4, which gives a 1000-pixel side, so the result
		// can exceed size. The sample is never below 1.
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / size);
		opts.inJustDecodeBounds = false;
		in = getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
		in.close();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		// NO_WRAP keeps the text free of line breaks, so it travels as one SOAP string.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	private void send() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieNo", MainTabActivity.linjieID);
		map.put("contert", mEtContent.getText().toString());
		map.put("name", MainTabActivity.name);
		// Blocked until onPostExecute, so a second tap cannot start another send.
		mBtnSend.setClickable(false);
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showLoadingDialog("正在发送,请稍后...");
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// 每张图片上传后服务器返回文件名，作为Img1…Img6随笔一起提交
					for (int i = 0; i < mPhotos.size(); i++) {
						Uri uri = Uri.parse(mPhotos.get(i));
						String name = WebService.connectWebServiceImage(METHOD_NAME_UPLOAD,
								SOAP_ACTION_UPLOAD, encode(uri, 800), encode(uri, 200));
						if (name == null) {
							// Stops at the first failed upload: later photos are not sent and
							// AddLinjieQ is not called.
							return false;
						}
						map.put("Img" + (i + 1), name);
					}
					// Only a non-null reply counts; its content is not checked.
					return WebService.callWebService(METHOD_NAME_ADDLINJIEQ, map,
							SOAP_ACTION_ADDLINJIEQ) != null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// If the page is destroyed first, clearAsyncTask cancels the task and this
				// callback does not run.
				dismissLoadingDialog();
				mBtnSend.setClickable(true);
				if (result) {
					SendMyshuoshuo = "shuoshuo";
					showCustomToast("发送成功");
					finish();
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
			}
		});
	}
}
