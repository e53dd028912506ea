/*
 * Shows an earnings web page in a WebView for the user ID passed as the "linjieID" intent extra.
 * initViews builds the URL and initEvents loads it; clicked links stay in the same view, and the
 * back key walks the page history before closing the activity.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

public class IncomeActivity extends BaseActivity {

	WebView mWebView;

	private ImageView mIvBack;

	StringBuffer http;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_income);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.mine_income_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 拼接url
		String mLinjieNo = getIntent().getStringExtra("linjieID");
		// The base address ends with the linjieno query parameter; if the extra is missing,
		// StringBuffer appends the text "null".
		http = new StringBuffer("https://earnings.platform.example/home/index?linjieno=");
		url = http.append(mLinjieNo).toString();
		System.out.println("请求的url为：" +url);
		mIvBack = (ImageView) findViewById(R.id.activity_mine_income_iv_back);
	}

	@Override
	protected void initEvents() {
		mWebView.loadUrl(url);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView.setWebViewClient(new WebViewClientDemo());

	}

	// keyCode为4代表手机上的返回键，这里可以监控手机上手势滑动返回、返回键和回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's page history, and the default handling, which
		// closes the screen, runs only when there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mWebView.canGoBack() == true) {
			// 返回上一页面
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 对加载进来的网页进行加载链接的点击处理
	 * 
	 */
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the link in the same WebView and returns true, so the system does not pass it
			// to another app.
			view.loadUrl(url);
			return true;
		}
	}
}
