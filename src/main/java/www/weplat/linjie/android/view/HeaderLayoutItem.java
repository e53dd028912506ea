/*
 * A LinearLayout that inflates the head layout as its child when constructed, then caches the add
 * button found inside it; other header views are reached through findViewByHeaderId.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import www.weplat.linjie.android.R;

public class HeaderLayoutItem extends LinearLayout {

	private LayoutInflater mInflater;
	private View mHeader;
	ImageButton mBtnAdd = null;

	
	public HeaderLayoutItem(Context context) {
		super(context);
		init(context);
	}

	public HeaderLayoutItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		mInflater = LayoutInflater.from(context);
		// Inflated without a parent, so addView below is what places it inside this layout.
		mHeader = mInflater.inflate(R.layout.head, null);
		addView(mHeader);
		initViews();
	}

	public void initViews() {
		// Works only after addView, because findViewById searches this layout's own children.
		mBtnAdd = (ImageButton) findViewById(R.id.head_add);
		
	}
	
	public View findViewByHeaderId(int id) {
		return mHeader.findViewById(id);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
