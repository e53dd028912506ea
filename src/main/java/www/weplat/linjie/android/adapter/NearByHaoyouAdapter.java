/*
 * Binds a caller-owned list of Friend to listitem_user_2 rows, keeping each row's views in a
 * ViewHolder stored as the view tag so recycled rows skip findViewById. getView fills the text
 * fields, picks the gender styling and then hands the avatar URL to showAvatar, which a subclass
 * can override to change how images load.
 */
package www.weplat.linjie.android.adapter;

import java.text.DecimalFormat;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;

/**
 * 好友/关注/粉丝列表：头像、昵称、性别年龄、距离、时间、签名、随笔数、粉丝数
 */
public class NearByHaoyouAdapter extends BaseAdapter {
	protected Context mContext;
	private List<Friend> mFriends;

	public NearByHaoyouAdapter(Context context, List<Friend> friends) {
		mContext = context;
		mFriends = friends;
	}

	@Override
	public int getCount() {
		return mFriends.size();
	}

	@Override
	public Object getItem(int position) {
		return mFriends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row caches its views in the tag and a recycled row reads them back, so every field
		// must be set on each call or the previous person's values remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_user_2, parent, false);
			holder = new ViewHolder();
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.user_item_iv_avatar1);
			holder.htvName = (TextView) convertView.findViewById(R.id.user_item_htv_name);
			holder.layoutGender = convertView.findViewById(R.id.user_item_layout_gender);
			holder.ivGender = (ImageView) convertView.findViewById(R.id.user_item_iv_gender);
			holder.htvAge = (TextView) convertView.findViewById(R.id.user_item_htv_age);
			holder.htvDistance = (TextView) convertView.findViewById(R.id.user_item_htv_distance);
			holder.htvTime = (TextView) convertView.findViewById(R.id.user_item_htv_time);
			holder.htvSign = (TextView) convertView.findViewById(R.id.user_item_htv_sign);
			holder.htvNote = (TextView) convertView.findViewById(R.id.user_item_htv_note);
			holder.htvFans = (TextView) convertView.findViewById(R.id.user_item_htv_fans);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Friend friend = mFriends.get(position);
		holder.htvName.setText(friend.getNickname());
		// Only the exact string 女 selects the female styling; anything else, null included, shows
		// male.
		boolean female = "女".equals(friend.getSex());
		holder.layoutGender.setBackgroundResource(female ? R.drawable.bg_gender_famal : R.drawable.bg_gender_male);
		holder.ivGender.setImageResource(female ? R.drawable.ic_user_famale : R.drawable.ic_user_male);
		holder.htvAge.setText(friend.getAge());
		// getJuli must parse as a float; the pattern keeps two decimals, e.g. 1.5 shows 1.50km and
		// 12 shows 12.00km.
		holder.htvDistance.setText(new DecimalFormat("##0.00").format(Float.valueOf(friend.getJuli())) + "km");
		holder.htvTime.setText(friend.getUpdateTime());
		holder.htvSign.setText(friend.getSignature());
		holder.htvNote.setText(friend.getLinjieQNum());
		holder.htvFans.setText(friend.getFansNum());
		// The placeholder is set before loading so a recycled row does not show the previous
		// person's avatar while the new one loads.
		holder.ivAvatar.setImageResource(R.drawable.linjie);
		showAvatar(WebService.ImageUrl + friend.getImageUrl(), holder.ivAvatar);
		return convertView;
	}

	/**
	 * Default avatar loading; NearByFriendAdapter overrides this to add a file cache.
	 */
	protected void showAvatar(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	static class ViewHolder {
		ImageView ivAvatar;
		TextView htvName;
		View layoutGender;
		ImageView ivGender;
		TextView htvAge;
		TextView htvDistance;
		TextView htvTime;
		TextView htvSign;
		TextView htvNote;
		TextView htvFans;
	}
}
