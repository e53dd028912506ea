/*
 * Shows one chat group's profile screen: it reads the group id from the launching URI, fetches the
 * group's details and members over SOAP on background threads, and lets the user open the member
 * list or leave the group. Background code never touches views. Each call instead sends a Message
 * with a code to the shared handler, which parses the SoapObject on the main thread into fields
 * and then into views. Group info goes getProfile → message 1 → getData → setData, members go
 * selectGroupMembers → message 4 → grid adapter, and leaving goes through a confirmation dialog →
 * message 5.
 */
package www.weplat.linjie.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.MainUIAdapter_s;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;

/**
 * Screen for one group, keyed by mID. Several String fields are written by the handler and only
 * later read by setData.
 */
public class Test extends BaseActivity implements View.OnClickListener {
	private HandyTextView mGroupDescription;
	private HandyTextView mGroupManagerId;
	private HandyTextView mGroupType;
	private HeaderLayout mHeadLayout;
	private HandyTextView mGroupID;
	private LinearLayout mTalk;
	private ImageView mGroupIcon;
	private GridView gv_main;
	private LinearLayout addgroup;
	private MainUIAdapter_s adapter;
	private RelativeLayout group_members;
	private HandyTextView mGroup_name, creattime_textview;
	/**
	 * Kept so the handler's adapter construction has an Activity context outside onCreate.
	 */
	Context context = null;
	/**
	 * Group id from the intent's "targetId" query parameter; every web call and the member-list
	 * intent send it.
	 */
	private String mID;
	private Button quit_group;
	private String targetIds;
	String mName, mManagerid, mDescription, mType;
	String Group_name;
	String create_time;
	/**
	 * Acts only as a guard: getProfile starts its task only while this is null, and the task
	 * assigns it at its start.
	 */
	NearByGroup mProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherfeedlists);
		context = this;

		// init runs before initViews, but its member reply reaches the handler only after onCreate
		// returns, so gv_main is already found when message 4 uses it.
		init();
		initViews();
		initEvents();
		getProfile();
	}

	/**
	 * Loads group info once. The result is handed to the handler as message 1, and setData runs
	 * later in onPostExecute.
	 */
	private void getProfile() {
		final Map<String, Object> map = new HashMap<String, Object>();

		if (mProfile == null) {

			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showCustomToast("正在加载,请稍后...");
					// The id is put into the request map on the main thread before doInBackground
					// reads it.
					map.put("GroupsId", mID);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean result = false;
					try {
						mProfile = new NearByGroup();
						SoapObject object = WebService.callWebService(
								METHOD_NAME_SelectFriend, map,
								SOAP_ACTION_SelectFriend);
						// A null reply leaves result false, so onPostExecute shows the failure
						// toast and setData is skipped.
						if (object != null) {
							result = true;
							Message msg = new Message();
							msg.what = 1;
							msg.obj = object;
							// This message is queued on the main looper before AsyncTask posts its
							// result, so the handler's getData fills the fields before
							// onPostExecute calls setData.
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						showCustomToast("出错了！");
					}
					return result;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					if (!result) {
						showCustomToast("数据加载失败...");
					} else {
						setData();
					}
				}
			});
		}
	}

	public void init() {
		// Requires the launching intent to carry a data URI; getData() returning null would make
		// this line throw.
		mID = getIntent().getData().getQueryParameter("targetId");
		selectGroupMembers();
	}

	/**
	 * Requests the member list on a plain thread and always sends message 4, even when the reply
	 * is null; the handler then skips it.
	 */
	private void selectGroupMembers() {
		final Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("GroupID", mID);
		new Thread() {
			@Override
			public void run() {

				SoapObject object = WebService.callWebService(
						METHOD_NAME_selectGroupMembers, properties,
						SOAP_ACTION_selectGroupMembers);
				System.out.println(object + "objectobjectobject");

				Message msg = new Message();
				msg.obj = object;
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	protected void initViews() {
		gv_main = (GridView) findViewById(R.id.gv_main_s);

		mHeadLayout = (HeaderLayout) findViewById(R.id.qunzugroup_header);
		mHeadLayout
				.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mGroupIcon = (ImageView) findViewById(R.id.qunzu_fragment_icon);

		mGroupManagerId = (HandyTextView) findViewById(R.id.othergroup_txt_managerid_s);// 群主Id
		mGroupDescription = (HandyTextView) findViewById(R.id.othergroup_txt_description_s);// 群描述
		mGroupID = (HandyTextView) findViewById(R.id.othergroup_txt_id_s);// 群ID
		creattime_textview = (HandyTextView) findViewById(R.id.othergroup_txt_description);
		mGroup_name = (HandyTextView) findViewById(R.id.othergroup_name);// 群名称
		group_members = (RelativeLayout) findViewById(R.id.group_members);// 群成员人数
		quit_group = (Button) findViewById(R.id.quit_group);

	}

	@Override
	protected void initEvents() {
		quit_group.setOnClickListener(this);
		group_members.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_members:
			Intent intent = new Intent(this, QunchengyuanActivity.class);
			intent.putExtra("GroupsId", mID);
			this.startActivity(intent);
			break;
		case R.id.quit_group:
			BackPressed();
			break;
		}
	}

	/**
	 * On confirm, DeleteGroupUser is sent from a background thread with the current user's id and
	 * mID, and its reply comes back as message 5.
	 */
	public void BackPressed() {
		new AlertDialog.Builder(this).setTitle("确认退出该群吗？")// 设置对话框标题
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {// 确定按钮的响应事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							@Override
							public void run() {
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("UserID", MainTabActivity.linjieID);
								map.put("GroupID", mID);
								resultObject = WebService.callWebService("DeleteGroupUser", map, SOAP_ACTION_DeleteGroupUser);
								Message msg = new Message();
			                    msg.what = 5;
			                    msg.obj = resultObject;
			                    handler.sendMessage(msg);
							}
						}.start();
					
				       	// The screen closes right away, without waiting for the server reply that
				       	// message 5 carries.
				       	finish();
						dialog.dismiss();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 取消按钮的响应事件
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();// 销毁对话框
					}
				}).show();// 显示对话框
	}

	
	/**
	 * Copies the fields filled by getData into the views. Fields that getData did not reach stay
	 * null.
	 */
	public void setData() {
		mHeadLayout.setDefaultTitle(mName, null);
		System.out.println(mID + "mID");
		mGroupID.setText(mID);
		mGroupManagerId.setText(mManagerid);
		mGroupDescription.setText(mDescription);
		System.out.println(Group_name+"Group_nameGroup_nameGroup_name");
		mGroup_name.setText(Group_name);
		// Placeholder text stays when no creation time arrived. Otherwise only the date part
		// before "T" is kept, e.g. "2015-03-01T10:20:00" shows "2015-03-01".
		creattime_textview.setText("2000-00-00");
		if (create_time != null) {
			creattime_textview.setText(create_time.split("T")[0]);
		}
	   }
	
	
	public final String METHOD_NAME_SelectFriend = "GroupsInfo";
	public final String SOAP_ACTION_SelectFriend = "http://tempuri.org/GroupsInfo";
	private final String METHOD_NAME_selectGroupMembers = "selectGroupMembers";
	private final String SOAP_ACTION_selectGroupMembers = "http://tempuri.org/selectGroupMembers";
	/**
	 * Member entries for the grid. New replies are appended, and the list is never cleared.
	 */
	private List<Grouppeoples> grouplist = new ArrayList<Grouppeoples>();
	/**
	 * Reply to the leave request, written on the worker thread and passed on as msg.obj.
	 */
	SoapObject resultObject = null;
	private Grouppeoples gruop;
	/**
	 * Created on the main thread, so every handleMessage and helper below runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 获取群信息
				// Group details sit under the GroupsInfoResult property of the reply.
				SoapObject soapObject = (SoapObject) msg.obj;
				if (soapObject != null) {
					SoapObject object = (SoapObject) soapObject
							.getProperty("GroupsInfoResult");
					getData(object);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}

				break;
			case 2:

				// Shows the last server message stored in bObject.
				showCustomToast(bObject);
				break;

			case 3:
				SoapObject object = (SoapObject) msg.obj;
				if (object != null) {
					getgroup_members(object);

				} else {
					showCustomToast("网络异常，请稍后再试");
				}

				break;
			case 4:
				SoapObject object4 = (SoapObject) msg.obj;
				
				if (object4 != null) {
					System.out.println(object4+"object4object4object4object4");
					// Parsing already sets the grid adapter; it is set again here with the same
					// list.
					getGroupmembers(object4);
					System.out.println(grouplist+"grouplistgrouplist");
					MainUIAdapter_s mAdapter = new MainUIAdapter_s(context, grouplist);
					gv_main.setAdapter(mAdapter);
				}
				break;
			case 5:
				// The user also leaves the Rong IM group, no matter what the server reply says.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().quitGroup(mID, null);
					System.out.println("退出成功");
                    
                }
				SoapObject obj = (SoapObject) msg.obj;
				if (obj != null) {
					// The server's result text is kept in bObject and shown as a toast.
					bObject = obj.getProperty("DeleteGroupUserResult").toString();
				
					showCustomToast(bObject);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;
			}

		}

		// Reads property 1 of selectGroupMembersResult. The text "anyType{}" means it is empty.
		// Otherwise property 0 holds one row per member, and LinJieNo and HeadImgUrl are copied
		// from each row.
		private void getGroupmembers(SoapObject object2) {
			SoapObject temp = (SoapObject) ((SoapObject) object2
					.getProperty("selectGroupMembersResult")).getProperty(1);

			if (!("anyType{}".equals(temp.toString()))) {
				SoapObject temp1 = (SoapObject) temp.getProperty(0);
				for (int j = 0; j < temp1.getPropertyCount(); j++) {
					SoapObject temp2 = (SoapObject) temp1.getProperty(j);
					gruop = new Grouppeoples();
					// Prefixing "" turns a missing property into the text "null" rather than
					// throwing.
					gruop.setLinjieid("" + temp2.getProperty("LinJieNo"));
					gruop.setHeadimageurl("" + temp2.getProperty("HeadImgUrl"));
					grouplist.add(gruop);
				}
			}
			// gruop holds the last member parsed by any call, so it is null only if no row has
			// been read yet.
			if (gruop != null) {
				System.out.println("grouplist=="+gruop.getHeadimageurl());
			}
			MainUIAdapter_s mAdapter = new MainUIAdapter_s(context, grouplist);
			gv_main.setAdapter(mAdapter);
		}
		// Uses the same empty check and row layout under SelectUserLinjieQResult. Each row becomes
		// a Shuoshuo stamped with the current user's id, and a failing row is logged and skipped.
		private void getgroup_members(SoapObject object) {
			SoapObject temp = (SoapObject) ((SoapObject) object
					.getProperty("SelectUserLinjieQResult")).getProperty(1);
			if (!("anyType{}".equals(temp.toString()))) {
				SoapObject temp1 = (SoapObject) temp.getProperty(0);
				for (int j = 0; j < temp1.getPropertyCount(); j++) {
					try {
						SoapObject temp2 = (SoapObject) temp1.getProperty(j);
						Shuoshuo shuoShuo = new Shuoshuo();
						shuoShuo.setId("" + temp2.getProperty("ID"));
						shuoShuo.setLinjieid("" + temp2.getProperty("LinJieNo"));
						shuoShuo.setName("" + temp2.getProperty("Name"));
						shuoShuo
								.setHeadimageurl("" + temp2.getProperty("HeadImgUrl"));
						shuoShuo.setContent("" + temp2.getProperty("Content"));
						shuoShuo.setCreatetime("" + temp2.getProperty("CreateTime"));
						shuoShuo.setMylinjieid(MainTabActivity.linjieID);
		
						System.out.println("往我的说说表中存数据"
								+ temp2.getProperty("LinJieNo") + "  说说  "
								+ temp2.getProperty("Name"));
					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return;
			} 
	
		}

		// Fills fields in order, so the first missing property throws and leaves that field and
		// all later ones unset. Name feeds both mName and Group_name.
		private void getData(SoapObject object) {
			try {
				mName = object.getProperty("Name").toString();
				mManagerid = object.getProperty("ManagerID").toString();
				mDescription = object.getProperty("Description").toString();
				mType = object.getProperty("GroupType").toString();
				Group_name = object.getProperty("Name").toString();
				create_time = object.getProperty("CreateTime").toString();
			} catch (Exception e) {

			}

		}
	};
	
	/**
	 * Last server result text, read by message 2 and written by message 5.
	 */
	private String bObject;

	public final String METHOD_NAME_DeleteGroupUser = "DeleteGroupUser";
	public final String SOAP_ACTION_DeleteGroupUser = "http://tempuri.org/DeleteGroupUser";

}
