/*
 * Shows a pull-to-refresh list of group activity entries built in memory, with no network or
 * database access. initViews calls onRefresh once, so the list starts with one entry. Each later
 * pull appends another copy of the same fixed sample entry and installs a new adapter over the
 * growing list.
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

public class GroupActivityMyActivityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnRefreshListener,
		MoMoRefreshListView.OnCancelListener {

	public GroupActivityMyActivityFragment() {
		super();
	}

	public GroupActivityMyActivityFragment(BaseApplication mBaseApplication,
			Activity mBaseActivity, Context context) {
		super(mBaseApplication, mBaseActivity, context);
	}

	Context context = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set from the host activity once the fragment is created.
		context = getActivity();
	}

	private MoMoRefreshListView mMmrlvList;
	private GroupActivityAdapter adapter;
	private GroupActivityEntity groupActivity;
	LayoutInflater inflater;

	View loading;
	private String FLAG = "1";
	private int FlagRefreshed = 0;

	private String method_MoreLinjieQfour = "MoreLinjieQfour";
	private String soapAction_MoreLinjieQfour = "http://tempuri.org/"
			+ method_MoreLinjieQfour;

	/**
	 * Only ever grows: each refresh adds to it and nothing removes from it.
	 */
	private List<GroupActivityEntity> groupActivityList = new ArrayList<GroupActivityEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_linyou, container, false);
		// The adapter is built before initViews fills the list, so it starts over an empty list.
		adapter = new GroupActivityAdapter(getActivity(), groupActivityList);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);

		inflater = (LayoutInflater) getActivity().getLayoutInflater();

		// Fills the list with its first sample entry as soon as the view is found.
		onRefresh();
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
	}

	@Override
	public void onCancel() {
		// Drops the pending tasks held by the base fragment and ends the list's refreshing state.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	@Override
	public void onRefresh() {// 添加一条示例活动并重新设置适配器
		GroupActivityEntity groupActivity = new GroupActivityEntity();
		groupActivity.setContent("我的活动");
		groupActivity.setTime("09月19日 07：00—20：00");
		groupActivity.setLocation("Earth XiAn province");
		groupActivity.setApplyNumber("120");
		groupActivity.setPageViews("220");
		groupActivity.setPraise("320");
		// Appends rather than replaces, so after three refreshes the list holds three identical
		// entries.
		groupActivityList.add(groupActivity);

		// A fresh adapter over the same list is set each time, so the list view redraws all
		// entries.
		adapter = new GroupActivityAdapter(getActivity(), groupActivityList);
		mMmrlvList.setAdapter(adapter);
	}
}
