/*
 * Shows a group's details passed in by the caller and offers chat, a member list and leaving the
 * group. onCreate runs initViews, init, setData and initEvents in that order. init reads the
 * intent extras and needs the header and id views from initViews, and setData shows the extras
 * that init stored. Clicks open a group chat through RongIM, start QunchengyuanActivity with the
 * group id, or ask for confirmation before a worker thread calls DeleteGroupUser and handler shows
 * its result as a toast.
 */
package www.weplat.linjie.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.SessionListActivity;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;

public class QunzuGroupInfo extends BaseActivity implements View.OnClickListener {
	// 群组头像
	ImageView mGroupIcon;
	// 群主名称
	HandyTextView mGroupManagerId;
	// 群组类型
	HandyTextView mGroupType;
	// 群组描述
	HandyTextView mGroupDescription;
	// 群组ID
	HandyTextView mGroupID;

	HeaderLayout mHeadLayout;
	// 聊天
	LinearLayout mTalk;
	String mID;
	String mManagerid;
	String mName;
	String mType;
	String mDescription;
    // 群组成员
    private RelativeLayout group_members;
    // 退出群组
    private Button quit_group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qunzu_fragment_groupinfo);
		initViews();
		init();
		setData();
		initEvents();
	}

	// 初始化控件
	@Override
	protected void initViews() {
		mHeadLayout = (HeaderLayout) findViewById(R.id.qunzugroup_header);
		mHeadLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mGroupIcon = (ImageView) findViewById(R.id.qunzu_fragment_icon);
		mGroupManagerId = (HandyTextView) findViewById(R.id.othergroup_txt_managerid);
		mGroupType = (HandyTextView) findViewById(R.id.othergroup_txt_type);
		mGroupDescription = (HandyTextView) findViewById(R.id.othergroup_txt_description);
		mGroupID = (HandyTextView) findViewById(R.id.othergroup_txt_id);
		mTalk = (LinearLayout) findViewById(R.id.qunzu_group_talk);
        group_members= (RelativeLayout) findViewById(R.id.group_members);
        quit_group= (Button) findViewById(R.id.quit_group);
	}

	// 绑定点击事件
	@Override
	protected void initEvents() {
		mTalk.setOnClickListener(this);
        group_members.setOnClickListener(this);
        quit_group.setOnClickListener(this);
	}

	// 获取前一个页面穿过来的数据
	public void init() {

		// Any missing extra is null; for mType that selects the last branch of setData.
		mID = getIntent().getStringExtra("id");
		mManagerid = getIntent().getStringExtra("managerid");
		mName = getIntent().getStringExtra("name");
		mType = getIntent().getStringExtra("type");
		mDescription = getIntent().getStringExtra("description");
		mHeadLayout.setDefaultTitle(mName, null);
		mGroupID.setText(mID);
	}

	// 将数据set显示到控件上
	public void setData() {
		mGroupManagerId.setText(mManagerid);
		// mType "1" is shown as a closed group and "2" as an open group; any other value,
		// including null, is shown as a semi-open group.
		if ("1".equals(mType)) {
			mGroupType.setText("封闭群");
		} else if ("2".equals(mType)) {
			mGroupType.setText("开放群");
		} else {
			mGroupType.setText("半开放群");
		}
		mGroupDescription.setText((mDescription));
	}

	/**
	 * Written by the quit thread just before it posts the same object to handler.
	 */
	SoapObject resultObject = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qunzu_group_talk:
			System.out.println(mName + "gbhgbngn");
			try {
				// The chat is skipped when RongIM returns no instance. Any exception from starting
				// the chat is reported to the user with a toast.
				if (RongIM.getInstance() != null) {
					System.out.println(mName + "mName+mName+mName");
					RongIM.getInstance().startGroupChat(QunzuGroupInfo.this,
							mID, mName);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showCustomToast("进入群聊失败，请稍后再试");
			}

			break;
			case R.id.group_members:
				Intent intent=new Intent(QunzuGroupInfo.this,QunchengyuanActivity.class);
				// The key must be "GroupsId", the extra name QunchengyuanActivity reads for its
				// member query.
				intent.putExtra("GroupsId",mID);
				System.out.println(mID);
				startActivity(intent);
				break;
            case R.id.quit_group:
                // The dialog does not block, so this toast appears right away, before the user
                // answers.
                BackPressed();
				showCustomToast("点击事件");
				break;
		default:
			break;
		}

	}

	// 退出某个群组弹出框
	public void BackPressed() {

		new AlertDialog.Builder(this)
				.setTitle("确认退出该群吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The request names the user by the id held in
								// MainTabActivity.linjieID and the group by mID, which init read
								// from the intent.
								Map<String, Object> saveStudentinfo = new HashMap<String, Object>();
								saveStudentinfo
										.put("UserID", MainTabActivity.linjieID);
								saveStudentinfo.put("GroupID", mID);
								new Thread() {
									public void run() {
										resultObject = WebService
												.callWebService(
														METHOD_NAME_AddGroupFan,
														saveStudentinfo,
														SOAP_ACTION_AddGroupFan);
										Message msg = new Message();
										msg.what = 1;
										msg.obj = resultObject;
										handler.sendMessage(msg);
									}
								}.start();
								// The session list is opened at once, without waiting for the
								// worker thread's reply; the reply is still posted to this
								// activity's handler.
								Intent intent = new Intent(QunzuGroupInfo.this,
										SessionListActivity.class);
								startActivity(intent);
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}

	// 加入群组（退出）之间的握手参数
	public final String METHOD_NAME_AddGroupFan = "DeleteGroupUser";
	/**
	 * These constants name the DeleteGroupUser web method and its SOAP action, which the quit
	 * thread in BackPressed passes to WebService.
	 */
	public final String SOAP_ACTION_AddGroupFan = "http://tempuri.org/DeleteGroupUser";
	String bObject;
	/**
	 * Handles only what 1, which the quit thread sends. The DeleteGroupUserResult property's
	 * string is shown as is, and a null reply shows nothing.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject soapObjectl = (SoapObject) msg.obj;
				if (soapObjectl != null) {
					bObject = soapObjectl.getProperty("DeleteGroupUserResult")
							.toString();
					System.out.println();
					showCustomToast(bObject);
				}
				break;

			default:
				break;
			}
		}
	};

}
