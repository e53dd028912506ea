/*
 * Grid of drawable resource ids for picking a poster; the caller's array is used as given, and
 * getItem returns the id boxed as an Integer.
 */
package www.weplat.linjie.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import www.weplat.linjie.android.R;

/**
 * 活动海报选择格子；posters为海报图片资源，null时用自带的四张
 */
public class PostActivityPosterAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mPosters;

	public PostActivityPosterAdapter(Context context, int[] posters) {
		mContext = context;
		// A null array falls back to four bundled posters, so getCount is then 4.
		mPosters = posters != null ? posters : new int[] { R.drawable.photo_poster1, R.drawable.photo_poster2,
				R.drawable.photo_poster3, R.drawable.photo_poster4 };
	}

	@Override
	public int getCount() {
		return mPosters.length;
	}

	@Override
	public Object getItem(int position) {
		return mPosters[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.poster_adapter_item, parent, false);
		}
		((ImageView) convertView).setImageResource(mPosters[position]);
		return convertView;
	}
}
