/*
 * Lets horizontal drags pass to child views while vertical drags scroll this view.
 */
package www.weplat.linjie.android.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖向滑动的ScrollView，横向滑动留给子控件
 */
public class VerticalScrollview extends ScrollView {
	private float mDownX, mDownY;

	public VerticalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
