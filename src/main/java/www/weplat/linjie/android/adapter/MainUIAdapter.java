/*
 * Fixed grid of six labels; ArrayAdapter given only a layout id needs the root of mainscreen_item
 * to be a TextView.
 */
package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import www.weplat.linjie.android.R;

/**
 * 新建群的类型格子，位置+1即group_type
 */
public class MainUIAdapter extends ArrayAdapter<String> {
	private static final String[] TYPES = { "K歌", "电影", "聚餐", "跳舞", "相亲", "旅游" };

	public MainUIAdapter(Context context) {
		super(context, R.layout.mainscreen_item, TYPES);
	}
}
