/*
 * Shows four activity lists as pages of a ViewPager, each page a fragment built with the
 * application object and this activity. Tapping one of the four tab labels moves the pager to the
 * matching page through MyOnClickListener, and MyOnPageChangeListener then shows only that tab's
 * underline image. onCreate must fill application before InitViewPager, because every fragment
 * receives it. InitView sets the underline fields that the page listener writes on later page
 * changes. The back image and the back key both close the screen.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.TabItemActivity;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.fragmentdemo.GroupActivityMyActivityFragment;
import www.weplat.linjie.android.fragmentdemo.GroupActivityThisCityActivityFragment;
import www.weplat.linjie.android.fragmentdemo.GroupActivityThisGroupActivityFragment;
import www.weplat.linjie.android.fragmentdemo.GroupActivityThisTypeActivityFragment;

/**
 * 群活动主界面
 */
public class GroupActivity extends TabItemActivity implements View.OnClickListener {

	private TextView this_group_activity;
	private TextView this_type_activity;
	private TextView this_city_activity;
	private TextView my_activity;
	private ImageView line_my_activity;
	private ImageView line_this_group_activity;
	private ImageView line_this_type_activity;
	private ImageView line_this_city_activity;
	private ViewPager mPager;
	public static ArrayList<String> mPicList;

	BaseApplication application;
	public Context applicationContext;
	private Resources resources;
	private ArrayList<Fragment> fragmentsList;
	private ImageView mIvBack;

	/**
	 * Left empty; view lookup and listeners are set up by InitView and InitViewPager, which
	 * onCreate calls.
	 */
	@Override
	protected void initViews() {
		
	}
	@Override
	protected void initEvents() {
		
	}
	@Override
	protected void init() {

	}
	/**
	 * Empty because each tab label and the back image get their own listener objects in InitView.
	 */
	@Override
	public void onClick(View v) {

	}

	/**
	 * Finishes the activity when the back key is pressed, and then lets the base class handle
	 * the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_groupactivity);
		resources = getResources();
		application = (BaseApplication) getApplication();

		// The pager is built before InitView fills the underline fields; that order holds because
		// no page change can reach the listener until onCreate has returned.
		InitViewPager();
		InitView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void InitView() {
		this_group_activity = (TextView) findViewById(R.id.this_group_activity);
		this_type_activity = (TextView) findViewById(R.id.this_type_activity);
		this_city_activity = (TextView) findViewById(R.id.this_city_activity);
		my_activity = (TextView) findViewById(R.id.groupactivity_my_activity);
		line_this_group_activity = (ImageView) findViewById(R.id.line_this_group_activity);
		line_this_type_activity = (ImageView) findViewById(R.id.line_this_type_activity);
		line_this_city_activity = (ImageView) findViewById(R.id.line_this_city_activity);
		line_my_activity = (ImageView) findViewById(R.id.line_my_activity);

		mIvBack = (ImageView) findViewById(R.id.activity_groupactivity_iv_back);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		

		this_group_activity.setOnClickListener(new MyOnClickListener(0));
		this_type_activity.setOnClickListener(new MyOnClickListener(1));
		this_city_activity.setOnClickListener(new MyOnClickListener(2));
		my_activity.setOnClickListener(new MyOnClickListener(3));
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.activity_groupactivity_viewpager);
		fragmentsList = new ArrayList<Fragment>();

		// All four fragments receive the same three arguments: the BaseApplication, then this
		// activity twice.
		GroupActivityThisGroupActivityFragment thisgroupactivity = new GroupActivityThisGroupActivityFragment(
				application,this
				, this);
		GroupActivityThisTypeActivityFragment thistypeactivity = new GroupActivityThisTypeActivityFragment(
				application,this
				, this);
		GroupActivityThisCityActivityFragment thiscityactivity = new GroupActivityThisCityActivityFragment(
				application,this
				, this);
		GroupActivityMyActivityFragment myactivity = new GroupActivityMyActivityFragment(
				application,this
				, this);

		// The order of these adds fixes the page indexes (0 this group, 1 this type, 2 this city,
		// 3 my activities), which must match the indexes given to MyOnClickListener and the cases
		// in onPageSelected.
		fragmentsList.add(thisgroupactivity);
		fragmentsList.add(thistypeactivity);
		fragmentsList.add(thiscityactivity);
		fragmentsList.add(myactivity);

		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
		// Page 0 is selected before setOnPageChangeListener, so no onPageSelected fires for it and
		// the first underline state comes from the layout.
		mPager.setCurrentItem(0); // 初始化显示第一个页面
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Each instance holds one fixed page index; for example the city label's listener holds 2, so
	 * a tap shows page 2 and onPageSelected then makes only line_this_city_activity visible.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {

			mPager.setCurrentItem(index);
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * INVISIBLE hides the other underlines but keeps their space, so the tab row does not
		 * shift when the selection changes; an index outside 0 to 3 leaves all four underlines as
		 * they were.
		 */
		@Override
		public void onPageSelected(int arg0) {

			switch (arg0) {
			case 0:

				line_this_group_activity.setVisibility(View.VISIBLE);
				line_this_type_activity.setVisibility(View.INVISIBLE);
				line_this_city_activity.setVisibility(View.INVISIBLE);
				line_my_activity.setVisibility(View.INVISIBLE);
				break;

			case 1:

				line_this_group_activity.setVisibility(View.INVISIBLE);
				line_this_type_activity.setVisibility(View.VISIBLE);
				line_this_city_activity.setVisibility(View.INVISIBLE);
				line_my_activity.setVisibility(View.INVISIBLE);
				break;

			case 2:

				line_this_group_activity.setVisibility(View.INVISIBLE);
				line_this_type_activity.setVisibility(View.INVISIBLE);
				line_this_city_activity.setVisibility(View.VISIBLE);
				line_my_activity.setVisibility(View.INVISIBLE);
				break;

			case 3:

				line_this_group_activity.setVisibility(View.INVISIBLE);
				line_this_type_activity.setVisibility(View.INVISIBLE);
				line_this_city_activity.setVisibility(View.INVISIBLE);
				line_my_activity.setVisibility(View.VISIBLE);

				break;

			default:
				break;
			}

		}

	}
}
