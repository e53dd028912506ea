/*
 * Lets the user write a comment on a post whose id arrives in the intent, send it to the
 * AddLinjieQuanComment SOAP method, and close the screen on success. A send click first checks
 * that the trimmed text is non-empty, then disables the button and calls the service on a
 * background thread. The reply is posted to a main-thread handler. A result made only of digits
 * finishes the activity, and any other result re-enables the button for another try.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.util.WebService;

/**
 *@Description: 评论
 */
public class CommentActivity   extends BaseActivity implements View.OnClickListener{

	private TextView mTvCancel;
	private TextView mTvSend;
	private EditText mEdtComment;
	
	private String id;
	
	private String method_AddLinjieQuanComment = "AddLinjieQuanComment";
	private String soap_AddLinjieQuanComment ="http://tempuri.org/" + method_AddLinjieQuanComment;
	
	/**
	 * Static, so it is shared by all instances and keeps the last raw result after the screen
	 * closes.
	 */
	public static String resultCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initViews();
		initEvents();
	}
	
	@Override
	protected void initViews() {
		mTvCancel = (TextView)findViewById(R.id.activity_comment_tv_cancel);
		mTvSend = (TextView)findViewById(R.id.activity_comment_tv_send);
		mEdtComment = (EditText)findViewById(R.id.activity_comment_edt_comment);
		
		//接收被评论随笔的id
		id = getIntent().getStringExtra("id");
		System.out.println("评论随笔时随笔id" +id );
		
	}
	
	/**
	 * Returns false only when the field is blank; if the check throws, the catch falls through and
	 * returns true.
	 */
	private boolean validate() {
		boolean flag = false;
		try{
			if (isNull(mEdtComment)) {
				showCustomToast("请输入评论内容");
				return flag;
			}
		}catch(Exception e){
			System.out.println("验证输入框内容是否为空异常" + e);
		}
		return true;
	}
	
	/**
	 * Whitespace such as "  " trims to "" and counts as empty; if reading the text throws, the
	 * method also reports empty.
	 */
	private boolean isNull(EditText editText) {
        boolean isNull = true;
        try{
            String msg = editText.getText().toString().trim();
            System.out.println("评论的内容为： "+msg);
            if (msg != null && msg.length() > 0) {
                    isNull = false;
            }
        }catch (Exception e){
            System.out.println("输入框是否为空异常"+e);
        }
        return isNull;
    }
	
	
	@Override
	protected void initEvents() {
		mTvCancel.setOnClickListener(this);
		mTvSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) {
			case R.id.activity_comment_tv_cancel:
				finish();
				break;

			case R.id.activity_comment_tv_send:
				if (validate()) {
					showCustomToast("正在发送");
					sendComment();
					// Disabled after the first send to prevent duplicate comments; the handler
					// re-enables it when the send fails.
					mTvSend.setClickable(false);
				}
				break;
			default: 
				break;
			}
		}catch(Exception e){
			System.out.println("评论异常" + e);
		}
	}
	
	/**评论*/
	private void sendComment(){
		// 提交评论
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the post id from the intent, the current user's id and the comment text as typed,
		// untrimmed.
		map.put("LinJieQID",id);
		map.put("CommentID",MainTabActivity.linjieID);
		map.put("contert",mEdtComment.getText().toString());

		//调用webservice上传评论
		new Thread() {
			public void run() {
				SoapObject object = WebService.callWebService(
						method_AddLinjieQuanComment, map, soap_AddLinjieQuanComment);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = object;
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	/**
	 * Created on the main thread with the activity, so the toast, finish() and button changes run
	 * there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject objectPostive = (SoapObject) msg.obj;

				// A null reply skips the result check and falls through to the failure toast.
				if(objectPostive!= null){
					resultCode = objectPostive.getProperty("AddLinjieQuanCommentResult").toString();
					
					System.out.println("评论后产生的Code：" + resultCode);
					
					// "[0-9]*" also matches an empty string, so "" counts as success like "123". A
					// result such as "error" shows a failure toast and leaves the screen open.
					Pattern pt = Pattern.compile("[0-9]*");
					Matcher match = pt.matcher(resultCode);
					if (match.matches()) {
						showCustomToast("发送成功");
						
						finish();
						// This break skips the failure branch below.
						break;
					}
				}
				showCustomToast("发送失败");
				mTvSend.setClickable(true);
				break;
			default:
				break;
			}
		}
	};
	
}
