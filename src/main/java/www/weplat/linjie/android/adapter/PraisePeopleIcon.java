/*
 * Shows the avatars of people who liked a post. Each row is a single ImageView, recycled through
 * convertView and a ViewHolder. The image is reset to a placeholder and then loaded from the
 * upload folder URL.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.Grouppeoples;

/**
 * 功能：点赞人头像的adapter
 */
public class PraisePeopleIcon extends BaseAdapter {
	LayoutInflater mInflater = null;
	Context mContext;
	List<Grouppeoples> grouplist;

	public PraisePeopleIcon(Context context, List<Grouppeoples> datas) {
		mContext = context;
		grouplist = datas;
		mInflater = ((Activity)context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getItemId still require a non-null list.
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
			mInflater = ((Activity)this.mContext).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.mainscreen_item_s, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (ImageView)convertView.findViewById(R.id.iv_main_icon_s);   
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Grouppeoples group = (Grouppeoples)this.getItem(position);
		// The placeholder is set first so a recycled row does not briefly show another person's
		// avatar while loading.
		holder.mIvAvatar.setImageResource(R.drawable.female_icon);   
		String imagUrl = group.getHeadimageurl();
		// The URL is the upload folder base plus the person's stored head image name.
		ImageLoader.getInstance().displayImage("http://api.app.example/UploadImg/"+imagUrl, holder.mIvAvatar);

		return convertView;
	}

	class ViewHolder {
		ImageView mIvAvatar; // 头像     
	}
}
