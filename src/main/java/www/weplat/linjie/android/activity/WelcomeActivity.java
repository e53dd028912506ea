/*
 * Runs the welcome screen, which leads the user to password login, registration, or sign-in
 * through QQ, WeChat or Sina using the Umeng social SDK. On creation a saved login flag can send
 * the user straight to the main tabs. A third-party tap runs OAuth through mController, then
 * fetches the profile into the name, sex, header_image, unionid and terrace fields, then asks a
 * SOAP service which linjie number is bound to that platform id. The background result reaches
 * handler: case 1 opens PerfectData with the collected fields, case 2 logs in with the returned
 * number, and case 3 shows a network error. Login builds mMap through getLatitude, reports the
 * location if known, saves the login state and opens MainTabActivity.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.register.PerfectData;
import www.weplat.linjie.android.activity.register.RegisterActivity;
import www.weplat.linjie.android.connRong;
import www.weplat.linjie.android.util.Preference;
import www.weplat.linjie.android.util.WebService;

/**
 * 欢迎页：登录、注册及第三方平台授权登录
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
	private ImageButton mIbtnAbout,qq_login,weixin_login,xinlang_login;
	private Button mBtnRegister;
	private Button mBtnLogin ;
	/**
	 * These profile fields are filled by the OAuth callbacks and read later by handler case 1. For
	 * QQ, unionid comes from the OAuth bundle; for WeChat and Sina it comes from the profile map.
	 */
	private String terrace=null;//平台
	private String unionid=null;//id
	private String name=null;//名字
	private String sex=null;//性别
	private String header_image=null;//头像
	
	/**
	 * This one service instance is shared by doOauthVerify, getPlatformInfo and the SSO handler
	 * lookup in onActivityResult, so Sina's handler set on it during a tap is visible when the
	 * result returns.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	public final String METHOD_NAME_SelectLinjieNOBindingByPlatform = "SelectLinjieNOBindingByPlatform";
	public final String SOAP_ACTION_SelectLinjieNOBindingByPlatform = "http://tempuri.org/SelectLinjieNOBindingByPlatform";
	/**
	 * Holds the location parameters that getLatitude rebuilds on every call; loginAccout adds
	 * LinjieNo before sending it, and it stays null until getLatitude first runs.
	 */
	private Map<String, Object> mMap;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		
		initViews();
		initEvents();
		
		Preference preference = new Preference(WelcomeActivity.this);
		Map<String,Object> map=preference.getPreference();
		System.out.println("登录产生的map: "+map.toString());
		// The stored isChecked flag decides whether to skip ahead; this activity is not finished
		// here, so it stays beneath the main tabs.
		boolean denglu=(Boolean) map.get("isChecked");
		System.out.println("登录后的登录名： "+denglu);
		if (denglu==true) {//判断登录状态
			startActivity(new Intent(WelcomeActivity.this,MainTabActivity.class));//跳转到首页
		}
	}

	@Override
	protected void initViews()
	{

		mBtnRegister = (Button) findViewById(R.id.mBtnRegister);
		mBtnLogin = (Button) findViewById(R.id.mBtnLogin);
		qq_login=(ImageButton) findViewById(R.id.qq_login);
		weixin_login=(ImageButton) findViewById(R.id.weixin_login);
		xinlang_login=(ImageButton) findViewById(R.id.xinlang_login);
	}

	@Override
	protected void initEvents()
	{

		mBtnRegister.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		weixin_login.setOnClickListener(this);
		xinlang_login.setOnClickListener(this);
		// QQ and WeChat handlers are registered once at setup so the SDK knows them before any
		// tap, while Sina's SSO handler is attached only when its button is pressed.
		addQQPlatform();
		addWeiXinPlatform();
	}

	@Override
	public void onClick(View v)
	{

		switch (v.getId())
		{
		case R.id.mBtnLogin://登录
			// Login finishes this screen but register does not, so back from registration returns
			// here.
			startActivity(LoginActivity.class);
			finish();
			break;
		case R.id.mBtnRegister://注册
			startActivity(RegisterActivity.class);
			break;
		case R.id.qq_login://授权qq
			showLongToast("正在加载中...");
			// The tapped button is disabled to stop a second OAuth request; every auth callback
			// (error, complete or cancel) re-enables all three buttons.
			qq_login.setClickable(false);
			getPlatform(SHARE_MEDIA.QQ);
			break;
		case R.id.weixin_login://授权微信
			showLongToast("正在加载中...");
			weixin_login.setClickable(false);
			getPlatform(SHARE_MEDIA.WEIXIN);
			break;     
		case R.id.xinlang_login://授权新浪
			showLongToast("正在加载中...");
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			getPlatform(SHARE_MEDIA.SINA);
			xinlang_login.setClickable(false);
			break;     
		}
	}
	
	//添加QQ平台支持. 参数说明 : 
	//Context  上下文 QQAppID QQ平台注册的应用ID QQAppKey QQ平台注册应用的appKey 
	private void addQQPlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(WelcomeActivity.this, appId,
				appKey);
		qqSsoHandler.addToSocialSDK();
	}

	//添加微信平台支持
	private void addWeiXinPlatform(){
		// 参数1为当前Activity， 参数2为开发者在微信开放平台注册的appId， 参数3为开发者在微信开放平台注册的appKey
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(WelcomeActivity.this, appId, appSecret);
		
		wxHandler.addToSocialSDK();
	}
	
	private void getPlatform(final SHARE_MEDIA platform)
	{
		mController.doOauthVerify(WelcomeActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform){
			}
			@Override
			public void onError(SocializeException arg0,
					SHARE_MEDIA arg1) {
				qq_login.setClickable(true);
				weixin_login.setClickable(true);
				xinlang_login.setClickable(true);
				showCustomToast("授权报错");
			}
			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA arg1)
			{
				// Only QQ's openid is taken from the OAuth bundle; the other platforms supply
				// their id in the later profile data.
				if (platform.equals(SHARE_MEDIA.QQ)) {
					unionid=bundle.get("openid").toString();//qq与微信不同,bundle.get("openid")获取
				}
				qq_login.setClickable(true);
				weixin_login.setClickable(true);     
				xinlang_login.setClickable(true);     
				showCustomToast("授权完成");
				getPlatformData(platform);
			}
			@Override
			public void onCancel(SHARE_MEDIA platform)
			{
				qq_login.setClickable(true);
				weixin_login.setClickable(true);
				xinlang_login.setClickable(true);
				showCustomToast("授权取消");
			}
		});

	}



	private void getPlatformData(SHARE_MEDIA platform)
	{
		mController.getPlatformInfo(WelcomeActivity.this, platform, new SocializeListeners.UMDataListener()  {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map continues; otherwise the flow stops quietly
				// with the buttons already re-enabled.
				if (status == 200 && info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						sb.append(key + "=" + info.get(key).toString() + "\r\n");
					}
					if (platform.equals(SHARE_MEDIA.QQ)) {
						name=info.get("screen_name").toString();//qq名称
						sex=info.get("gender").toString();//性别
						header_image=info.get("profile_image_url").toString();//头像
						terrace="QQ";
					}else  if (platform.equals(SHARE_MEDIA.WEIXIN)) {
						name=info.get("nickname").toString();//微信名称
						sex=info.get("sex").toString();//性别
						header_image=info.get("headimgurl").toString();//头像
						unionid=info.get("openid").toString();//id
						terrace="微信";
					}else   if (platform.equals(SHARE_MEDIA.SINA)) {
						name=info.get("screen_name").toString();//新浪名称
						sex=info.get("gender").toString();//性别
						header_image=info.get("profile_image_url").toString();//头像
						unionid=info.get("uid").toString();//id
						terrace="新浪";
					}
					// The lookup sends just two keys, for example Platform=QQ and Unionid set to
					// the QQ openid.
					Map<String , Object> map= new HashMap<String, Object>();			
					map.put("Platform", terrace);
					map.put("Unionid", unionid);

					callSelectLinjieNOBindingByPlatform(map);//查询平台账号绑定的linjieNo
				}
			}
		});
	}
	//回调数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("调用回调方法");
	    // SSO sign-in returns through an activity result, which is handed to the handler
	    // registered for that request code so the SDK can finish the OAuth flow and fire the
	    // listener.
	    UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
	    if(ssoHandler != null){
	       ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
	//查询平台账号绑定的linjieNo
	private void callSelectLinjieNOBindingByPlatform(final Map<String, Object> map)
	{
		putAsyncTask(new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					// This runs on a background thread, so outcomes are posted to handler to reach
					// the UI thread.
					SoapObject LinjieNOObject = WebService.callWebService(METHOD_NAME_SelectLinjieNOBindingByPlatform,map, SOAP_ACTION_SelectLinjieNOBindingByPlatform);
					
							if (LinjieNOObject != null)
							{				
								//处理数据
								String mResult = LinjieNOObject.getProperty("SelectLinjieNOBindingByPlatformResult").toString();
								// The service returns the linjie number as text: 0 means no
								// binding, and any other value is passed on unchanged as the
								// account. A non-numeric reply throws and lands in the catch,
								// which sends message 3.
								int result=Integer.valueOf(mResult).intValue();
								if (result==0) {//未绑定，去完善资料
									Message msg=new Message();
									msg.what=1;
									handler.sendMessage(msg);
								}else {
									Message msg=new Message();
									msg.what=2;
									Object obj=mResult;
									msg.obj=obj;
									handler.sendMessage(msg);
								}
							}
							else
							{
							showCustomToast("网络异常，请稍后重试");
							}
					
				}
				catch (Exception e)
				{
					System.out.println("callSelectLinjieNOBindingByPlatform异常："+e);
					handler.sendEmptyMessage(3);
				}
				return null;
			}
		});
	}
	
	
	
	/**
	 * Runs on the main thread and turns the lookup outcomes 1, 2 and 3 into screen changes.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				System.out.println("跳转界面");
				Intent intent=new Intent(WelcomeActivity.this,PerfectData.class);//跳转进入注册页面完善数据
				intent.putExtra("name", name);
				intent.putExtra("sex", sex);
				intent.putExtra("headImgurl", header_image);
				intent.putExtra("unionid", unionid);
				intent.putExtra("terrace", terrace);
				startActivity(intent);
				finish();
				break;
			case 2:
				String mResult=(String) msg.obj;
				// The loading dialog opened here is dismissed in loginAccout's onPostExecute just
				// before this activity finishes.
				showLoadingDialog("正在登录,请稍后...");
				loginAccout(mResult); 
				
				break;
			case 3:
				showCustomToast("网络异常，请稍后重试");
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * 用绑定的邻接号登录
	 * @param mResult 邻接号
	 */
	private void loginAccout(final String mResult)
	{
		putAsyncTask(new AsyncTask<Void, Void, Boolean>()
		{
			@Override
			protected Boolean doInBackground(Void... params)
			{
				try
				{
					// getLatitude replaces mMap, so LinjieNo has to be put in after this call.
					boolean isGetLocation = getLatitude();
					
					if (isGetLocation)
					{
					mMap.put("LinjieNo", mResult);
					
					
					// The location client is started and the location update reported only when
					// both coordinates passed getLatitude's check.
					BaseApplication.mLocationClient.start();
					
					
					WebService.callWebServiceForUpdateLocationtime(mMap);
					return true;
					}
					else
					{
						return true;
					}
				}
				catch (Exception e)
				{
					System.out.println("登陆异常："+e);
				}
				// Location reporting is best effort: every path, including a caught exception,
				// returns true, so login goes on.
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				
				if (result)
				{
					System.out.println("登陆成功");
					
						// connRong receives the linjie number through its three calls before the
						// main tabs open.
						connRong cnr=new connRong();
						cnr.connRongyun(mResult);
						cnr.setGetGroupUserInfoProvider(mResult);
			      		cnr. setGetUserInfoProvider(mResult);
						Intent intent = new Intent(WelcomeActivity.this, MainTabActivity.class);
						
						Preference preference = new Preference(WelcomeActivity.this);
						// This flag is the isChecked value that onCreate reads on a later launch
						// to skip the welcome screen.
						preference.save(true);//设置登录状态
						preference.saveaccount(mResult);//保存登录账号
						
						intent.putExtra("loginResult", mResult);
						startActivity(intent);
						dismissLoadingDialog();//取消进度条
						finish();
				}
				else
				{
					showCustomToast("登陆失败");
				}
			}
		});
	}
	/**
	 * 获取经度 纬度
	 */
	public boolean getLatitude()
	{
		boolean isGetLocation = false;
		
		mMap = new HashMap<String, Object>();
		// Coordinates are used only when neither string equals "4.9E-324"; they are stored under
		// the keys longitude and dimension.
		if (!"4.9E-324".equals(BaseApplication.mLongitude) && !"4.9E-324".equals(BaseApplication.mLatitude))
		{
			mMap.put("longitude", BaseApplication.mLongitude);
			mMap.put("dimension", BaseApplication.mLatitude);
			isGetLocation = true;
		}
		
		return isGetLocation;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
