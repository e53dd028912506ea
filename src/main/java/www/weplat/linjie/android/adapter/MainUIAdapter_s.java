/*
 * Shows a row of member avatars for a list of Grouppeoples. Each row view is recycled through
 * convertView and a ViewHolder. A placeholder image is set first, then Universal Image Loader
 * fetches the avatar from the upload folder URL.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.Grouppeoples;

public class MainUIAdapter_s extends BaseAdapter {
	private static ImageView iv_icon;
	LayoutInflater mInflater = null;
	Context mContext;
	List<Grouppeoples> grouplist;
	private ImageLoader imageLoader; // 图像加载类
	
	private RequestQueue queue;
	@SuppressWarnings("unused")
	private static final String TAG = "MainUIAdapter";

	@SuppressWarnings("unused")
	private LayoutInflater inflater;
	@SuppressWarnings("unused")
	private SharedPreferences sp;

	public MainUIAdapter_s(Context context, List<Grouppeoples> datas) {
		mContext = context;
		grouplist = datas;
		mInflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, but getItem and getItemId still require a non-null
		// list.
		return grouplist == null ? 0 : grouplist.size();
	}

	@Override
	public Object getItem(int position) {
		return grouplist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return grouplist.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The inflater is fetched again from the Activity each time a new row is inflated, so
			// the context must be an Activity.
			mInflater = ((Activity)this.mContext).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.mainscreen_item_s, null);
			holder = new ViewHolder();
			
			holder.mIvAvatar = (ImageView)convertView.findViewById(R.id.iv_main_icon_s);   
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Grouppeoples group = (Grouppeoples)this.getItem(position);
		// Resetting to the placeholder first keeps a recycled view from showing the previous row's
		// avatar while the new one loads.
		holder.mIvAvatar.setImageResource(R.drawable.female_icon);   

		String imagUrl = group.getHeadimageurl();
		// Written with the full class name because the imported ImageLoader is Volley's, not
		// Universal Image Loader's.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance()
				.displayImage("http://api.app.example/UploadImg/"+imagUrl, holder.mIvAvatar);
		
		return convertView;
	}

	class ViewHolder {
		ImageView mIvAvatar; // 头像     
	}
}
