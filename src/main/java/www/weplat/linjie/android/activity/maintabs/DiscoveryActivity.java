/*
 * Shows the discovery tab: a set of rows that each open another screen when clicked, plus two
 * background SOAP queries whose replies reach the UI through a Handler. initViews binds the rows
 * and starts a worker thread that calls getDynamic and getDynamicInfo. Each of those starts its
 * own thread, calls WebService.callWebService, and on a non-null reply sends a Message (what 1 or
 * 3) to handler. handler then parses the reply on the main thread, either appending items to
 * dynamics or storing one Dynamic in dynamicInfo. initViews must run before initEvents, because
 * initEvents registers listeners on the fields that initViews fills.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LinjieBarActivity;
import www.weplat.linjie.android.activity.LinjieNoteGameActivity;
import www.weplat.linjie.android.activity.MainLinJieActivitynew;
import www.weplat.linjie.android.activity.NewFriends;
import www.weplat.linjie.android.activity.WoActivity;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.util.UpdateInfoNumber;
import www.weplat.linjie.android.util.WebService;

/**
 * 这里里面简单来几个界面 n件事  做个大概 
 *  1 linjie笔记
 *  2 林界趣保游戏
 *  3 群
 *  4 附近的人
 *  5 附近的商家
 * 
 */
public class DiscoveryActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mRlNote;
	private RelativeLayout mRlGame;
	private TextView mTvNumber;
	private RelativeLayout mRlGroup;
	private RelativeLayout mRlPeople;
	private RelativeLayout mRlShang;
	private RelativeLayout mRLLinJieBar;
	private RelativeLayout mRlAboutMe;
	private RelativeLayout mRlSuiBi;
	private ProgressDialog dialog;
	private String method_GetListByLinjieNo = "GetListByLinjieNo";
	/**
	 * The SOAP action is the namespace prefix plus the method name, so changing
	 * method_GetListByLinjieNo changes both the called method and its action.
	 */
	private String soapAction_GetListByLinjieNo = "http://tempuri.org/" + method_GetListByLinjieNo;
	/**
	 * Only parseDynamic adds to this list. Items are appended and never cleared, so each reply
	 * adds to what earlier replies left.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	/** 动态*/
	private Dynamic dynamicInfo;
	private UpdateInfoNumber updateInfoNumber;
	private String number;
	private TextView mTvAboutmeNumber;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because findViewById only finds views in the
		// content that is already set.
		setContentView(R.layout.activity_discovery);
		initViews();
		initEvents();
	}
	
	
	@Override
	protected void initViews() {
		mRlNote = (RelativeLayout) findViewById(R.id.activity_discovery_rl_linjienote);
		mRlGame = (RelativeLayout) findViewById(R.id.activity_discovery_rl_game);
		mTvNumber = (TextView) findViewById(R.id.activity_discovwery_dynamic_number);
		mRlGroup = (RelativeLayout) findViewById(R.id.activity_discovery_rl_group);
		mRlPeople = (RelativeLayout) findViewById(R.id.activity_discovery_rl_fujinderen);
		mRlShang = (RelativeLayout) findViewById(R.id.activity_discovery_rl_fujinshangjia);
		mRLLinJieBar = (RelativeLayout) findViewById(R.id.activity_discovery_rl_linjieBar);
		// This thread only launches the two queries. Each query starts its own thread, so this one
		// ends at once and the network calls stay off the main thread.
		new Thread(){
			@Override
			public void run() {
				getDynamic();
				getDynamicInfo();
			}
		}.start();

	}

	@Override
	protected void initEvents() {
		mRlNote.setOnClickListener(this);
		mRlGroup.setOnClickListener(this);
		mRlPeople.setOnClickListener(this);
		mRlGame.setOnClickListener(this);
		mRlShang.setOnClickListener(this);
		mRLLinJieBar.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches one row id registered in initEvents. The nearby-merchants row opens
		// WoActivity and the game row opens LinjieNoteGameActivity.
		switch (v.getId()) {
		case R.id.activity_discovery_rl_linjienote:
			//跳转到note 界面
			System.out.println("跳转");
			startActivity(new Intent(this,MainLinJieActivitynew.class));
			break;
		case R.id.activity_discovery_rl_group:
			//跳转到群的界面
			Intent intent2 = new Intent(this,NearByGroupActivity.class);
			startActivity(intent2);
			break;
		case R.id.activity_discovery_rl_fujinderen:
			//附近的人
			Intent intent = new Intent(this,NewFriends .class);
			// The "name" extra passes a title string to NewFriends.
			intent.putExtra("name", "附近的人");
			startActivity(intent);
			break;
		case R.id.activity_discovery_rl_fujinshangjia:
			startActivity(new Intent(this,WoActivity.class));
			break;
		case R.id.activity_discovery_rl_game:
			Intent intent3 = new Intent(this,LinjieNoteGameActivity.class);
			startActivity(intent3);
			break;
		
		case R.id.activity_discovery_rl_linjieBar:
			startActivity(new Intent(this,LinjieBarActivity.class));
			break;
			
		default:
			break;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 不调用父类，按键（包括返回键）不做默认处理
		return false;
	}
	
	/**
	 * The Handler is created with the activity on the main thread, so parsing and view updates
	 * here run on the UI thread. what 1 comes from getDynamic, 3 from getDynamicInfo, and 5 shows
	 * number unless it equals "0".
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			SoapObject soapObject;
			switch (msg.what) {
			case 1:
				soapObject = (SoapObject) msg.obj;
				parseDynamic(soapObject);
				break;
			case 3:
				soapObject = (SoapObject) msg.obj;
				dynamicInfo = parseDynamicInfo(soapObject);
				System.out.println(dynamicInfo+"动态");
				break;
			case 5:
				// "0".equals(number) is false when number is null, so a null count takes the
				// visible branch.
				if("0".equals(number)){
					mTvAboutmeNumber.setVisibility(View.GONE);
				}else {
					mTvAboutmeNumber.setVisibility(View.VISIBLE);
					mTvAboutmeNumber.setText(number);
				}
				
			default:
				break;
			}
			
		}
	};
	/**
	 * 查询动态列表（零界号）
	 */
	private void getDynamic(){
		Map<String, Object> map = new HashMap<String, Object>();
		// MainTabActivity.linjieID is read when the request is built, so it has to be set before
		// this screen starts.
		map.put("LinjieNo", MainTabActivity.linjieID);
		new Thread(){
			@Override
			public void run() {
				SoapObject soapObject = WebService.callWebService(method_GetListByLinjieNo, map, soapAction_GetListByLinjieNo);
				// A null reply sends no message, so a failed call leaves dynamics unchanged and
				// nothing is reported.
				if(soapObject!=null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = soapObject;
					handler.sendMessage(msg);
				}
			}
			
		}.start();
	
	}
	
	/**
	 * 解析动态列表（零界号）
	 * @param soapObject
	 */
	private void parseDynamic(SoapObject soapObject){
		// The result's second property holds the data. If its text is anyType{}, the list is empty
		// and nothing is added. Otherwise its first property has one child per item, so three
		// children add three Dynamic objects.
		SoapObject soap = (SoapObject) soapObject.getProperty("GetListByLinjieNoResult");
		SoapObject soapObject1 = (SoapObject) soap.getProperty(1);
		if("anyType{}".equals(soapObject1.toString())){
			
		}else {
			SoapObject soapObject2 = (SoapObject) soapObject1.getProperty(0);
			for (int i = 0; i < soapObject2.getPropertyCount(); i++) {
				SoapObject soapObject3 = (SoapObject) soapObject2.getProperty(i);
				System.out.println("每一个动态"+soapObject3.toString());
				Dynamic dynamic = new Dynamic();
				// Each field is turned into text with +"", so a null value would be stored as the
				// string "null".
				dynamic.setId(soapObject3.getProperty("ID")+"");
				dynamic.setFromid(soapObject3.getProperty("FromID")+"");
				dynamic.setToid(soapObject3.getProperty("ToID")+"");
				dynamic.setLinjieQid(soapObject3.getProperty("LinJieQID")+"");
				dynamic.setNewTypeid(soapObject3.getProperty("NewTypeID")+"");
				dynamic.setNewState(soapObject3.getProperty("NewState")+"");
				dynamic.setTime(soapObject3.getProperty("FromTime")+"");
				dynamics.add(dynamic);
			}
		}
		
		
		
	}
	/**
	 * 查询动态详细
	 */
	private String method_SelectNewsByToID = "SelectNewsByToID";
	private String soapAction_SelectNewsByToID = "http://tempuri.org/" + method_SelectNewsByToID;
	private void getDynamicInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		// The query always sends the fixed ID value "33", not an id taken from dynamics.
		map.put("ID","33");
		new Thread(){
			@Override
			public void run() {
				
				SoapObject soapObject = WebService.callWebService(method_SelectNewsByToID, map, soapAction_SelectNewsByToID);
				if(soapObject!=null){
					Message msg = new Message();
					msg.what = 3;
					msg.obj = soapObject;
					handler.sendMessage(msg);
				}
			}
			
		}.start();
	}
	private Dynamic parseDynamicInfo(SoapObject soapObject){
		Dynamic dynamicInfo=null;
		// Unlike parseDynamic, the result element itself holds the fields, so one Dynamic is
		// built. An anyType{} result returns null, and handler then stores null in dynamicInfo.
		SoapObject soapObject2 = (SoapObject) soapObject.getProperty("SelectNewsByToIDResult");
		if("anyType{}".equals(soapObject2.toString())){
			
		}else {
			dynamicInfo = new Dynamic();
			dynamicInfo.setId(soapObject2.getProperty("ID")+"");
			dynamicInfo.setFromid(soapObject2.getProperty("FromID")+"");
			dynamicInfo.setToid(soapObject2.getProperty("ToID")+"");
			dynamicInfo.setLinjieQid(soapObject2.getProperty("LinJieQID")+"");
			dynamicInfo.setNewState(soapObject2.getProperty("NewState")+"");
			dynamicInfo.setNewTypeid(soapObject2.getProperty("NewTypeID")+"");
			dynamicInfo.setTime(soapObject2.getProperty("FromTime")+"");
			dynamicInfo.setContent(soapObject2.getProperty("Content")+"");
			// Content whose text is anyType{} is replaced with an empty string, so callers see ""
			// rather than that marker.
			if("anyType{}".equals(dynamicInfo.getContent())){
				dynamicInfo.setContent("");
			}
		}
	
		
		return dynamicInfo;
	}

}
