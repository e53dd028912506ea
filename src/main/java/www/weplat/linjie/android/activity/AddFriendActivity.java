/*
 * Looks up a friend from the text typed into the add-friend screen and opens that person's
 * profile. A tap on the add button runs add_friend, which rejects empty input or input containing
 * "@", then calls the AddFrenInfo SOAP method on a worker thread. The worker stores the reply in
 * resultText and posts message 1 to handler, which decides on the main thread what to do. An empty
 * reply opens OtherProfileJieShaoActivity, either directly with the typed ID or, for 11-character
 * input, after SelectFriendByPhone resolves it through SelectFrenidInfo. Any other reply is shown
 * as a toast.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.WebService;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFriendUsername;
	private Button mAddFriendBtn;
	private ImageView mBackBtn;
	// 搜索到的
	private String resultText;
	SoapObject resultObject;
	/**
	 * Set by add_friend on each tap and read again by handler after the reply, so the handler
	 * always acts on the most recently typed text.
	 */
	private String userID;

	/*
	 * 邻街号查询
	 */
	private String METHOD_NAME_AddFrenInfo = "AddFrenInfo";
	// 云服务器上的命名空间
	private String SOAP_ACTION_AddFrenInfo = "http://tempuri.org/AddFrenInfo";

	/*
	 * 手机号查询邻街号
	 */
	private String METHOD_NAME_SelectFrenidInfo = "SelectFrenidInfo";
	private String SOAP_ACTION_SelectFrenidInfo = "http://tempuri.org/SelectFrenidInfo";
	

	Context context = null;
	private String linjieno = null;
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there; the only
	 * message it acts on is what=1, posted once per lookup by add_friend's worker.
	 */
	Handler handler = new Handler() {

		private Intent intent;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// An empty reply, which ksoap2 renders as anyType{}, continues to a profile. The two
			// known not-found texts are shown as they are. Anything else, including null after a
			// failed call, gets the generic retry prompt.
			case 1:
				// 邻街号
				if ("anyType{}".equals(resultText)) {
					// Input of exactly 11 characters is treated as a phone number and resolved to
					// a Linjie number first. Any other length is passed on unchanged as linjieID.
					if (userID.length()==11) {
						SelectFriendByPhone(userID);
						
					}else{
						intent = new Intent(AddFriendActivity.this, OtherProfileJieShaoActivity.class);
						intent.putExtra("linjieID", userID);
						startActivity(intent);
					}
				} else if ("邻街帐号不存在".equals(resultText)) {
					// 请重新输入，不存在，就提示
					showCustomToast(resultText);
				} else if ("手机号码不存在".equals(resultText)) {
					// 请重新输入，不存在，就提示
					showCustomToast(resultText);
				} else {
					// 不存在，就提示
					showCustomToast("请重新输入");
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		Intent intent = getIntent();
	
		mFriendUsername = (EditText) findViewById(R.id.add_user_edit);
		mAddFriendBtn = (Button) findViewById(R.id.add_btn);
		mAddFriendBtn.setOnClickListener(this);
		mBackBtn = (ImageView) findViewById(R.id.addfriends_back);
		mBackBtn.setOnClickListener(this);
		String resultString= intent.getStringExtra("resultString");
		mFriendUsername.setText(resultString);
		//焦点定位到输入框
		mFriendUsername.setFocusable(true);
		mFriendUsername.requestFocus();
		mFriendUsername.setFocusableInTouchMode(true);
		}

	private void doNothing() {
	}
	// 方法，在2000之后才可以点击
		public void disableViewForSeconds(final View v) {
			// Blocks repeat taps for 2000 ms; the re-enable is posted to a Handler on the calling
			// thread's looper.
			v.setClickable(false);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					v.setClickable(true);
				}
			}, 2000);
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.addfriends_back:
			// 后退
			finish();
			break;
		// 添加好友
		case R.id.add_btn:
			showCustomToast("正在查找，请稍候...");
			add_friend();
			break;
		
			
		default:
			break;
		}
	}

	
	public void add_friend() {
		userID = mFriendUsername.getText().toString();
	
		// Empty input, or any input containing "@", stops here with a toast and sends no request.
		if ("".equals(userID)) {
			// 提示不能为空
			Toast.makeText(getApplicationContext(), "输入不能为空 ", Toast.LENGTH_SHORT)
					.show();
		} else if (userID.contains("@")) {
			Toast.makeText(getApplicationContext(),

			"不能输入非法字符", Toast.LENGTH_SHORT).show();
		} else {
			// 使用线程实现网络请求
			try {
				// The SOAP call runs off the UI thread; its outcome reaches the UI only through
				// the what=1 message sent at the end of run.
				new Thread() {
					@Override
					public void run() {
						Map<String, Object> mAdd_info = new HashMap<String, Object>();
						mAdd_info.put("LinjieID", userID);
						
						// 调用方法实现网络请求，并得到返回值
						resultObject = WebService.callWebService(
								METHOD_NAME_AddFrenInfo, mAdd_info,
								SOAP_ACTION_AddFrenInfo);
						// A null SoapObject from callWebService leaves resultText null, which
						// lands in the handler's generic retry branch.
						resultText = resultObject == null ? null : resultObject.getProperty(
								"AddFrenInfoResult").toString();
						// 异步消息机制，发送消息
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}.start();
			} catch (Exception e) {
			}
		}
	}
	/**
	 * 根据手机号查询邻街好友
	 */
	private void SelectFriendByPhone( final String phone){
		// Sends the phone under the key LinjieNo to SelectFrenidInfo. It reads LinJieNo from the
		// nested SelectFrenidInfoResult object and opens the same profile screen with that value.
		final Map<String, Object> add_info = new HashMap<String, Object>();
			
			// 创建新线程实现网络请求
			new Thread() {
				public void run() {

					add_info.put("LinjieNo", phone);
					//调用方法实现网络请求，并得到返回值
					SoapObject result = WebService.callWebService(
							METHOD_NAME_SelectFrenidInfo, add_info,
							SOAP_ACTION_SelectFrenidInfo);
					// A null result is reported to the user as a network error.
					if (result!= null) {
						SoapObject object= (SoapObject) result.getProperty("SelectFrenidInfoResult");		
						linjieno = object.getProperty("LinJieNo").toString();
						Intent int_register = new Intent(
								AddFriendActivity.this,
								OtherProfileJieShaoActivity.class);
				
						int_register.putExtra("linjieID", linjieno);
						startActivity(int_register);
						
						System.out.println("查询到的邻街号为："+linjieno);
						
					} else if(result== null){
						//网络异常
						showCustomToast("网络异常，请稍后重试");
					}
				}
			}.start();
		
		
	}
	
	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}

}
