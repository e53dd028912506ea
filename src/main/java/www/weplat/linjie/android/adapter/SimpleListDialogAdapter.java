/*
 * One text row per string; the root of listitem_dialog must be a TextView, and the given array
 * fixes the size, so add or remove throws UnsupportedOperationException.
 */
package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import www.weplat.linjie.android.R;

/**
 * 对话框列表：每行一段文字
 */
public class SimpleListDialogAdapter extends ArrayAdapter<String> {

	public SimpleListDialogAdapter(Context context, String[] datas) {
		super(context, R.layout.listitem_dialog, datas);
	}
}
