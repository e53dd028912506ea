/*
 * Lists group activities, each row showing a picture, text, time, place and three counters from a
 * GroupActivityEntity. getView ignores convertView and keeps one inflated row per position in a
 * map. It returns that row whenever the same position is asked for again, then rebinds it to the
 * current entity. Rows stay in the map for the adapter's lifetime, so memory grows with the number
 * of positions shown.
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

import java.util.HashMap;
import java.util.List;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.GroupActivityEntity;

/**
 * 小组活动列表项
 */
public class GroupActivityAdapter extends BaseAdapter
{
	// 缓冲器
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	Context context;
	List<GroupActivityEntity> groupActivityList;
	LayoutInflater inflater;

	public GroupActivityAdapter(Context context,
			List<GroupActivityEntity> groupActivityList)
	{
		this.context = context;
		this.groupActivityList = groupActivityList;
		// context must be an Activity, because its layout inflater is taken here.
		inflater = ((Activity) context).getLayoutInflater();
	}

	// 重写方法
	@Override
	public int getCount()
	{
		return groupActivityList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return groupActivityList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row ID is the entity's hashCode.
		return groupActivityList.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// An empty list or a negative position gives no view.
		if (position < 0 || groupActivityList.size() <= 0)
		{
			return null;
		}
		ViewHolder holder;
		View view = null;
		// The cache keyed by position, not convertView, decides whether a row is inflated.
		if (null == lmap.get(position))
		// 缓冲区没有该位置的view时新建
		{
			view = inflater.inflate(R.layout.item_groupactivity, null);
			holder = new ViewHolder();
			// 说说图片
			holder.Ivpicture = (ImageView) view
					.findViewById(R.id.item_groupactivity_picture);
			holder.tvContent = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_content);
			holder.tvTime = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_time_tv);
			holder.tvLocation = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_location_tv);
			holder.tvApplyNum = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_apply_number_tv);
			holder.tvPageViewsNum = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_pageviews_tv);
			holder.tvPraiseNum = (TextView) view
					.findViewById(R.id.item_activity_groupactivity_praise_tv);
			lmap.put(position, view);
			view.setTag(holder);
		}
		else
		{
			view = lmap.get(position);// 否则取缓冲的view
			holder = (ViewHolder) view.getTag();
		}
		if (groupActivityList.size() == 0)
		{
			return view;
		}

		// Binding runs for cached rows too, so a position whose entity has changed still shows the
		// current data.
		GroupActivityEntity groupActivity = (GroupActivityEntity) getItem(position);

		// 设置说说图片缩放方式
		holder.Ivpicture.setScaleType(ImageView.ScaleType.FIT_XY);
		// 设置说说图片
		ImageLoader.getInstance().displayImage(
				"http://api.app-host.example/CircleImg/"
						+ "abc00582f9b-8eb9-4eb8-ac49-c9d1eb75778e.png",
				holder.Ivpicture);
		holder.tvContent.setText(groupActivity.getContent());
		holder.tvTime.setText(groupActivity.getTime());
		holder.tvLocation.setText(groupActivity.getLocation());
		holder.tvApplyNum.setText(groupActivity.getApplyNumber());
		holder.tvPageViewsNum.setText(groupActivity.getPageViews());
		holder.tvPraiseNum.setText(groupActivity.getPraise());

		return view;
	}

	class ViewHolder
	{
		ImageView Ivpicture;
		TextView tvContent;
		TextView tvTime;
		TextView tvLocation;
		TextView tvApplyNum;
		TextView tvPageViewsNum;
		TextView tvPraiseNum;
	}

}
