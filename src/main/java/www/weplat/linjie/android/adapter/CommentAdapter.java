/*
 * Shows a caller-owned list of CommentInfo as one text line per comment; the list is kept by
 * reference, so changes appear after notifyDataSetChanged.
 */
package www.weplat.linjie.android.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.entity.CommentInfo;

/**
 * 朋友圈说说下的评论，每行"昵称：内容"
 */
public class CommentAdapter extends BaseAdapter {
	private List<CommentInfo> mComments;
	private Context mContext;

	public CommentAdapter(List<CommentInfo> comments, Context context) {
		mComments = comments;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.friends_circle_comment_item, parent, false);
		}
		// The row layout's root must be a TextView because the view is cast directly; a recycled
		// row is simply overwritten, e.g. nickname A and comment hi show as "A：hi".
		CommentInfo comment = mComments.get(position);
		((TextView) convertView).setText(comment.getNickname() + "：" + comment.getComment());
		return convertView;
	}
}
