/*
 * Shows a shop web page inside the app with JavaScript enabled, and a back image closes the
 * screen. WebViewClientDemo loads each followed link in the same WebView instead of an outside
 * browser.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;

public class GiftShopActivity extends BaseActivity implements View.OnClickListener {

	private ImageView giftShopBack;
	private String url = "http://shop.example/mobile";
	/**
	 * Copied from MainTabActivity.linjieID when this activity object is created, so a later
	 * reassignment of that static field is not seen here.
	 */
	private String linjieid = MainTabActivity.linjieID;
	private WebView giftWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gift_shop_main);
		initViews();
		initEvents();

	}

	@Override
	protected void initViews() {
		giftShopBack = (ImageView) findViewById(R.id.gift_shop_backbtn);
		giftWeb = (WebView) findViewById(R.id.gift_shop_webview);

	}

	@Override
	protected void initEvents() {
		giftShopBack.setOnClickListener(this);
		// Taps on the WebView also reach onClick, where the default branch ignores them.
		giftWeb.setOnClickListener(this);
		giftWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		giftWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		giftWeb.getSettings().setJavaScriptEnabled(true);// 支持javascrip
		giftWeb.loadUrl(url);
		giftWeb.setWebViewClient(new WebViewClientDemo());

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.gift_shop_backbtn:
			this.finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示；
	 */
	private class WebViewClientDemo extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 使用自带webview组件来响应Url
			view.loadUrl(url);
			// 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
			return true;
		}
	}
}
