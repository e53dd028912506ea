/*
 * Shows one group's details, for a group whose ID comes from the "targetId" query parameter of the
 * opening URI. onCreate binds the views and click listeners, then getProfile runs a background
 * task. That task starts a SOAP member query, posted as message 4, and a SOAP group-info query,
 * posted as message 1, and both results go to the shared handler, which fills fields such as
 * mManagerid and grouplist. setData copies those fields into the views. A group manager can
 * long-press a member to remove them (message 6), and any member can quit (message 5), which
 * notifies the RongIM group and deletes the local first-join table for the group's type.
 */
package www.weplat.linjie.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.MainUIAdapter_s;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;

/**
 * 群组详情界面
 */
public class GroupInformation extends BaseActivity implements View.OnClickListener {

	// 群组相关
	private HandyTextView mGroupType, mGroupDescription, mGroupManagerId,
			mGroupID, mGroup_name;
	private TextView mGroupName;// 群名字
	/**
	 * Filled by getData from the GroupsInfoResult property of message 1; setData reads them, so
	 * they stay null until that message is handled.
	 */
	String mName, mManagerid, mMemberCount, mDescription, mType;// name + id
	/**
	 * Holds the same "Name" value as mName; it is used in the title and in the notices sent to the
	 * group on kick and quit.
	 */
	String Group_name;
	
	/**
	 * Created in doInBackground and set back to null by getData when parsing fails, which
	 * onPostExecute then reports as a load failure.
	 */
	NearByGroup mProfile;
	/**
	 * Group ID sent as GroupsId/GroupID in every SOAP call and used as the RongIM group
	 * conversation target.
	 */
	private String mID;
	Context context = null;
	private TextView addTextView;
	private ImageView mIvBack;
	private ImageView mGroupIcon;
	private HeaderLayout mHeadLayout;
	private Button quit_group;
	private GridView gv_main;
	private MainUIAdapter_s adapter;
	private Grouppeoples group;
	private RelativeLayout group_members;
	private LinearLayout addgroup, mTalk;
	private DBWrapper dbWrapper;
	/**
	 * Each METHOD_NAME constant is passed together with its SOAP_ACTION partner to
	 * WebService.callWebService.
	 */
	public final String METHOD_NAME_SelectFriend = "GroupsInfo"; // 查询群信息
	public final String SOAP_ACTION_SelectFriend = "http://tempuri.org/GroupsInfo";
	
	private final String METHOD_NAME_selectGroupMembers = "selectGroupMembers"; // 根据群组ID查询群成员
	private final String SOAP_ACTION_selectGroupMembers = "http://tempuri.org/selectGroupMembers";
	/**
	 * grouplist holds member objects for the grid and for lookup by long-press position; groupList
	 * holds only their LinJieNo strings, in the same order, for InviteFriends.
	 */
	private List<Grouppeoples> grouplist = new ArrayList<Grouppeoples>();
	/**
	 * Written by the kick and quit threads just before they post it to the handler.
	 */
	SoapObject resultObject = null;
	public final String METHOD_NAME_DeleteGroupUser = "DeleteGroupUser"; // 退出群聊天
	public final String SOAP_ACTION_DeleteGroupUser = "http://tempuri.org/DeleteGroupUser";
	/*
	 * 第一次加群头像的表
	 */
	private String tableFrist = null;
	private String targetIds;
	// 群成员数量
	int intMemberCount;

	private ArrayList<String> groupList = new ArrayList<String>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_otherfeedlists);
		context = this;
		dbWrapper = DBWrapper.getInstance(this);
		// The activity must be opened with a data URI that carries targetId, because mID is read
		// before any view or network work.
		Uri uri = getIntent().getData();
		mID = uri.getQueryParameter("targetId");
		// Views must be bound before getProfile, since the handler writes to gv_main when member
		// results arrive.
		initViews();
		initEvents();
		getProfile();
	}

	private void getProfile() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The load runs only while no profile object exists yet.
		if (mProfile == null) {
			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showCustomToast("正在加载,请稍后...");
					// Filled on the UI thread before doInBackground reads it.
					map.put("GroupsId", mID);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					boolean data = true;
					// init starts the member query on its own thread and does not wait, so
					// grouplist may still be empty when onPostExecute runs.
					init();
					try {
						mProfile = new NearByGroup();
						// Parsing is left to the handler on the main thread; because message 1 is
						// queued before doInBackground returns, it is handled before onPostExecute
						// calls setData.
						SoapObject resultObject = WebService
								.callWebService(METHOD_NAME_SelectFriend, map,
										SOAP_ACTION_SelectFriend);
						if (resultObject != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = resultObject;
							handler.sendMessage(msg);
						} else {
							data = false;
						}
					} catch (Exception e) {
						data = false;
						showCustomToast("出错了！");
					}
					return data;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					// mProfile is null here when getData caught a missing property while handling
					// message 1.
					if (!result || mProfile == null) {
						showCustomToast("数据加载失败...");
					} else {
						setData();
						System.out.println("管理员id：" + mManagerid + "当前用户id："
								+ MainTabActivity.linjieID);
						System.out.println("群成员列表："
								+ String.valueOf(grouplist));
						// Only the group manager gets the long-press removal; other users see a
						// read-only grid.
						if (mManagerid.equals(MainTabActivity.linjieID)) {
							if (grouplist.size() == 0) {
								delay();// 延迟注册
							} else {
								GridViewListener();
							}
						}
					}
				}

				// Checks every 1000 ms until members have arrived. For example, if the member
				// reply lands after 2.5 s, the third check installs the listener.
				private void delay() {
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (grouplist.size() == 0) {
								delay();
							} else {
								GridViewListener();
							}
						}
					}, 1000);
				}

				private void GridViewListener() {
					// 设置群成员的长按事件
					gv_main.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

						@Override
						public boolean onItemLongClick(
								final AdapterView<?> parent, final View view,
								final int position, long id) {
							// position indexes grouplist, which is the same list handed to the
							// grid adapter, so the pressed cell maps to this member.
							final String unluckymemberName = grouplist.get(
									position).getName();
							final String unluckymemberId = grouplist.get(
									position).getLinjieid();
							// The manager's own cell shows a toast instead of the removal dialog.
							if (!unluckymemberId
									.equals(MainTabActivity.linjieID)) {
								new AlertDialog.Builder(GroupInformation.this)
										.setTitle("退群提示：")
										.setMessage(
												"确定踢“" + unluckymemberName
														+ "”出群吗？")
										// 设置内容
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

														letMemberGetOut(
																unluckymemberName,
																unluckymemberId);
													}

													/**
													 * 将群员踢出群聊，发广播-》删表-》退群
													 * @param unluckymemberName 被踢者姓名
													 * @param unluckymemberId   被踢者ID
													 */
													private void letMemberGetOut(
															String unluckymemberName,
															String unluckymemberId) {
														// Both lists are emptied because getGroupmembers
														// only appends, so the reload started by message 6
														// would otherwise duplicate every member.
														grouplist.clear();
														groupList.clear();
														// 发广播
														if (RongIM.getInstance() != null) {
															RongIM.getInstance()
																	.sendTextMessage(
																			RongIMClient.ConversationType.GROUP,
																			mID,
																			"管理员通知：“"
																					+ unluckymemberName
																					+ "”被踢出了"
																					+ Group_name,
																			new RongIMClient.SendMessageCallback() {

																				@Override
																				public void onSuccess(
																						int arg0) {

																				}

																				@Override
																				public void onProgress(
																						int arg0,
																						int arg1) {

																				}

																				@Override
																				public void onError(
																						int arg0,
																						RongIMClient.SendMessageCallback.ErrorCode arg1) {

																				}
																			});
														}
														Map<String, Object> map = new HashMap<String, Object>();
														map.put("UserID",
																unluckymemberId);
														map.put("GroupID", mID);
														// The DeleteGroupUser call runs off the main thread,
														// and its reply is posted as message 6.
														new Thread() {
															@Override
															public void run() {
																resultObject = WebService
																		.callWebService(
																				METHOD_NAME_DeleteGroupUser,
																				map,
																				SOAP_ACTION_DeleteGroupUser);
																Message msg = new Message();
																msg.what = 6;
																msg.obj = resultObject;
																handler.sendMessage(msg);
															}
														}.start();

													}

												})
										.setNegativeButton(
												"取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 点击“取消”后的操作,这里不设置没有任何操作
													}
												}).show();
							} else {
								Toast.makeText(GroupInformation.this,
										"群主不能踢自己出群", Toast.LENGTH_SHORT).show();
							}
							// Returning true consumes the long press, so no ordinary item click
							// follows.
							return true;
						}
					});
				}
			};
			putAsyncTask(task);
		}
	}

	/**
	 * Starts the member query; this is called both during the first load and again after a kick.
	 */
	public void init() {
		selectGroupMembers();
	}

	/**
	 * 查找群成员
	 */
	private void selectGroupMembers() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("GroupID", mID);
		// Message 4 is posted even when the call returns null, and the handler then leaves the
		// grid unchanged.
		new Thread() {
			public void run() {
				SoapObject object = WebService.callWebService(
						METHOD_NAME_selectGroupMembers, properties,
						SOAP_ACTION_selectGroupMembers);
				System.out.println(object + "objectobjectobject");
				Message msg = new Message();
				msg.obj = object;
				msg.what = 4;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Created on the main thread, so every case runs there: 1 is group info, 3 parses posts, 4 is
	 * members, 5 is the user's own quit, and 6 is a member kicked by the manager.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 1:
				SoapObject object = (SoapObject) msg.obj;
				if (object != null) {
					// The group fields sit under the GroupsInfoResult property of the reply.
					SoapObject result = (SoapObject) object
							.getProperty("GroupsInfoResult");
					getData(result);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}

				break;
			case 2:
				showCustomToast(bObject);
				break;
			case 3:
				SoapObject object3 = (SoapObject) msg.obj;
				if (object3 != null) {
					getgroup_members(object3);
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				break;
			case 4:

				SoapObject object4 = (SoapObject) msg.obj;
				if (object4 != null) {
					System.out.println(object4 + "object4object4object4object4");
					getGroupmembers(object4);
					System.out.println(grouplist + "grouplistgrouplist");
					// The grid is rebuilt from the whole list every time member data arrives.
					MainUIAdapter_s adapter = new MainUIAdapter_s(context,
							grouplist);
					gv_main.setAdapter(adapter);
				}
				break;
			case 5:
				/*
				 * 发送最后一条广播信息
				 */
				if (RongIM.getInstance() != null) {
					// On quit, the departure notice is sent before leaving the RongIM group, while
					// the user can still post to it.
					RongIM.getInstance().sendTextMessage(
							RongIMClient.ConversationType.GROUP,
							mID,
							"通知：" + MainTabActivity.name + "退出了" + Group_name,
							new RongIMClient.SendMessageCallback() {

								@Override
								public void onSuccess(int arg0) {

								}

								@Override
								public void onProgress(int arg0, int arg1) {

								}

								@Override
								public void onError(int arg0,
										RongIMClient.SendMessageCallback.ErrorCode arg1) {

								}
							});
					RongIM.getInstance().quitGroup(mID, null);
					System.out.println("退出成功");
				}
				/*
				 * 退出群聊后删除第一次的表
				 */
				SoapObject object5 = (SoapObject) msg.obj;
				// Without a server reply, the toast replaces the result text and the local table
				// is kept.
				if (object5 == null) {
					showCustomToast("网络异常，请稍后再试");
					break;
				}
				bObject = object5.getProperty("DeleteGroupUserResult")
						.toString();
				showCustomToast(bObject);
				// 删除群表
				getTableFrist();
				if (tableFrist != null) {
					dbWrapper.deleteThesamecitygroupfirst(tableFrist,
							MainTabActivity.linjieID);
				}
				break;
			case 6:
				SoapObject object6 = (SoapObject) msg.obj;
				if (object6 == null) {
					showCustomToast("网络异常，请稍后再试");
					break;
				}
				bObject = object6.getProperty("DeleteGroupUserResult")
						.toString();
				showCustomToast(bObject);

				// 重新查询并刷新数据
				init();
				mMemberCount = (intMemberCount - 1) + "";
				new Thread() {
					public void run() {
						runOnUiThread(new Runnable() {
							public void run() {
								setData();
							}
						});
					};
				}.start();
				break;
			default:
				break;
			}
		};

		/*
		 * 群成员
		 */
		private void getGroupmembers(SoapObject object3) {
			// The reply nests as result → property 1 (the diffgram) → property 0 (the table) → one
			// SoapObject per member row. An empty result prints as "anyType{}", so no rows are
			// read.
			SoapObject selectUserLinjieQResult = (SoapObject) object3
					.getProperty("selectGroupMembersResult");
			SoapObject diffgram = (SoapObject) selectUserLinjieQResult
					.getProperty(1);
			if (!"anyType{}".equals(diffgram.toString())) {
				SoapObject table = (SoapObject) diffgram.getProperty(0); // root object

				for (int i = 0; i < table.getPropertyCount(); i++) {
					SoapObject soap3 = (SoapObject) table.getProperty(i);
					group = new Grouppeoples();
					group.setName("" + soap3.getProperty("Name"));
					group.setLinjieid("" + soap3.getProperty("LinJieNo"));
					group.setHeadimageurl("" + soap3.getProperty("HeadImgUrl"));
					// The ID is added to both lists in the same loop, which keeps their indexes
					// aligned.
					groupList.add("" + soap3.getProperty("LinJieNo"));
					grouplist.add(group);
				}
			}
			MainUIAdapter_s adapter = new MainUIAdapter_s(context, grouplist);
			gv_main.setAdapter(adapter);

		}

		/*
		 * 解析说说列表数据
		 */
		private void getgroup_members(SoapObject object3) {
			// Same nesting as the member reply, but read from SelectUserLinjieQResult; each row is
			// wrapped in its own try block, so a bad row is skipped and the loop goes on.
			SoapObject selectUserLinjieQResult = (SoapObject) object3
					.getProperty("SelectUserLinjieQResult");
			SoapObject diffgram = (SoapObject) selectUserLinjieQResult
					.getProperty(1);
			if (!"anyType{}".equals(diffgram.toString())) {
				SoapObject table = (SoapObject) diffgram.getProperty(0); // root object
				for (int i = 0; i < table.getPropertyCount(); i++) {
					try {
						SoapObject soap3 = (SoapObject) table.getProperty(i);
						Shuoshuo group = new Shuoshuo();
						group.setId("" + soap3.getProperty("ID"));
						group.setLinjieid("" + soap3.getProperty("LinJieNo"));
						group.setName("" + soap3.getProperty("Name"));
						group.setHeadimageurl(""
								+ soap3.getProperty("HeadImgUrl"));
						group.setContent("" + soap3.getProperty("Content"));
						group.setCreatetime(""
								+ soap3.getProperty("CreateTime"));
						group.setMylinjieid(MainTabActivity.linjieID);
						System.out.println("往我的说说表中存数据"
								+ soap3.getProperty("LinJieNo") + "  说说  "
								+ soap3.getProperty("Name"));

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		/*
		 * 群组数据
		 */
		private void getData(SoapObject result) {
			// Any missing property throws, and mProfile is cleared. Fields assigned before the
			// failing one keep their new values.
			try {
				mName = result.getProperty("Name").toString();
				mManagerid = result.getProperty("ManagerID").toString();
				mMemberCount = result.getProperty("MemberCount").toString();
				mDescription = result.getProperty("Description").toString();
				mType = result.getProperty("GroupType").toString();
				Group_name = result.getProperty("Name").toString();
				create_time = result.getProperty("CreateTime").toString();

			} catch (Exception e) {
				e.printStackTrace();
				mProfile = null;
			}
		};
	};

	@Override
	protected void initViews() {
		mIvBack = (ImageView) findViewById(R.id.activity_GroupInfo_iv_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		gv_main = (GridView) findViewById(R.id.gv_main_s);
		addTextView = (TextView) findViewById(R.id.add_text);
		mGroupIcon = (ImageView) findViewById(R.id.qunzu_fragment_icon);
		mGroupManagerId = (HandyTextView) findViewById(R.id.othergroup_txt_managerid_s);
		mGroupDescription = (HandyTextView) findViewById(R.id.othergroup_txt_description_s);
		mGroupID = (HandyTextView) findViewById(R.id.othergroup_txt_id_s);
		creattime_textview = (HandyTextView) findViewById(R.id.othergroup_txt_description);
		mGroup_name = (HandyTextView) findViewById(R.id.othergroup_name);
		mGroupName = (TextView) findViewById(R.id.group_name);
		group_members = (RelativeLayout) findViewById(R.id.group_members);
		quit_group = (Button) findViewById(R.id.quit_group);
	}

	private HandyTextView creattime_textview;

	String create_time;

	@Override
	protected void initEvents() {
		quit_group.setOnClickListener(this);
		addTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_text:
			// Sends the group name, manager ID, group ID and current member IDs, so the invite
			// screen knows who is already in the group.
			Intent intent = new Intent(this, InviteFriends.class);
			intent.putExtra("groupName", mName);
			intent.putExtra("manageId", mManagerid);
			intent.putExtra("groupId", mID);
			System.out.println("传过去的list： " + groupList);
			intent.putStringArrayListExtra("group", groupList);
			startActivity(intent);
			break;
		case R.id.group_members:
			Intent intent3 = new Intent(this, QunchengyuanActivity.class);
			intent3.putExtra("GroupsId", mID);
			startActivity(intent3);
			break;
		case R.id.quit_group:
			BackPressed();
			break;

		default:
			break;
		}

	}

	public void BackPressed() {

		// On confirm, the DeleteGroupUser call for the current user runs on a thread and posts
		// message 5, and TQunzuGroupInfo opens at once without waiting for the server's reply.
		new AlertDialog.Builder(this).setTitle("确认退出该群吗？")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("UserID", MainTabActivity.linjieID);
						map.put("GroupID", mID);
						new Thread() {
							public void run() {

								resultObject = WebService.callWebService(
										METHOD_NAME_DeleteGroupUser, map,
										SOAP_ACTION_DeleteGroupUser);
								Message msg = new Message();
								msg.what = 5;
								msg.obj = resultObject;
								handler.sendMessage(msg);
							}
						}.start();
						// Computed here so the tableFirst extra carries the table name for this
						// group type, or null.
						getTableFrist();
						Intent intent = new Intent(context, TQunzuGroupInfo.class);
						intent.putExtra("GroupsId", mID);
						intent.putExtra("tableFirst", tableFrist);
						startActivity(intent);
						// 关闭提示框
						dialog.dismiss();
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 关闭提示框
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Requires mMemberCount to be a numeric string and create_time to be non-null; otherwise
	 * parseInt or split throws.
	 */
	public void setData() {

		System.out.println(mID + "mID");
		mGroupID.setText(mID);
		mGroupManagerId.setText(mManagerid);
		mGroupDescription.setText(mDescription);
		System.out.println(Group_name + "Group_nameGroup_nameGroup_name");
		mGroup_name.setText(Group_name);
		// For example, name "Club" with count "5" shows as Club(5).
		mGroupName.setText(Group_name + "(" + mMemberCount + ")");

		// 转化为int类型
		intMemberCount = Integer.parseInt(mMemberCount);
		System.out.println("群成员数量是：" + intMemberCount);

		// 截取日期部分
		creattime_textview.setText("2000-00-00");
		// Keeps the part before "T", so a value shaped like YYYY-MM-DDThh:mm:ss shows only
		// YYYY-MM-DD.
		creattime_textview.setText(create_time.split("T")[0]);

	}

	/**
	 * Maps the group-type codes "7" to "12" to the local first-join table names used by the delete
	 * call and by the TQunzuGroupInfo extra.
	 */
	private void getTableFrist() {
		if ("7".equals(mType)) {
			tableFrist = "thesamecityksonggroupfirst";
		} else if ("8".equals(mType)) {
			tableFrist = "thesamecityfilmgroupfirst";
		} else if ("9".equals(mType)) {
			tableFrist = "thesamecitydinnergroupfirst";
		} else if ("10".equals(mType)) {
			tableFrist = "thesamecitydancegroupfirst";
		} else if ("11".equals(mType)) {
			tableFrist = "thesamecitybingdategroupfirst";
		} else if ("12".equals(mType)) {
			tableFrist = "thesamecitytravelgroupfirst";
		}
	}

	/**
	 * Text of the server's DeleteGroupUserResult, shown as a toast after a kick or a quit.
	 */
	private String bObject;// 返回值
}
