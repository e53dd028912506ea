/*
 * Shows the nearby-groups screen: a ViewPager holding a single NearByGroupsFragment page, a back
 * arrow that finishes the activity, and a button that opens the group-creation screen for the
 * current linjieID. onCreate loads the layout and gets the inflater, wires the back and create
 * buttons, and then builds the pager. onResume and onPause report the page to Umeng analytics
 * under a fixed page name.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.CreateGroup;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.view.HeaderLayout;

public class NearByGroupActivity extends FragmentActivity {

	private ImageView mIvBack;

	// 标题
	private HeaderLayout mHeaderLayout;
	// 按钮
	private TextView tvTabFriends;
	private TextView tvTabGroups;
	private TextView tvTabShang;
	// 创建群组
	private TextView createGroup;
	public static String Fresh = "";
	private ViewPager mPager;

	// Tab页面列表
	private ArrayList<Fragment> fragmentsList;

	// Tab切换
	private int position_one;
	private int position_two;
	private Resources resources;
	private LayoutInflater inflater;

	public static View view;

	// 动画类
	Animation animation;

	NearByPeopleFragment friend;
	// 友盟统计配置代码
	private final String mPageName = "MainLinJieActivity";

	private String METHOD_NAME_UpdateLocationTime = "UpdateLocationTime";
	private String SOAP_ACTION_UpdateLocationTime = "http://tempuri.org/UpdateLocationTime";
	BaseApplication application;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_linjiequnzu);

		inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		InitImageView();
		InitViewPager();
		initEvents();
	}

	private void InitImageView() {
		mIvBack = (ImageView) findViewById(R.id.activity_discovery_iv_back);
		createGroup = (TextView) findViewById(R.id.create_group_NearByGroup);
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		createGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NearByGroupActivity.this,
						CreateGroup.class);
				// The receiving screen reads the key linjieid; the value is the static id that
				// MainTabActivity holds at the moment of the tap.
				intent.putExtra("linjieid", MainTabActivity.linjieID);
				startActivity(intent);
			}
		});
	}

	private void initEvents() {

	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();

		NearByGroupsFragment groups = new NearByGroupsFragment(application,
				NearByGroupActivity.this, this);
		// Only one fragment is added, so the pager has just page 0.
		fragmentsList.add(groups);
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		mPager.setCurrentItem(0);
	}

	/**
	 * Moves the pager to the index given at construction; the pager here has only one page, index
	 * 0.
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

	public class OnMiddleImageButtonClickListener implements
			HeaderLayout.onMiddleImageButtonClickListener {

		@Override
		public void onClick() {
			// Handles a click on the header's middle image button by asking the header to show its
			// search.
			mHeaderLayout.showSearch();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity; every key, back included, then returns false without
		// calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the page visit that onResume started, under the same page name.
		MobclickAgent.onPageEnd(mPageName);
	}
}
