/*
 * Collects a new group's name, description, category, place and avatar, uploads the avatar,
 * creates the group through a SOAP call and then offers to invite friends. When a photo comes back
 * with request code 2, its path goes to mPath and the picture is shown. initDate then
 * Base64-encodes the file and uploads it on a worker thread, and the reply reaches the UI thread
 * as handler message 2, which sets imageUrl. The place, latitude and longitude come back from the
 * map screen under CITY_REQUEST. Tapping create runs validate(), which needs imageUrl, so the
 * upload must finish first. The AddGroupsTwo task then posts handler message 1, which reads the
 * new group id, joins the RongIM group and shows the invite dialog.
 */
package www.weplat.linjie.android.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import io.rong.imkit.RongIM;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.popupwindow.GroupTypePopupWindow;
import www.weplat.linjie.android.util.FileUtils;
import www.weplat.linjie.android.util.PhotoUtils;
import www.weplat.linjie.android.util.WebService;

/**
 * The activity is its own click listener, and the fields below carry state between the UI thread,
 * the upload thread, the AsyncTask and the handler.
 */
public class CreateGroup extends BaseActivity implements OnClickListener {

	private MainTabActivity mainTabActivity = new MainTabActivity();

	private static final int CITY_REQUEST = 1;
	private EditText mName, mDescription;
	private Spinner groupTypeSp;
	private Button mStart;
	private ImageView mBack, chooseImage;
	private TextView choosePlace, choose_grouptype_text;
	private RelativeLayout choose_placeLayout, choose_grouptypeRel;
	private ImageView check, not_check, group_show, group_hide;
	/**
	 * Holds the AddGroupsTwo parameters; create() replaces it with an empty map on every call, and
	 * onPreExecute fills it before doInBackground sends it.
	 */
	private Map<String, Object> map;
	private String group_name, group_description, group_place;
	/**
	 * Set only from the place picker result and sent as Longitude and Dimension; they stay null
	 * until a place is picked.
	 */
	private String lng, lat;// 经纬度
	private String group_type;// 接收的群类型
	/**
	 * Starts from the group_typeid intent extra and is overwritten with "7" to "12" by the
	 * category popup; sent as GroupType.
	 */
	private String group_typeid;// 获取群类型
	/**
	 * Group id read from handler message 1 and passed to the invite screen as groupId.
	 */
	private String result1;// 接受返回的群id;
	private CreateGroup mActivity;
	/**
	 * Stays null until handler message 2 stores the upload reply; validate() refuses to create
	 * while it is null.
	 */
	private String imageUrl = null;// 头像服务器地址

	/**
	 * Gets the manager id added once per successful create and is passed to the invite screen as
	 * the group extra.
	 */
	private ArrayList<String> groupList = new ArrayList<String>();// --将创建的群加入集合中，在跳转到邀请页面的时候用
	// 声明WebService的请求参数
	private String METHOD_NAME_AddGroupsTwo = "AddGroupsTwo";
	private String SOAP_ACTION_AddGroupsTwo = "http://tempuri.org/AddGroupsTwo";
	private String group_icon_result;
	public final String METHOD_NAME_UPLOADFILEq = "UploadGroupsFile";
	public final String SOAP_ACTION_UPLOADFILEq = "http://tempuri.org/UploadGroupsFile";
	private String uploadBuffer;// ----base64编码对象
	/**
	 * The map sends GROUP_YZ_NO for both GroupYZ and GroupGK.
	 */
	private final int GROUP_YZ_NEED = 1;// --需要验证
	private final int GROUP_YZ_NO = 0;// --不需要验证
	/**
	 * Set to false when create is tapped, so repeat taps do nothing while a request runs. A failed
	 * validate() or a failed create request sets it back to true.
	 */
	private boolean isoncl = true;
	/**
	 * Feeds only the ArrayAdapter built in initEvents.
	 */
	private String[] mGroupType = { "1.封闭群", "2.开放群", "3.半开放群" };

	private Bitmap mUserPhoto;
	private String mTakePicturePath, mID, mManagerid, mName2;
	private String[] groupType = { "K歌", "电影", "聚餐", "跳舞", "相亲", "旅游" };

	private LinearLayout mLayoutTakePicture, mLayoutSelectPhoto;
	private ImageView mIvUserPhoto;

	private String linjieidString;
	/**
	 * Set from the "path" extra of the request code 2 result and read by initDate as the file to
	 * upload.
	 */
	public String mPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_main);
		// init() must run before initEvents(), because initEvents copies group_type into the name
		// field.
		init();
		initViews();
		initEvents();

	}

	/** 上传群头像图片并获取其链接 */
	private void initDate() {
		// 头像地址
		System.out.println("从远程服务器获取群组头像");
		String mImageUrl = mPath;
		System.out.println("头像图片的链接1：" + mPath);
		FileInputStream mFileInputStream = null;

		try {
			// Reads the whole file into memory in 10240-byte chunks until read returns -1; a
			// 25000-byte file takes reads of 10240, 10240 and 4520 bytes.
			mFileInputStream = new FileInputStream(mImageUrl);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[10240];
			int len = 0;
			while (true) {
				len = mFileInputStream.read(buf);
				if (len < 0) {
					// 将获取的头像图片转换为base64格式存入uploadBuffer中
					uploadBuffer = new String(Base64.encode(baos.toByteArray()));// 将缓冲区中的数据转化成Base64字符串,用于服务端传输
					System.out.println(uploadBuffer + "uploadBuffer");
					break;
				}
				baos.write(buf, 0, len);
			}

			// 上传远程服务器，获得图片url、
			new Thread() {
				public void run() {
					group_icon_result = WebService.connectWebService(
							METHOD_NAME_UPLOADFILEq, SOAP_ACTION_UPLOADFILEq,
							uploadBuffer);
					System.out.println("上传远程服务器后或得到的头像图片的链接2："
							+ group_icon_result);
					if (group_icon_result != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = group_icon_result;
						handler.sendMessage(msg);
					} else {
						showCustomToast("网络异常，请稍后重试！");
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (mFileInputStream != null) {
					mFileInputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	private void init() {
		Intent intent = getIntent();
		// When present, this extra is shown as the initial group name by initEvents.
		group_type = intent
				.getStringExtra("group_type");
		group_typeid = getIntent().getStringExtra(
				"group_typeid");
		System.out.println("接收到参数为：" + group_type + "   "
				+ MainTabActivity.linjieID);

	}

	protected void initViews() {

		mBack = (ImageView) findViewById(R.id.new_group_back);
		mStart = (Button) findViewById(R.id.new_group_create);
		mName = (EditText) findViewById(R.id.new_group_name);
		mDescription = (EditText) findViewById(R.id.new_group_description);
		chooseImage = (ImageView) findViewById(R.id.choose_photo);
		check = (ImageView) findViewById(R.id.check);
		not_check = (ImageView) findViewById(R.id.not_check);
		choose_grouptype_text = (TextView) findViewById(R.id.choose_grouptype_text);
		choosePlace = (TextView) findViewById(R.id.choose_place);
		choose_placeLayout = (RelativeLayout) findViewById(R.id.choose_place_rel);
		choose_grouptypeRel = (RelativeLayout) findViewById(R.id.choose_grouptype_rel);

	}

	protected void initEvents() {

		mBack.setOnClickListener(this);
		mStart.setOnClickListener(this);
		chooseImage.setOnClickListener(this);
		check.setOnClickListener(this);
		not_check.setOnClickListener(this);
		choose_placeLayout.setOnClickListener(this);
		mName.setOnClickListener(this);
		mDescription.setOnClickListener(this);
		choose_grouptypeRel.setOnClickListener(this);
		// 如果Application具备完全的状态，推荐调用一下Application的onCreate方法。
		Application application = this.getApplication();
		application.onCreate();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, mGroupType);
		if (group_type != null) {
			mName.setText(group_type);
		}

	}

	/**
	 * Routes every registered view by id; the name and description fields are registered too but
	 * have no case, so taps on them do nothing here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.new_group_back:
			finish();
			break;

		case R.id.choose_grouptype_rel:
			GroupTypeOnClick();
			break;

		case R.id.choose_photo:
			PhotoUtils.selectPhoto(this);
			break;

		case R.id.choose_place_rel:// 跳转到百度地图获取当前位置。
			Intent intentPlace = new Intent(this, OpenBaiduMap.class);
			startActivityForResult(intentPlace, CITY_REQUEST);// 返回位置
			break;

		case R.id.not_check:
			// These two cases only swap which image is visible; create() does not read that state.
			check.setVisibility(View.VISIBLE);
			not_check.setVisibility(View.GONE);
			break;

		case R.id.check:
			check.setVisibility(View.GONE);
			not_check.setVisibility(View.VISIBLE);
			break;

		case R.id.new_group_create:
			System.out.println("创建群组");
			// The flag blocks repeat taps while a create is pending; create() clears the block
			// again on a failed validation or request.
			if (isoncl) {
				isoncl = false;
				showCustomToast("正在创建，请稍后...");
				create();
			}
			break;

		}

	}

	/**
	 * Builds a new popup on every tap. Each option writes its label into choose_grouptype_text,
	 * which validate() checks, sets the matching id and dismisses the popup; "K歌", for example,
	 * gives id "7".
	 */
	private void GroupTypeOnClick() {
		final GroupTypePopupWindow groupTypePopupWindow = new GroupTypePopupWindow(
				CreateGroup.this);
		groupTypePopupWindow.showAsDropDown(choose_grouptypeRel);
		groupTypePopupWindow.k_song.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("K歌");
				group_typeid = "7";
				groupTypePopupWindow.dismiss();
			}
		});
		groupTypePopupWindow.film.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("电影");
				group_typeid = "8";
				groupTypePopupWindow.dismiss();
			}
		});
		groupTypePopupWindow.dinner.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("聚餐");
				group_typeid = "9";
				groupTypePopupWindow.dismiss();
			}
		});
		groupTypePopupWindow.dance.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("跳舞");
				group_typeid = "10";
				groupTypePopupWindow.dismiss();
			}
		});
		groupTypePopupWindow.bindDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("相亲");
				group_typeid = "11";
				groupTypePopupWindow.dismiss();
			}
		});
		groupTypePopupWindow.travel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				choose_grouptype_text.setText("旅游");
				group_typeid = "12";
				groupTypePopupWindow.dismiss();
			}
		});
	}

	/**
	 * Checks the fields in order: name, description, category text, place text and uploaded avatar
	 * url. It shows a toast for the first one that is missing and returns true only when all are
	 * present. With a name but an empty description, for example, it shows "请输入群描述" and returns
	 * false.
	 */
	public boolean validate() {
		boolean valid = false;
		if (!"".equals(mName.getText().toString())
				&& mName.getText().toString() != null) {
			if (!"".equals(mDescription.getText().toString())
					&& mDescription.getText().toString() != null) {
				if (!"".equals(choose_grouptype_text.getText().toString())
						&& mDescription.getText().toString() != null) {
					if (!"".equals(choosePlace.getText().toString())
							&& mDescription.getText().toString() != null) {
						if (imageUrl == null) {
							showCustomToast("请选择群头像");
						} else if (mDescription.getText().toString() != null
								&& mName.getText().toString() != null
								&& imageUrl != null
								&& choose_grouptype_text.getText().toString() != null
								&& choosePlace.getText().toString() != null) {
							valid = true;
						}
					} else {
						showCustomToast("请选择群位置");
					}
				} else {
					showCustomToast("请选择群分类");
				}
			} else {
				showCustomToast("请输入群描述");
			}
		} else {
			showCustomToast("请输入群名称");
		}
		return valid;
	}

	/**
	 * Validation runs before the task is queued, so an invalid form sends no request.
	 */
	public void create() {
		System.out.println("开始调动创建群组的方法：");
		map = new HashMap<String, Object>();
		if (validate()) {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					System.out.println("当前邻街号为：" + linjieidString);
					// onPreExecute runs on the UI thread, which is why the view text is read and
					// the map is built here rather than in doInBackground.
					group_place = choosePlace.getText().toString();
					group_name = mName.getText().toString();
					group_description = mDescription.getText().toString();
					map.put("name",
							group_name);
					map.put("ManagerID",
							MainTabActivity.linjieID);
					map.put("Description",
							group_description);// 群描述
					map.put("GroupType",
							group_typeid);// 群类别
					map.put("Longitude",
							lng);
					map.put("Dimension",
							lat);
					map.put("GroupYZ",
							GROUP_YZ_NO);// 小组验证 0不需要验证 1需要验证
					map.put("GroupGK",
							GROUP_YZ_NO);// 小组共开 0小组不公开1公开
					map.put("Picture",
							imageUrl);
					map.put("LocationName",
							group_place);
					System.out.println("创建群组需要传送的Map集合："
							+ map.toString());
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						// A null reply and a thrown exception both end as false, which
						// onPostExecute reports with a toast.
						SoapObject result = WebService
								.callWebServiceForGroup(
										METHOD_NAME_AddGroupsTwo, map,
										SOAP_ACTION_AddGroupsTwo);
						// On success the reply goes to the handler as message 1. A failure is
						// reported by onPostExecute.
						if (result != null) {
							
							Message msg = new Message();
							msg.obj = result;
							msg.what = 1;
							handler.sendMessage(msg);
							return true;
						} else {
							return false;
						}
					} catch (Exception e) {
						System.out.println(e);
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Only failure is handled here. On success isoncl stays false, and the dialog
					// shown by message 1 ends with the activity finishing.
					if (!result) {
						showCustomToast("网络异常，请稍后重试！");
						isoncl = true;
					}
				}
			});
		} else {
			isoncl = true;
		}
	}

	/**
	 * Runs on the thread that created the activity, so messages posted from the upload thread and
	 * from doInBackground update views and fields safely in order.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// 创建群组
			case 1:
				SoapObject result = (SoapObject) msg.obj;
				if (result != null) {
					// The new group id is the string value of the AddGroupsTwoResult property; it
					// is also used as the RongIM group id.
					result1 = result
							.getProperty("AddGroupsTwoResult")
							.toString();
					System.out.println("您的群号是：" + result1 + "  " + group_name);
					// --加入融云群组
					RongIM.getInstance().joinGroup(result1, group_name,
							new RongIM.OperationCallback() {
								public void onSuccess() {
									System.out.println("创建群组融云加入成功");
								}

								public void onError(ErrorCode arg0) {
									System.out.println("创建群组融云加入出错：" + arg0);
								}
							});
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				groupList.add(MainTabActivity.linjieID);
				// Dialog id 1 is built by onCreateDialog as the invite prompt.
				showDialog(1);
				break;

			case 2:
				// The uploaded avatar url becomes available from here on, and create() needs it.
				imageUrl = (String) msg.obj;
				System.out.println("获取到的群头像图片链接：" + imageUrl);
				break;

			}
		}
	};

	// 群组Spinner选择
	class SpinnerSelect implements OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	// 取消邀请好友
	class cancelChoose implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_NEGATIVE:
				finish();
				break;
			}
		}
	}

	/**
	 * "是" opens InviteFriends with the group name, manager id, group id and groupList, then closes
	 * this screen.
	 */
	class PopupChoose implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Intent intentSet = new Intent(CreateGroup.this,
						InviteFriends.class);
				intentSet.putExtra("groupName", group_name);
				intentSet.putExtra("manageId", MainTabActivity.linjieID);
				intentSet.putExtra("groupId", result1);
				intentSet.putStringArrayListExtra("group", groupList);
				startActivity(intentSet);
				finish();
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		switch (id) {
		case 1:
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage("创建成功，是否邀请好友加入群组");
			b.setNegativeButton("否", new cancelChoose()).setCancelable(false);
			b.setPositiveButton("是", new PopupChoose()).setCancelable(false);
			dialog = b.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * 
	 * @Description 设置图像
	 * @param bit
	 */
	public void setUserPhoto(Bitmap bit) {
		if (bit != null) {
			mUserPhoto = bit;
			chooseImage.setImageBitmap(mUserPhoto);
		} else {
			showCustomToast("未获取到图片");
			mUserPhoto = null;
		}
	}

	public String getTakePicturePath() {
		return mTakePicturePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CITY_REQUEST:// 获取百度地图选择位置

			if (data != null) {
				if (resultCode == RESULT_OK) {
					String city = data.getStringExtra("city");
					lat = data.getStringExtra("lat");
					lng = data.getStringExtra("lng");
					choosePlace.setText(city);// 选择地址。
				}
			}
			break;

		case R.id.reg_photo_layout_takepicture:// 拍照返回

			mTakePicturePath = PhotoUtils.takePicture(mActivity);
			break;
		case 0:// 通过选择相册

			if (data == null || resultCode != RESULT_OK) {
				break;
			}
			if (data.getData() == null) {
				break;
			}
			if (!FileUtils.isSdcardExist()) {
				showCustomToast("SD卡不可用,请检查");
				break;
			}
			Uri uri = data.getData();
			final String[] proj = {MediaStore.Images.Media.DATA};
			// Resolves the returned content Uri to a file path through the MediaStore DATA column;
			// the steps stop quietly on an empty cursor.
			final Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor == null) {
				break;
			}
			final int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (!(cursor.getCount() > 0 && cursor.moveToFirst())) {
				break;
			}
			String path = cursor.getString(column_index);
			System.out.println(path + "-----INTENT_REQUEST_CODE_ALBUM");
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// Pictures that PhotoUtils judges too large are sent to cropping instead of being
			// shown directly.
			if (bitmap != null && PhotoUtils.bitmapIsLarge(bitmap)) {
				// 判断图片大小，过大前进行裁剪
				PhotoUtils.cropPhoto(this, this, path);
				break;
			}
			setUserPhoto(bitmap);
			break;
		case 2:// --从相册活动中获取图片
			if (resultCode == RESULT_OK) {// 相机，图库等可以提供图片的图片选择器，返回都是resultCode=-1，取消选择图片返回0，无数据
				String path1 = data.getStringExtra("path");
				System.out.println("通过本地相册获取到的图片路径：" + path1);
				// mPath is assigned before the null check, so a missing path extra leaves mPath
				// null.
				mPath = path1;
				if (path1 == null)
					return;
				// ----拿到图片路径就显示到手机再去做jpg文件转换为字节体。
				Bitmap bitmap1 = BitmapFactory.decodeFile(path1);
				if (bitmap1 != null) {
					setUserPhoto(bitmap1);// --设置图片到手机。
					initDate();// 上传图片到远程服务器
				}
			}
			break;
		default:
			break;
		}
	}
}
