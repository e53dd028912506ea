/*
 * Lets the user pick or shoot a group picture, enter a name and description, and create a group
 * through SOAP calls. Creation runs in two stages. Tapping create uploads the cropped picture as
 * Base64 on a worker thread, and the handler's message 2 stores the returned URL and calls
 * create(). create() validates the fields and runs an AsyncTask that posts AddGroups; a non-null
 * result comes back as message 1, whose ID is shown and joined as a RongIM group, and the activity
 * then closes after a delay. The isoncl flag is shared by these stages and blocks repeat taps
 * until a stage fails.
 */
package www.weplat.linjie.android.activity;

import android.app.Application;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.util.FileUtils;
import www.weplat.linjie.android.util.PhotoUtils;
import www.weplat.linjie.android.util.WebService;

public class NewGroupActivity extends BaseActivity implements View.OnClickListener{
	
	RadioButton b1,b2,b3;
	RadioGroup rg;
	private Button mBack;//返回按钮
	private ImageButton mStart;//开始排样（相当于保存按钮）
	private EditText mName;//名字
	private EditText mDescription;//描述 Description
	private LinearLayout mLayoutSelectPhoto,mLayoutTakePicture;//相册 layout/拍照 layout
	private ImageView mIvUserPhoto;//用户头像图标
	private NewGroupActivity mActivity;//当前活动
	/**
	 * Last bitmap shown in the preview; it is kept only for display, since the upload reads the
	 * file at mPath.
	 */
	private Bitmap mUserPhoto;//用户头像
	/**
	 * Path returned by PhotoUtils.takePicture, read back when the camera result (request code 1)
	 * arrives.
	 */
	private String mTakePicturePath;//用户头像图片路径
	/**
	 * Set only by a successful crop result (request code 2); it is the file that initDate uploads.
	 */
	public  String mPath;//图片路径
	private TextView group_type_tv;
	private String group_type;
	/**
	 * Rebuilt by create() on each attempt, filled by getMap in onPreExecute and read in
	 * doInBackground.
	 */
	private Map<String,Object> map;
	private String METHOD_NAME_AddGroups = "AddGroups";
	private String SOAP_ACTION_AddGroups = "http://tempuri.org/AddGroups";
	public   final String METHOD_NAME_UPLOADFILEq = "UploadGroupsFile";
	public  final String SOAP_ACTION_UPLOADFILEq = "http://tempuri.org/UploadGroupsFile";
	/**
	 * group_icon_result is the raw upload reply from the worker thread; imageUrl is the same reply
	 * after it reaches the handler, sent as "Picture".
	 */
	private String imageUrl,group_icon_result;
	/**
	 * True when a create tap may start a new attempt; every failure path sets it back to true.
	 */
	private boolean isoncl = true;
	private String uploadBuffer;
	/**
	 * Trimmed name, kept so the RongIM join in message 1 can reuse it after the request returns.
	 */
	private String group_name;
	private  String[] mGroupType = new String[]{"1.封闭群","2.开放群","3.半开放群"};

	// 根据选中的单选按钮设置标题
	private View.OnClickListener show = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks are independent, so if more than one button reads as checked the last
			// title set wins.
			if (b1.isChecked()) {
				setTitle("1");
			}
			if (b2.isChecked()) {
				setTitle("2");
			}
			if (b3.isChecked()) {
				setTitle("3");
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		// init() must run before initViews(), because initViews shows the group_type read from the
		// intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		init();
		initViews();
		initEvents();
	}

	/**
	 * Reads the whole file at mPath, Base64-encodes it and uploads it on a new thread. mPath is
	 * set only by a crop result, so a photo shown without cropping is never uploaded. Any
	 * exception here asks for a picture, and then no group is created.
	 */
	private void initDate() 
	{
		String filePath = mPath;
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(filePath);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024 * 10];
			int len = 0;
			// read returns -1 at end of stream, which ends the loop; a 25,600-byte file arrives as
			// 10,240 + 10,240 + 5,120 bytes.
			while ((len = inputStream.read(buf)) >= 0) {
				byteArrayOutputStream.write(buf, 0, len);
			}
			// 二进制
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			// 编码
			uploadBuffer = new String(Base64.encode(byteArray));
			System.out.println(uploadBuffer+"uploadBuffer");
			// The SOAP call runs off the UI thread, and its outcome returns through the handler or
			// runOnUiThread so that toasts and state changes happen on the UI thread.
			new Thread()
			{
				public void run() 
				{
					group_icon_result = WebService.connectWebService(
							METHOD_NAME_UPLOADFILEq,
							SOAP_ACTION_UPLOADFILEq,uploadBuffer);
					System.out.println("group_icon_result==="+group_icon_result);
							// Any non-null reply is treated as the picture URL; a null one
							// re-enables the create button.
							if (group_icon_result != null) {
							Message msg = new Message();
							msg.what = 2;
							msg.obj = group_icon_result;
							handler.sendMessage(msg);
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									showCustomToast("网络异常，请稍后重试！");
									isoncl = true;
								}
							});
						}
					
				}

			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			showCustomToast("请选择群头像");
			isoncl = true;
		}finally{
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	private void init() {
		group_type = getIntent().getStringExtra("group_type");

	}

	@Override
	protected void initViews() {
		mIvUserPhoto = (ImageView)findViewById(R.id.reg_photo_iv_userphoto);
		rg = (RadioGroup) this.findViewById(R.id.radioGroup1);
		b1 = (RadioButton) this.findViewById(R.id.radio0);
		b2 = (RadioButton) this.findViewById(R.id.radio2);
		b3 = (RadioButton) this.findViewById(R.id.radio3);
		//初始化各个控件
		mBack = (Button) findViewById(R.id.new_group_back);
		mStart = (ImageButton) findViewById(R.id.new_group_create);
		mName = (EditText) findViewById(R.id.new_group_name);
		mDescription = (EditText) findViewById(R.id.new_group_description);
		mLayoutSelectPhoto = (LinearLayout)findViewById(R.id.reg_photo_layout_selectphotos);
		mLayoutTakePicture = (LinearLayout)findViewById(R.id.reg_photo_layout_paizhao);
		group_type_tv = (TextView) findViewById(R.id.new_group_type);
		group_type_tv.setText(group_type);

		
	}

	@Override
	protected void initEvents() {
		mBack.setOnClickListener(this);
		mStart.setOnClickListener(this);
		mLayoutSelectPhoto.setOnClickListener(this);
		mLayoutTakePicture.setOnClickListener(this);
		
		
		Application application = this.getApplication();
		application.onCreate();
		
		ArrayAdapter<String> _Adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,mGroupType);
	}
	//Spinner绑定的选项监听事件处理器

	class SpinnerSelect implements AdapterView.OnItemSelectedListener {
	               public void onItemSelected(AdapterView<?> parent, View view,
	               int position, long id) {
	                } 
	               
	                public void onNothingSelected(AdapterView<?> parent) {}
	} 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_group_back:
			finish();
			break;
		case R.id.reg_photo_layout_selectphotos:
			PhotoUtils.selectPhoto(this);
			break;
		case R.id.reg_photo_layout_paizhao:
			// The path is stored so that the camera result can decode the same file.
			mTakePicturePath = PhotoUtils.takePicture(this);
			break;
		case R.id.new_group_create://点击保存
			// Taps are ignored while a create is under way; a refused or failed one allows the
			// next tap.
			if (isoncl) {
				isoncl = false;
				initDate();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is built with the activity on the UI thread, so handleMessage runs there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 创建群组结果
			case 1:
				SoapObject result = (SoapObject) msg.obj;
				if (result != null) {
					// The AddGroupsResult property is used as the group ID for the RongIM join;
					// both callbacks are empty, so a failed join goes unreported.
					String	linjieID = result.getProperty(
							"AddGroupsResult").toString();
					showCustomToast(linjieID);
					RongIM.getInstance().joinGroup(linjieID, group_name, new RongIM.OperationCallback() {
						@Override
						public void onSuccess() {
						}
						@Override
						public void onError(RongIM.OperationCallback.ErrorCode errorCode) {
						}
					});
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;
			// 群图标上传完成
			case 2:
                imageUrl = (String) msg.obj;
                System.out.println("imageUrl==="+imageUrl);
                // The group is created only after the picture upload has returned, so imageUrl is
                // set before getMap reads it.
                create();
				break;
			}
		};
	};
	public void getMap() {
		group_name = mName.getText().toString().trim();
		map.put("name", group_name);
		// The manager ID is read from a static field of MainTabActivity at request time.
		map.put("ManagerID", MainTabActivity.linjieID);
		map.put("Description", mDescription.getText().toString());
		map.put("Picture",imageUrl);
		System.out.println("imageUrl==11111111111111="+imageUrl);
		
		// The coordinates are added last, under the keys Longitude and Dimension.
		getLatitude();
	}

	/**
	 * 验证请求
	 * 
	 * @return
	 */
	public boolean validate() {
		// Returns true only when both name and description are non-empty, and shows one toast per
		// failure with the name checked first; an empty name and an empty description give only
		// the name prompt.
		boolean flag = false;
		if ("".equals(mName.getText().toString())
				|| mName.getText().toString() == null) {
			showCustomToast("请输入群名称");
		}else if ("".equals(mDescription.getText().toString())
				|| mDescription.getText().toString() == null) {
			showCustomToast("请输入群描述");
			
		} else if (mDescription.getText().toString() != null
				&& mDescription.getText().toString() != null) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 创建群组
	 * 
	 */
	public void create() {
		// A fresh map on each attempt stops values from an earlier attempt carrying over.
		map = new   HashMap<String,Object>();
		// On invalid input isoncl is reset so the user can edit and tap again; the next tap
		// uploads the picture again.
		if (validate()) {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// getMap runs in onPreExecute, on the UI thread, so the EditText values are
					// read before the background call.
					getMap();
					showCustomToast("正在获取数据,请稍后...");
					System.out.println("map===="+imageUrl);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// 请求网络数据
						SoapObject result = WebService
								.callWebServiceForGroup(
										METHOD_NAME_AddGroups,
										map,
										SOAP_ACTION_AddGroups);
						// A null result falls through to return false, which onPostExecute reports
						// as a network error.
						if (result != null) {

							Message msg = new Message();
							msg.obj = result;
							msg.what = 1;
							handler.sendMessage(msg);
							// The two-second sleep delays onPostExecute, so the activity closes
							// about five seconds after the response arrives.
							Thread.sleep(2000);
							return true;

						}

					} catch (Exception e) {
						showCustomToast("出错了！");
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (result) {

					} else {
						showCustomToast("网络异常，请稍后再试");
						isoncl = true;
						return;
					}
					// Closing is delayed three seconds after success, so the toast from message 1
					// stays visible.
					handler.postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, 3000);
				}
			});
		} else {
			isoncl = true;
		}
	}

	/**
	 * 绑定定位
	 */
	public void getLatitude() 
	{
		// Both coordinates are sent only when neither equals Double.MIN_VALUE; in every other case
		// both Longitude and Dimension are sent as 0.
		if(("4.9E-324".equals(BaseApplication.mLongitude)&& "4.9E-324".equals(BaseApplication.mLatitude))){
	    	map.put("Longitude", 0);
	    	map.put("Dimension", 0);
		  }else if(BaseApplication.mLongitude != Double.MIN_VALUE && BaseApplication.mLatitude != Double.MIN_VALUE){
		    	map.put("Longitude", BaseApplication.mLongitude);
		    	map.put("Dimension", BaseApplication.mLatitude);
		  }
		  else{
	    	map.put("Longitude", 0);
	    	map.put("Dimension", 0);
			  }
	}
	
	/**
	 * 获取照片并把照片显示在UI界面上
	 * 
	 * @param userPhoto
	 *            照片
	 */
	public void setUserPhoto(Bitmap userPhoto) {
		// A null bitmap resets the preview to the default header image and shows a toast.
		if (userPhoto != null) {
			mUserPhoto = userPhoto;
			mIvUserPhoto.setImageBitmap(mUserPhoto);
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
			mIvUserPhoto.setImageResource(R.drawable.ic_common_def_header);
		}
	}

	/**
	 * 获取图片路径
	 * 
	 * @return
	 */
	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path = null;
		Bitmap bitmap = null;
		// Request codes: 0 is the album, 1 is the camera and 2 is the crop result.
		switch (requestCode) {
		case 0:// 相册
			if (data == null || resultCode != RESULT_OK || data.getData() == null) {
				return;
			}
			if (!FileUtils.isSdcardExist()) {
				showCustomToast("SD卡不可用,请检查");
				return;
			}
			Uri uri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			/*
			 * 好像是android多媒体数据库的封装接口，具体的看Android文档
			 */
			Cursor mCursor = managedQuery(uri, proj, null, null, null);
			if (mCursor != null) {
				/* 按我个人理解 这个是获得用户选择的图片的索引值 */
				int column_index = mCursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				/* 将光标移至开头 ，这个很重要，不小心很容易引起越界 */
				if (mCursor.getCount() > 0) {
					// Only the first row is read; a cursor with no rows leaves the preview
					// unchanged.
					if (mCursor.moveToFirst()) {
						path = mCursor.getString(column_index);
						System.out.println(path+"-----INTENT_REQUEST_CODE_ALBUM");
						bitmap = BitmapFactory.decodeFile(path);
						// Large bitmaps go to the cropper, which reports back under request code
						// 2; smaller ones are shown as they are.
						if (bitmap != null && PhotoUtils.bitmapIsLarge(bitmap)) {
							PhotoUtils.cropPhoto(this, this, path);
						} else {
							setUserPhoto(bitmap);
						}
					}
				}
			}
			break;
		case 1:// 拍照
			if (resultCode == RESULT_OK) {
				path = getTakePicturePath();
				System.out.println(path+"-----INTENT_REQUEST_CODE_CAMERA");
				bitmap = BitmapFactory.decodeFile(path);
				if (bitmap != null && PhotoUtils.bitmapIsLarge(bitmap)) {
					PhotoUtils.cropPhoto(this, this, path);
				} else {
					setUserPhoto(bitmap);
				}
			}
			break;
		case 2:// 裁剪
			if (resultCode == RESULT_OK) {
				// The cropper returns the cropped file's path as the "path" extra.
				mPath  = data.getStringExtra("path");
				if (mPath != null) {
					bitmap = BitmapFactory.decodeFile(mPath);
					if (bitmap != null) {
						setUserPhoto(bitmap);
					}
				}
			}
			break;
		case R.id.reg_photo_layout_takepicture:
			mTakePicturePath = PhotoUtils.takePicture(mActivity);
			break;
		}
	}
	
}
