package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import www.weplat.linjie.android.R;

/**
 * 对话框列表：每行一段文字
 */
public class SimpleListDialogAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mDatas;

	public SimpleListDialogAdapter(Context context, String[] datas) {
		mContext = context;
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.length;
	}

	@Override
	public Object getItem(int position) {
		return mDatas[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_dialog, parent, false);
		}
		((TextView) convertView).setText(mDatas[position]);
		return convertView;
	}
}
