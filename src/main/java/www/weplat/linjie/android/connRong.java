/*
 * Connects the app to RongIM and supplies it with user and group details fetched over SOAP.
 * connRongyun runs on a worker thread: it reads the user's Name through UsersInfo, requests a
 * token with the id and that name, and posts both results to the Handler, whose case 2 calls
 * RongIM.connect. The three set...Provider methods each fetch data on their own thread and post it
 * as message 3, 4 or 5. The Handler parses the data into the shared friends and groups lists and
 * registers providers that RongIM later queries by id. getUserData keeps a friends list that
 * getData built, and creates one only when it is null.
 */
package www.weplat.linjie.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.activity.maintabs.DemoContext;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.util.WebService;

public class connRong {
	/**
	 * Each SOAP action is the namespace prefix followed by its method name.
	 */
	protected static final String METHOD_NAME_selectGroupByUid = "selectGroupByUid";
	protected static final String SOAP_ACTION_selectGroupByUid = "http://tempuri.org/selectGroupByUid";

	private final String METHOD_NAME_getToken="getToken";
	private final String SOAP_ACTION_getToken="http://tempuri.org/getToken";

	private final String METHOD_NAME_USERINFO="UsersInfo";
	private final String SOAP_ACTION_USERINFO="http://tempuri.org/UsersInfo";

	private String METHOD_NAME_getUserIdInfoFan="getUserIdInfoFan";
	private String SOAP_ACTION_getUserIdInfoFan="http://tempuri.org/getUserIdInfoFan";

	private String METHOD_NAME_getUserIdInfo="getUserIdInfo";
	private String SOAP_ACTION_getUserIdInfo="http://tempuri.org/getUserIdInfo";

	private HashMap<String, Object> maps;
	/**
	 * Reused by both calls in connRongyun, so it holds the UsersInfo response until the getToken
	 * call overwrites it.
	 */
	private SoapObject resultObject;
	private String name;
	/**
	 * Written on the worker thread before message 2 is posted, and read by Handler case 2.
	 */
	private String token;
	private List<Friend> friends;
	private Grouppeoples gruop;
	private SoapObject object;

	/**
	 * Grows on each getGroupData call; the group provider returns the first entry whose ID
	 * matches.
	 */
	private List<Grouppeoples> groups = new ArrayList<Grouppeoples>();
	private String groupName;
	private String menberCount;

	//启动时调用融云连接，完成后得到token
	// 建立与融云服务器的连接, 调用方法, 得到token
	public void connRongyun(final String linjieID) {
		maps = new HashMap<String, Object>();
		maps.put("LinjieNo", linjieID);
		new Thread() {
			public void run() {
				resultObject = WebService.callWebService(METHOD_NAME_USERINFO, maps, SOAP_ACTION_USERINFO);
				String userName = null;
				if (resultObject != null) {
					// userName stays null when UsersInfo returns nothing, and the token request is
					// still made with that null name.
					userName = ((SoapObject) resultObject.getProperty("UsersInfoResult")).getProperty("Name").toString();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = resultObject;
				// Message 1 is posted even for a null response; Handler case 1 checks for null
				// before reading Name into the name field.
				handlers.sendMessage(msg);
				System.out.println("开始链接");


				Map<String ,Object> map= new HashMap<String, Object>();
				map.put("userId",linjieID);
				map.put("name",userName);
				// The "name" key takes the name read from the response above.
				resultObject = WebService.callWebService(METHOD_NAME_getToken, map,SOAP_ACTION_getToken);
				if (resultObject != null) {
					token = resultObject.getProperty("getTokenResult").toString();
				}
				System.out.println((token != null ? "received" : "null")+"token ");
				Message msg1 = new Message();
				msg1.what = 2;
				msg1.obj = token;
				handlers.sendMessage(msg1);
			}

		}.start();
	}

	// 调用rong的connect方法连接到融云服务器
	final Handler handlers = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					SoapObject objec = (SoapObject) msg.obj;
					if (objec != null) {
						SoapObject objec1 = (SoapObject) objec
								.getProperty("UsersInfoResult");
						name = objec1.getProperty("Name").toString();
					}
					break;
				case 2:
					try {
						// Connects with whatever token was stored, including null. Exceptions
						// thrown while connecting are printed, and failures reported through the
						// callback are only logged.
						RongIM.connect(token, new RongIMClient.ConnectCallback() {
							/**
							 * 连接融云成功
							 */
							@Override
							public void onSuccess(String userid) {
								DemoContext.getInstance().receiveMessage();
								//IMKit 读取未读消息数
								count = RongIM.getInstance().getTotalUnreadCount();
								System.out.println("Demo初始化="+DemoContext.getInstance());
							}

							/**
							 * 连接融云失败
							 * @param errorCode 错误码
							 */
							@Override
							public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
								System.out.println("融云连接失败");
								Log.d("Connect:", "Login failed.");
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				//响应消息好友数据请求监听
				case 3:
					object = (SoapObject)msg.obj;
					if(object!=null){
						getData(object);
					}
					break;
				case 4:
					object = (SoapObject) msg.obj;
					if(object!=null){
						getGroupData(object);
					}

					break;
				case 5:
					object = (SoapObject) msg.obj;
					if(object!=null){
						getUserData(object);
					}

					break;
			}
		}

	};

	/**
	 * Set only inside the connect success callback.
	 */
	private int count;

	//调用rong的此方法，把自己的好友数据传送给融云
	public void setGetFriendsProvider(final String linjieID) {
		System.out.println("执行了setGetFriendsProvider");
		new Thread(){
			public void run() {
				Map<String,Object> map= new HashMap<String, Object>();
				map.put("userId",linjieID);
				// A null response is still posted as message 3; the Handler skips parsing when it
				// is null.
				SoapObject object=WebService.callWebService(METHOD_NAME_getUserIdInfoFan, map, SOAP_ACTION_getUserIdInfoFan);
				Message msg = new Message();
				msg.what = 3;
				msg.obj=object;
				handlers.sendMessage(msg);

			};
		}.start();

	}

	//向融云传递自己个人信息
	public void setGetUserInfoProvider(final String linjieID) {
		System.out.println("执行了setGetUserInfoProvider");

		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userId", linjieID);
				SoapObject object = WebService.callWebService(METHOD_NAME_getUserIdInfo, map, SOAP_ACTION_getUserIdInfo);
				Message msg = new Message();
				msg.what = 5;
				msg.obj = object;
				handlers.sendMessage(msg);
			}

			;
		}.start();
	}

	public void setGetGroupUserInfoProvider(final String linjieID) {
		System.out.println("执行了setGetGroupUserInfoProvider");
		new Thread(){
			public void run() {
				Map<String,Object> map= new HashMap<String, Object>();
				map.put("linjieNo",linjieID);
				SoapObject object=WebService.callWebService(METHOD_NAME_selectGroupByUid, map, SOAP_ACTION_selectGroupByUid);
				Message msg = new Message();
				msg.what = 4;
				msg.obj=object;
				handlers.sendMessage(msg);
			};
		}.start();

	}

	//响应好友数据请求
	public Boolean getData(SoapObject webServiceResult) {
		// Replaces any earlier friends list, including one that getUserData created.
		friends = new ArrayList<Friend>();
		// Path: getUserIdInfoFanResult, then property 1 ("anyType{}" means no friends), then
		// property 0, whose children each carry LiejieNo, Nickname and ImgUrl.
		SoapObject soap1 = (SoapObject) webServiceResult
				.getProperty("getUserIdInfoFanResult");
		SoapObject soap2 = (SoapObject) soap1.getProperty(1);
		if (!"anyType{}".equals(soap2.toString())) {
			SoapObject soap3 = (SoapObject) soap2.getProperty(0);
			for (int i = 0; i < soap3.getPropertyCount(); i++) {
				SoapObject soap4 = (SoapObject) soap3.getProperty(i);
				if (soap4 != null) {
					Friend friend = new Friend();
					friend.setLiejieNo(soap4.getProperty("LiejieNo").toString());
					friend.setNickname(soap4.getProperty("Nickname").toString());
					friend.setImageUrl(soap4.getProperty("ImgUrl").toString());
					friends.add(friend);
				}
			}
		}
		//设置头像
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider(){
			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {

				RongIMClient.UserInfo userInfo = null;
				// Linear search by id; an unknown id yields null.
				for(Friend f : friends) {
					if(userId.equals(f.getLiejieNo())) {
						userInfo = new RongIMClient.UserInfo(f.getLiejieNo(),f.getNickname(),"http://api.app-host.example/UploadImg/"+f.getImageUrl());
						break;
					}
				}
				return userInfo;
			}
		},false);
		// True only when at least one friend was parsed.
		return friends.size() > 0 ? true : false;
	}

	public Boolean getUserData(SoapObject webServiceResult) {
		// One Friend object is refilled for every row, so only the last row's values remain; with
		// two rows it holds the second row.
		Friend friend = new Friend();
		if (friends == null) {
			friends = new ArrayList<Friend>();
		}
		SoapObject soap1 = (SoapObject) webServiceResult
				.getProperty("getUserIdInfoResult");
		SoapObject soap2 = (SoapObject) soap1.getProperty(1);
		if (!"anyType{}".equals(soap2.toString())) {
			SoapObject soap3 = (SoapObject) soap2.getProperty(0);
			for (int i = 0; i < soap3.getPropertyCount(); i++) {
				SoapObject soap4 = (SoapObject) soap3.getProperty(i);
				if (soap4 != null) {
					// Field names differ from getData: linjieNo, name and HeadImgUrl.
					friend.setLiejieNo(soap4.getProperty("linjieNo").toString());
					friend.setNickname(soap4.getProperty("name").toString());
					friend.setImageUrl(soap4.getProperty("HeadImgUrl").toString());
				}
			}
		}
		//设置头像
		RongIM.setGetUserInfoProvider(new RongIM.GetUserInfoProvider(){
			@Override
			public RongIMClient.UserInfo getUserInfo(String userId) {

				// The signed-in user is returned for its own id; other ids are looked up among the friends.
				RongIMClient.UserInfo user = null;
				if (userId.equals(friend.getLiejieNo())) {
					user = new RongIMClient.UserInfo(friend.getLiejieNo(),friend.getNickname(),"http://api.app-host.example/UploadImg/"+friend.getImageUrl());
				} else {
					for (Friend f : friends) {
						if (userId.equals(f.getLiejieNo())) {
							user = new RongIMClient.UserInfo(f.getLiejieNo(),f.getNickname(),"http://api.app-host.example/UploadImg/"+f.getImageUrl());
							break;
						}
					}
				}

				return user;
			}
		},false);
		// Always true, even when the result was empty.
		return true;
	}


	//响应群组数据请求
	public Boolean getGroupData(SoapObject webServiceResult){
		// Same shape as the other responses: selectGroupByUidResult, then property 1 ("anyType{}"
		// means no groups), then property 0 holding one child per group.
		SoapObject soap1 = (SoapObject) webServiceResult
				.getProperty("selectGroupByUidResult");
		System.out.println(soap1+"soap1soap1soap1");
		SoapObject soap2 = (SoapObject) soap1.getProperty(1);
		if (!"anyType{}".equals(soap2.toString())){
			SoapObject soap3 = (SoapObject) soap2.getProperty(0);
			for (int i = 0; i < soap3.getPropertyCount(); i++) {
				SoapObject soap4 = (SoapObject) soap3.getProperty(i);
				if (soap4 != null) {
					gruop = new Grouppeoples();
					gruop.setID(soap4.getProperty("ID").toString());
					groupName = soap4.getProperty("Name").toString();
					menberCount = soap4.getProperty("MemberCount").toString();
					// The display name adds the member count, so Name "Walkers" with MemberCount 5
					// becomes "Walkers(5)".
					gruop.setName(groupName+"("+menberCount+")");
					gruop.setHeadimageurl(soap4.getProperty("Picture").toString());
					groups.add(gruop);
				}
			}
		}
		RongIM.setGetGroupInfoProvider(new RongIM.GetGroupInfoProvider(){
			@Override
			public RongIMClient.Group getGroupInfo(String groupId) {
				RongIMClient.Group groupInfo = null;
				for(Grouppeoples g:groups){
					Log.i("TAGTAGTAG", ""+g);
					if(groupId.equals(g.getID())){
						// The Picture value is appended to the group image upload path to form the
						// avatar address.
						groupInfo = new RongIMClient.Group(g.getID(),g.getName(),"http://api.app-host.example/UploadGroupsImg/"+g.getHeadimageurl());
						break;
					}
				}

				return groupInfo;
			}
		});
		// True when the groups list holds any entry, including entries added by earlier calls.
		return groups.size() > 0 ? true : false;
	}

}
