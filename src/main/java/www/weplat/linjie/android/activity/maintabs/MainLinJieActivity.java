/*
 * Hosts the nearby-people tab. On creation it passes MainTabActivity.linjieID to
 * connRong.connRongyun, binds the tab and filter labels, and puts a single NearByPeopleFragment
 * into a ViewPager. The filter label opens a popup whose submit callback sets the static Fresh
 * flag and asks the fragment for a manual refresh. Page start and end are reported to Umeng
 * analytics in onResume and onPause.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.connRong;
import www.weplat.linjie.android.popupwindow.NearByPopupWindow;
import www.weplat.linjie.android.view.HeaderLayout;

public class MainLinJieActivity extends FragmentActivity {

	private ViewPager mPager;// 页卡内容
	/**
	 * Public and static so other classes can read it. It is set to "fresh" when the filter popup
	 * is submitted and reset to "" on each click of the filter label.
	 */
	public static String Fresh = "";

	private ArrayList<Fragment> fragmentsList;
	Animation animation;

	/** 3个tab页板块 */
	private TextView tvTabFriends;
	private TextView tvTabGroups;
	private TextView tvTabShang;
	private TextView tvShaiXuan;

	private View select;

	private Resources resources;

	private int currIndex = 0;// 当前页卡编号
	private int offset = 0;// 动画图片偏移量
	private int position_one;// 页卡1 -> 页卡2 偏移量
	private int position_two;// 页卡1 -> 页卡3 偏移量
	private ImageView btn_shezhi;
	// 标题

	private HeaderLayout mHeaderLayout;

	private final String mPageName = "MainLinJieActivity";

	BaseApplication application;
	NearByPeopleFragment friend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_maintab_linjie);
		connRong cong = new connRong();
		System.out.println(MainTabActivity.linjieID
				+ "linjieIDID");
		cong.connRongyun(MainTabActivity.linjieID);

		resources = getResources();
		application = (BaseApplication) getApplication();

		InitTextView();
		InitViewPager();

		// Must run after InitTextView and InitViewPager, because the listener uses tvShaiXuan and
		// the submit callback calls friend, and both are assigned there.
		initEvents();

	}

	private void initEvents() {

		tvShaiXuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NearByPopupWindow window = new NearByPopupWindow(
						MainLinJieActivity.this);
				View mView = findViewById(R.id.activity_mainlinjie_ll);
				window.showViewCenter(mView);
				window.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {

					@Override
					public void onClick() {

						// Set before onManualRefresh, so anything that reads Fresh during that
						// refresh sees "fresh".
						Fresh = "fresh";
						System.out.println("freshfreshfreshfreshfreshfreshfreshfresh");
						friend.onManualRefresh();
					}
				});
				// Runs at click time, right after the popup is shown and before any submit. The
				// flag therefore stays "fresh" from a submit until the next click on the filter
				// label.
				Fresh = "";
			}
		});

	}

	/**
	 * 绑定控件
	 */

	private void InitTextView() {
		tvTabFriends = (TextView) findViewById(R.id.tv_lin_friends);
		tvShaiXuan = (TextView) findViewById(R.id.tv_lin_shaixuan);
		// The pager holds only one page, and ViewPager clamps setCurrentItem to the last valid
		// index, so index 1 selects the friend page.
		tvTabFriends.setOnClickListener(new MyOnClickListener(1));
	}

	/**
	 * 初始化页卡
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		fragmentsList = new ArrayList<Fragment>();
		// Kept in a field as well as in the list, so the filter popup's submit callback can
		// refresh it directly.
		friend = new NearByPeopleFragment(application, this, this);
		fragmentsList.add(friend);

		// 填充适配器 传入适配器构造
		mPager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));

		mPager.setCurrentItem(0);

	}

	public class OnMiddleImageButtonClickListener implements
			HeaderLayout.onMiddleImageButtonClickListener {
		@Override
		public void onClick() {

			mHeaderLayout.showSearch();

		}

	}

	// 不处理按键，返回键不会关闭此页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same page name is used in onPageStart and onPageEnd, so Umeng pairs them into one
		// page visit.
		MobclickAgent.onPageStart(mPageName);
	}

	 @Override
	public void onPause() {
	 super.onPause();
	 MobclickAgent.onPageEnd(mPageName);
	
	 }

	/**
	 * 切换卡点击监听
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
}
