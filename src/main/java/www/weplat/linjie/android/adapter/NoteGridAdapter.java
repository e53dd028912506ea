/*
 * Shows one ImageView per stored image name, building each URL through getImageUrl so a subclass
 * can change the prefix.
 */
package www.weplat.linjie.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.util.WebService;

/**
 * 随笔图片九宫格，urls为图片文件名
 */
public class NoteGridAdapter extends BaseAdapter {
	protected List<String> mUrls;
	private Context mContext;

	public NoteGridAdapter(List<String> urls, Context context) {
		mUrls = urls;
		mContext = context;
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so no cell is requested from it.
		return mUrls == null ? 0 : mUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.useressays_img_item, parent, false);
		}
		// The row layout's root must be an ImageView because the view is cast directly.
		ImageLoader.getInstance().displayImage(getImageUrl(position), (ImageView) convertView);
		return convertView;
	}

	/**
	 * Prefixes the stored file name with WebService.LinjieQImg; MyGridAdapter overrides this
	 * because it stores full URLs.
	 */
	protected String getImageUrl(int position) {
		return WebService.LinjieQImg + mUrls.get(position);
	}
}
