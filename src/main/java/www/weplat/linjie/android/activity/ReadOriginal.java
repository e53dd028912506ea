/*
 * Shows a linked article in an embedded WebView and lets the user open its comments or praise it
 * once. The launching Intent supplies the page URL, the item id, and the starting comment and
 * praise counts and states. initViews reads these before initEvents loads the page and wires the
 * clicks. A praise tap posts to a SOAP web service on a background thread, and the reply reaches
 * the UI thread through handler1. On the success text, handler1 marks praiseState as "1" and
 * starts MyAsync to raise the shown count by one.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.util.WebService;

/**
 * 阅读原文
 */
public class ReadOriginal extends BaseActivity {
	private ImageView textBack, praise, comment;
	private TextView commentNum, praiseNum;
	private LinearLayout commentLin, praiseLin;

	private DBWrapper mDbWrapper;
	private WebView webView;
	/**
	 * Copied from the launching Intent; the states use "0" for not yet praised or commented, and
	 * praiseState becomes "1" after a confirmed praise so later taps only show a toast.
	 */
	private String url, id, postion, commentState, praiseState, commentNumber,
			praiseNumber;
	/** 赞 */
	private String AddLinJieQPraise_method = "AddLinJieQPraise";
	/**
	 * SOAP action built from the service namespace plus the method name; both are passed to
	 * WebService.callWebService.
	 */
	private String AddLinJieQPraise_soap = "http://tempuri.org/"
			+ AddLinJieQPraise_method;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainwebview);

		// Order matters: initEvents loads url and attaches listeners to views that initViews looks
		// up and fills.
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		mDbWrapper = DBWrapper.getInstance(this);

		webView = (WebView) findViewById(R.id.mainText_webview);
		praise = (ImageView) findViewById(R.id.praise);
		praiseNum = (TextView) findViewById(R.id.praiseNum);
		praiseLin = (LinearLayout) findViewById(R.id.praiseLin);
		comment = (ImageView) findViewById(R.id.comment);
		commentNum = (TextView) findViewById(R.id.commentNum);
		commentLin = (LinearLayout) findViewById(R.id.commentLin);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		// 设置WebView属性，能够执行Javascript脚本
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);// 添加DOM storage API功能
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// A wide viewport with overview mode opens the page zoomed out to the screen width, while
		// the zoom settings let the user pinch in.
		webSettings.setUseWideViewPort(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setLoadWithOverviewMode(true);
		Intent intent = getIntent();
		postion = intent.getStringExtra("postion");
		url = intent.getStringExtra("url");
		id = intent.getStringExtra("id");
		commentNumber = intent.getStringExtra("commentNum");
		commentNum.setText(commentNumber);
		praiseNumber = intent.getStringExtra("praiseNum");
		praiseNum.setText(praiseNumber);
		praiseState = intent.getStringExtra("praiseState");
		commentState = intent.getStringExtra("commentState");
		// Any value other than "0", including a missing extra (null), shows the already-praised
		// icon.
		if ("0".equals(praiseState)) {
			praise.setImageResource(R.drawable.zan_weizan);
		} else {
			praise.setImageResource(R.drawable.zan_yizan);
		}
		if ("0".equals(commentState)) {
			comment.setImageResource(R.drawable.comment);
		} else {
			comment.setImageResource(R.drawable.comment_);
		}

		System.out.println("阅读原文的链接" + url);

		textBack = (ImageView) findViewById(R.id.text_Back);

	}

	@Override
	protected void initEvents() {

		webView.loadUrl(url); // 加载需要显示的网页

		textBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		commentLin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println(praiseNum + "  评论评论  ");
				Intent intent = new Intent(ReadOriginal.this,
						CommentActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
				// The icon switches to the plain comment image as soon as the comment screen is
				// started.
				comment.setImageResource(R.drawable.comment);
			}
		});
		praiseLin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the "0" state sends a request; the local praise record for this id is
				// deleted first.
				if ("0".equals(praiseState)) {
					System.out.println(praiseNum + "  点赞点赞  ");
					System.out.println("没点赞过了");
					mDbWrapper.deletePraise(id); // 先删除这个点赞
					System.out.println("点赞ID");
					sendPraise();
				} else {
					showCustomToast("您已经点赞过了...");

					System.out.println("点赞过了");

				}
			}
		});
		webView.setWebViewClient(new WebViewClientDemo1());

	}

	/**
	 * Runs after a confirmed praise: the pre step switches to the praised icon, and the post step
	 * shows praiseNumber plus one, e.g. an extra of "7" displays 8.
	 */
	class MyAsync extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			praise.setImageResource(R.drawable.zan_yizan);
			System.out.println("点赞了1111");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				System.out.println("邻街随笔数据更新");

				System.out.println("点赞了2222");
			} catch (Exception e) {
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {

				// Integer.valueOf throws on a null or non-numeric count; the catch logs it and the
				// old text stays.
				praiseNum.setText(Integer.valueOf(praiseNumber) + 1 + "");
				System.out.println("点赞了3333");
				showCustomToast("点赞成功...");
			} catch (Exception e) {
				System.out.println("适配器异步任务" + e);
			}
		}
	}

	/** 点赞 */
	public void sendPraise() {

		System.out.println("执行点赞");
		// Keys are the SOAP parameter names: the item id and the current user id held in
		// MainTabActivity.linjieID.
		final Map<String, Object> map = new HashMap<String, Object>();
		try {
			map.put("LinJieQID", id);
			map.put("PraiseID", MainTabActivity.linjieID);

		} catch (Exception e) {

			System.out.println(e + "  错误");
		}
		// 开启线程调用点赞WebService,通过handler更新UI
		new Thread() {
			@Override
			public void run() {
				SoapObject object = WebService.callWebService(
						AddLinJieQPraise_method, map, AddLinJieQPraise_soap);

				// A null reply posts no message, so praiseState and the count stay unchanged.
				if (object != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = object;
					handler1.sendMessage(msg);
				}
			}
		}.start();

	}

	/**
	 * Runs on the thread that created the activity, so the UI changes made after the network call
	 * happen there.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				SoapObject object_zan = (SoapObject) msg.obj;

				if (object_zan != null) {
					String result = object_zan.getProperty(
							"AddLinJieQPraiseResult").toString();
					System.out.println(result + "返回结果");
					System.out.println("Linyouquan.this.notifyDataSetChanged()");

					// Only this exact result text counts as success; any other reply changes
					// nothing.
					if ("点赞成功".equals(result)) {
						praiseState = "1";
						showCustomToast("点赞成功...");
						new MyAsync().execute();
					}
				}
				break;
			case 3:
				SoapObject obj = (SoapObject) msg.obj;

				break;
			default:

				break;
			}

		}

	};

	class WebViewClientDemo1 extends WebViewClient {
		/**
		 * Loading the link in the same view and returning true keeps navigation inside this
		 * WebView rather than passing it to another app.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在自己的WebView中打开链接
			view.loadUrl(url);
			return true;
		}
	}

}
