/*
 * Binds the "about me" feed, a list of Dynamic records, into list rows and handles the actions
 * those rows offer. getView fills a row through its ViewHolder. Praise rows (type "2") start a
 * background GetLinJieQPraise SOAP call, and its result comes back through the Handler and is
 * written into the row only if the row still shows the same post. Tapping reply stores the target
 * post and comment IDs in adapter fields and opens a ReplyCommentPopupWindow. Its send button
 * reads those fields and posts PostEssayComment on another thread, and the Handler reports the
 * outcome as a toast, so a row click must open the popup before a send can use those fields.
 */
package www.weplat.linjie.android.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.entity.ReplyEssay;
import www.weplat.linjie.android.popupwindow.ReplyCommentPopupWindow;
import www.weplat.linjie.android.util.WebService;

/**
 * 与我相关列表项
 */
public class AboutmeAdapter extends BaseAdapter
{
	/**
	 * ID of the post being replied to; set when a reply popup is opened from a row and read when
	 * the popup's send button is pressed.
	 */
	private String linjieQid;//评论的说说ID
	List<Dynamic> dynamics;
	private List<ReplyEssay> replyEssays;
	/**
	 * Holder of the row most recently bound in getView, since every getView call overwrites it;
	 * the popup send handler passes this one to the reply call.
	 */
	ViewHolder holder;
	// 获取点赞Service变量
	private String method_GetLinJieQPraise = "GetLinJieQPraise";
	/**
	 * The SOAP action is the service namespace followed by the method name; PostEssayComment below
	 * is paired the same way.
	 */
	private String soapAction_GetLinJieQPraise = "http://tempuri.org/"
			+ method_GetLinJieQPraise;

	// 发送回复内容
	private String essayCommentId;// 回复评论ID
	private String RContent; // 回复的内容
	private ReplyCommentPopupWindow commentPopupWindow; // 评论弹出框
	private String method_PostEssayComment = "PostEssayComment";
	private String soapAction_PostEssayComment = "http://tempuri.org/"
			+ method_PostEssayComment;

	Context context;
	/**
	 * Views inflated by setData, one per praiser.
	 */
	View[] viewPraiseName;

	/**
	 * context must be an Activity, because rows are inflated through its layout inflater and the
	 * reply popup is anchored to its R.id.main view.
	 */
	public AboutmeAdapter(Context context, List<Dynamic> dynamics)
	{
		this.context = context;
		this.dynamics = dynamics;
	}

	@Override
	public int getCount()
	{
		return dynamics.size();
	}

	@Override
	public Object getItem(int position)
	{
		return dynamics.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the Dynamic's hashCode as the row ID, so IDs follow the entity's equals/hashCode
		// rather than the position.
		return dynamics.get(position).hashCode();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Returns no view for an empty list or a negative position.
		if ((dynamics.size() <= 0) || position < 0)
		{
			return null;
		}
		// Inflates a row and looks up its child views only when no recycled row is given; a
		// recycled row brings its ViewHolder back from its tag.
		if (convertView == null)
		{
			convertView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_activity_aboutme, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.item_activity_aboutme_iv_icon);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.item_activity_aboutme_tv_name);
			holder.tvPraiseme = (TextView) convertView
					.findViewById(R.id.item_activity_about_tv_praiseme);
			holder.tvSoPraise = (TextView) convertView
					.findViewById(R.id.item_activity_aboutme_tv_sopraise);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.item_activity_about_tv_time);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.item_activity_about_tv_reply);
			holder.tvReplyContent = (TextView) convertView
					.findViewById(R.id.item_activity_about_tv_content);

			holder.ivLjQImg = (ImageView) convertView
					.findViewById(R.id.item_activity_aboutme_iv_linjieqimg);
			holder.tvLjQContent = (TextView) convertView
					.findViewById(R.id.item_activity_aboutme_iv_linjieqcontent);
			holder.llReply = (LinearLayout) convertView
					.findViewById(R.id.item_activity_aboutme_ll_reply);

			holder.tvComment = (TextView) convertView
					.findViewById(R.id.item_activity_aboutme_tv_comment);
			holder.tvCommentName = (TextView) convertView
					.findViewById(R.id.item_activity_aboutme_tv_comment_name);
			holder.llComment = (LinearLayout) convertView
					.findViewById(R.id.item_activity_aboutme_ll_comment);

			holder.llPraiseName = (LinearLayout) convertView
					.findViewById(R.id.item_activity_aboutme_ll_praisename);
			holder.llPraise = (LinearLayout) convertView
					.findViewById(R.id.item_activity_aboutme_ll_praise);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();

		}
		Dynamic dynamic = (Dynamic) getItem(position);

		ImageLoader.getInstance().displayImage(
				"http://api.app-host.example/UploadImg/" + dynamic.getUrl(),
				holder.ivIcon);
		holder.tvName.setText(dynamic.getName());
		// Clears any listener left by a praise row on this recycled view, so the name is clickable
		// only where the praise branch sets it again.
		holder.tvName.setOnClickListener(null);
		// Type "2" is a praise notice: the praiser list is fetched asynchronously and the comment
		// part is hidden. Type "1" is a comment notice with the praise parts hidden. Any other
		// type changes no visibility, so the row keeps whatever the recycled view last showed.
		if ("2".equals(dynamic.getNewTypeid()))
		{ // 赞
			// Tags tvSoPraise with this post's ID before the request starts, so the handler can
			// drop a late result meant for an earlier post on the same recycled row.
			getLinJieQPraise(dynamic.getLinjieQid(), holder);
			holder.tvPraiseme.setVisibility(View.VISIBLE);
			holder.llPraise.setVisibility(View.VISIBLE);
			holder.llPraiseName.setVisibility(View.VISIBLE); // 显示说说点赞人名
			holder.tvReplyContent.setVisibility(View.GONE);
			holder.llComment.setVisibility(View.GONE);
			holder.tvPraiseme.setTag(position);
			holder.tvPraiseme.setOnClickListener(new MyClick(position, holder,
					dynamic));
			holder.tvName.setTag(position);
			holder.tvName.setOnClickListener(new MyClick(position, holder,
					dynamic));
		}
		else if ("1".equals(dynamic.getNewTypeid()))
		{ // 评
			// INVISIBLE keeps the space of the praise parts in the layout, unlike GONE.
			holder.tvPraiseme.setVisibility(View.INVISIBLE);
			holder.llPraise.setVisibility(View.INVISIBLE);
			holder.tvReplyContent.setVisibility(View.VISIBLE);
			holder.llComment.setVisibility(View.VISIBLE);
			holder.tvCommentName.setTag(position);
			holder.tvCommentName.setOnClickListener(new MyClick(position,
					holder, dynamic));
		}
		holder.tvReplyContent.setText(dynamic.getContent());
		// The image request is made even for an empty name; the visibility set below decides
		// whether the view shows.
		ImageLoader.getInstance().displayImage(
				"http://api.app-host.example/CircleImg/" + dynamic.getLinjieQimg(),
				holder.ivLjQImg);
		if ("".equals(dynamic.getLinjieQimg())
				|| dynamic.getLinjieQimg() == null)
		{ // 如果图片为空，隐藏控件
			holder.ivLjQImg.setVisibility(View.GONE);
		}
		else
		{
			holder.ivLjQImg.setVisibility(View.VISIBLE);
		}
		holder.tvCommentName.setText(dynamic.getName());
		holder.tvComment.setText(dynamic.getContent());
		// Example: "2015-12-31T15:54:21.4701313" is shown as "12月31日 15:54".
		holder.tvTime.setText(parseData(dynamic.getTime()));
		holder.tvLjQContent.setText(dynamic.getLinjieQContent());
		// The tag stores the current position so that MyClick can compare it with the position it
		// was built with.
		holder.tvReply.setTag(position);
		holder.tvReply.setOnClickListener(new MyClick(position, holder,
				dynamic));
		return convertView;
	}

	private void openKeyboard(Handler mHandler, final int time)
	{
		// Runs after the given delay on the handler's thread. toggleSoftInput shows the keyboard
		// when it is hidden and hides it when it is shown.
		mHandler.postDelayed(new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, time);
	}

	/**
	 * 判空
	 */
	private boolean isNull(EditText et)
	{
		// Whitespace-only input counts as empty because of trim.
		String text = et.getText().toString().trim();
		if (text != null && text.length() > 0)
		{ // 不为空
			return false;
		}
		return true;
	}

	/**
	 * 时间处理 2015-12-31T15:54:21.4701313 转 12月31日 15:54
	 */
	private String parseData(String data)
	{
		// Each part below first turns "+" into "." and cuts at the first ".", which drops
		// fractional seconds and an offset such as "+08:00", then swaps "T" for a space. For
		// "2015-12-31T15:54:21.4701313" this gives "2015-12-31 15:54:21", so the hour is "15", the
		// minute "54" and the date "2015-12-31". Input without "T" or ":" makes the index lookups
		// throw.
		Calendar.getInstance();
		// 时
		String time = data.replace("+", ".").split("\\.")[0].replace("T", " ").split(":")[0]
				.split(" ")[1];
		// 分
		String time2 = data.replace("+", ".").split("\\.")[0].replace("T", " ").split(":")[1];

		// The date part split on "-" supplies the month and day, e.g. "12" and "31" become
		// "12月31日".
		String yearmonthday = data.replace("+", ".").split("\\.")[0].replace(
				"T", " ").split(" ")[0];
		// 月日处理
		String monthday = yearmonthday.split("-")[1] + "月"
				+ yearmonthday.split("-")[2] + "日";
		// 年拼接
		String yearmonthday2 = yearmonthday.split("-")[0].equals(Integer.valueOf(1))?yearmonthday.split("-")[0] + "年":"";
		return yearmonthday2+monthday + " " + time + ":" + time2;
	}

	/**
	 * 动态添加控件
	 */
	@SuppressLint("InflateParams")
	private void setData(List<Praise> praises, ViewHolder holder)
	{
		// 点赞人
		for (int i = 0; i < praises.size(); i++)
		{
			viewPraiseName = new View[praises.size()];
			viewPraiseName[i] = ((Activity) context).getLayoutInflater()
					.inflate(R.layout.item_linearlayout_praisename, null);
			// 点赞人姓名
			TextView tvName = (TextView) viewPraiseName[i]
					.findViewById(R.id.item_linearlayout_praisename_tv_name);
			// 点赞人姓名添加频号
			if (i == praises.size() - 1)
			{
				// The last name gets no trailing "、", so praisers A, B and C show as "A、", "B、",
				// "C".
				tvName.setText(praises.get(i).getPraiseName());
			}
			else
			{
				tvName.setText((praises.get(i).getPraiseName() + "、"));
			}
			final Praise praise = praises.get(i);
			// Tapping a praiser's view toasts the name, then opens that praiser's profile with
			// their name and praise ID.
			viewPraiseName[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// 获取点赞人的姓名和邻街调到他的主页
					Toast.makeText(context, praise.getPraiseName(),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context,
							OtherProfileSuibiActivity.class);
					intent.putExtra("name", praise.getPraiseName());
					intent.putExtra("linjieID", praise.getPraiseID());
					context.startActivity(intent);
				}
			});
			holder.llPraiseName.addView(viewPraiseName[i]);
		}
		// Example: three praisers give "等3人觉得赞".
		holder.tvSoPraise.setText("等" + praises.size() + "人觉得赞");
	}

	/**
	 * 获取点赞人
	 */
	private void getLinJieQPraise(String linjieQId, final ViewHolder holder)
	{
		// LinJieQID is the parameter name sent with the SOAP call; the worker thread reads this
		// map later.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LinJieQID", linjieQId);
		// The tag set here is the very String object sent in the message, which the handler
		// compares by reference.
		holder.tvSoPraise.setTag(linjieQId);

		new Thread()
		{
			@Override
			public void run()
			{
				// The network call runs off the UI thread; its results reach the views only
				// through the Handler.
				SoapObject linjieQsoapObject = WebService.callWebService(
						method_GetLinJieQPraise, map, soapAction_GetLinJieQPraise);
				// A null response sends no message, so the row keeps the text it had.
				if (linjieQsoapObject != null)
				{
					List<Praise> praises = parsePraise(linjieQsoapObject);
					Message msg = new Message();
					msg.what = 1;
					// The message carries the holder, the post ID it was requested for and the
					// parsed list, in that order.
					msg.obj = new Object[] { holder, linjieQId, praises };
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 获取回复评论
	 */
	private void getReplyLinjieQuanComment(String essayID, ViewHolder holder,
			String content, String replyCode)
	{
		System.out.println("调用回复评论WebService");
		final String contentCode = CommentActivity.resultCode; // 回复人的代号ID
		final String CommentID = MainTabActivity.linjieID; // 回复人的邻街号

		System.out.println("回复代号Code：" + replyCode);
		System.out.println("回复人的邻街号：" + MainTabActivity.linjieID);
		System.out.println("回复的说说ID：" + essayID);
		System.out.println("回复的内容：" + content);

		// Keys are the PostEssayComment parameter names; replyCode is the comment ID being
		// answered, taken from the row when the reply popup was opened.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("EssayID", essayID);
		map.put("LinjieNO", CommentID);
		map.put("Contert", content);
		map.put("EssayCommentId", replyCode);
		// 创建耗时操作线程
		new Thread()
		{
			@Override
			public void run()
			{
				SoapObject postTravellogCommentSoapObject = WebService
						.callWebService(method_PostEssayComment, map,
								soapAction_PostEssayComment);
				if (postTravellogCommentSoapObject != null)
				{
					// 发送一个handler消息发送成功
					Message msg = new Message();
					msg.what = 2;
					msg.obj = postTravellogCommentSoapObject;
					handler.sendMessage(msg);
				}
				else
				{
					// A null response is sent as what=2 with no object, which the handler reports
					// as a failed reply.
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 解析返回数据:点赞人
	 */
	private List<Praise> parsePraise(SoapObject soapObject)
	{
		Praise praise = null;
		List<Praise> list = new ArrayList<Praise>();
		// Reads GetLinJieQPraiseResult, then its second child. When that child prints as
		// "anyType{}" it is an empty element and the list stays empty; otherwise its first child
		// holds one item per praiser.
		SoapObject GetFansListResultObject = (SoapObject) soapObject
				.getProperty("GetLinJieQPraiseResult");
		SoapObject VSList = (SoapObject) GetFansListResultObject
				.getProperty(1);
		if (!"anyType{}".equals(VSList.toString()))
		{
			SoapObject StringResultDt = (SoapObject) VSList.getProperty(0);
			for (int i = 0; i < StringResultDt.getPropertyCount(); i++)
			{
				SoapObject item = (SoapObject) StringResultDt.getProperty(i);
				System.out.println(item + "   点赞  item");
				praise = new Praise();
				// Appending "" turns each property into its String form.
				praise.setId(item.getProperty("ID") + "");
				praise.setLinjieQid(item.getProperty("LinJieQID") + "");
				praise.setPraiseID(item.getProperty("PraiseID") + "");
				praise.setPraiseName(item.getProperty("PraiseName") + "");
				list.add(praise);
			}
			return list;
		}
		return list;
	}

	private void replyView(Context context)
	{
		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams linPraParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		// 回复人邻街号
		TextView replyTV1 = new TextView(context);
		replyTV1.setText(MainTabActivity.linjieID);
		linearLayout.addView(replyTV1);
		// 回复与内容之间标识
		TextView replyTV2 = new TextView(context);
		replyTV1.setText(": ");
		linearLayout.addView(replyTV2);
		// 回复内容
		TextView replyTV3 = new TextView(context);
		replyTV1.setText(RContent);
		linearLayout.addView(replyTV3);
		holder.llComment.addView(linearLayout, linPraParams);

	}

	/**
	 * 给TextView控件添加点击事件
	 */
	class MyClick implements View.OnClickListener
	{
		ViewHolder holder;
		int position;
		Dynamic dynamic;

		/**
		 * Each listener captures the row's position, holder and item at bind time; getView creates
		 * new ones on each bind for the views it sets them on.
		 */
		public MyClick(int position, ViewHolder holder, Dynamic dynamic)
		{
			this.dynamic = dynamic;
			this.holder = holder;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Dispatches on the clicked view's ID, since one class serves the reply, name and
			// comment-name views.
			switch (v.getId())
			{
			// 说说回复
			case R.id.item_activity_about_tv_reply:
				// Compares the captured position with the position tvReply is tagged with now;
				// both are written by the bind that created this listener.
				if (position == Integer.valueOf(holder.tvReply.getTag()
						.toString()))
				{ // 判断是否是该我回复说说
					// 获取回复评论ID
					essayCommentId = dynamic.getEssayCommentid();
					// These fields are what itemsOnClick sends when the user presses send.
					linjieQid = dynamic.getLinjieQid();
					String replyName = dynamic.getName();
					// The popup reports clicks on its send button to itemsOnClick, and it is shown
					// at the bottom of the Activity's R.id.main view.
					commentPopupWindow = new ReplyCommentPopupWindow(
							(Activity) context, itemsOnClick);
					commentPopupWindow.mEdtReply.setHint("回复" + replyName + ":");
					commentPopupWindow.showAtLocation(
							(View) ((Activity) context).findViewById(R.id.main),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					// 弹出小键盘
					openKeyboard(new Handler(), 0);
				}
				break;
			// 进入邻街友空间
			case R.id.item_activity_aboutme_tv_name:
				// A praise notice opens the sender's profile, passing the name and Fromid as
				// linjieID.
				Intent intent = new Intent(context,
						OtherProfileSuibiActivity.class);
				intent.putExtra("name", dynamic.getName());
				intent.putExtra("linjieID", dynamic.getFromid());
				context.startActivity(intent);
				break;
			// 说说评论者名跳转
			case R.id.item_activity_aboutme_tv_comment_name:
				// A comment row's name opens the same profile target as the name case.
				Intent intentComment = new Intent(context,
						OtherProfileSuibiActivity.class);
				intentComment.putExtra("name", dynamic.getName());
				intentComment.putExtra("linjieID", dynamic.getFromid());
				context.startActivity(intentComment);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * popupwindow 发送监听
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.item_activity_comment_btn_send:
				// Empty or blank input shows a toast and leaves the popup open.
				if (isNull(commentPopupWindow.mEdtReply))
				{
					Toast.makeText(context, "不能为空", Toast.LENGTH_SHORT).show();
					break;
				}
				// The text is sent untrimmed; only the empty check trims it.
				RContent = commentPopupWindow.mEdtReply.getText().toString();
				System.out.println("输入的内容为：" + RContent);
				// 关闭弹出框
				commentPopupWindow.dismiss();
				// 调用回复WebService
				getReplyLinjieQuanComment(linjieQid, holder, RContent,
						essayCommentId);
				// This toast only announces the send; the result arrives later as message 2.
				Toast.makeText(context, "正在发送", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
	// 消息机制
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		// The no-argument Handler is bound to the looper of the thread that builds the adapter, so
		// messages from both worker threads are handled on that thread, where views can be
		// changed.
		@Override
		public void handleMessage(Message msg)
		{
			// what=1 carries the praisers for a row; what=2 carries the reply result.
			switch (msg.what)
			{
			case 1:
			{
				// 说说点赞人
				Object[] data = (Object[]) msg.obj;
				ViewHolder holder = (ViewHolder) data[0];
				@SuppressWarnings("unchecked")
				List<Praise> praises = (List<Praise>) data[2];
				// The reference comparison with the tag works because getLinJieQPraise stored the
				// same String object in both places. A row rebound to another post has a different
				// tag, and the stale list is ignored.
				if (data[1] != holder.tvSoPraise.getTag())
				{
					break;
				}
				// getPraiseName throws on an empty list. The catch then clears tvSoPraise.
				holder.llPraiseName.setVisibility(View.GONE);
				try
				{
					// Example: praisers A and B give "A,B等2人觉得赞".
					holder.tvSoPraise.setText(getPraiseName(praises)
							+ "等" + praises.size() + "人觉得赞");
				}
				catch (Exception e)
				{
					holder.tvSoPraise.setText("");
				}
			}
				break;
			case 2:
			{
				// 说说回复评论
				SoapObject postNewsCommentResultObject = (SoapObject) msg.obj;
				if (postNewsCommentResultObject != null)
				{
					String resultObject = postNewsCommentResultObject.getProperty(
									"PostEssayCommentResult").toString();
					System.out.println("回复代号Code:" + resultObject);
					// The reply counts as a success only when the result is all digits. "[0-9]*"
					// also matches an empty string, and a non-numeric result shows no toast at
					// all.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(resultObject);
					if (matcher.matches())
					{
						Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT)
								.show();
					}
				}
				else
				{
					Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Caches one row's child views; getView creates one per inflated row and stores it as that
	 * row's tag.
	 */
	class ViewHolder
	{
		ImageView ivIcon;
		TextView tvName;
		TextView tvPraiseme;
		TextView tvSoPraise;
		TextView tvTime;
		TextView tvReply;
		TextView tvReplyContent;
		LinearLayout llReply;

		ImageView ivLjQImg;
		TextView tvLjQContent;

		TextView tvComment;
		TextView tvCommentName;
		LinearLayout llComment;

		LinearLayout llPraiseName; // 点赞人
		LinearLayout llPraise; // 点赞布局父类

	}

	// 点赞拼接
	private String getPraiseName(List<Praise> praises)
	{
		// Joins the names with "," and drops the last separator, e.g. A and B give "A,B".
		String name = "";
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < praises.size(); i++)
		{
			sb.append(praises.get(i).getPraiseName() + "、");
			name += praises.get(i).getPraiseName() + ",";
		}
		System.out.println(name.substring(0, name.length() - 1) + "   praiseName");
		return name.substring(0, name.length() - 1);
	}
}
