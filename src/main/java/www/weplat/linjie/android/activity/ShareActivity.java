/*
 * Opens the Umeng social share panel from a single button. onCreate gets the share controller and
 * sets the text and image before initViews and initEvents run. Because of that order, the panel
 * opened on each click already carries that content. initEvents also drops two platforms from the
 * choices offered.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

/**
 * 分享
 * 
 * */
public class ShareActivity extends BaseActivity {
	
	private UMSocialService mController = null;	
	private 	Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_main);
		
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");

		//设置分享内容
		mController.setShareContent("友盟社会化组件（SDK）让移动应用快速整合社交分享功能，http://www.umeng.com/social");
		//设置分享图片, 参数2为图片的url地址
		mController.setShareMedia(new UMImage(this, 
		                                      "http://www.umeng.com/images/pic/banner_module_social.png"));		
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		button=(Button) findViewById(R.id.button1);	
	}

	@Override
	protected void initEvents() {
		// Renren and Douban are taken out of the platform list before the panel can be opened.
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,  SHARE_MEDIA.DOUBAN);
		button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				mController.openShare(ShareActivity.this, false);				
			}
		});
	
	}
}
