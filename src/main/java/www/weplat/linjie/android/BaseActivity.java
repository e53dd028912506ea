/*
 * Gives every screen a shared base. onCreate caches the application object and registers a
 * receiver that finishes the page on any broadcast with action "finish". onDestroy cancels tracked
 * tasks, dismisses the loading dialog and then unregisters that receiver. Subclasses call
 * initViews and initEvents themselves after setContentView.
 */
package www.weplat.linjie.android;

import java.util.ArrayList;
import java.util.List;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * 所有页面的基类：提示、加载框、异步任务管理，收到"finish"广播时关闭
 */
public abstract class BaseActivity extends FragmentActivity {
	protected BaseApplication mApplication;
	/**
	 * Holds tasks already started by putAsyncTask, so that clearAsyncTask can cancel them with the
	 * page.
	 */
	private List<AsyncTask<Void, Void, Boolean>> mAsyncTasks = new ArrayList<AsyncTask<Void, Void, Boolean>>();
	private ProgressDialog mLoadingDialog;
	private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BaseApplication) getApplication();
		// Paired with unregisterReceiver in onDestroy, so subclasses must call both supers.
		registerReceiver(mFinishReceiver, new IntentFilter("finish"));
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled first, so none of their onPostExecute callbacks run on a destroyed
		// page; cancel(true) also interrupts a running doInBackground.
		clearAsyncTask();
		dismissLoadingDialog();
		unregisterReceiver(mFinishReceiver);
		super.onDestroy();
	}

	protected abstract void initViews();

	protected abstract void initEvents();

	protected void putAsyncTask(AsyncTask<Void, Void, Boolean> asyncTask) {
		// execute() returns the same task, so the list holds the running task; each task is
		// started at once and can be executed only once.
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

	protected void showLoadingDialog(String text) {
		// The dialog is created on first use and reused, so later calls only change its message.
		if (mLoadingDialog == null) {
			mLoadingDialog = new ProgressDialog(this);
		}
		mLoadingDialog.setMessage(text);
		mLoadingDialog.show();
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void showCustomToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void showLongToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void close() {
		finish();
	}
}
