/*
 * Builds the title bar by inflating a layout in init, then lets callers set the title and its
 * click action or swap the title for a search box. init must run first, because the other methods
 * use the views it looks up and would otherwise find null fields.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.weplat.linjie.android.R;

/**
 * 标题栏：标题，点击标题回调onMiddleImageButtonClickListener；可切换为搜索框
 */
public class HeaderLayout extends LinearLayout {
	private TextView mHtvTitle;
	private EditText mEtSearch;

	public enum HeaderStyle {
		DEFAULT_TITLE
	}

	public HeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(HeaderStyle style) {
		// Clearing the children first makes a repeat call replace the bar instead of adding a
		// second one.
		removeAllViews();
		View header = LayoutInflater.from(getContext()).inflate(R.layout.common_headerbar, this, false);
		addView(header);
		mHtvTitle = (TextView) header.findViewById(R.id.header_htv_title);
		mEtSearch = (EditText) header.findViewById(R.id.header_et_search);
	}

	public void setDefaultTitle(CharSequence title, final onMiddleImageButtonClickListener listener) {
		mHtvTitle.setText(title);
		// A null listener clears the click handler, so the title stops responding to taps.
		mHtvTitle.setOnClickListener(listener == null ? null : new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
	}

	public void showSearch() {
		mHtvTitle.setVisibility(View.GONE);
		mEtSearch.setVisibility(View.VISIBLE);
		mEtSearch.requestFocus();
	}

	public interface onMiddleImageButtonClickListener {
		void onClick();
	}
}
