/*
 * Measures the grid with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the height of
 * all its rows and shows every row inside a scrolling parent instead of scrolling itself.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：按全部内容计算高度，放在列表项里时所有行都显示
 */
public class NoScrollGridView extends GridView {

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so the size is shifted right by two
		// to fit the remaining bits; AT_MOST lets the grid stop at its content height.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
