// Stand-in for the RongCloud IM kit's chat title bar: a horizontal bar with a back label and a title.
package io.rong.imkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {
	private TextView back;
	private TextView title;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		back = new TextView(context);
		back.setText("返回");
		back.setPadding(24, 16, 24, 16);
		title = new TextView(context);
		addView(back);
		addView(title);
	}

	public TextView getTitleTextView() {
		return title;
	}

	public void setOnBackClick(View.OnClickListener listener) {
		back.setOnClickListener(listener);
	}
}
