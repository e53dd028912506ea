/*
 * Binds a caller-owned list of Grouppeoples to listitem_user rows showing avatar, name and
 * signature, looking each view up on every call instead of caching them.
 */
package www.weplat.linjie.android.adapter;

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
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.util.WebService;

/**
 * 群成员列表：头像、昵称、签名
 */
public class QunchengyuanAdapter extends BaseAdapter {
	private Context mContext;
	private List<Grouppeoples> mPeoples;

	public QunchengyuanAdapter(Context context, List<Grouppeoples> peoples) {
		mContext = context;
		mPeoples = peoples;
	}

	@Override
	public int getCount() {
		return mPeoples.size();
	}

	@Override
	public Object getItem(int position) {
		return mPeoples.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is, and all three views are rewritten below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_user, parent, false);
		}
		Grouppeoples people = mPeoples.get(position);
		ImageView ivAvatar = (ImageView) convertView.findViewById(R.id.user_item_iv_avatar);
		// Resetting to the placeholder before loading keeps a recycled row from showing the
		// previous member's avatar; the URL is WebService.ImageUrl followed by the member's stored
		// path.
		ivAvatar.setImageResource(R.drawable.linjie);
		ImageLoader.getInstance().displayImage(WebService.ImageUrl + people.getHeadimageurl(), ivAvatar);
		((TextView) convertView.findViewById(R.id.user_item_htv_name)).setText(people.getName());
		((TextView) convertView.findViewById(R.id.user_item_htv_sign)).setText(people.getSignature());
		return convertView;
	}
}
