/*
 * Looks up a group by the number typed into the add-friend layout, which it reuses with its own
 * title and hint, and opens the group's page if it exists. Tapping add makes the button
 * unclickable and runs add_gruop. After empty or "@" input are rejected, add_gruop calls the
 * selectGroupsByGroupID SOAP method on a worker thread. The worker stores the reply in resultText
 * and posts message 1 to handler, which makes the button clickable again on the main thread and
 * chooses between opening TQunzuGroupInfo and showing a prompt.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.WebService;

public class AddGroupActivity extends BaseActivity implements View.OnClickListener {

	private EditText mFriendUsername;
	private Button mAddFriendBtn;
	private ImageView mBackBtn;
	// 搜索到的
	private String resultText;
	SoapObject resultObject;
	/**
	 * GroupsId holds the typed group number; add_gruop writes it and handler compares the reply
	 * against it.
	 */
	private String GroupsId,FrenidInfoJuli;
	private TextView tv_title;

	private String METHOD_NAME_AddFrenInfo = "selectGroupsByGroupID";
	// 云服务器上的命名空间
	private String SOAP_ACTION_AddFrenInfo = "http://tempuri.org/selectGroupsByGroupID";
	
	Context context = null;

	/**
	 * Created on the main thread, so the button and toast calls in handleMessage run on the UI
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// This runs before any branch, so every reply, found or not, unlocks the button
				// that onClick disabled.
				mAddFriendBtn.setClickable(true);
				// A reply equal to the typed ID, e.g. input 1001 and reply 1001, opens
				// TQunzuGroupInfo with that ID. A reply of 0 gets the not-found prompt, and
				// anything else, including null, gets the generic prompt.
				if (GroupsId.equals(resultText)) {
				showCustomToast("正在查找，请稍候...");
					Intent intent = new Intent(AddGroupActivity.this,
									TQunzuGroupInfo.class);
							intent.putExtra("GroupsId", GroupsId);
							startActivity(intent);	
				} else if ("0".equals(resultText)) {
					// 请重新输入，不存在，就提示
					showCustomToast("邻街群号不存在，请重新输入");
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
		// Shares the add-friend layout; the title text and input hint are replaced right after.
		setContentView(R.layout.activity_add_friend);
		tv_title = (TextView)findViewById(R.id.title_name);
		tv_title.setText("添加群");
		Intent intent = getIntent();
		mFriendUsername = (EditText) findViewById(R.id.add_user_edit);
		mFriendUsername.setHint("请输入群组号码");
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.addfriends_back:
			// 后退
			finish();
			break;
		// 添加群
		case R.id.add_btn:
			// The button stays disabled until the reply arrives. The empty-input and "@" branches
			// in add_gruop make it clickable again at once.
			mAddFriendBtn.setClickable(false);
			add_gruop();
			break;
		
			
		default:
			break;
		}
	}

	
	public void add_gruop() {
		GroupsId = mFriendUsername.getText().toString();
	
		if ("".equals(GroupsId)) {
			// 提示不能为空
			Toast.makeText(getApplicationContext(), "输入不能为空 ", Toast.LENGTH_SHORT)
					.show();
			mAddFriendBtn.setClickable(true);
		} else if (GroupsId.contains("@")) {
			Toast.makeText(getApplicationContext(),
			"不能输入非法字符", Toast.LENGTH_SHORT).show();
			mAddFriendBtn.setClickable(true);
		} else {
			// 使用线程实现网络请求
			try {
				new Thread() {
					@Override
					public void run() {
						Map<String, Object> mAdd_info = new HashMap<String, Object>();
						mAdd_info.put("GroupID", GroupsId);
						
						// 调用方法实现网络请求，并得到返回值
						try {
						// Any exception here, including the one from a null SoapObject, turns into
						// a null resultText. The message is still sent, so the button is always
						// re-enabled.
						resultObject = WebService.callWebService(
								METHOD_NAME_AddFrenInfo, mAdd_info,
								SOAP_ACTION_AddFrenInfo);
						resultText = resultObject.getProperty(
								"selectGroupsByGroupIDResult").toString();
						} catch (Exception e) {
							resultText = null;
						}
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

	@Override
	protected void initViews() {
		
	}

	@Override
	protected void initEvents() {
		
	}
}
