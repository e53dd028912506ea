/*
 * Lets the user choose a new avatar from the gallery or the camera, preview it and upload it for
 * the record whose id arrives in the intent extra "id". onClick starts the picker or the camera
 * through PhotoUtils, and onActivityResult turns the result into a file path. A large image goes
 * through a crop step first; the final path is kept in mPath and shown through setUserPhoto. The
 * confirm button runs testload, which checks validate and then runs an AsyncTask that sends the
 * Base64 file to a SOAP method. A non-null reply is passed to handler, which saves it as the
 * avatar in the local database; the task then closes the screen.
 */
package www.weplat.linjie.android.activity;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.FileUtils;
import www.weplat.linjie.android.util.PhotoUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * 设置用户图像
 */
public class ModifyIconActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mIvUserPhoto;
	private LinearLayout mLayoutSelectPhoto;
	private LinearLayout mLayoutTakePicture;
	private Button mCancel;
	private Button mPositive;
	private String mId;
	/**
	 * getInfo uploads the file at this path: the crop result (request code 2), or a picture small
	 * enough to need no crop.
	 */
	public static String mPath;
	private Bitmap mUserPhoto;
	private String mTakePicturePath;
	private DBWrapper dbWrapper;
	private String METHOD_NAME_UploadImgUrl = "UploadImgUrl";
	/**
	 * The SOAP action is the service namespace followed by the method name.
	 */
	private String SOAP_ACTION_UploadImgUrl = "http://tempuri.org/"
			+ METHOD_NAME_UploadImgUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_icon);
		dbWrapper = DBWrapper.getInstance(this);
		initViews();
		initEvents();
	}

	/**
	 * A null bitmap also clears mUserPhoto, so validate blocks the upload and the default header
	 * image is shown.
	 */
	public void setUserPhoto(Bitmap bitmap) {
		if (bitmap != null) {
			mUserPhoto = bitmap;
			mIvUserPhoto.setImageBitmap(mUserPhoto);

		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			mIvUserPhoto.setImageResource(R.drawable.ic_common_def_header);
		}
	}

	/**
	 * Holds the file path chosen by PhotoUtils.takePicture, which is read when the camera result
	 * (request code 1) arrives.
	 */
	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	@Override
	protected void initViews() {
		mIvUserPhoto = (ImageView) findViewById(R.id.modify_iv_userphoto);
		mLayoutSelectPhoto = (LinearLayout) findViewById(R.id.modify_layout_selectphoto);
		mLayoutTakePicture = (LinearLayout) findViewById(R.id.modify_layout_takepicture);
		mCancel = (Button) findViewById(R.id.modify_icon_cancel);
		mPositive = (Button) findViewById(R.id.modify_icon_positive);
		mId = getIntent().getStringExtra("id");
	}

	@Override
	protected void initEvents() {
		mLayoutSelectPhoto.setOnClickListener(this);
		mLayoutTakePicture.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mPositive.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_layout_selectphoto:
			PhotoUtils.selectPhoto(ModifyIconActivity.this);
			break;
		case R.id.modify_layout_takepicture:
			mTakePicturePath = PhotoUtils
					.takePicture(ModifyIconActivity.this);
			break;
		case R.id.modify_icon_cancel:
			finish();
			break;
		case R.id.modify_icon_positive:
			testload();
			break;
		default:
			break;
		}
	}

	/**
	 * Only checks that a preview bitmap exists; it does not check mPath.
	 */
	public boolean validate() {
		boolean ret = true;

		if (mUserPhoto == null) {
			showCustomToast("请添加头像");
			ret = false;
		}
		return ret;
	}

	
	/**
	 * Reads the whole file at mPath into memory in 1024-byte chunks and returns its Base64 text.
	 * For example, a 2500-byte file is read as 1024 + 1024 + 452 bytes. On any exception the
	 * result stays null.
	 */
	public String getInfo() {
		String uploadBuffer = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(mPath );
			System.out.println(mPath
					+ "-------------srcUrl +File.separator+ fileName");
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			int count;

			// read returns -1 at end of file, which ends the loop.
			while ((count = fis.read(buffer)) >= 0) {

				baos.write(buffer, 0, count);

			}

			// The bytes become text so they can travel as a string parameter of the SOAP call.
			uploadBuffer = new String(Base64.encode(baos.toByteArray()));

		} catch (FileNotFoundException e) {

			e.printStackTrace();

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
		return uploadBuffer;
	}

	/**
	 * Nothing is uploaded unless validate passes; the task is started through putAsyncTask.
	 */
	public void testload() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (validate()) {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					map.put("fileBytes", getInfo());
					map.put("id", mId);
					System.out.println(mId + "---mId");
					showCustomToast("正在修改,请稍后...");
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean ret = false;
					try {
						Thread.sleep(3000);
						// The service gets the id and a freshly encoded file, and its string reply
						// is treated as the new image URL.
						String resultObject = WebService
								.connectWebServiceModifyIcon(
										METHOD_NAME_UploadImgUrl,
										SOAP_ACTION_UploadImgUrl, mId, getInfo());
						System.out.println(resultObject
								+ "--resultObject>>>>>>>>>");

						if (resultObject != null) {
							System.out.println("resultObject<<<<<<resultObject");
							ret = true;
							Message msg = new Message();
							msg.what = 2;
							msg.obj = resultObject;
							// The reply goes through handler so that the database write and toasts
							// run on the main thread rather than in the background.
							handler.sendMessage(msg);

						}

					} catch (Exception e) {
						showCustomToast("出错了！");
					}
					return ret;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					System.out.println("onPostExecute>>>>>>");
					dismissLoadingDialog();
					if (result) {

					} else {

					}
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					finish();

				}
			});
		}
	}

	/**
	 * Message 2 carries the URL returned by the upload; it is stored as the avatar of mId through
	 * a NearByPeopleProfile passed to DBWrapper.updateUserIcon.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				String imageUrl = (String) msg.obj;
				showCustomToast(imageUrl);
				if (imageUrl != null) {
					System.out.println(imageUrl + "-------imageUrl");
					NearByPeopleProfile jarray = new NearByPeopleProfile();
					jarray.setAvatar(imageUrl);
					jarray.setLinjieID(mId);
					dbWrapper.updateUserIcon(mId, jarray);
					showCustomToast(imageUrl);
				} else {
					showCustomToast("网络连接异常，请稍后再试");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Request code 0 is a gallery pick, 1 is the camera and 2 is the crop result. For example, if
	 * a gallery image makes bitmapIsLarge true, cropPhoto is called and mPath stays unset until
	 * case 2 returns the cropped file under "path". A smaller image is used directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path;
		Bitmap bitmap;
		switch (requestCode) {
		case 0:

			if (data == null || resultCode != RESULT_OK) {

			} else if (data.getData() != null) {
				if (!FileUtils.isSdcardExist()) {
					showCustomToast("SD卡不可用,请检查");
					return;
				}

				Uri uri = data.getData();
				// The content URI is resolved to a file path through the DATA column, because
				// BitmapFactory.decodeFile and getInfo both need a file path.
				String[] proj = { MediaStore.Images.Media.DATA };
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

					// With an empty cursor, both mPath and the preview stay as they were.
					if (cursor.getCount() > 0 && cursor.moveToFirst()) {
						path = cursor.getString(column_index);
						System.out.println(path
								+ "-----INTENT_REQUEST_CODE_ALBUM");
						bitmap = BitmapFactory.decodeFile(path);

						// A bitmap that fails to decode takes the else branch, so mPath is still
						// set and setUserPhoto(null) shows the default header.
						if (bitmap != null && PhotoUtils.bitmapIsLarge(bitmap)) {
							PhotoUtils.cropPhoto(ModifyIconActivity.this,
									ModifyIconActivity.this, path);
						} else {
							mPath = path;
							setUserPhoto(bitmap);
						}
					}
				}
			}
			break;
		case 1:
			if (resultCode != RESULT_OK) {

			} else {
				path = getTakePicturePath();
				System.out
						.println(path + "-----INTENT_REQUEST_CODE_CAMERA");
				bitmap = BitmapFactory.decodeFile(path);

				if (bitmap != null && PhotoUtils.bitmapIsLarge(bitmap)) {
					PhotoUtils.cropPhoto(ModifyIconActivity.this,
							ModifyIconActivity.this, path);
				} else {
					mPath = path;
					setUserPhoto(bitmap);

				}
			}
			break;
		case 2:
			if (resultCode != RESULT_OK) {

			} else {
				// The crop step returns its output file path in the "path" extra.
				path = data.getStringExtra("path");
				mPath = path;
				if (path != null) {
					bitmap = BitmapFactory.decodeFile(path);
					if (bitmap != null) {

						setUserPhoto(bitmap);

					}
				}
			}
			break;
		default:
			break;
		}

	}

}
