/*
 * Base for fragments that start background work. onCreateView fills mContext from the host
 * activity when the three-argument constructor did not set it, runs initViews, initEvents and init
 * in that order, and returns mView, so mView must be assigned by then. Tasks passed to
 * putAsyncTask are cancelled in onDestroy.
 */
package www.weplat.linjie.android;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 碎片基类：子类在onCreateView中设置mView，由此依次调用initViews、initEvents、init
 */
public abstract class BaseFragment extends Fragment {
	protected BaseApplication mApplication;
	protected Activity mActivity;
	protected Context mContext;
	protected View mView;
	private List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();

	/**
	 * With this constructor mApplication and mActivity stay null; only mContext is filled in
	 * later, by onCreateView.
	 */
	public BaseFragment() {
		super();
	}

	public BaseFragment(BaseApplication application, Activity activity, Context context) {
		mApplication = application;
		mActivity = activity;
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mContext == null) {
			mContext = getActivity();
		}
		initViews();
		initEvents();
		init();
		return mView;
	}

	@Override
	public void onDestroy() {
		clearAsyncTask();
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected abstract void init();

	/**
	 * Searches mView, so it works only after mView is assigned; before that it throws
	 * NullPointerException.
	 */
	protected View findViewById(int id) {
		return mView.findViewById(id);
	}

	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		mAsyncTasks.add(asyncTask.execute());
	}

	protected void clearAsyncTask() {
		for (AsyncTask<Void, Void, Boolean> task : mAsyncTasks) {
			if (task != null && !task.isCancelled()) {
				task.cancel(true);
			}
		}
		mAsyncTasks.clear();
	}

	protected void showCustomToast(String text) {
		// Uses getActivity(), so the fragment must be attached.
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}
}
