/*
 * Adds pull-to-refresh to a ListView using a non-selectable header row with a title, progress bar
 * and cancel button. onTouchEvent tracks a downward drag that starts while the list is at its top.
 * When the finger lifts past a threshold, it calls onManualRefresh. The list then stays in the
 * refreshing state and ignores pulls until the caller calls onRefreshComplete.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import www.weplat.linjie.android.R;

/**
 * 下拉刷新列表：头部在下拉或刷新时显示，刷新中可点取消
 */
public class MoMoRefreshListView extends ListView {
	private View mLayoutContainer;
	private TextView mHtvTitle;
	private View mIvCancel;
	private View mPbLoading;
	/**
	 * While true, touches do not change the header. Only onRefreshComplete clears it; the cancel
	 * button does not.
	 */
	private boolean mRefreshing;
	/**
	 * -1 means no drag start is recorded; any value of zero or more is the start point.
	 */
	private float mDownY = -1;
	/** 下拉超过此距离松开即刷新 */
	private final float mPullDistance;
	private OnRefreshListener mOnRefreshListener;
	private OnCancelListener mOnCancelListener;

	public MoMoRefreshListView(Context context) {
		this(context, null);
	}

	public MoMoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp in pixels: on a density-2 screen the pull must exceed 120px.
		mPullDistance = 60 * getResources().getDisplayMetrics().density;
		View header = LayoutInflater.from(context).inflate(R.layout.include_pull_to_refreshing_header, this, false);
		mLayoutContainer = header.findViewById(R.id.refreshing_header_layout_container);
		mHtvTitle = (TextView) header.findViewById(R.id.refreshing_header_htv_title);
		mPbLoading = header.findViewById(R.id.refreshing_header_pb_loading);
		mIvCancel = header.findViewById(R.id.refreshing_header_iv_cancel);
		mIvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnCancelListener != null) {
					mOnCancelListener.onCancel();
				}
			}
		});
		addHeaderView(header, null, false);
	}

	private void showHeader(boolean visible, String title, boolean refreshing) {
		mLayoutContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
		mHtvTitle.setText(title);
		mPbLoading.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		mIvCancel.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Away from the top, any recorded start is dropped, so a pull only counts from a
				// point where the first row was visible.
				if (getFirstVisiblePosition() != 0) {
					mDownY = -1;
				} else if (mDownY < 0) {
					// The first event seen at the top becomes the start, so a drag that scrolls
					// back to the top begins the pull there.
					mDownY = ev.getY();
				} else {
					boolean pulled = ev.getY() - mDownY > mPullDistance;
					showHeader(ev.getY() > mDownY, pulled ? "松开刷新" : "下拉刷新", false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a lift, not a cancel, can trigger a refresh: with a start at 100 and a
				// threshold of 120, lifting at 230 refreshes, while lifting at 200 does not.
				boolean release = mDownY >= 0 && ev.getAction() == MotionEvent.ACTION_UP
						&& ev.getY() - mDownY > mPullDistance;
				mDownY = -1;
				showHeader(false, "", false);
				// With no refresh listener set, a release only hides the header and never enters
				// the refreshing state.
				if (release && mOnRefreshListener != null) {
					onManualRefresh();
				}
				break;
			}
		}
		// The event always reaches ListView, so the list keeps scrolling normally during a pull.
		return super.onTouchEvent(ev);
	}

	/** 显示刷新头部并回调onRefresh */
	public void onManualRefresh() {
		mRefreshing = true;
		showHeader(true, "正在刷新...", true);
		// Jumps to position 0, the header row, so the refreshing header is in view.
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showHeader(false, "", false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public void setOnCancelListener(OnCancelListener l) {
		mOnCancelListener = l;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnCancelListener {
		void onCancel();
	}
}
