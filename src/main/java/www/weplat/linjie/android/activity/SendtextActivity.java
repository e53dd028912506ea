/*
 * Work moves across threads: the click handler on the main thread gathers the values into a map, a
 * new Thread makes the AddLinjieQ call, and runOnUiThread brings the result back to the main
 * thread. The toast, the database insert and the activity start all happen on the main thread. The
 * static sendMyshuoshuo is set only after a reply arrives.
 */
package www.weplat.linjie.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.activity.maintabs.NearByFeedsActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.UserInfo;
import www.weplat.linjie.android.util.WebService;

/**
 * Sends the typed text, together with MainTabActivity's linjieID and name, to AddLinjieQ. It also
 * stores a local copy through DBWrapper. It is also the content of the "随笔" tab.
 */
public class SendtextActivity  extends Activity {
	/**
	 * 发送成功后置为"wordshuoshuo"，WodeFragment据此刷新并清空
	 */
	public static String sendMyshuoshuo;
	private DBWrapper dbWrapper;
	private Button bt_sendmessage;
	private EditText et_message;
	private View.OnClickListener listener;
	private SoapObject resultObject;
	public final String METHOD_NAME_ADDLINJIENO = "AddLinjieQ";
	public final String SOAP_ACTION_ADDLINJIENO = "http://tempuri.org/AddLinjieQ";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmessages);
		setView();
		setListener();
	}
	private void setView() {
		bt_sendmessage = (Button)findViewById(R.id.bt_pengyouquan_sendmenssage);
		et_message = (EditText)findViewById(R.id.et_pengyouquan_message);
		
		bt_sendmessage = (Button)findViewById(R.id.bt_pengyouquan_sendmenssage);
		et_message = (EditText)findViewById(R.id.et_pengyouquan_message);
		
		// dbWrapper is fetched once here and used only on the main thread, inside runOnUiThread.
		dbWrapper=DBWrapper.getInstance(this);
	}
	
	private void setListener() {
		bt_sendmessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String linjieNo=MainTabActivity.linjieID;
				// The text is sent as typed, neither trimmed nor checked for emptiness, so an
				// empty field posts an empty string.
				final String content=et_message.getText().toString();
				final String name=MainTabActivity.name;
				final  Map<String,Object> map=new HashMap<String,Object>();
				System.out.println("linjieNo==="+linjieNo +";content==="+content +";name======"+name);
				map.put("linjieNo", linjieNo);
				// The keys are sent exactly as written, including "contert" for the text.
				map.put("contert", content);
				map.put("name", name);
				
				// The SOAP call runs off the main thread; only an answered call stores the local
				// copy and opens the feed.
				new Thread(){
					public void run(){
						resultObject = WebService.callWebService(METHOD_NAME_ADDLINJIENO, map,SOAP_ACTION_ADDLINJIENO);
						System.out.println("resultObject=fa送消息=="+resultObject);
						runOnUiThread(new Runnable() {
							public void run() {
								// A null result is the only failure handled; any returned object
								// counts as sent, whatever it contains.
								if (resultObject == null) {
									Toast.makeText(SendtextActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
									return;
								}
								UserInfo userInfo=new UserInfo();
								userInfo.setLinjieid(linjieNo);
								userInfo.setName(name);
								userInfo.setContent(content);
								dbWrapper.insertSend(userInfo);
								sendMyshuoshuo = "wordshuoshuo";
								// This screen stays open behind the feed, since finish is not
								// called.
								Intent intent=new Intent(SendtextActivity.this,NearByFeedsActivity.class);
								startActivity(intent);
							}
						});
					}
				}.start();
			}
		});
	}
}
