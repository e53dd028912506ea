/*
 * Backs a list of neighbourhood notes and binds each note to a row view, which is built once per
 * position and cached in lmap. Taps on the praise, comment, image, link and delete controls go to
 * the matching handler. The SOAP calls for praise, praise/comment state and delete run on plain
 * threads and post their replies to handler as messages 2, 3 and 4, so all view changes happen on
 * the handler's thread. A praise tap first stores the row's count text and views in the adapter
 * fields number, textView, imageView and layoutzan, which MyAsync later reads to show the new
 * count and refresh the list.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.ReadOriginal;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.ZanComment;
import www.weplat.linjie.android.util.FujinNote;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

public class LinjieNoteAdapter extends BaseAdapter{
	/**
	 * List mode given to the constructor: "1" makes MyAsync reload the nearby list and "2" reloads
	 * the followed-friends list; any other value skips the reload.
	 */
	String id;
	TextView textView;
	LinearLayout layoutzan;
	/**
	 * Static, and written only when a comment row is tapped, just before CommentActivity is
	 * opened.
	 */
	public static LinjieNote linjieNote;
	public static String adapter = null;
	ImageView imageView;
	LayoutInflater inflater;
	/**
	 * Maps a list position to the row view built for it. getView rebinds a cached view instead of
	 * using convertView, so after a removal a position's view shows whichever note now sits at
	 * that position.
	 */
	HashMap<Integer,View> lmap = new HashMap<Integer, View>();
	Context context;
	List<LinjieNote> linjieNotes;
	private String linjieQid;
	private String linjieno;
	private String method_SelectYNComment = "SelectYNComment";
	private String soapAction_SelectYNComment = "http://tempuri.org/" + method_SelectYNComment;
	private String AddLinJieQPraise_method = "AddLinJieQPraise";
	private String AddLinJieQPraise_soap = "http://tempuri.org/"+ AddLinJieQPraise_method;
	private String DeleteLinjieQ_method = "DeleteLinjieQ";
	private String DeleteLinjieQ_soap = "http://tempuri.org/"+ DeleteLinjieQ_method;
	DBWrapper dbWrapper;
	/**
	 * Created with no looper argument, so messages run on the looper of the thread that builds the
	 * adapter; the worker threads below depend on this to touch views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){ 
			case 2:{
				SoapObject object_zan = (SoapObject) msg.obj;
				// arg1 carries the tapped position, so this fetches that row's cached view from
				// lmap.
				ViewHolder praiseHolder = (ViewHolder) lmap.get(msg.arg1).getTag();
				boolean praised = false;
				if(object_zan != null){
					String result = object_zan.getProperty("AddLinJieQPraiseResult").toString();
					System.out.println(result+"    result");
					System.out.println("Linyouquan.this.notifyDataSetChanged()");
					// Only this exact reply text starts MyAsync, whose onPostExecute makes the
					// praise row clickable again; any other reply re-enables it at once.
					if("点赞成功".equals(result)){
						number = praiseHolder.tvZan.getText().toString();
						textView = praiseHolder.tvZan;
						imageView = praiseHolder.ivZan;
						layoutzan = praiseHolder.llZan;
						MyAsync myAsync = new MyAsync();
						myAsync.execute();
						praised = true;
					}
				}
				if(!praised){
					praiseHolder.llZan.setClickable(true);
				}
			}
				break;
			case 3:
				SoapObject object = (SoapObject) msg.obj;
				parseZan(object);
				break;
			case 4:{
				SoapObject object_delete = (SoapObject) msg.obj;
				int position = msg.arg1;
				if(object_delete != null){
					String result=object_delete.getProperty("DeleteLinjieQResult").toString();
					System.out.println("删除情况返回值："+result);
					// The reply "1" means the delete succeeded; any other reply shows the failure
					// toast. deleteEssay sends no message when the call returns null, so that case
					// shows no toast at all.
					if("1".equals(result)){
						// The note is found again by the id sent with the delete request, since
						// the list may have shifted since then.
						String deleteQid = msg.getData().getString("linjieQid");
						for(int i=0;i<linjieNotes.size();i++){
							if(deleteQid.equals(linjieNotes.get(i).getId())){
								linjieNotes.remove(i);
								break;
							}
						}
						notifyDataSetChanged();
						Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			default:
				break;
			}
		};
	};
	/**
	 * LinjieNoteAdapter适配器
	 * @param context
	 * @param linjieNotes
	 * @param id  确定id为1时表示为附近邻街圈数据，为2时表示点赞后更新关注好友邻街圈数据
	 */
	public 	LinjieNoteAdapter(Context context, List<LinjieNote> linjieNotes, String id) {
		this.context = context;
		this.linjieNotes = linjieNotes;
		this.id = id;
		try {
			inflater = ((Activity) context).getLayoutInflater();
		} catch (Exception e) {
		}
		dbWrapper = DBWrapper.getInstance(context);
	}
	@Override
	public int getCount() {
		return linjieNotes.size();
	}

	@Override
	public Object getItem(int position) {
		return linjieNotes.get(position);
	}

	@Override
	public long getItemId(int position) {
			// The id is the note's hashCode, so it depends on how LinjieNote defines hashCode.
			return linjieNotes.get(position).hashCode();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View view = null;
		if(position>=0&&linjieNotes.size()>0){
		ViewHolder holder = null;
			if (lmap.get(position)==null) {
				view = inflater.inflate(R.layout.item_activity_discovery_lst, null);
				holder = new ViewHolder();
				holder.ivIcon = (ImageView) view.findViewById(R.id.Image_head);
				holder.readOriginal = (TextView)view.findViewById(R.id.readOriginal);
				holder.readLin = (LinearLayout) view.findViewById(R.id.readLin);
				holder.tvName = (TextView) view.findViewById(R.id.item_activity_discovery_tv_name);
				holder.tvTime = (TextView) view.findViewById(R.id.item_activity_discovery_tv_time);
				holder.tvCommentInfo = (TextView) view.findViewById(R.id.item_activity_discovery_tv_content);
				holder.ivZan = (ImageView) view.findViewById(R.id.item_activity_discovery_iv_zan);
				holder.tvZan = (TextView) view.findViewById(R.id.item_activity_discovery_tv_zan);
				holder.ivComment = (ImageView) view.findViewById(R.id.item_activity_discovery_iv_comment);
				holder.tvComment = (TextView) view.findViewById(R.id.item_activity_discovery_tv_comment);
				holder.llZan = (LinearLayout) view.findViewById(R.id.item_activity_discovery_ll_zan);
				holder.llComment = (LinearLayout) view.findViewById(R.id.item_activity_discovery_ll_comment);
				holder.gridView = (NoScrollGridView) view.findViewById(R.id.item_activity_discovery_gv_gridView);
				holder.deleteEssay = (TextView) view.findViewById(R.id.item_deleteEssay);
				lmap.put(position, view);
				view.setTag(holder);
			}else {
				view = lmap.get(position);
				holder = (ViewHolder) view.getTag();
			}
			if(linjieNotes.size()!=0){
				final LinjieNote linjieNote = (LinjieNote) getItem(position);
				ImageLoader.getInstance().displayImage("http://api.neighborhood.example/UploadImg/"+linjieNote.getHeadimageurl(), holder.ivIcon); //获取头像显示
				// These fields are overwritten on every bind, so they hold the values of the row
				// bound last, not of the row tapped.
				linjieQid = linjieNote.getId();
				System.out.println("当前随笔id为："+linjieQid);
				linjieno = linjieNote.getLinjieno();
				System.out.println("当前邻街号为："+linjieno);
				holder.tvName.setText(linjieNote.getName());	//设置昵称
				String createTime = linjieNote.getCreatetime();
				// Keeps the text before the first dot, and the whole string when there is no dot,
				// before ComputationTime formats it for display.
				String [] tempArr = createTime.split("\\.");
				String time = tempArr[0];
				WebService webService = new WebService();
				holder.tvTime.setText(webService.ComputationTime(time));
				holder.tvCommentInfo.setText(linjieNote.getContent());
				holder.tvZan.setText(linjieNote.getDzno());
				System.out.println("点赞是否"+linjieNote.getDzstate());
				holder.tvComment.setText(linjieNote.getPlno());
				System.out.println("评论是否"+linjieNote.getPlstate());
				final String url = linjieNote.getUrl();
				final String id = linjieNote.getId();
				final String praiseState = linjieNote.getDzstate();
				final String commentState = linjieNote.getPlstate();
				final String commentNum = linjieNote.getPlno();
				final String praiseNum = linjieNote.getDzno();
				System.out.println("点赞评论的标识： "+praiseState+" 评论"+commentState);
				// An exception here is swallowed, so a cached row keeps the visibility and icons
				// from its previous bind.
				try {
					//有图片时显示图片网格，否则隐藏
					if(linjieNote.getImageurls().size()>0){
						holder.gridView.setVisibility(View.VISIBLE);
					}else{
						holder.gridView.setVisibility(View.GONE);
					}
					//判断是不是自己的随笔，如果是就显示删除按钮，否则，隐藏
					if(linjieno.equals(MainTabActivity.linjieID)){
						holder.deleteEssay.setVisibility(View.VISIBLE);
					}else{
						holder.deleteEssay.setVisibility(View.GONE);
					}
						
					// Only the state "0" shows the not-praised icon; any other value, null
					// included, shows the praised icon.
					if("0".equals(praiseState)){
							holder.ivZan.setImageResource(R.drawable.zan_weizan);
						}else{
							holder.ivZan.setImageResource(R.drawable.zan_yizan);
						}
					if("0".equals(commentState)){
							holder.ivComment.setImageResource(R.drawable.comment);
						}else{
							holder.ivComment.setImageResource(R.drawable.comment_);
						}
					//显示原文链接，如果没有就隐藏
					if ("anyType{}".equals(url)) {
						System.out.println("亲，没有链接哦");
						holder.readLin.setVisibility(View.GONE);
					}else {
						System.out.println("原文链接2");
						holder.readLin.setVisibility(View.VISIBLE);	
					}
				} catch (Exception e) {
					
				}
				// Listeners are attached again on every bind, so each one captures the final
				// values of the note currently at this position.
				holder.readLin.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context,ReadOriginal.class);
						intent.putExtra("url", url+"");
						intent.putExtra("postion", position+"");
						intent.putExtra("id", id);
						intent.putExtra("praiseState", praiseState);
						intent.putExtra("commentState", commentState);
						intent.putExtra("commentNum", commentNum);
						intent.putExtra("praiseNum", praiseNum);
						context.startActivity(intent);
					}
				});
				//删除随笔
				holder.deleteEssay.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AlertDialog dialog = new AlertDialog.Builder((Activity) context).setMessage("确认删除吗？")
								.setPositiveButton("确认",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The id is read by position when the user confirms, not
										// when the row was bound.
										String deleteQid = linjieNotes.get(position).getId();
										deleteEssay(position,deleteQid);
									}	
								})
								.setNegativeButton("取消",new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {		
									}
								}).create();
						dialog.show();
					}
				});
				
				// Each control is tagged with its position; MyClickedListener acts only when the
				// tag matches the position it was built with.
				holder.gridView.setTag(position);
				holder.gridView.setAdapter(new NoteGridAdapter(linjieNote.getImageurls(), context));
				holder.gridView.setOnItemClickListener(new GridOnItemClickedListener(position,linjieNote));
				holder.llZan.setTag(position);
				holder.llZan.setOnClickListener(new MyClickedListener(holder,position,linjieNote));
				holder.llComment.setTag(position);
				holder.llComment.setOnClickListener(new MyClickedListener(holder,position,linjieNote));
				// Starts one network thread on every bind, including rebinds of cached rows.
				isZan(linjieNote.getId());
		}	
		}
		return view;
	}
	/**
	 * 删除随笔
	 * @param position
	 * @param linjieQid
	 */
	public void deleteEssay(final int position,final String linjieQid) {
		System.out.println("执行删除随笔position:"+position);
		final Map<String, Object> rpc = new HashMap<String, Object>();
		try {
			rpc.put("linjieNo", MainTabActivity.linjieID);
			rpc.put("linjieQid", linjieQid);
		} catch (Exception e) {
			System.out.println("删除随笔时出现异常  " + e);
		}
		new Thread(){
			public void run() {
				SoapObject object_delete = WebService.callWebService(DeleteLinjieQ_method, rpc, DeleteLinjieQ_soap);
				if(object_delete != null){
				 	Message message = new Message();
				 	message.what=4;
				 	message.obj=object_delete;
				 	message.arg1=position;
				 	Bundle data = new Bundle();
				 	data.putString("linjieQid", linjieQid);
				 	message.setData(data);
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	//点赞
	public void sendPraise(final int position,ViewHolder holder){
		System.out.println("执行点赞");
		final Map<String, Object> rpc = new HashMap<String, Object>();
		try {
			rpc.put("LinJieQID", ((LinjieNote) getItem(position)).getId()); //邻街圈id
			rpc.put("PraiseID",MainTabActivity.linjieID);	//点赞用户id
		} catch (Exception e) {
			System.out.println(e+"  错误");
		}
		System.out.println(MainTabActivity.linjieID+"[]"+((LinjieNote) getItem(position)).getId());
		new Thread(){
			public void run() {
				SoapObject object_zan = WebService.callWebService(AddLinJieQPraise_method, rpc, AddLinJieQPraise_soap);
				if(object_zan!= null){
				 	Message message = new Message();
				 	message.what=2;
				 	message.obj=object_zan;
				 	message.arg1=position;
					handler.sendMessage(message);
				}else{
					handler.obtainMessage(2, position, 0, null).sendToTarget();
				}
			}
		}.start();
	}
	
	class ViewHolder {
		ImageView ivIcon;
		TextView readOriginal;
		TextView tvName;
		TextView tvTime;
		ImageView ivTransit;
		TextView tvTransit;
		LinearLayout readLin;
		TextView deleteEssay;
		TextView tvDistance;
		TextView tvCommentInfo;
		ImageView ivZan;
		TextView tvZan;
		ImageView ivComment;
		TextView tvComment;
		LinearLayout llTransit;
		LinearLayout llZan;
		LinearLayout llComment;
		NoScrollGridView gridView;
	}
	/**
	 * Opens the image pager with all of the note's image URLs and the index of the tapped cell.
	 */
	class GridOnItemClickedListener implements AdapterView.OnItemClickListener{
		int position;
		LinjieNote linjieNote;
		public GridOnItemClickedListener(int position,LinjieNote linjieNote) {
			this.position = position;
			this.linjieNote = linjieNote;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int postionG, long id) {
			ArrayList<String> list = new ArrayList<String>();
			list = parseArrayList(linjieNote.getImageurls());
			Intent intent = new Intent(context, ImagePagerActivity.class);
			intent.putExtra("image_urls", list);
			intent.putExtra("image_index", postionG);
			context.startActivity(intent);
		}
	}
	/**
	 * One class serves both the praise row and the comment row, choosing the action by the clicked
	 * view's id.
	 */
	class MyClickedListener implements View.OnClickListener{
		ViewHolder holder;
		int position;
		LinjieNote linjieNote;
		public MyClickedListener(ViewHolder holder,int position,LinjieNote linjieNote) {
			this.holder = holder;
			this.position = position;
			this.linjieNote = linjieNote;
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.item_activity_discovery_ll_zan:
				if(position==Integer.parseInt(v.getTag().toString())){
					//点赞操作
						holder.llZan.setClickable(false);
						System.out.println(holder.tvZan+"  点赞点赞  "+textView);
						dbWrapper.deletePraise(((LinjieNote) getItem(position)).getId());
						// The count text, row views and layout are kept in adapter fields; they
						// are set again from this row when its praise reply arrives.
						number = holder.tvZan.getText().toString();
						textView = holder.tvZan;
						imageView= holder.ivZan;
						layoutzan = holder.llZan;
						sendPraise(position, holder);
				}
				break;
			case R.id.item_activity_discovery_ll_comment:
				if(position==Integer.parseInt(v.getTag().toString())){
					// Publishes the note and the flag "adapter" in static fields just before
					// CommentActivity starts.
					LinjieNoteAdapter.linjieNote = linjieNote;
					adapter = "adapter";
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("id", ((LinjieNote) getItem(position)).getId());
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Copies the URLs into an ArrayList, because Intent.putExtra accepts an ArrayList as a
	 * Serializable but not a plain List.
	 */
	private ArrayList<String> parseArrayList(List<String> imageurls) {
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<imageurls.size();i++){
			String url = imageurls.get(i);
			list.add(url);
		}
		return list;
	}
	/**
	 * Count text of the last praised row, read by the async tasks; it is set both on the tap and
	 * again when the success reply arrives.
	 */
	String number;
	/**
	 * Runs the same steps as MyAsync, but reads layoutzan only when onPostExecute runs, not when
	 * the task is created.
	 */
	AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

		@Override
		protected void onPreExecute() {
			System.out.println(Integer.valueOf(number)+"  点赞数  "+textView);
			System.out.println(Integer.valueOf(number)+1+"  点赞数  ");
			textView.setText(Integer.valueOf(number)+1+" ");
			imageView.setImageResource(R.drawable.zan_yizan);
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				System.out.println("邻街随笔数据更新");
			} catch (Exception e) {}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if("1".equals(id)){
					FujinNote fujinNote = new FujinNote(MainTabActivity.linjieID, linjieNotes, context, "fujinlinjienote", method_SelectLinYouLinjieQT, soapAction_SelectLinYouLinjieQT);
					linjieNotes = fujinNote.getNote();
					}
					if("2".equals(id)){
						FujinNote fujinNote = new FujinNote(MainTabActivity.linjieID, linjieNotes, context, "guanzhulinjienote", method_SelectLinjieQFriendT, soapAction_SelectLinjieQFriendT);
						linjieNotes = fujinNote.getNote();
				}
			} catch (Exception e) {	
				System.out.println("适配器异步任务"+e);
			}
				layoutzan.setClickable(true);
		}

		
	};
	private String method_SelectLinYouLinjieQT = "SelectLinYouLinjieQT";
	private String soapAction_SelectLinYouLinjieQT = "http://tempuri.org/"+ method_SelectLinYouLinjieQT;
	
	private String method_SelectLinjieQFriendT = "SelectLinjieQFriendT";
	private String soapAction_SelectLinjieQFriendT = "http://tempuri.org/"+ method_SelectLinjieQFriendT;
	/**
	 * Started by the handler after a successful praise reply. It shows the new count, reloads the
	 * list for the current mode and then makes the praise row clickable again.
	 */
	class MyAsync extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Captured when the task is created, so a later tap that overwrites the adapter field does
		 * not change which row is re-enabled.
		 */
		LinearLayout layoutzan = LinjieNoteAdapter.this.layoutzan;
		@Override
		protected void onPreExecute() {
			System.out.println(Integer.valueOf(number)+"  点赞数  "+textView);
			System.out.println(Integer.valueOf(number)+1+"  点赞数  ");
			// The count text is parsed and increased by one: "3" is shown as "4" followed by a
			// space. Integer.valueOf throws if the text is not a plain integer.
			textView.setText(Integer.valueOf(number)+1+" ");
			imageView.setImageResource(R.drawable.zan_yizan);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				System.out.println("邻街随笔数据更新");
			} catch (Exception e) {}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			try {
				// FujinNote fetches the nearby or the friends list and replaces the adapter's list
				// reference. Any exception is only logged, and the row is re-enabled either way.
				if("1".equals(id)){
					FujinNote fujinNote = new FujinNote(MainTabActivity.linjieID, linjieNotes, context, "fujinlinjienote", method_SelectLinYouLinjieQT, soapAction_SelectLinYouLinjieQT);
					linjieNotes = fujinNote.getNote();
				}
				if("2".equals(id)){
					FujinNote fujinNote = new FujinNote(MainTabActivity.linjieID, linjieNotes, context, "guanzhulinjienote", method_SelectLinjieQFriendT, soapAction_SelectLinjieQFriendT);
					linjieNotes = fujinNote.getNote();
				}
			} catch (Exception e) {	
				System.out.println("适配器异步任务"+e);
			}
				layoutzan.setClickable(true);
		}
	}
	/**
	 * Asks SelectYNComment whether the user has praised or commented on this note; a non-null
	 * reply is posted as message 3 and handed to parseZan.
	 */
	private void isZan(String linjieQid) {
		final Map<String, Object> rpc = new HashMap<String, Object>();
		rpc.put("LinjieQid", linjieQid);
		rpc.put("LinjieNo", MainTabActivity.linjieID);
		new Thread(){
			public void run() {
				SoapObject object = WebService.callWebService(method_SelectYNComment, rpc,soapAction_SelectYNComment);
				if(object!= null){
				 	Message message = new Message();
				 	message.what=3;
				 	message.obj=object;
					handler.sendMessage(message);
				}
			}
		}.start();
	}
	/**
	 * Reads property 1 of SelectYNCommentResult. When it is not empty, it builds a ZanComment from
	 * the CID, DID and ZID of each child of its first property. Only the last child's ZanComment
	 * is returned, and null is returned when there are no children or the result is "anyType{}".
	 */
	private ZanComment parseZan(SoapObject object){
		SoapObject Object = (SoapObject) object.getProperty("SelectYNCommentResult");
		SoapObject p = (SoapObject) Object.getProperty(1);
		ZanComment zanComment = null;
		if(!"anyType{}".equals(p.toString())){
			SoapObject p2 = (SoapObject) p.getProperty(0);
			for(int x=0;x<p2.getPropertyCount();x++){
				SoapObject p3 = (SoapObject) p2.getProperty(x);
				System.out.println(p3 +"  每一个是否点赞评论数据");
				zanComment = new ZanComment();
				zanComment.setComment(p3.getProperty("CID")+"");
				zanComment.setZan(p3.getProperty("DID")+"");
				zanComment.setTransit(p3.getProperty("ZID")+"");
			}
		}
		return zanComment;
	}
}
