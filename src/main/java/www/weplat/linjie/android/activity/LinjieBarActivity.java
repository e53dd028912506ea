/*
 * Shows a fixed web page inside an embedded WebView with JavaScript enabled, and keeps every
 * followed link in the same view. initViews sets up the view and the address. initEvents loads the
 * page and wires the back image to close the screen. The hardware back key walks the browsing
 * history before it closes the screen.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

public class LinjieBarActivity extends BaseActivity{
	
	private ImageView mIvBack;	
	String url;
	WebView mWebView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linjiebar);
		initViews();
		initEvents();
		
	}

	@Override
	protected void initViews() {
		mWebView = (WebView) findViewById(R.id.activity_linjieBar_webview);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);	
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); 
		WebSettings webSettings=mWebView.getSettings();		
		// Scripts on the loaded pages are allowed to run.
		webSettings.setJavaScriptEnabled(true);
		url = "http://www.bar-portal.example";
		mIvBack = (ImageView) findViewById(R.id.activity_linjieBar_iv_back);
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

	private class WebViewClientDemo extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 使用当前WebView来显示相关的内容查看，不会调用系统其他浏览器
			view.loadUrl(url);
			// Returning true tells the WebView the navigation is already handled, since loadUrl
			// was just called on the same view.
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first. Back with no history
		// finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&mWebView.canGoBack()){ //表示按返回键
			mWebView.goBack(); //后退
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		// The key is reported as unhandled.
		return false;
	}
    
}
