/*
 * Lists groups for the "my groups" screen. Each row shows the group's name, description, online
 * count, manager id and image. Row views are recycled through convertView, with a ViewHolder
 * caching the widgets found on first inflation. The group image is loaded by Universal Image
 * Loader from the group upload folder URL.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.view.HandyTextView;

public class NearByGroupmyAdapter extends BaseAdapter {
	LayoutInflater mInflater = null;
	Context mContext;
	List<NearByGroup> list;

	public NearByGroupmyAdapter(Context context, List<NearByGroup> datas) {
		mContext = context;
		list = datas;
		// Context must be an Activity, since it is cast to get the inflater.
		mInflater = ((Activity) context).getLayoutInflater();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_nearby_group_my, null);
			holder = new ViewHolder();
			holder.mIvAvatar = (ImageView)convertView.findViewById(R.id.user_item_iv_avatar2);
			holder.mHtvName = (HandyTextView)convertView.findViewById(R.id.nearby_group_item_htv_nickname);
			holder.onlineNum = (TextView)convertView.findViewById(R.id.onlineNum);   //群在线人数
			holder.mHtvSign = (HandyTextView)convertView.findViewById(R.id.nearby_group_item_htv_groupsign);  //群描述
			holder.mHtvManagerid = (HandyTextView)convertView.findViewById(R.id.nearby_group_item_htv_managertid);   //群管理员linjieID
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every text field is set on each bind, so a recycled row shows no value from its previous
		// group.
		NearByGroup group = (NearByGroup)this.getItem(position);
		holder.mHtvName.setText(group.getGroupName());
		
		holder.mHtvSign.setText(group.getDescription());
		holder.onlineNum.setText(group.getOnlineNum());
		
		holder.mHtvManagerid.setText(group.getManagerId());
		
		
		
		String imagUrl = group.getImageUrl();
		System.out.println(imagUrl + "imagUrl");
		// The image URL is the group upload folder base plus the stored name. There is no
		// placeholder, so a recycled row can show its old image until the new one loads.
		ImageLoader.getInstance().displayImage("http://api.app.example/UploadGroupsImg/"+imagUrl, holder.mIvAvatar);
		
		
		return convertView;
	}
	
	/**
	 * Caches the widget references found once when a row is inflated.
	 */
	class ViewHolder {
		ImageView mIvAvatar;//群头像
		HandyTextView mHtvName;//群名称
		TextView onlineNum;  //在线人数
		HandyTextView mHtvSign;
		HandyTextView mHtvManagerid;
		HandyTextView mHtvJuli;
		HandyTextView mHtvDescription; //群描述
	}
}
