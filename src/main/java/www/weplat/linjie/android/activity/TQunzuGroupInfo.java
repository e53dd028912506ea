/*
 * Shows one chat group's details and lets the signed-in user join it through SOAP web services,
 * then opens the group conversation in RongIM. onCreate reads the group id and a table value from
 * the intent, wires the views, and starts a background GroupsInfo request. Its reply reaches the
 * main-thread handler as message 1, which fills the group fields that setData then shows. Tapping
 * the talk view disables it and runs add_gruop on a worker thread; the reply string goes into
 * resultMessage and is handled as message 2, which on success joins and greets the group, records
 * it locally and opens the chat.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;

//群资料界面，可申请加入群聊
public class TQunzuGroupInfo extends BaseActivity implements View.OnClickListener {
	private LinearLayout addgroup;
	private Button quit_group;
	private RelativeLayout group_members;
	private DBWrapper dbWrapper; //操作数据库
	/**
	 * Written by worker threads just before they send message 2 or 3, and read by the handler, so
	 * it holds the latest server reply string.
	 */
	private String resultMessage; //网络端返回的数据
    SoapObject resultObject = null;
	/**
	 * Filled from the GroupsInfo reply by getData and null until it arrives; mID comes from the
	 * intent instead.
	 */
	String mID, mName, mManagerid, mDescription, mMemberCount, mType;
	/**
	 * Serves as a loaded-once marker: getProfile fetches only while it is null.
	 */
	NearByGroup mProfile;
	
	HeaderLayout mHeadLayout;
	ImageView mGroupIcon;

	HandyTextView mGroupID;
	HandyTextView mGroupManagerId;
	HandyTextView mGroupDescription;
	HandyTextView mGroupType;
	
    LinearLayout mTalk;
    
    public final String METHOD_NAME_AddGroupFan = "AddGroupFan";
    public final String SOAP_ACTION_AddGroupFan = "http://tempuri.org/"
            + "AddGroupFan";
    public final String METHOD_NAME_SelectFriend = "GroupsInfo";
    public final String SOAP_ACTION_SelectFriend = "http://tempuri.org/"
            + "GroupsInfo";
    private String SOAP_ACTION_selectGroupMembers = "selectGroupMembers";
    private String METHOD_NAME_selectGroupMembers = "http://tempuri.org/"
            + SOAP_ACTION_selectGroupMembers;
    //添加群成员
    private String METHOD_NAME_AddFrenInfo = "GroupAddMembers";
    /**
     * The reply to this call is read from the property "GroupAddMembersResult".
     */
    private String SOAP_ACTION_AddFrenInfo = "http://tempuri.org/" + METHOD_NAME_AddFrenInfo;
    /**
     * Intent value passed unchanged to the database insert after a successful join.
     */
    private String tableFirst = null;
    
    Handler handler;
	{
		 // Built in an instance initializer, so the no-argument Handler binds to the looper of the
		 // thread constructing the activity, and the cases below run there, where views and toasts
		 // may be touched.
		 handler = new Handler()
    	{
    	  	public void handleMessage(Message msg)
    		{
            switch (msg.what)
            {
                case 1:
                    // Message 1 carries the whole GroupsInfo envelope; the group record sits under
                    // "GroupsInfoResult".
                    SoapObject object = (SoapObject) msg.obj;
                    if (object != null)
                    {
                        SoapObject groupobj = (SoapObject) object.getProperty(METHOD_NAME_SelectFriend
                                + "Result");
                        getData(groupobj);
                    }
                    else
                    {
                    	showCustomToast("网络异常，请稍后再试");
                    }
                    break;
                case 2: //将群插入到数据库中
                	// Success is decided by an exact text match with the server reply; any other
                	// string takes the failure branch.
                	if(resultMessage.equals("添加成功")){
                		// Neither this callback nor the send callback below changes the flow; the
                		// chat opens whatever they report.
                		RongIM.getInstance().joinGroup(mID, mName, new RongIM.OperationCallback(){
							@Override
							public void onError(RongIM.OperationCallback.ErrorCode arg0) {
							}
							@Override
							public void onSuccess() {
							}});
                		
                		//在群里发一条消息，告知大家有人加入本群
                		RongIM.getInstance().sendTextMessage(RongIMClient.ConversationType.GROUP, mID, "大家好！我是" +MainTabActivity.name+"，刚加入"+mName+"，请大家多多关照！", 
                				new RongIMClient.SendMessageCallback(){

										@Override
										public void onError( int messageId, RongIMClient.SendMessageCallback.ErrorCode e) { }
										@Override
										public void onProgress(int arg0, int arg1) {
										}
										@Override
										public void onSuccess(int arg0) { }
                				});

                		
                		showCustomToast(resultMessage);
                		// Clicking disabled this button. Both branches, and a failed call, re-enable
                		// it.
                		mTalk.setClickable(true);
                		
                		dbWrapper.insertThesamecitygroupfirst(tableFirst, MainTabActivity.linjieID); //将群插入到数据库中
                		
                		//开始进行群聊
                		StartGroupchats();
                	}else{
                		showCustomToast("添加失败");
                		mTalk.setClickable(true);
                	}
                	break;
            	case 3:
            		SoapObject groupmembers = (SoapObject) msg.obj;
                    if (groupmembers != null)
                    {
                  	    getgroup_members(groupmembers);
                    }
                    else
                    {
                    	showCustomToast("网络异常，请稍后再试");
                    }
                    break;
            }
    	}
		//得到群成员信息
		
		private void getgroup_members(SoapObject groupmembers) {
			// The result's property 1 is either ksoap's empty "anyType{}" or a wrapper whose
			// property 0 lists one row per member.
			SoapObject userinf=(SoapObject)groupmembers.getProperty("SelectUserLinjieQResult");
			SoapObject user1=(SoapObject)userinf.getProperty(1);
			if(!"anyType{}".equals(user1.toString())){
				SoapObject user = (SoapObject)user1.getProperty(0);
				for (int i = 0; i < user.getPropertyCount(); i++){
					// Each row is parsed in its own try, so a failing row is skipped and the loop
					// goes on with the next.
					try {
				    	SoapObject ns = (SoapObject) user.getProperty(i);
				    	Shuoshuo s = new Shuoshuo();
				    	// Prefixing "" turns each value into a string, giving "null" for a null
				    	// property.
				    	s.setId("" + ns.getProperty("ID"));
				    	s.setLinjieid("" + ns.getProperty("LinJieNo"));
				    	s.setName("" + ns.getProperty("Name"));
				    	s.setHeadimageurl("" + ns.getProperty("HeadImgUrl"));
				    	s.setContent("" + ns.getProperty("Content"));
				    	s.setCreatetime("" + ns.getProperty("CreateTime"));
						s.setMylinjieid(MainTabActivity.linjieID);  //要添加登录人的林杰号
						System.out.println("往我的说说表中存数据"+ns.getProperty("LinJieNo")+"  说说  "+ns.getProperty("Name"));
				    	} catch (Exception e) { e.printStackTrace(); }
				}
			}
		}
		
		private void getData(SoapObject groupobj) {
    		// Fields are copied in this order and the catch swallows errors, so a failing property
    		// stops the copy there: earlier fields hold new values, later ones keep their old ones
    		// (null on first load).
    		try {
				mName = groupobj.getProperty("Name").toString();
				mManagerid = groupobj.getProperty("ManagerID").toString();
				mDescription = groupobj.getProperty("Description").toString();
				mType = groupobj.getProperty("GroupType").toString();
				mMemberCount = groupobj.getProperty("MemberCount").toString();
			} catch (Exception e) { }
    	}
    	};
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chazhaoqunzu_fragment_groupinfo);
		dbWrapper = DBWrapper.getInstance(this);
		
		initViews();
		init();
		initEvents();
		
		getProfile();
	}
	/**
	 * The map is filled in onPreExecute on the main thread, before doInBackground reads it.
	 */
	private void getProfile() {
		Map<String, Object> map = new HashMap<String, Object>();
		if (mProfile == null) {
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showCustomToast("正在加载,请稍后...");
					map.put("GroupsId", mID);
				}

				@Override
				protected Boolean doInBackground(Void... arg0) {
					try {
						// Set before the call, so even a failed load leaves mProfile non-null and
						// a later getProfile does not fetch again.
						mProfile = new NearByGroup();
						SoapObject resultObject = WebService.callWebService(
								METHOD_NAME_SelectFriend, map,
								SOAP_ACTION_SelectFriend);
						if (resultObject != null) {
							Message me = new Message();
							me.what = 1;
							me.obj = resultObject;
							// This message is queued before doInBackground returns, so case 1
							// fills the fields on the main thread ahead of onPostExecute calling
							// setData.
							handler.sendMessage(me);// 执行一个Message对象,更新ui
							return true;
						} else {
							return false;
						}
					} catch (Exception e) { showCustomToast("出错了！"); }
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					dismissLoadingDialog();
					// False for a null reply or an exception; true only when the reply was handed
					// to the handler.
					if (!result)
						showCustomToast("数据加载失败...");
					else 
						setData();
				};
			});
		}
	}

	@Override
	protected void initViews() {
		mHeadLayout = (HeaderLayout) this.findViewById(R.id.qunzugroup_header);
		mHeadLayout.init(HeaderLayout.HeaderStyle.DEFAULT_TITLE);
		mGroupIcon = (ImageView) this.findViewById(R.id.qunzu_fragment_icon);
		mGroupManagerId = (HandyTextView) this.findViewById(R.id.othergroup_txt_managerid);
		mGroupType = (HandyTextView) this.findViewById(R.id.othergroup_txt_type);
		mGroupDescription = (HandyTextView) this.findViewById(R.id.othergroup_txt_description);
		mGroupID = (HandyTextView) this.findViewById(R.id.othergroup_txt_id);
		mTalk = (LinearLayout) this.findViewById(R.id.qunzu_group_talk);
		addgroup= (LinearLayout)findViewById(R.id.qunzu_group_follow);//立即加入群聊
		group_members= (RelativeLayout)findViewById(R.id.group_members);
	}

	@Override
	protected void initEvents() {
		mTalk.setOnClickListener(this);
		addgroup.setOnClickListener(this);
		group_members.setOnClickListener(this);
	}

	public void init() {
		// The key "GroupsId" is the same one used for the service call and for the members screen.
		mID = getIntent().getStringExtra("GroupsId");
		tableFirst = getIntent().getStringExtra("tableFirst");
		System.out.println("接收到的的数据时："+mID+"   "+tableFirst);
	}

	public void setData() {
		// The title joins name and member count, e.g. "Foo" with "12" gives "Foo(12)".
		mHeadLayout.setDefaultTitle(mName+"("+mMemberCount+")",null);
		
		mGroupID.setText(mID);
		mGroupManagerId.setText(mManagerid);
	
		 // Type codes: "1" half-open, "2" closed; anything else, including a null mType after a
		 // failed load, shows as open, since equals on the literal does not throw.
		 if ("1".equals(mType))
         {
             mGroupType.setText("半开放群");
         }
         else if ("2".equals(mType))
         {
        	 mGroupType.setText("封闭群");
         }
         else
         {
        	 mGroupType.setText("开放群");
		}

		mGroupDescription.setText(mDescription);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qunzu_group_talk:
			// Disabled so repeated taps cannot start several join requests; the null-reply path in
			// add_gruop and both branches of handler case 2 turn it back on.
			mTalk.setClickable(false);
			//申请加入该群
			add_gruop();
			break;
			case R.id.group_members:
				// Passes the group id under the same "GroupsId" key.
				Intent Intent= new Intent(this,QunchengyuanActivity.class);
				Intent.putExtra("GroupsId", mID);//传送数据
				this.startActivity(Intent);
				break;

		default:
			break;
		}
	}
	//刷新群成员界面里面的数据
	private void group_members() {
        // Runs the member query off the main thread, keeps the reply text in resultMessage and
        // sends message 3 to the handler.
        new Thread()
        {

            @Override
            public void run()
            {
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("GroupID", mID);
                resultObject = WebService.callWebService(
                        METHOD_NAME_selectGroupMembers, params,
                        SOAP_ACTION_selectGroupMembers);
                resultMessage = resultObject.getProperty(SOAP_ACTION_selectGroupMembers+ "Result").toString();
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }
        }.start();
	}



	/**添加群成员*/
	public void add_gruop() {
		// An empty id or one containing "@" is rejected with a toast before any request is made.
		if ("".equals(mID)) {
			Toast.makeText(getApplicationContext(), "输入不能为空 ", Toast.LENGTH_SHORT)
					.show();
		}else if (mID.contains("@")) {
			Toast.makeText(getApplicationContext(), "不能输入非法字符", Toast.LENGTH_SHORT)
					.show();
		}else{
			try {
				//请求服务器把当前用户加入该群
				new Thread() {
					public void run() {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("UserID", MainTabActivity.linjieID);
						params.put("GroupID", mID);
					    resultObject = WebService.callWebService(
								METHOD_NAME_AddFrenInfo, params,
								SOAP_ACTION_AddFrenInfo);
						if (resultObject != null) {
							// Written before message 2 is sent, so the handler reads this reply
							// and not an older one.
							resultMessage=resultObject.getProperty(METHOD_NAME_AddFrenInfo+ "Result").toString();
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						} else {
							// Toasts and views belong to the UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									showCustomToast("网络异常，请稍后重试");
									mTalk.setClickable(true);
								}
							});
						}
					}
				}.start();
			} catch (Exception e) {
			}

		}

	}
	
	//开始进行群聊
	private void StartGroupchats() {
		try{
			// finish runs even when RongIM has no instance, so the screen closes after a
			// successful join either way; only an exception keeps it open with a toast.
			if(RongIM.getInstance() != null){
				// The chat title uses the same "name(count)" form as the header.
				RongIM.getInstance().startGroupChat(TQunzuGroupInfo.this, mID, mName+"("+mMemberCount+")");
			}
			finish();
		}catch(Exception e){
			showCustomToast("进入群聊失败，请稍后再试");
		}
	}
}
