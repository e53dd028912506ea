/*
 * Shows a chat room's conversation with a grid of member avatars, and keeps the member grid and
 * title count current by polling the server every 5000 ms. Each timer tick runs
 * checkChatRoomMember, which asks the SOAP service for the room's member list and hands the reply
 * to the main-thread handler. The handler passes it to parseJsonMulti, which starts one getProfile
 * lookup per member id. Each profile reply comes back through the same handler to getData, which
 * appends one ChatRoomMember to chatRoomMemberList. After a 1 s delay the grid adapter and title
 * count are rebuilt from that list.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.entity.ChatRoomMember;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.WebService;

/**
 * @Description: 聊天空间
 */
public class ChatSpace extends BaseActivity {

	/**
	 * SOAP method that returns the room's members; the action string is the service namespace
	 * followed by the method name.
	 */
	private String method_SelectChatroomCount = "SelectChatroomCount";
	private String soapAction_SelectChatroomCount = "http://RongYun.org/" + method_SelectChatroomCount;
	
	private String chatRoomId = null;
	/**
	 * Overwritten by parseJsonMulti with the length of the returned "users" array; the title shows
	 * the member list's size, not this value.
	 */
	private int chatRoomAmounts = 1; //获取聊天室人数
	
	private String title;
	
	private String imageUrl;
	
	/**
	 * Cleared on the first poll so the "entered the room" message goes out once per activity
	 * instance, not on every tick.
	 */
	boolean ComeInFlag = true;
	boolean ClickedFlag = false;
	
	ActionBar mActionBar;
	
	private GridView gvMembers;
	private LayoutInflater layoutInflater;
	private NearByPeopleProfile mProfile;
	
	private String METHOD_NAME_USERSINFO = "UsersInfo";
	private String SOAP_ACTION_USERSINFO = "http://tempuri.org/" + METHOD_NAME_USERSINFO;
	
	private ChatRoomMember chatRoomMember;
	/**
	 * Replaced with a new empty list at the start of every getProfile call, appended to by getData
	 * on the main thread, and read live by ChatRoomMemberAdapter.
	 */
	private List<ChatRoomMember> chatRoomMemberList = new ArrayList<ChatRoomMember>();
	
	private ChatRoomMemberAdapter chatRoomMemberAdapter;
	
	//定时器每隔5000毫秒获取一次聊天室用户信息
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread; the catch matters because an uncaught exception from a
	 * TimerTask ends the Timer thread and stops all later polls.
	 */
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			try {
				checkChatRoomMember(chatRoomId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		title = getIntent().getStringExtra("title");
		chatRoomId = getIntent().getStringExtra("chatRoomId");
		
		// First poll runs at once, then every 5000 ms until timer.cancel() is called from the back
		// button, the back key or onDestroy; a cancelled Timer cannot be scheduled again.
		timer.schedule(task, 0, 5000);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		//设置聊天室会话的Uri
		Uri uri = Uri.parse("rong:// "
                + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath("chatRoom")
                .appendQueryParameter("targetId", chatRoomId).build();

		// The conversation URI carries chatRoomId as targetId and is set on the intent before
		// setContentView, so it is already in place when the layout's views are created.
		this.getIntent().setData(uri);
		
		
		setContentView(R.layout.activity_charspace_fragment);
		
		//设置标头
		mActionBar = (ActionBar)findViewById(R.id.rc_actionbar);
		// The count starts at 1 and is replaced once a poll produces a non-empty member list.
		mActionBar.getTitleTextView().setText(title + "(" + 1 + ")");
        mActionBar.setOnBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping the timer before finish() prevents any further poll from starting
				// against a closing activity.
				timer.cancel(); //定时器停止
				finish();
			}
		});
		
		//获取gridview ID
		gvMembers = (GridView) findViewById(R.id.gvMembers);
		
		LayoutInflater.from(this);
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
	
	private void firstTimeSetIcon(){
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Looks up only the current user's profile; parseInt throws NumberFormatException
				// if linjieID is not a decimal number.
				getProfile(Integer.parseInt(MainTabActivity.linjieID));
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (chatRoomMemberList.size() != 0) {
								System.out.println("第一次设置适配器：更新UI");
								
								try {
								//更换适配器
								chatRoomMemberAdapter = new ChatRoomMemberAdapter();
								gvMembers.setAdapter(chatRoomMemberAdapter);
								
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}, 1000);// 延迟1秒后操作
					
				}else{
					Toast.makeText(ChatSpace.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**检查聊天室是否有新用户*/
	private void checkChatRoomMember(final String chatRoomId){
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (ComeInFlag) {
					ComeInFlag = false;
					RongIM.getInstance().sendTextMessage(RongIMClient.ConversationType.CHATROOM, chatRoomId, "进入了聊天室", new RongIMClient.SendMessageCallback() {
						@Override
						public void onSuccess(int i) {
						}
						@Override
						public void onProgress(int i, int i1) {
							//没用到
						}

						@Override
						public void onError(int i, RongIMClient.SendMessageCallback.ErrorCode errorCode) {
							//没用到
						}
					});
				} 
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					Map<String, Object> paramMap = new HashMap<String, Object>();

					paramMap.put("Id",chatRoomId);

					SoapObject resultSoapObject = WebService
							.callWebServiceRongCloud(method_SelectChatroomCount, paramMap,
									soapAction_SelectChatroomCount);
					
					if (resultSoapObject != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resultSoapObject;
						// The reply is handed to the main-thread handler as what=1, which
						// continues the chain in parseJsonMulti.
						handler.sendMessage(msg);
						return true;
					} else {
						showCustomToast("网络异常，请稍后重试！！");
						return false;
					}
				} catch (Exception e) {
					System.out.println("查询聊天室用户异常：" + e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					Toast.makeText(ChatSpace.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	private void getData(SoapObject resultSoapObject){
		chatRoomMember = new ChatRoomMember();
		
		try{
		    // ksoap2 renders an empty XML element as "anyType{}", so such a value is stored as an
		    // empty string instead of as text.
		    if(!"anyType{}".equals((resultSoapObject.getProperty("LinJieNo").toString())) && resultSoapObject.getProperty("LinJieNo") != null){
		    	chatRoomMember.setId((resultSoapObject.getProperty("LinJieNo").toString()));
		    }else{
		    	chatRoomMember.setId("");
		    }
		    
		    if(!"anyType{}".equals((resultSoapObject.getProperty("HeadImgUrl").toString())) && resultSoapObject.getProperty("HeadImgUrl") != null){
		    	chatRoomMember.setImageUrl(resultSoapObject.getProperty("HeadImgUrl").toString());
		    }else{
		    	chatRoomMember.setImageUrl("");
		    }
		    
		    // Each reply appends exactly one member, so the list grows by one per profile lookup
		    // that returns.
		    chatRoomMemberList.add(chatRoomMember);
		}catch(Exception e){
			System.out.println("解析详情"+e.toString());
		}
	}
	
	private void parseJsonMulti(final SoapObject object) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					//根据聊天室ID获取的聊天室用户列表
					String strResult = object.getProperty(
							"SelectChatroomCountResult").toString();
					
					//解析json
					JSONObject json = new JSONObject(strResult);
					
					JSONArray arr = json.getJSONArray("users");
					
					//获取聊天室人数
					chatRoomAmounts = arr.length();

					for (int i = 0; i < arr.length(); i++) {
						JSONObject jsonObj = (JSONObject) arr.opt(i);
						//取得每个Json[]里面的参数
						int id = jsonObj.getInt("id");
						
						//根据聊天室成员ID获取聊天室用户信息
						getProfile(id);
					}
				} catch (Exception e) {
					System.out.println("解析调用获取聊天室用户信息webservice的结果异常:   " + e);
				}
				// Returns true even when parsing fails, so the delayed refresh below still runs
				// with whatever list exists.
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					
					// The refresh waits 1000 ms after parsing so that profile replies arriving in
					// that window are included in the grid and the count.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (chatRoomMemberList.size() != 0) {
								// With three members in the list, the title becomes the room title
								// followed by "(3)".
								int memberCount = chatRoomMemberList.size();
								System.out.println("设置适配器：更新UI");
								
								//更换适配器
								chatRoomMemberAdapter = new ChatRoomMemberAdapter();
								gvMembers.setAdapter(chatRoomMemberAdapter);
								
								// The thread only posts back to the UI thread, so the title text
								// is still changed on the main thread.
								new Thread(){
									public void run() {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mActionBar.getTitleTextView().setText(title + "(" + memberCount + ")");
											}
										});
									}
								}.start();
							}
						}
					}, 1000);// 延迟1秒后操作
					
				}
			}
		});
	}

	/**
	 * 根据ID获取用户信息
	 */
	private void getProfile(final int linjieID){
		// A fresh parameter map per call, filled in onPreExecute with the single member id sent to
		// UsersInfo.
		Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo", linjieID);
				
				// Clearing the list here means it holds only members whose replies arrived after
				// the most recent lookup started.
				chatRoomMemberList = new ArrayList<ChatRoomMember>();
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					SoapObject resultObject = WebService.callWebService(
							METHOD_NAME_USERSINFO, map,
							SOAP_ACTION_USERSINFO);

					if (resultObject != null) {
						//解析调用获取聊天室用户信息webservice的结果
						
						Message msg = new Message();
						// what=2 routes the reply to getData through the handler.
						msg.what = 2;
						msg.obj = resultObject;
						handler.sendMessage(msg);
						
						return true;
					} else {
						return false;
					}
				}catch(Exception e){
					showCustomToast("出错了！");
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(!result){
					showCustomToast("数据加载失败...");
				}
			}

		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so every message is handled
	 * there; what=1 carries the room member list and what=2 carries one user profile.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				SoapObject object = (SoapObject) msg.obj;
				parseJsonMulti(object);
				break;
			case 2:
				SoapObject resultSoapObject = (SoapObject) msg.obj;
				if (resultSoapObject != null) {
					// The profile fields sit inside the UsersInfoResult child element, not on the
					// top-level reply.
					SoapObject soapObject = (SoapObject) resultSoapObject.getProperty("UsersInfoResult");
					
					getData(soapObject);
					
				} else {
					showCustomToast("网络异常，请稍后再试");
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	/**
	 * Reads the chatRoomMemberList field on every call, so replacing that list changes what
	 * getCount and getItem return.
	 */
	class ChatRoomMemberAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return chatRoomMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatRoomMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final PhotoHolder hodler;

			// A recycled cell reuses the ImageView stored in its tag instead of inflating and
			// searching the layout again.
			if (convertView == null) {
				hodler = new PhotoHolder();
				convertView = layoutInflater.inflate(
						R.layout.essay_detail_gridview_item, parent, false);

				hodler.photoImage = (ImageView) convertView
						.findViewById(R.id.photo_gridview_image_item);

				convertView.setTag(hodler);
			} else {
				hodler = (PhotoHolder) convertView.getTag();
			}
			
			if(chatRoomMemberList.size()!= 0){
				ChatRoomMember chatRoomMember = (ChatRoomMember) getItem(position);
				
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
				
				String photoId = chatRoomMember.getImageUrl();
				// The member's image id is appended to a fixed upload path; an empty id leaves
				// just the base path.
				String photoURL = "http://api.neighborhood.example/UploadImg/" + photoId;
				
				ImageLoader.getInstance().displayImage(photoURL, hodler.photoImage);
			}

			return convertView;
		}
	}

	class PhotoHolder {
		ImageView photoImage;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the room and stops polling; other keys leave it running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			timer.cancel(); //定时器停止
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancelling here covers exits that bypass the back button and back key.
		timer.cancel(); //定时器停止
		super.onDestroy();
	}
}
