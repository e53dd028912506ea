/*
 * Shows a three-page feed of notes (global, same city, followed) in a ViewPager, with three tab
 * labels above it that select pages and are recolored to mark the current one. onCreate builds the
 * pager, then finds the views and colors the tabs, then attaches listeners to the two "more"
 * icons, and last prepares a camera folder and an empty shared picture list. Tapping the closed
 * "more" icon opens a popup and swaps the icons. When the popup is dismissed, the activity deletes
 * the notes in the three note tables for the current linjieID and rebuilds the pager and tabs,
 * which puts the display back on the global page.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.fragmentdemo.FollowNoteFragment;
import www.weplat.linjie.android.fragmentdemo.GlobalNoteFragment;
import www.weplat.linjie.android.fragmentdemo.TheSameCityNoteFragment;
import www.weplat.linjie.android.popupwindow.NearByFeedsPopupWindow;
import www.weplat.linjie.android.util.SelectAddPopupWindow;

public class NearByFeedsActivity extends TabItemActivity implements
		View.OnClickListener {
	private static final String TAG = "MainActivity";
	/**
	 * Static, so every instance and other classes share it; initData replaces it with a new empty
	 * list each time it runs.
	 */
	public static ArrayList<String> mPicList;
	public static String userNameStr = "" ;
	
	/**
	 * Built once when the class loads, from the external storage root plus the testPhoto folder;
	 * initData makes sure this folder exists.
	 */
	public static String CAMERA_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/testPhoto";
	SelectAddPopupWindow menuWindow2;
	private ImageView mIvCity;
	private ImageView mIvGlobal;
	private ImageView mIvGuanzhu;
	private ImageView mIvBack;

	private TextView tvCity;
	private TextView tvGlobal;
	private TextView tvGuanzhu;
	private ViewPager mPager;
	private ArrayList<Fragment> fragmentsList;
	private ImageView ivBottomLine;
	private TextView faXian_linJieSuiBi_theSameCity,
			faXian_linJieSuiBi_global, faXian_linJieSuiBi_guanZhu;
	private int currIndex = 0;
	private int bottomLineWidth;
	private int offset = 1;
	private int position_one;
	private int position_two;
	private int position_three;
	private Resources resources;
	private double mlongitude;
	private double mdimension;
	private String linjieString = "one";
	public Context applicationContext;
	// 两个按钮图层
	private ImageView btn_shezhi, ivMoreUnclicked, ivMoreClicked;
	private DBWrapper mDbWrapper;
	BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbyfeeds);
		System.out.println("ContactTabsActivity");
		resources = getResources();
		// application must be set before InitViewPager, which passes it to each fragment it
		// creates.
		application = (BaseApplication) getApplication();
		linjieString = "one";
		// Order matters: InitView must run before initEvents, because initEvents puts listeners on
		// the two "more" icons that InitView looks up, and those fields stay null until then.
		InitViewPager();
		InitView();
		initEvents();
		initData();
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {
		// Both icons report to onClick in this class, which tells them apart by view id.
		ivMoreUnclicked.setOnClickListener(this);
		ivMoreClicked.setOnClickListener(this);
	}

	@Override
	protected void init() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nearbyfeeds_more_unclicked:
			// A new popup is made on each tap and drops down under the open icon, while the closed
			// icon is hidden, so only one of the pair shows at a time.
			NearByFeedsPopupWindow bottomPopupWindow = new NearByFeedsPopupWindow(
					NearByFeedsActivity.this);
			findViewById(R.id.nearbyfeeds_rl);
			bottomPopupWindow.showAsDropDown(ivMoreClicked);
			ivMoreUnclicked.setVisibility(View.GONE);
			ivMoreClicked.setVisibility(View.VISIBLE);
			bottomPopupWindow
					.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
						@Override
						public void onClick() {
							// The submit handler calls onRestart directly on this activity, then
							// puts the icons back in their closed state.
							NearByFeedsActivity.this.onRestart();
							ivMoreUnclicked.setVisibility(View.VISIBLE);
							ivMoreClicked.setVisibility(View.GONE);
						}
					});
			// Clears the cached notes and rebuilds the pages when the popup closes
			bottomPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ivMoreUnclicked.setVisibility(View.VISIBLE);
					ivMoreClicked.setVisibility(View.GONE);
					// The wrapper is asked to delete the notes for the current
					// MainTabActivity.linjieID from each of the three tables, one table for each
					// pager page.
					mDbWrapper = DBWrapper.getInstance(NearByFeedsActivity.this);
					mDbWrapper.deleteLinjieNote(
							"thesamecitynote",
							MainTabActivity.linjieID);
					mDbWrapper.deleteLinjieNote(
							"globalnote",
							MainTabActivity.linjieID);
					mDbWrapper.deleteLinjieNote(
							"follownote",
							MainTabActivity.linjieID);
					// InitViewPager runs first, so the new pager is already on page 0 when
					// InitView paints the Global tab as selected.
					InitViewPager();
					InitView();
				}
			});
			break;

		// This branch only swaps the icons back and does nothing to the popup.
		case R.id.nearbyfeeds_more_clicked:
			ivMoreUnclicked.setVisibility(View.VISIBLE);
			ivMoreClicked.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling the superclass, so this activity reports no
		// key as handled.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initData() {
		mPicList = new ArrayList<String>();
		File dir_camera = new File(CAMERA_PATH);
		// The folder is made only when the path is neither an existing file nor a directory; mkdir
		// creates just the last folder, so it returns false if the parent path is missing, and the
		// result is only logged.
		if (!dir_camera.exists() && !dir_camera.isDirectory()) {
			boolean mkdir = dir_camera.mkdir();
			Log.e("cxm", "mkdir=" + mkdir);
		}
	}

	private void InitView() {
		ivMoreUnclicked = (ImageView) findViewById(R.id.nearbyfeeds_more_unclicked);
		ivMoreClicked = (ImageView) findViewById(R.id.nearbyfeeds_more_clicked);
		tvCity = (TextView) findViewById(R.id.nearbyfeeds_theSameCity);
		tvGlobal = (TextView) findViewById(R.id.nearbyfeeds_global);
		tvGuanzhu = (TextView) findViewById(R.id.nearbyfeeds_guanzhu);
		// Paints Global as selected (red background, white text) and the other two as unselected
		// (white background, black text), to match page 0, which InitViewPager sets.
		tvGlobal.setBackgroundColor(resources
				.getColor(R.color.text_bgcolor_red));
		tvGlobal.setTextColor(resources.getColor(R.color.white));
		tvCity.setBackgroundColor(resources.getColor(R.color.white));
		tvCity.setTextColor(resources.getColor(R.color.black));
		tvGuanzhu.setBackgroundColor(resources.getColor(R.color.white));
		tvGuanzhu.setTextColor(resources.getColor(R.color.black));
		// These indexes must match the order in which InitViewPager adds fragments.
		tvGlobal.setOnClickListener(new MyOnClickListener(0));
		tvCity.setOnClickListener(new MyOnClickListener(1));
		tvGuanzhu.setOnClickListener(new MyOnClickListener(2));

	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Each call creates a new list, new fragment objects and a new adapter, so the rebuild
		// after the popup closes replaces the pager's contents.
		fragmentsList = new ArrayList<Fragment>();

		FollowNoteFragment guanzhus = new FollowNoteFragment(application,
				NearByFeedsActivity.this, this);
		TheSameCityNoteFragment city = new TheSameCityNoteFragment(application,
				NearByFeedsActivity.this, this);
		GlobalNoteFragment global = new GlobalNoteFragment(application,
				NearByFeedsActivity.this, this);

		// The order of adding sets the page numbers: global is page 0, same city 1, followed 2.
		fragmentsList.add(global);
		fragmentsList.add(city);
		fragmentsList.add(guanzhus);

		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Keeps the page index given at construction and moves the pager to it on click; InitView
	 * makes one instance for each tab label.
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
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			TranslateAnimation animation;
			// For each page, the matching tab gets a red background and white text and the other
			// two get a white background and black text; for example, swiping to page 1 highlights
			// the same-city label.
			switch (arg0) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(position_one + offset,
							offset, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two + offset,
							offset, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three
							+ offset, offset, 0, 0);
				}
				tvGlobal.setBackgroundColor(resources
						.getColor(R.color.text_bgcolor_red));
				tvGlobal.setTextColor(resources.getColor(R.color.white));
				tvCity.setBackgroundColor(resources.getColor(R.color.white));
				tvCity.setTextColor(resources.getColor(R.color.black));
				tvGuanzhu.setBackgroundColor(resources.getColor(R.color.white));
				tvGuanzhu.setTextColor(resources.getColor(R.color.black));
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_one
							+ offset, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(position_two + offset,
							position_one + offset, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three + offset,
							position_one + offset, 0, 0);
				}
				tvCity.setBackgroundColor(resources
						.getColor(R.color.text_bgcolor_red));
				tvCity.setTextColor(resources.getColor(R.color.white));
				tvGlobal.setBackgroundColor(resources.getColor(R.color.white));
				tvGlobal.setTextColor(resources.getColor(R.color.black));
				tvGuanzhu.setBackgroundColor(resources.getColor(R.color.white));
				tvGuanzhu.setTextColor(resources.getColor(R.color.black));
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, position_two
							+ offset, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(position_one + offset,
							position_two + offset, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(position_three + offset,
							position_two + offset, 0, 0);
				}
				tvGuanzhu.setBackgroundColor(resources
						.getColor(R.color.text_bgcolor_red));
				tvGuanzhu.setTextColor(resources.getColor(R.color.white));
				tvGlobal.setBackgroundColor(resources.getColor(R.color.white));
				tvGlobal.setTextColor(resources.getColor(R.color.black));
				tvCity.setBackgroundColor(resources.getColor(R.color.white));
				tvCity.setTextColor(resources.getColor(R.color.black));
				break;
			}
		}

	}
}
