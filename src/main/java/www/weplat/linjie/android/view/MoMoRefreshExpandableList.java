/*
 * Adds nothing to MoMoRefreshListView, so it has the same pull-to-refresh behaviour under another
 * type name.
 */
package www.weplat.linjie.android.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 附近群组的下拉刷新列表（分组数据由普通适配器给出，故基于ListView）
 */
public class MoMoRefreshExpandableList extends MoMoRefreshListView {

	public MoMoRefreshExpandableList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
