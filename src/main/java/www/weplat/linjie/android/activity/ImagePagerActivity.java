/*
 * Pages full screen through the "image_urls" list, starting at "image_index" (default 0). Each
 * page is a new ImageView loaded through ImageLoader, added on instantiateItem and removed on
 * destroyItem. A text indicator shows the 1-based position over the total.
 */
package www.weplat.linjie.android.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.ImageLoader;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.WebService;

/**
 * 全屏浏览图片：extra "image_urls"（完整地址或LinjieQImg下的文件名）从"image_index"开始左右滑动
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager mPager;
	private TextView mIndicator;
	private ArrayList<String> mUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mPager = (ViewPager) findViewById(R.id.pager);
		mIndicator = (TextView) findViewById(R.id.indicator);
		mUrls = getIntent().getStringArrayListExtra("image_urls");
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the view itself as the page key, so an identity
				// comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ImagePagerActivity.this);
				String url = mUrls.get(position);
				ImageLoader.getInstance().displayImage(
						url.startsWith("http") ? url : WebService.LinjieQImg + url, imageView);
				container.addView(imageView);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void initEvents() {
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is 0-based, so the third of five pages shows "3/5".
				mIndicator.setText((position + 1) + "/" + mUrls.size());
			}
		});
		int index = getIntent().getIntExtra("image_index", 0);
		mPager.setCurrentItem(index);
		// Set here because the listener reports only later page changes, and starting at index 0
		// selects no new page.
		mIndicator.setText((index + 1) + "/" + mUrls.size());
	}
}
