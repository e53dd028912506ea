/*
 * Lists the user's groups. Each row shows name, type, description, group number and image. Rows
 * are recycled through convertView, with a ViewHolder caching the widgets found on first
 * inflation. Each bind resets the image to a placeholder before Universal Image Loader fetches the
 * group picture from the group upload folder.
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
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.view.HandyTextView;

public class QunzuAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	Context mContext;
	List<NearByGroup> list;

	public QunzuAdapter(Context context, List<NearByGroup> datas) {
		mContext = context;
		list = datas;
		// Context must be an Activity, since it is cast to get the inflater.
		mInflater = ((Activity)context).getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_group_my, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (ImageView)convertView.findViewById(R.id.lst_item_group_icon);
			holder.mHtvName = (HandyTextView)convertView.findViewById(R.id.lst_item_group_name);
			holder.mHtvType = (HandyTextView)convertView.findViewById(R.id.lst_item_group_type);
			holder.mHtvDescription = (HandyTextView)convertView.findViewById(R.id.lst_item_group_description);
			holder.mhtvNo = (HandyTextView)convertView.findViewById(R.id.lst_item_group_no);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// All four text fields are set on every bind, so recycled rows carry nothing over from the
		// previous group.
		NearByGroup group = (NearByGroup)this.getItem(position);
		// Resetting to the placeholder keeps a recycled row from showing another group's image
		// while the new one loads.
		holder.mIvAvatar.setImageResource(R.drawable.female_icon);
		holder.mHtvName.setText(group.getGroupName());
		holder.mHtvType.setText(group.getGroupType());
		holder.mHtvDescription.setText(group.getDescription());
		holder.mhtvNo.setText(group.getGroupNo());
		
		String imagUrl = group.getImageUrl();
		System.out.println(imagUrl + "imagUrl");
		// The URL is the group upload folder base followed by the stored image name.
		ImageLoader.getInstance().displayImage("http://api.app.example/UploadGroupsImg/"+imagUrl, holder.mIvAvatar);
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getItemId still need a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).hashCode();
	}
	/**
	 * Holds the five row widgets found once per inflated row.
	 */
	class ViewHolder {
		ImageView mIvAvatar;
		HandyTextView mHtvName;
		HandyTextView mHtvType;
		HandyTextView mHtvDescription;
		HandyTextView mhtvNo;
	}
}
