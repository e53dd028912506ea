/*
 * Shows activities of this type as a pull-to-refresh list, filled with one fixed sample entry per
 * refresh instead of server data. onCreateView inflates the layout into mView and defers to the
 * superclass. initViews finds the list view and calls onRefresh once. Each onRefresh adds to
 * groupActivityList and attaches a new GroupActivityAdapter over that shared list, while onCancel
 * stops queued tasks and ends the refresh animation.
 */
package www.weplat.linjie.android.fragmentdemo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.GroupActivityAdapter;
import www.weplat.linjie.android.entity.GroupActivityEntity;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class GroupActivityThisTypeActivityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,MoMoRefreshListView.OnCancelListener {
	//分页控件
	private MoMoRefreshListView mMmrlvList;
	//适配器
	private GroupActivityAdapter adapter;
	//活动
	private GroupActivityEntity groupActivity;

	LayoutInflater inflater;    //获取LayoutInflater实例
	//加载提示框
	View loading;

	//初始化全局上下文(Activity)对象
	Context context = null;

	private String FLAG="1";
	/**
	 * 异步的标志位
	 */
	private int FlagRefreshed=0;;//0为初始化

	//调用的方法
	private String method_MoreLinjieQfour="MoreLinjieQfour";
	//命名空间//拼接
	private String soapAction_MoreLinjieQfour = "http://tempuri.org/" +method_MoreLinjieQfour;
	
	/**
	 * 活动List
	 */
	private List<GroupActivityEntity> groupActivityList = new ArrayList<GroupActivityEntity>();;

	//无参数的构造方法
	public GroupActivityThisTypeActivityFragment() {
	};

	//带参数的构造方法
	public GroupActivityThisTypeActivityFragment(BaseApplication application,
												  Activity mActivity, Context mContext) {
		super(application, mActivity,mContext);

	}

	//重写父控件的OnCreate()方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	//重写父类的OnCreateView()方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 引入layout(布局)======================
		mView = inflater.inflate(R.layout.fragment_linyou, container, false);
		// This adapter over the empty list is never placed on the list view; onRefresh replaces it
		// before anything is shown.
		adapter = new GroupActivityAdapter(getActivity(), groupActivityList);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initViews() {
		mMmrlvList =(MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);

		inflater = getActivity().getLayoutInflater();

		// Seeds the first sample row. It must follow the lookup of mMmrlvList above, or setAdapter
		// in onRefresh throws a NullPointerException.
		onRefresh();

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	/**
	 * 点击Item事件=========================
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
	}


	/**
	 * 下拉刷新接口的回调方法：添加一条示例活动并重新设置适配器
	 */
	@Override
	public void onRefresh() {

		//数据初始化
		GroupActivityEntity groupActivity = new GroupActivityEntity();

		groupActivity.setContent("本类活动");

		// The time is kept as a finished display string, so the adapter gets it without any date
		// parsing.
		groupActivity.setTime("09月17日 07：00—20：00");
		groupActivity.setLocation("Earth XiAn province");
		groupActivity.setApplyNumber("101");
		groupActivity.setPageViews("202");
		groupActivity.setPraise("303");


		//添加到list列表中
		groupActivityList.add(groupActivity);


		//准备适配器
		adapter = new GroupActivityAdapter(getActivity(), groupActivityList);
		// The list is never cleared, so each call adds one more identical row: the call from
		// initViews plus two refreshes gives three. A fresh adapter is set each time instead of
		// notifying the previous one.
		mMmrlvList.setAdapter(adapter);

	}


	/**
	 * 取消刷新
	 */
	@Override
	public void onCancel() {
		//停下异步
		clearAsyncTask();
		//刷新动画结束
		mMmrlvList.onRefreshComplete();

	}

}
