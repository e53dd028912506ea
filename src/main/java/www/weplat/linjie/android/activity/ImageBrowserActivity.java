/*
 * Shows one user's avatar full size. initViews reads the NearByPeopleProfile extra and loads
 * WebService.ImageUrl plus its avatar name into the image view. A tap on the image closes the
 * page.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.util.WebService;

/**
 * 查看用户头像大图（extra "entity_profile"），点击关闭
 */
public class ImageBrowserActivity extends BaseActivity {
	private ImageView mIvImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagebrowser);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mIvImage = (ImageView) findViewById(R.id.imagebrowser_iv_image);
		NearByPeopleProfile profile = (NearByPeopleProfile) getIntent()
				.getSerializableExtra("entity_profile");
		// Without the extra the view stays empty, but a tap still closes the page.
		if (profile != null) {
			ImageLoader.getInstance().displayImage(WebService.ImageUrl + profile.getAvatar(), mIvImage);
		}
	}

	@Override
	protected void initEvents() {
		mIvImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
