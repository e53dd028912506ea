/*
 * Shows the nearby-notes comment list: getView builds a row per CommentInfo with nickname,
 * indented text, relative time and avatar, and the avatar click opens OtherProfileSuibiActivity.
 * When a comment replies to another one, getView starts a worker thread that calls
 * SelectCommentById, which starts the SOAP request on a further thread. praiseCommentById then
 * reads the replied-to nickname and posts the final "A回复B说：" text to the UI thread. Row views are
 * cached by position in lmap instead of being recycled. The String fields are shared scratch
 * values that each getView call overwrites.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.util.WebService;

/**
 * 功能：附近随笔的adapter
 */
public class LinjieNoteInfoAdapter extends BaseAdapter {
	/**
	 * Must be an Activity: the constructor casts it to get the inflater, and the reply lookup
	 * later uses it for runOnUiThread.
	 */
	Context context;
	List<CommentInfo> commentInfos;
	LayoutInflater inflater;
	/**
	 * Overwritten for every bound row, so after a scroll they hold the values of the last row
	 * bound, not of any particular visible row.
	 */
	String Name1, MainId;
	String Name2;
	String ReplyCommentID;
	String commentId;
	List<CommentInfo> replyCommentList = null;
	List<String> linjieIdList = new ArrayList<String>();
	private String method_SelectCommentById = "SelectCommentById";
	private String soapAction_SelectCommentById = "http://tempuri.org/" + method_SelectCommentById;

	/**
	 * Maps a list position to the row view first inflated for it; getView ignores convertView and
	 * reuses this view, so one view is kept per position ever shown.
	 */
	HashMap<Integer, View> lmap = new HashMap<Integer, View>();

	public LinjieNoteInfoAdapter(Context context, List<CommentInfo> commentInfos) {
		this.context = context;
		this.commentInfos = commentInfos;
		this.inflater = ((Activity) context).getLayoutInflater();
	}

	@Override
	public int getCount() {
		return commentInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the entry's hashCode, so two equal entries report the same id.
		return commentInfos.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// Returns a null view for a negative position or an empty list.
		if (position < 0 || commentInfos.size() <= 0) {
			return v;
		}
		ViewHolder holder;
		// First visit to a position inflates its row and stores it; later visits reuse it but
		// still rebind all fields below.
		if (lmap.get(position) == null) {
			v = inflater.inflate(R.layout.item_activity_linjienote_lst, null);
			holder = new ViewHolder();

			holder.ivIcon = (ImageView) v.findViewById(R.id.item_activity_linjienote_iv_icon);
			holder.tvName = (TextView) v.findViewById(R.id.item_activity_linjienote_tv_name);
			holder.tvContent = (TextView) v.findViewById(R.id.item_activity_linjienote_tv_content);
            holder.tvTime = (TextView) v.findViewById(R.id.item_activity_linjienote_tv_time);
			holder.replyNametoName = (TextView) v.findViewById(R.id.replyNametoName);
			lmap.put(position, v);
			v.setTag(holder);

		} else {
			v = lmap.get(position);
			holder = (ViewHolder) v.getTag();
		}
		if (commentInfos.size() != 0) {
			ViewHolder holderA = new ViewHolder();

			final CommentInfo commentInfo = (CommentInfo) this.getItem(position);
			holder.tvName.setText(commentInfo.getNickname());
			// Read back from the TextView, so a null nickname shows as empty text.
			Name1 = holder.tvName.getText().toString();
			MainId = commentInfo.getMainId();
			ReplyCommentID = commentInfo.getReplyCommentID();

			commentId = commentInfo.getId();
			// "0" marks a top-level comment; any other value, null included, is treated as a reply
			// id and triggers the lookup.
			if(!"0".equals(ReplyCommentID)){
				System.out.println("调用单个评论查询接口");
				/*调用接口，查询该评论*/
				final String replyId = ReplyCommentID, name1 = Name1;
				final TextView replyView = holder.replyNametoName;
				Thread tt = new Thread() {
					@Override
					public void run() {
						SelectCommentById(replyId, name1, replyView);
					}
				};
				tt.start();

				// The replied-to name is filled in when the lookup answers.
				holder.replyNametoName.setText(Name1 + "回复说：");
				System.out.println("判断回复代号，写入数据");
			}else {
				holder.replyNametoName.setText(Name1 + "说：") ;
			}
			System.out.println("ReplyCommentID"+ReplyCommentID);

			// Eight leading spaces indent the first line of the comment text.
			holder.tvContent.setText("        " + commentInfo.getComment());
			String dbTime = commentInfo.getTime();
			// Drops everything after the first dot, so "10:20:30.500" becomes "10:20:30" before
			// the relative-time conversion; the time must not be null.
			String aa = dbTime.split("\\.")[0];
			WebService webs=new WebService();
			String time=webs.ComputationTime(aa);
			holder.tvTime.setText(time);
			
			//头像    
			ImageLoader.getInstance().displayImage(
					"http://api.app.example/UploadImg/" + commentInfo.getImageurl(), holder.ivIcon);
			holder.ivIcon.setTag(position);
			holder.ivIcon.setOnClickListener(new MyClickedListener(holder, position, commentInfo));
		}

		return v;
	}


	static class ViewHolder {
		ImageView ivIcon; // 头像
		TextView tvName; // 姓名
		TextView replyNametoName ;//回复和被回复者的姓名
		TextView tvContent; // 内容
		TextView tvTime; // 时间


	}

	/**
	 * Carries the row's CommentInfo so a click opens the profile of the person who wrote that
	 * comment.
	 */
	class MyClickedListener implements View.OnClickListener {
		ViewHolder holder;
		int position;
		CommentInfo commentInfo;

		public MyClickedListener(ViewHolder h, int position, CommentInfo commentInfo) {
			this.holder = h;
			this.position = position;
			this.commentInfo = commentInfo;
		}

		@Override
		public void onClick(View v) {
			// Only the avatar id is handled; clicks from any other view do nothing.
			switch (v.getId()) {
			case R.id.item_activity_linjienote_iv_icon:
				Intent intent=new Intent(context,OtherProfileSuibiActivity.class);
            	// Appending "" turns a null nickname or id into the text "null" instead of passing
            	// null.
            	intent.putExtra("name", commentInfo.getNickname()+"");
				intent.putExtra("linjieID",commentInfo.getLinjieid()+"");
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}



	/*根据回复代号，得到回复此条评论的人的姓名*/
	private void SelectCommentById(String replyCommentID, final String name1, final TextView replyView){
		final Map<String , Object> map = new HashMap<String , Object>();
		try {
			// The request parameter name the service reads, used as written.
			map.put("RelyCommentID", replyCommentID);
			Thread thread = new Thread() {
				@Override
				public void run() {
					SoapObject result = WebService.callWebService(method_SelectCommentById, map,
							soapAction_SelectCommentById);
					if (null != result) {
						praiseCommentById(result, name1, replyView);
					}
				}
			};
			thread.start();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the replied-to nickname from the SelectCommentByIdResult property and posts the final
	 * reply text for that row.
	 */
	private void praiseCommentById(SoapObject result, final String name1, final TextView replyView){
		replyCommentList = new ArrayList<CommentInfo>();
		try {
			System.out.println("解析评论的数据");
			// If the result has no such property, getProperty throws; the catch below only logs it
			// and the row keeps its first text.
			SoapObject str = (SoapObject) result.getProperty("SelectCommentByIdResult");
			System.out.println( str.toString() + " 11111");
			
			
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.setNickname("" + str.getProperty("CommentName"));
			Name2 = commentInfo.getNickname();
			System.out.println("Name2的名字"+Name2);
			final String name2 = commentInfo.getNickname(); // not the shared Name2, which another row's lookup may have set
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					replyView.setText(name1 + "回复" + name2 + "说：");
				}
			});
			
		} catch (Exception ex) {
			System.out.println("附近随笔异常"+ex);
		}
	}

}
