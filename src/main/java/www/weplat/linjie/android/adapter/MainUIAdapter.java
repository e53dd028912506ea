package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import www.weplat.linjie.android.R;

/**
 * 新建群的类型格子，位置+1即group_type
 */
public class MainUIAdapter extends BaseAdapter {
	private static final String[] TYPES = { "K歌", "电影", "聚餐", "跳舞", "相亲", "旅游" };
	private Context mContext;

	public MainUIAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return TYPES.length;
	}

	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mainscreen_item, parent, false);
		}
		((TextView) convertView).setText(TYPES[position]);
		return convertView;
	}
}
