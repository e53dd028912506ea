/*
 * Hosts a single nearby-people fragment in a ViewPager with a back button and a filter link.
 * Tapping the filter link shows a popup centred on the root layout. Its submit callback raises the
 * shared static Fresh flags and asks the fragment to refresh by hand. The title changes only when
 * the launching intent's name extra is the nearby-people label, and pausing reports the page end
 * to the analytics agent.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BasePopupWindow;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.MyFragmentPagerAdapter;
import www.weplat.linjie.android.popupwindow.NearByPopupWindow;
import www.weplat.linjie.android.view.HeaderLayout;

public class NearByPeopleActivity extends FragmentActivity {
    private TextView tvShaiXuan, tvTabShang;
    private ViewPager mPager;//页卡内容
    private final String mPageName = "MainLinJieActivity";
    /**
     * Shared flag read during a filtered refresh; it is set to "fresh" on submit and reset to
     * empty each time the filter popup is opened.
     */
    public static String Fresh = "";

    private HeaderLayout mHeaderLayout;
    private ImageView mIvBack;
    /**
     * Tab显示内容TextView
     */
    private TextView tvTabFriends, tvTabGroups;
    /**
     * Fragment
     */
    NearByPeopleFragment friend;
    private ArrayList<Fragment> fragmentsList;
    private ImageView btn_shezhi;
    private Resources resources;
    Animation animation;
    private TextView nameText;
    private String name = null;

    BaseApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_fujinderen);
        resources = getResources();
        application = (BaseApplication) getApplication();

        nameText = (TextView) findViewById(R.id.name_text);
        name = this.getIntent().getStringExtra("name");


        // onCreate already runs on the UI thread, so this runnable executes at once; any other
        // name leaves the layout's default title.
        Runnable thread = new Runnable() {
            public void run() {

                if ("附近的人".equals(name)) {
                    nameText.setText("附近的人");
                }

            }
        };
        runOnUiThread(thread);

        // Views are bound before initEvents, which needs tvShaiXuan from InitTextView to be
        // non-null.
        InitImageView();
        InitViewPager();

        InitTextView();

        initEvents();
    }


    private void initEvents() {

        tvShaiXuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearByPopupWindow nearByPopupWindow = new NearByPopupWindow(NearByPeopleActivity.this);
                View rootView = findViewById(R.id.activity_discovery_fujinderen_rl);
                nearByPopupWindow.showViewCenter(rootView);

                nearByPopupWindow.setOnSubmitClickListener(new BasePopupWindow.onSubmitClickListener() {
                    @Override
                    public void onClick() {
                        // Set before onManualRefresh so the flag NearByPeopleFragment reads is "fresh"
                        // during the refresh.
                        Fresh = MainLinJieActivity.Fresh = "fresh";
                        friend.onManualRefresh();
                    }
                });
                // Runs right after the popup is shown and before any submit, so each opening
                // starts with both flags cleared.
                Fresh = MainLinJieActivity.Fresh = "";
            }
        });


    }

    private void InitTextView() {
        tvShaiXuan = (TextView) findViewById(R.id.activity_discovery_fujinderen_shaixuan);
    }

    private void InitImageView() {
        mIvBack = (ImageView) findViewById(R.id.activity_discovery_iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.vPager);
        fragmentsList = new ArrayList<Fragment>();
        // The fragment is kept in friend so the filter submit can call it directly.
        friend = new NearByPeopleFragment(application, this, this);
        fragmentsList.add(friend);
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentsList));
        mPager.setCurrentItem(0);
    }

    /**
     * 退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            NearByPeopleActivity.this.finish();
        }
        // Every key returns false, so no key event is reported as handled here, even after back
        // finishes the activity.
        return false;
    }

    /**
     *****************************************************************
     * <p/>
     * ViewPager
     ******************************************************************
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        /**
         * Stores the page index that a click switches the pager to.
         */
        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }


    public class OnMiddleImageButtonClickListener implements
            HeaderLayout.onMiddleImageButtonClickListener {

        @Override
        public void onClick() {
            mHeaderLayout.showSearch();
        }

    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
        // The page end is reported under the fixed name in mPageName.
        MobclickAgent.onPageEnd(mPageName);
    }

}
