/*
 * Lists the user's own notes (Dynamic entries) with avatar, name, relative time, an optional
 * picture, and either the note text or a like icon. Row views are recycled through convertView and
 * a ViewHolder. Each bind resets the visibility of the optional parts before showing the ones this
 * entry needs.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.util.WebService;

/**
 * 功能：我的随笔的adapter
 */
public class MyNoteAdapter extends BaseAdapter {
	Context context;
	List<Dynamic> dynamics;
	LayoutInflater inflater;

	/**
	 * The list must be non-null, since its entries are logged here and its size is read in every
	 * count call.
	 */
	public MyNoteAdapter(Context context, List<Dynamic> dynamics) {
		this.context = context;
		this.dynamics = dynamics;
		this.inflater = ((Activity) context).getLayoutInflater();
		for(int i = 0 ; i<dynamics.size(); i++){
			System.out.println("提到数据"+dynamics.get(i).toString());
		}
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return dynamics.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// Returns a null view for a negative position or an empty list.
		if (position < 0 || dynamics.size() <= 0) {
			return v;
		}
		
		ViewHolder holder;

		if (convertView == null) {
			v = inflater.inflate(R.layout.item_my_note_lst, null);
			holder = new ViewHolder();

			holder.ivIcon = (ImageView) v.findViewById(R.id.item_my_note_iv_icon);
			holder.tvName = (TextView) v.findViewById(R.id.item_my_note_tv_name);
			holder.tvContent = (TextView) v.findViewById(R.id.item_my_note_tv_content);
            holder.tvTime = (TextView) v.findViewById(R.id.item_my_note_tv_time);
			holder.ivImage = (ImageView) v.findViewById(R.id.item_my_note_iv_linjieqimg);
            holder.ivZan = (ImageView) v.findViewById(R.id.item_my_note_iv_zan);
            holder.frameLayout = (FrameLayout) v.findViewById(R.id.user_item_layout_linjieqimg);

			v.setTag(holder);

		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		final Dynamic temp = (Dynamic) this.getItem(position);
		ImageLoader.getInstance().displayImage(
				"http://api.app.example/UploadImg/" + temp.getUrl(), holder.ivIcon);
		
		holder.tvName.setText(temp.getName());
		
		String dbTime = temp.getTime();
		// Keeps the part before the first dot, e.g. "10:20:30.500" becomes "10:20:30"; the time
		// must not be null.
		String aa = dbTime.split("\\.")[0];
		WebService webs=new WebService();
		String time=webs.ComputationTime(aa);
		holder.tvTime.setText(time);
		//图片
		if (temp.getLinjieQimg() != null) {
			ImageLoader.getInstance().displayImage(
					"http://api.app.example/LinjieQImg/" + temp.getLinjieQimg(), holder.ivImage);
		}
		// newTypeid：1表示语句，2表示赞
		holder.ivZan.setVisibility(View.GONE);
		holder.tvContent.setVisibility(View.GONE);
		if("2".equals(temp.getNewTypeid())){
			holder.ivZan.setVisibility(View.VISIBLE);
		}else if("1".equals(temp.getNewTypeid())){
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(temp.getContent());
		}
		// A null or empty image name hides the image frame.
		if(temp.getLinjieQimg() == null || temp.getLinjieQimg().equals("")){
			holder.frameLayout.setVisibility(View.GONE);
		} else {
			holder.frameLayout.setVisibility(View.VISIBLE);
		}

		
		return v;
	}

	/**
	 * Holds the views found once when a row is inflated, so rebinding a recycled row needs no
	 * lookups.
	 */
	class ViewHolder {
		ImageView ivIcon; // 头像
		TextView tvName; // 姓名
		TextView tvContent; // 内容
		TextView tvTime; // 时间

		ImageView ivImage;// 图片
		ImageView ivZan; // 赞

		FrameLayout frameLayout;
	}
}
