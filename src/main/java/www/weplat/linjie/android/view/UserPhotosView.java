/*
 * A LinearLayout with only the layout-inflation constructor; it declares a listener interface that
 * reports the clicked view and its position.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 用户相册栏
 */
public class UserPhotosView extends LinearLayout {

	public UserPhotosView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface onPagerPhotoItemClickListener {
		void onItemClick(View view, int position);
	}
}
