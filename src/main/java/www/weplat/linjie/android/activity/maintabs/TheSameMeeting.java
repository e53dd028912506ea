/*
 * Shows a screen of six activity-type group buttons, a nearby-groups entry and six fixed chat-room
 * tiles, and keeps a live member count on each tile. Counts are fetched by SOAP calls on
 * AsyncTasks and written back on the UI thread, while tapping a tile opens ChatSpace with that
 * room's id. Tapping a group-type button looks the user's group up in a local table, then opens
 * the group chat, opens the group's info screen, or offers to create a first group. Background
 * results reach the shared Handler as numbered messages, which store values in fields such as
 * groupNo and chatRoomId that later steps read. Clickability is switched off while a request is in
 * flight and restored when it completes or fails.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.ChatSpace;
import www.weplat.linjie.android.activity.CreateGroup;
import www.weplat.linjie.android.activity.TQunzuGroupInfo;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.util.WebService;

/**
 * Handles clicks for all thirteen entries itself, dispatching on the view id in onClick.
 */
public class TheSameMeeting extends BaseActivity implements View.OnClickListener {
	private ImageButton k_song, film, dinner, dance, blind_date, travel;
	private ImageView NearByGroup;
	private RelativeLayout the_generation_after_nineties, middle_age_persion,
			old_persion, emotion_and_marriage, baby_and_health,
			relaxtion_and_entertinment;

	private DBWrapper dbWrapper;

	private String group_typeid = null;// 用来区分不同类型群组
	private String group_typeName = null;// 用来区分不同类型群组
	private String group_table = null;// 用来区分不同类型群组
	
	/**
	 * Written only by parseJsonMulti, so it holds the count from whichever room's reply was
	 * handled last; the tiles show each task's own roomAmount instead.
	 */
	private int chatRoomAmounts = 0;//聊天室人数
	
	/**
	 * Names the local table that records users already in a group of the chosen type; onClick sets
	 * it before the lookup, and Handler cases 2 and 5 read it afterwards.
	 */
	private String tableFirst = null;//用来区分不同类型的群组

	/**
	 * Each SOAP action is the service namespace followed by the method name.
	 */
	public final String NAME_METHOD_AddGroups = "AddGroups";
	public final String SOAP_ACTION_AddGroups = "http://tempuri.org/"
			+ NAME_METHOD_AddGroups;
	public final String NAME_METHOD_SelectGroupsByTypeID = "SelectGroupsByTypeID";
	public final String SOAP_ACTION_SelectGroupsByTypeID = "http://tempuri.org/"
			+ NAME_METHOD_SelectGroupsByTypeID;
	public final String NAME_METHOD_SelectWhetherInGroup = "SelectWhetherInGroup";
	public final String SOAP_ACTION_SelectWhetherInGroup = "http://tempuri.org/"
			+ NAME_METHOD_SelectWhetherInGroup;
	// 添加组成员
	public final String NAME_METHOD_GroupAddMembers = "GroupAddMembers";
	public final String SOAP_ACTION_GroupAddMembers = "http://tempuri.org/"
			+ NAME_METHOD_GroupAddMembers;

	/**
	 * Filled from the first matching local row or server row, and read later by startGroupChat and
	 * by the group-info intents.
	 */
	private String groupNo;// 组id
	private String groupName;// 组名
	private String mMembersCount;// 组成员数

	/**
	 * Latitude and longitude sent with chat-room requests; initEvents sets them from the
	 * application's last fix or from a fallback.
	 */
	private double mdimension;
	private double mlongitude;
	ActionBar mActionbBar;
	
	/**
	 * Shared room id: Handler cases 3 and 4 set it from the server reply and the chat-room tasks'
	 * onPostExecute reads it. initChatRoomMemberAmounts also overwrites it, ending on "13".
	 */
	private String chatRoomId = null;
	private String title = null;
	private String method_SelectChatroom = "SelectChatroom";
	private String soapAction_SelectChatroom = "http://tempuri.org/"
	+ method_SelectChatroom;
	
	private String method_AddChatroom = "AddChatroom";
	private String soapAction_AddChatroom = "http://tempuri.org/"
	+ method_AddChatroom;
	
	private String method_SelectChatroomCount = "SelectChatroomCount";
	/**
	 * Unlike the other actions, the count method uses its own namespace and is sent through
	 * callWebServiceRongCloud.
	 */
	private String soapAction_SelectChatroomCount = "http://RongYun.org/"
	+ method_SelectChatroomCount;
	
	/**
	 * Raw coordinates copied from BaseApplication, kept apart from the values actually sent so the
	 * fallback check can inspect them.
	 */
	private double mdimension1;
	private double mlongitude1;
	
	/**
	 * One count label per chat-room tile, written only from checkChatRoomMember.
	 */
	TextView the_generation_after_nineties_chatNums,
	middle_age_persion_chatNums,
	old_persion_chatNums,
	emotion_and_marriage_chatNums,
	baby_and_health_chatNums,
	relaxtion_and_entertinment_chatNums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_main);
		dbWrapper = DBWrapper.getInstance(this);

		// Views must be bound before counts are requested, because each count task writes into
		// these TextViews when it finishes.
		initViews();
		initEvents();
		
		initChatRoomMemberAmounts();
	}
	/**
	 * Starts one count request per tile room. Ids 7, 8, 9, 10, 12 and 13 each match exactly one
	 * TextView branch in checkChatRoomMember. The field assignment only carries the value into the
	 * call, since each call captures its own argument.
	 */
	private void initChatRoomMemberAmounts() {
		chatRoomId = "7";
		checkChatRoomMember(chatRoomId);
		
		chatRoomId = "8";
		checkChatRoomMember(chatRoomId);
		
		chatRoomId = "9";
		checkChatRoomMember(chatRoomId);
		
		chatRoomId = "10";
		checkChatRoomMember(chatRoomId);
		
		chatRoomId = "12";
		checkChatRoomMember(chatRoomId);
		
		chatRoomId = "13";
		checkChatRoomMember(chatRoomId);
	}

	@Override
	protected void initViews() {
		// 初始化主界面控件
		k_song = (ImageButton) findViewById(R.id.meeting_K_song);
		film = (ImageButton) findViewById(R.id.meeting_film);
		dinner = (ImageButton) findViewById(R.id.meeting_dinner);
		dance = (ImageButton) findViewById(R.id.meeting_dance);
		blind_date = (ImageButton) findViewById(R.id.meeting_blind_date);
		travel = (ImageButton) findViewById(R.id.meeting_travel);

		NearByGroup = (ImageView) findViewById(R.id.meeting_location_image);
		
		the_generation_after_nineties = (RelativeLayout) findViewById(R.id.the_generation_after_nineties);
		middle_age_persion = (RelativeLayout) findViewById(R.id.middle_age_persion);
		old_persion = (RelativeLayout) findViewById(R.id.old_persion);
		emotion_and_marriage = (RelativeLayout) findViewById(R.id.emotion_and_marriage);
		baby_and_health = (RelativeLayout) findViewById(R.id.baby_and_health);
		relaxtion_and_entertinment = (RelativeLayout) findViewById(R.id.relaxtion_and_entertinment);
		
		//聊天人数信息
		the_generation_after_nineties_chatNums = (TextView) findViewById(R.id.the_generation_after_nineties_chatNums);
		middle_age_persion_chatNums = (TextView) findViewById(R.id.middle_age_persion_chatNums);
		old_persion_chatNums = (TextView) findViewById(R.id.old_persion_chatNums);
		emotion_and_marriage_chatNums = (TextView) findViewById(R.id.emotion_and_marriage_chatNums);
		baby_and_health_chatNums = (TextView) findViewById(R.id.baby_and_health_chatNums);
		relaxtion_and_entertinment_chatNums = (TextView) findViewById(R.id.relaxtion_and_entertinment_chatNums);
		
		WindowManager wm = (WindowManager) this.getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Example: a 1080-pixel-wide display gives 1080 / 3 - 42 = 318 pixels of height for every
		// entry.
		int width0 = width / 3 - 42;
		System.out.println("得到的宽度是：" + width0);
		ViewGroup.LayoutParams para1 = k_song.getLayoutParams();
		ViewGroup.LayoutParams para2 = film.getLayoutParams();
		ViewGroup.LayoutParams para3 = dinner.getLayoutParams();
		ViewGroup.LayoutParams para4 = dance.getLayoutParams();
		ViewGroup.LayoutParams para5 = blind_date.getLayoutParams();
		ViewGroup.LayoutParams para6 = travel.getLayoutParams();
		ViewGroup.LayoutParams para7 = the_generation_after_nineties.getLayoutParams();
		ViewGroup.LayoutParams para8 = middle_age_persion.getLayoutParams();
		ViewGroup.LayoutParams para9 = old_persion.getLayoutParams();
		ViewGroup.LayoutParams para10 = emotion_and_marriage.getLayoutParams();
		ViewGroup.LayoutParams para11 = baby_and_health.getLayoutParams();
		ViewGroup.LayoutParams para12 = relaxtion_and_entertinment.getLayoutParams();

		// 所有入口共用同一份布局参数，高度为屏幕宽度的三分之一减去边距
		para12.height = width0;
		// Only the height is changed on the shared object, so every entry also takes the width
		// that para12 already had.
		k_song.setLayoutParams(para12);
		film.setLayoutParams(para12);
		dinner.setLayoutParams(para12);
		dance.setLayoutParams(para12);
		blind_date.setLayoutParams(para12);
		travel.setLayoutParams(para12);
		the_generation_after_nineties.setLayoutParams(para12);
		middle_age_persion.setLayoutParams(para12);
		old_persion.setLayoutParams(para12);
		emotion_and_marriage.setLayoutParams(para12);
		baby_and_health.setLayoutParams(para12);
		relaxtion_and_entertinment.setLayoutParams(para12);
	}

	@Override
	protected void initEvents() {
		k_song.setOnClickListener(this);
		film.setOnClickListener(this);
		dinner.setOnClickListener(this);
		dance.setOnClickListener(this);
		blind_date.setOnClickListener(this);
		travel.setOnClickListener(this);
		NearByGroup.setOnClickListener(this);
		the_generation_after_nineties.setOnClickListener(this);
		middle_age_persion.setOnClickListener(this);
		old_persion.setOnClickListener(this);
		emotion_and_marriage.setOnClickListener(this);
		baby_and_health.setOnClickListener(this);
		relaxtion_and_entertinment.setOnClickListener(this);
		
		
		// A value of 0.0 or Double.MIN_VALUE in either coordinate is treated as no fix. In that
		// case the fallback 34 and 108 is used as latitude and longitude.
		mdimension1 = BaseApplication.mLatitude;
		mlongitude1 = BaseApplication.mLongitude;
		// 未取得有效定位时使用默认坐标
		if ((mdimension1 == 0.0 || mlongitude1 == 0.0)
				|| mlongitude1 == Double.MIN_VALUE
				|| mdimension1 == Double.MIN_VALUE) {
			mdimension = (double) 34;
			mlongitude = (double) 108;
		} else {
			mdimension = mdimension1;
			mlongitude = mlongitude1;
		}
	}


	/**
	 * Fetches one room's member count in the background and shows it on that room's tile.
	 * roomAmount is the length of the users array in the reply. A failed call or parse returns
	 * false, and onPostExecute then only re-enables the buttons.
	 */
	private void checkChatRoomMember(final String chatRoomId) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			/*
			 * 运行在UI线程中，在调用doInBackground()之前执行
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			// Kept per task, so concurrent requests for different rooms never overwrite each
			// other's numbers.
			private int roomAmount;

			/*
			 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
			 */
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("Id", chatRoomId);
					
					SoapObject soap = WebService
							.callWebServiceRongCloud(
									method_SelectChatroomCount, properties,
									soapAction_SelectChatroomCount);
					if (soap != null) {
						// Parsing runs before message 6 is built, so a malformed reply throws
						// here, sends no message, and ends in the catch with false. Example: a
						// result string {"users":[a,b,c]} gives 3.
						roomAmount = parseChatRoomAmount(soap);
						
						Message msg = new Message();
						// Message 6 is queued on the main looper before doInBackground returns. So
						// the handler runs parseJsonMulti and updates chatRoomAmounts.
						msg.what = 6;
						msg.obj = soap;
						handler.sendMessage(msg);

						return true;
					} else {
						// A null reply counts as a network failure. The buttons are re-enabled
						// here and again in onPostExecute.
						showCustomToast("网络异常，请稍后重试！！");
						setClickable();

						return false;
					}
				} catch (Exception e) {
					System.out.println("查询聊天室用户异常：" + e);
					return false;
				}
			}
			/*
			 * 运行在ui线程中，在doInBackground()执行完毕后执行
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// chatRoomId here is the captured parameter, not the field, so each task updates
				// its own tile even when tasks finish out of order. Each matching branch starts a
				// thread that does nothing but post the setText back to the UI thread.
				if (result) {
					if(chatRoomId.equals("7")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										the_generation_after_nineties_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					if(chatRoomId.equals("9")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										middle_age_persion_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					if(chatRoomId.equals("10")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										old_persion_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					if(chatRoomId.equals("13")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										emotion_and_marriage_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					if(chatRoomId.equals("12")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										baby_and_health_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					if(chatRoomId.equals("8")){
						// 开启子线程
						new Thread() {
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										relaxtion_and_entertinment_chatNums.setText(roomAmount+"");
									}
								});
							}
						}.start();
					}
					} else {
					setClickable();
				}
			}
		});
	}
	/**
	 * Type buttons disable themselves, record the type id, display name and membership table, then
	 * look up the user's group in that type's local table. Tiles disable all six tiles, open
	 * ChatSpace with a title and room id, and re-enable the tiles as soon as startActivity
	 * returns.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.meeting_location_image:// 附近群组
			Intent intent_city = new Intent(this, NearByGroupActivity.class);
			startActivity(intent_city);
			break;
		// 点击选择聚会
		case R.id.meeting_K_song:
			// Each type pairs a type id with two tables: the group table queried now and the
			// matching first table read later by the Handler. Blind date uses id 11.
			group_typeid = "7";
			group_typeName = "K歌";
			tableFirst = "thesamecityksonggroupfirst";
			k_song.setClickable(false);
			callSelectGroupsByTypeID("thesamecityksonggroup");
			break;
		case R.id.meeting_film:
			film.setClickable(false);
			group_typeid = "8";
			group_typeName = "电影";
			tableFirst = "thesamecityfilmgroupfirst";
			callSelectGroupsByTypeID("thesamecityfilmgroup");
			break;
		case R.id.meeting_dinner:
			dinner.setClickable(false);
			group_typeName = "聚餐";
			group_typeid = "9";
			tableFirst = "thesamecitydinnergroupfirst";
			callSelectGroupsByTypeID("thesamecitydinnergroup");
			break;
		case R.id.meeting_dance:
			dance.setClickable(false);
			group_typeid = "10";
			group_typeName = "跳舞";
			tableFirst = "thesamecitydancegroupfirst";
			callSelectGroupsByTypeID("thesamecitydancegroup");
			break;
		case R.id.meeting_blind_date:
			blind_date.setClickable(false);
			group_typeid = "11";
			group_typeName = "相亲";
			tableFirst = "thesamecitybingdategroupfirst";
			callSelectGroupsByTypeID("thesamecitybingdategroup");
			break;
		case R.id.meeting_travel:
			travel.setClickable(false);
			group_typeid = "12";
			group_typeName = "旅游";
			tableFirst = "thesamecitytravelgroupfirst";
			callSelectGroupsByTypeID("thesamecitytravelgroup");
			break;
		case R.id.the_generation_after_nineties:
			setUnClickable();
			String title1 = "缘来是你";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title1+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent1 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			// ChatSpace receives the display title and the room id as string extras; each tile's
			// id matches the id its count label is fetched with.
			intent1.putExtra("title", title1);
			intent1.putExtra("chatRoomId", "7");
			startActivity(intent1);
			setClickable();
			break;
		case R.id.middle_age_persion:
			setUnClickable();
			String title2 = "单身求勾搭";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title2+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent2 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			intent2.putExtra("title", title2);
			intent2.putExtra("chatRoomId", "9");
			startActivity(intent2);
			setClickable();
			break;
		case R.id.old_persion:
			setUnClickable();
			String title3 = "逗比加油站";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title3+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent3 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			intent3.putExtra("title", title3);
			intent3.putExtra("chatRoomId", "10");
			startActivity(intent3);
			setClickable();
			break;
		case R.id.emotion_and_marriage:
			setUnClickable();
			String title4 = "学生时代";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title4+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent4 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			intent4.putExtra("title", title4);
			intent4.putExtra("chatRoomId", "13");
			startActivity(intent4);
			setClickable();
			break;
		case R.id.baby_and_health:
			setUnClickable();
			String title5 = "青春岁月";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title5+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent5 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			intent5.putExtra("title", title5);
			intent5.putExtra("chatRoomId", "12");
			startActivity(intent5);
			setClickable();
			break;
		case R.id.relaxtion_and_entertinment:
			setUnClickable();
			String title6 = "人到中年";
			Toast.makeText(TheSameMeeting.this,
			"正在连接“"+title6+"”，请稍后",Toast.LENGTH_SHORT)
					.show();
			Intent intent6 = new Intent(
					TheSameMeeting.this, ChatSpace.class);
			intent6.putExtra("title", title6);
			intent6.putExtra("chatRoomId", "8");
			startActivity(intent6);
			setClickable();
			break;
		default:
			break;
		}
	}

	/**
	 * Disables only the six tiles; setClickable later re-enables these and the six type buttons
	 * together.
	 */
	private void setUnClickable() {
		the_generation_after_nineties.setClickable(false);
		middle_age_persion.setClickable(false);
		old_persion.setClickable(false);
		emotion_and_marriage.setClickable(false);
		baby_and_health.setClickable(false);
		relaxtion_and_entertinment.setClickable(false);
	}
	/**
	 * Opens the Rong chat-room screen for the id and then posts an entry text message to that
	 * room. The connection listener and the send callbacks have empty bodies, so their results are
	 * ignored. Nothing happens when RongIM has no instance.
	 */
	private void joinChatRoom(String chatRoomId, String title) {
		if (RongIM.getInstance() != null) {
			// 设置连接状态变化的监听器
			RongIM.getInstance().setConnectionStatusListener(
					new RongIM.ConnectionStatusListener() {
						// 连接状态变化之后
						@Override
						public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus arg0) {
						}
					});

			RongIM.getInstance().startChatroom(TheSameMeeting.this,
					chatRoomId, title);
			setClickable();
			RongIM.getInstance().sendTextMessage(
					RongIMClient.ConversationType.CHATROOM,
					chatRoomId,
					"进入了聊天室",new RongIMClient.SendMessageCallback() {
						
						@Override
						public void onSuccess(int arg0) {
						}
						
						@Override
						public void onError(int arg0, RongIMClient.SendMessageCallback.ErrorCode arg1) {
						}
						
						@Override
						public void onProgress(int arg0, int arg1) {
						}
					});
		}

	}
	/**
	 * Asks the server for a room with this title near the current coordinates. The reply goes to
	 * Handler case 3, which stores the id in the chatRoomId field. That message is queued on the
	 * main looper before onPostExecute is, so onPostExecute sees the new id when it chooses
	 * between creating and joining.
	 */
	private void checkChatRoom(final String title) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			/*
			 * 运行在UI线程中，在调用doInBackground()之前执行
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			/*
			 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
			 */
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> properties = new HashMap<String, Object>();
					// Coordinates go out as decimal strings, e.g. "34.0" and "108.0" in the
					// fallback case.
					properties.put("name", title);
					properties.put("dimension", mdimension+"");
					properties.put("longitude", mlongitude+"");
					SoapObject soap = WebService
							.callWebService(
									method_SelectChatroom, properties,
									soapAction_SelectChatroom);
					if (soap != null) {
						
						Message msg = new Message();
						msg.what = 3;
						msg.obj = soap;
						handler.sendMessage(msg);

						return true;
					} else {
						showCustomToast("网络异常，请稍后重试！！");
						setClickable();

						return false;
					}
				} catch (Exception e) {
					System.out.println("查询聊天室异常：" + e);
					return false;
				}
			}
			/*
			 * 运行在ui线程中，在doInBackground()执行完毕后执行
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					// 聊天室id为"0"表示尚不存在，需先创建
					if (chatRoomId.equals("0")) {
						createChatRoom(title);
					} else {
						joinChatRoom(chatRoomId, title);
					}
				} else {
					Toast.makeText(TheSameMeeting.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
					setClickable();
				}
			}
		});
	}
	/**
	 * Creates a room with this title at the current coordinates. Handler case 4 stores the
	 * returned id in chatRoomId before onPostExecute joins it. On a null reply the buttons are
	 * re-enabled only in onPostExecute.
	 */
	private void createChatRoom(final String title) {
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			/*
			 * 运行在UI线程中，在调用doInBackground()之前执行
			 */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}
			/*
			 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
			 */
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("name", title);
					properties.put("dimension", mdimension+"");
					properties.put("longitude", mlongitude+"");
					SoapObject soap = WebService.callWebService(
							method_AddChatroom, properties, soapAction_AddChatroom);
					if (soap != null) {
						
						Message msg = new Message();
						msg.what = 4;
						msg.obj = soap;
						handler.sendMessage(msg);

						return true;
					} else {
						showCustomToast("网络异常，请稍后重试！！");

						return false;
					}
				} catch (Exception e) {
					System.out.println("创建聊天室异常：" + e);
					return false;
				}
			}
			/*
			 * 运行在ui线程中，在doInBackground()执行完毕后执行
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					joinChatRoom(chatRoomId, title);
				} else {
					Toast.makeText(TheSameMeeting.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
					setClickable();
				}
			}
		});
	}

	
	/**
	 * Runs a synchronous query on the UI thread against the given local table for the current
	 * user. A non-empty result uses only the first row and sends message 2 with its group id. An
	 * empty one sends message 1, which re-enables the buttons and shows the create-group dialog.
	 * The cursor is closed after the message is queued, so the Handler reads only the fields
	 * copied here.
	 */
	private void callSelectGroupsByTypeID(String table) {
		System.out.println("1111111111111111111");
		Cursor cursor = dbWrapper.selectThesamecitygroup(table,
				MainTabActivity.linjieID);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			setClickable();
			groupNo = cursor
					.getString(cursor.getColumnIndex("groupid"));
			groupName = cursor.getString(cursor
					.getColumnIndex("groupname"));
			mMembersCount = cursor.getString(cursor
					.getColumnIndex("memberscounts"));
			if (groupNo != null) {
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = groupNo;
				handler.sendMessage(msg);

			} else {
				showCustomToast("网络异常");
			}

		}else {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
		cursor.close();
	}

	/**
	 * 查看用户是否在组中
	 * 
	 * @param map
	 */
	private void callSelectWhetherInGroup(final Map<String, Object> map) {
		System.out.println("3333333333333333333333333333");
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			/*
			 * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
			 */
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					SoapObject soap = WebService.callWebService(
							"SelectWhetherInGroup", map,
							"http://tempuri.org/SelectWhetherInGroup");

					if (soap != null) {
						Message msg = new Message();
						msg.what = 5;
						msg.obj = soap;
						handler.sendMessage(msg);

						return true;
					} else {
						showCustomToast("网络异常，请稍后重试");
						return false;
					}

				} catch (Exception e) {
					System.out.println("查看是否在群异常：" + e);
					return false;
				}
			}
			/*
			 * 运行在ui线程中，在doInBackground()执行完毕后执行
			 */
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (!result) {
					System.out.println("查看是否在群异常：");
				}
			}
		});
	}

	
	/**
	 * Same parse as parseChatRoomAmount, but it stores the count in chatRoomAmounts and logs JSON
	 * errors instead of throwing. A result that is not an object with a users array leaves the
	 * field unchanged.
	 */
	private void parseJsonMulti(SoapObject soap) {
		try {
			String strResult = soap
					.getProperty("SelectChatroomCountResult").toString();
				JSONObject jsonObject = new JSONObject(strResult);
					JSONArray jsonObjs = jsonObject.getJSONArray("users");
					chatRoomAmounts = jsonObjs.length();
					System.out.println("聊天室中用户的数量是："+jsonObjs.length());
		} catch (JSONException e) {
			System.out.println("Jsons parse error !");
			e.printStackTrace();
		}
	}
	/**
	 * Reads the result property as a JSON string and counts its users array. Any error propagates
	 * to the caller's catch.
	 */
	private int parseChatRoomAmount(SoapObject soap) throws JSONException {
		String strResult = soap
				.getProperty("SelectChatroomCountResult").toString();
		return new JSONObject(strResult).getJSONArray("users").length();
	}
	/**
	 * Stores the looked-up room id for checkChatRoom's onPostExecute. If reading the property
	 * fails, chatRoomId keeps its previous value.
	 */
	private void parseCheckChatRoomResult(SoapObject soap) {
		try {
			chatRoomId = soap.getProperty("SelectChatroomResult").toString();
		} catch (Exception e) {
			System.out.println("异常" + e);
		}
	}
	/**
	 * Stores the new room's id for createChatRoom's onPostExecute. If reading the property fails,
	 * the previous id stays.
	 */
	private void parseCreateChatRoomResult(SoapObject soap) {
		try {
			chatRoomId = soap.getProperty("AddChatroomResult").toString();
		} catch (Exception e) {
			System.out.println("异常" + e);
		}
	}
	/**
	 * Re-enables all twelve entries: the six type buttons and the six tiles.
	 */
	private void setClickable() {
		k_song.setClickable(true);
		film.setClickable(true);
		dinner.setClickable(true);
		dance.setClickable(true);
		blind_date.setClickable(true);
		travel.setClickable(true);
		the_generation_after_nineties.setClickable(true);
		middle_age_persion.setClickable(true);
		old_persion.setClickable(true);
		emotion_and_marriage.setClickable(true);
		baby_and_health.setClickable(true);
		relaxtion_and_entertinment.setClickable(true);
	}
	/**
	 * Created on the thread that constructs the activity, so its messages run on the main looper.
	 * Codes: 1 no group, 2 group found, 3 room looked up, 4 room created, 5 membership reply, 6
	 * room count.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				setClickable();

				showDialog(1);
				break;
			case 2:
				// 查看当前用户是否在群内
				String onsuccess = msg.obj.toString();
				Cursor cursor = dbWrapper.selectThesamecitygroupfirst(tableFirst,
						MainTabActivity.linjieID);
				// A row in tableFirst for this user marks them as a known member, so no server
				// check is made.
				boolean isMember = cursor.getCount() != 0;
				cursor.close();
				if (isMember) {
					// 在群内直接进入群聊
					startGroupChat();
				} else {
					// 未在群内直接进入群详情
					Intent intent = new Intent(TheSameMeeting.this,
							TQunzuGroupInfo.class);
					intent.putExtra("GroupsId", groupNo);
					// Only this path passes tableFirst to the info screen; case 5 passes just
					// GroupsId.
					intent.putExtra("tableFirst", tableFirst);
					System.out.println("传过去的数据时："+groupNo+"   "+tableFirst);
					startActivity(intent);
				}
				break;
			case 3:
				SoapObject soap3 = (SoapObject) msg.obj;
				parseCheckChatRoomResult(soap3);
				break;
			case 4:
				SoapObject soap4 = (SoapObject) msg.obj;
				parseCreateChatRoomResult(soap4);
				break;
			case 5:
				System.out.println("444444444444444444444444");
				SoapObject object = (SoapObject) msg.obj;
				Object mInGroup = object
						.getProperty("SelectWhetherInGroupResult");
				// 判断是否在群内
				boolean mIngroup = Boolean.valueOf(mInGroup
						.toString());
				if (mIngroup) {
					// Records membership locally so the next tap on this type takes the case-2
					// shortcut.
					dbWrapper.insertThesamecitygroupfirst(tableFirst,
							MainTabActivity.linjieID);
					// 在群内直接进入群聊
					startGroupChat();
				} else {
					// 未在群内直接进入群详情
					Intent intent = new Intent(TheSameMeeting.this,
							TQunzuGroupInfo.class);
					intent.putExtra("GroupsId", groupNo);
					startActivity(intent);
				}
				break;
			case 6:
				SoapObject soap6 = (SoapObject) msg.obj;
				parseJsonMulti(soap6);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dialog 1 is built on the first showDialog(1) and reused after that. It cannot be cancelled,
	 * so only its two buttons close it. "否" has no listener and simply closes the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您将创建所在城市同类型第一个群组，是否继续？");
			builder.setNegativeButton("否", null);
			builder.setPositiveButton("是", new PopupChooses())
					.setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * Only the positive button acts: it opens CreateGroup with the type id saved by the last
	 * type-button click, then dismisses dialog 1.
	 */
	class PopupChooses implements android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// 点击确定时创建群组
			case Dialog.BUTTON_POSITIVE:
				// 新建群组
				Intent intent = new Intent(TheSameMeeting.this,
						CreateGroup.class);
				intent.putExtra("group_typeid", group_typeid);
				startActivity(intent);
				dismissDialog(1);
				break;
			}
		}
	}

	// 处理查询返回的群组json
	private void ParseSelectGroupsByTypeID(SoapObject soap) {
		System.out.println("2222222222222222222222");
		try {
			SoapObject myresult = (SoapObject) soap
					.getProperty("SelectGroupsByTypeIDResult");
			// 取结果中的diffgram部分
			SoapObject diffgram = (SoapObject) myresult.getProperty(1);
			if (diffgram.toString().equals("anyType{}")) {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);

			} else {
				setClickable();
				SoapObject newsDataSet = (SoapObject) diffgram.getProperty(0);
				SoapObject newsTable = (SoapObject) newsDataSet.getProperty(0);
				// 群组号
				groupNo = newsTable.getProperty("GroupsNo").toString();
				groupName = newsTable.getProperty("GroupsNickname").toString();
				mMembersCount = newsTable.getProperty("MembersCount").toString();
				System.out.println("群组号为：" + groupNo);
				if (groupNo != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = groupNo;
					handler.sendMessage(msg);

				} else {
					showCustomToast("网络异常");
				}
			}
		} catch (Exception e) {
			System.out.println("解析异常：" + e);
		}
	}

	/**
	 * 进入群聊
	 * 
	 */
	private void startGroupChat() {
		try {
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startGroupChat(TheSameMeeting.this,
						groupNo, groupName + "(" + mMembersCount + ")");
			}
		} catch (Exception e) {
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	protected void onResume() {
		// Refreshes the six tile counts each time the screen comes back. Because onResume also
		// follows onCreate, each count request is sent twice on first start.
		initChatRoomMemberAmounts();
		super.onResume();
	}
}
