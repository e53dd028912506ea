/*
 * Shows the detail screen for one neighbourhood post: its author, text, image grid, comment list,
 * the names of users who praised it and an optional read-original link. The post itself comes
 * either from the static note held by LinjieNoteAdapter or from a SOAP lookup. Comments and
 * praises are read first from the local DBWrapper cache, and when the cache is empty they are
 * fetched from SOAP services whose parsers write each row back into that cache. Every network call
 * runs on a plain worker thread and hands its result to the single handler, keyed by message.what,
 * so views are only touched on the main thread. The fields linjieNote, commentInfos, praises,
 * linjieQid and essayCommentId are shared between UI callbacks, the handler and those workers.
 * onCreate must read the intent extras before initViews, and initViews must run before initEvents,
 * which uses the bound views.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.LinjieNoteAdapter;
import www.weplat.linjie.android.adapter.LinjieNoteInfoAdapter;
import www.weplat.linjie.android.adapter.NoteGridAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.entity.ZanComment;
import www.weplat.linjie.android.popupwindow.ReplyCommentPopupWindow;
import www.weplat.linjie.android.util.VerticalScrollview;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

/**
 * 邻街圈评论详情类
 */
public class LinjieNoteInfoActivity extends BaseActivity {
	
	/**
	 * The post being shown. When the screen is opened from a notification it stays null until
	 * handler case 6 delivers the fetched note, so anything built earlier has to read it again
	 * later.
	 */
	LinjieNote linjieNote;
	ViewHolder holder;
	private String praiseState, commentState;// 0没点赞 点赞
	ImageView mIvIcon, mIvZan, mIvComment;// 头像
	private ImageView mIvBack;// 返回
	ImageView readOriginalImage;
	public static final String action = "jason.broadcast.action";
	NoScrollGridView mIvPhoto;
	TextView mTvName, mTvContent, mTvTime, mTvZan, readOriginal,
			mTvComment;
	/**
	 * Original-article address from the intent. The value anyType{} is how ksoap2 renders an empty
	 * element, and it causes the read-original link to be hidden.
	 */
	private String url;
	private TextView mTvZanName;
	ListView mLstContent;
	/**
	 * Post id from the intent. Tapping a comment replaces it with that comment's post id, and
	 * later requests and the read-original intent then use the new value.
	 */
	private String linjieQid;
	private ReplyCommentPopupWindow commentPopupWindow;
	private TextView mTvZanContent;
	private LinearLayout mLlZanContent;
	private LayoutInflater layoutInflater;
	private VerticalScrollview verticalScrollview;
	private DBWrapper mDbWrapper;// 数据库

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linjienote);
		// getStringExtra returns null for a missing extra. Because the checks are written as
		// "0".equals(state), a null praiseState or commentState is treated like any other non-"0"
		// value, so the filled icon is shown.
		linjieQid = getIntent().getStringExtra("id");
		url = getIntent().getStringExtra("url");// 原文地址
		praiseState = getIntent().getStringExtra("praiseState");
		commentState = getIntent().getStringExtra("commentState");
		initViews();
		initEvents();
		// Runs last, so the status update uses the post id from the intent before any comment tap
		// can change linjieQid.
		modifyDynamic();
	}

	@Override
	protected void initViews() {
		mDbWrapper = DBWrapper.getInstance(this);
		mIvIcon = (ImageView) findViewById(R.id.activity_linjienote_iv_icon);//头像
		mIvIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(LinjieNoteInfoActivity.this,OtherProfileActivity.class);
				 // Concatenating with "" turns a null name or number into the text "null" rather
				 // than passing null.
				 intent.putExtra("name",linjieNote.getName()+"");
				 intent.putExtra("linjieID", linjieNote.getLinjieno()+"");
				 startActivity(intent);
			}
		});
		mTvName = (TextView) findViewById(R.id.activity_linjienote_tv_name);//名字
		mTvContent = (TextView) findViewById(R.id.activity_linjienote_tv_content);//随笔内容
		mTvTime = (TextView) findViewById(R.id.activity_linjienote_tv_time);//时间
		mLstContent = (ListView) findViewById(R.id.activity_linjienote_lst_comment);//评论内容
		mIvTransit = (ImageView) findViewById(R.id.activity_linjienote_iv_transit);//转发
		mTvTransit = (TextView) findViewById(R.id.activity_linjienote_tv_transit);
		mIvZan = (ImageView) findViewById(R.id.activity_linjienote_iv_zan);//点赞
		mTvZan = (TextView) findViewById(R.id.activity_linjienote_tv_zan);
		mIvComment = (ImageView) findViewById(R.id.activity_linjienote_iv_comment);//评论
		mTvComment = (TextView) findViewById(R.id.activity_linjienote_tv_comment);
		mLlTransit = (LinearLayout) findViewById(R.id.activity_linjienote_ll_transit);//转发
		mLlZan = (LinearLayout) findViewById(R.id.activity_linjienote_ll_zan);//点赞
		mLlComment = (LinearLayout) findViewById(R.id.activity_linjienote_ll_comment);//评论
		mIvPhoto = (NoScrollGridView) findViewById(R.id.activity_linjienote_iv_gridView);//随笔图片
		readOriginal = (TextView) findViewById(R.id.readOriginal);//阅读原文
		readOriginalImage = (ImageView) findViewById(R.id.readOriginalImage);//原文箭头
		mIvBack = (ImageView) findViewById(R.id.activity_linjienoteinfo_iv_back);//后退
		mTvZanName=(TextView)findViewById(R.id.activity_linjienote_tv_zanname);//点赞名字
		mLlZanContent=(LinearLayout)findViewById(R.id.activity_linjienote_ll_zancontent);//有无点赞布局
	}

	LinearLayout mLlTransit, mLlZan, mLlComment;// 转发 点赞 评论

	@SuppressWarnings("deprecation")
	@Override
	protected void initEvents() {
		try {
			// "0" means the current user has not praised (or commented on) the post; any other
			// value shows the filled icon.
			if ("0".equals(praiseState)) {
				mIvZan.setImageResource(R.drawable.zan_weizan);
			} else {
				mIvZan.setImageResource(R.drawable.zan_yizan);
			}
			if ("0".equals(commentState)) {
				mIvComment.setImageResource(R.drawable.comment);
			} else {
				mIvComment.setImageResource(R.drawable.comment_);
			}
			System.out.println("详情说说id" + linjieQid);
			// The static marker on LinjieNoteAdapter tells whether the screen was opened from a
			// list item, in which case the adapter's static note is reused and no lookup is
			// needed.
			if ("adapter".equals(LinjieNoteAdapter.adapter)) {// 来自点击item
				linjieNote = LinjieNoteAdapter.linjieNote;
			} else {// 来自通知
				try {

					// getNoteInfo assigns linjieNote on a worker thread, and handler case 6
					// shows it once it arrives.
					getNoteInfo();
				} catch (Exception e) {
					System.out.println("调webservice异常" + e);
				}
			}

			if (linjieNote != null) {
				setData(linjieNote);
			}
			// This request is always started. Its result replaces the list in handler case 1,
			// whatever the cache holds.
			getComment();
			// 取数据
			commentInfos = selectComment(linjieNote != null ? linjieNote.getId() : linjieQid);
			if (commentInfos != null) {//有返回
				// An empty cache starts one more server request, and its answer fills the list
				// through handler case 1.
				if (commentInfos.size() == 0) {//没数据
					getComment();//请求服务器数据
				} else {// 有数据
					LinjieNoteInfoAdapter adapter = new LinjieNoteInfoAdapter(
							this, commentInfos);
					mLstContent.setAdapter(adapter);
				}
			} else {//为空
				LinjieNoteInfoAdapter adapter = new LinjieNoteInfoAdapter(this,
						commentInfos);
				mLstContent.setAdapter(adapter);
			}
			
			//点赞数据
			praises=selectPraise(linjieQid);
			if(praises!=null){//有值
				if(praises.size()==0){//没有值
					getLinJieQPraise();//接口调取
				}else{
					mLlZanContent.setVisibility(View.VISIBLE);
					mTvZanName.setText(getPraiseName(praises)+"觉得赞");
				}
			}
			isZan();//请求接口看是否点赞
		} catch (Exception e) {
			System.out.println("详情异常" + e);
		}
		//原文
		if ("anyType{}".equals(url)) {
			System.out.println("亲，没有链接哦");
			readOriginal.setVisibility(View.GONE);
			readOriginalImage.setVisibility(View.GONE);
		}
		readOriginal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LinjieNoteInfoActivity.this,
						ReadOriginal.class);
				intent.putExtra("url", url);
				intent.putExtra("id", linjieQid);
				intent.putExtra("praiseNum", mTvZan.getText().toString());
				intent.putExtra("commentNum", mTvComment.getText().toString());
				intent.putExtra("praiseState", praiseState);
				intent.putExtra("commentState", commentState);
				startActivity(intent);
			}
		});
		//评论、点赞点击
		mLlComment.setOnClickListener(new ClickedListener(linjieNote));
		mIvBack.setOnClickListener(new ClickedListener(linjieNote));
		mIvComment.setOnClickListener(new ClickedListener(linjieNote));
		mLstContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {//回复点击事件
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position indexes commentInfos, which is the same list last handed to the
				// adapter, so the two must stay in step whenever the list is replaced.
				CommentInfo commentInfo = commentInfos.get(position);
				// Stored for the send button, which passes it to the reply service as the id of
				// the comment being answered.
				essayCommentId = commentInfo.getId();
				linjieQid = commentInfo.getShuoshuoid();
				String replyName = commentInfo.getNickname();// 回复代号
				commentPopupWindow = new ReplyCommentPopupWindow(
						LinjieNoteInfoActivity.this, itemsOnClick);
				commentPopupWindow.mEdtReply.setHint("回复" + replyName+":");
				commentPopupWindow.showAtLocation(
						(View) LinjieNoteInfoActivity.this
								.findViewById(R.id.linjieNoteInfo),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				// A zero delay still posts the call to a later pass of the main loop, after the
				// popup is shown. toggleSoftInput flips the keyboard state, so it opens the
				// keyboard only if it was closed.
				openKeyboard(new Handler(), 0);

			}
		});
	}

	/**
	 * 打开输入法
	 */
	private void openKeyboard(Handler mHandler, int delay) {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, delay);
	}
	/**
	 * 判空
	 */
	private boolean isNull(EditText editText) {
		// The text is trimmed first, so whitespace-only input counts as empty and is rejected.
		String text = editText.getText().toString().trim();
		if (text == null || text.length() <= 0)
			return true;
		return false;

	}


	private void getReplyLinjieQuanComment(String linjieQid,
			ViewHolder holder, String RContent, String essayCommentId) {

		System.out.println("调用回复评论WebService");
		String resultCode = CommentActivity.resultCode;
		// The sender is the logged-in user's number held statically by MainTabActivity, and it is
		// sent as LinjieNO.
		String CommentID = MainTabActivity.linjieID;
		System.out.println("回复代号Code：" + essayCommentId);
		System.out.println("回复人的邻街号：" + MainTabActivity.linjieID);
		System.out.println("回复的说说ID：" + linjieQid);
		System.out.println("回复的内容：" + RContent);
		// The keys are the reply service's parameter names, spelled as it expects them.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("EssayID", linjieQid);
		map.put("LinjieNO", CommentID);
		map.put("Contert", RContent);
		map.put("EssayCommentId", essayCommentId);
		new Thread() {
			public void run() {
				SoapObject object = WebService.callWebService(
						method_PostEssayComment, map,
						soapAction_PostEssayComment);
				// A null response still sends message 2, but with no obj, and handler case 2 shows
				// the failure toast for it.
				if (object != null) {
					Message message = new Message();
					message.what = 2;
					message.obj = object;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();

	}

	// 方法-------------------★★★----2--------★★★---------
	private String SelectLinJieQComment_method = "SelectLinJieQComment";
	/**
	 * Each SOAP action is the namespace prefix joined to the method name. The other method/action
	 * pairs below are built the same way.
	 */
	private String SelectLinJieQComment_soap = "http://tempuri.org/"
			+ SelectLinJieQComment_method;

	// 方法-------------------★★★----2--------★★★---------
	private String method_PostEssayComment = "PostEssayComment";
	private String soapAction_PostEssayComment = "http://tempuri.org/"
			+ method_PostEssayComment;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Cases: 1 comments, 2 reply result, 3 praise state, 5 praise list, 6 post details, 7 status
	 * updated.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			/**
			 * SelectLinJieQComment_LinkJieQuanComment:查询邻街圈下封魔评论
			 * */
			case 1:
				try {
					SoapObject object = (SoapObject) msg.obj;
					// getComment never sets arg1, so for its messages this value is 0.
					int position_comment = msg.arg1;
					System.out.println(position_comment + "  position_comment"
							+ "  ");
					if (object != null) {
						// The parsed list replaces the shared field, so later item taps index into
						// the new rows.
						commentInfos = parseComment(object);
						for (int i = 0; i < commentInfos.size(); i++) {
							System.out.println(" 每条评论信息 "
									+ commentInfos.get(i).toString());
						}

					}
					// A fresh adapter is built on the current list rather than notifying the old
					// one.
					LinjieNoteInfoAdapter adapter = new LinjieNoteInfoAdapter(
							LinjieNoteInfoActivity.this, commentInfos);
					mLstContent.setAdapter(adapter);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			/**
			 * PostEssayComment_ReplayComment:回复评论
			 * */
			case 2:
				SoapObject object = (SoapObject) msg.obj;
				if (object != null) {
					String result = object
							.getProperty("PostEssayCommentResult").toString();
					System.out.println("回复代号Code:" + result);
					// The pattern accepts only digits, including an empty string. For example,
					// "42" shows the success toast, while "error" shows no toast at all.
					if (Pattern.compile("[0-9]*").matcher(result).matches()) {
						Toast.makeText(LinjieNoteInfoActivity.this, "回复成功",
								Toast.LENGTH_SHORT).show();

					}

				} else {
					Toast.makeText(LinjieNoteInfoActivity.this, "回复失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			/**
			 * 判断用户是否点赞该说说
			 * */

			case 3:
				SoapObject obj3 = (SoapObject) msg.obj;
				// parseZan returns null when the server sends no rows, so zanComment may be null
				// afterwards.
				zanComment = parseZan(obj3);
				break;

			// 获取邻街圈点赞列表：
			case 5:
				SoapObject obj5 = (SoapObject) msg.obj;
				// getLinJieQPraise posts even a null response, so that case is skipped here.
				if(obj5 != null){
					praises = parsePraise(obj5);
					try {
						for (int i = 0; i < praises.size(); i++) {
							System.out.println(" 每条点赞信息 "
									+ praises.get(i).toString());
						}
						if (praises.size() == 0) {
							mLlZanContent.setVisibility(View.GONE);
						} else {
							mLlZanContent.setVisibility(View.VISIBLE);
							mTvZanName.setText(getPraiseName(praises)+"觉得赞");
						}
					} catch (Exception e) {
						System.out.println("点赞信息异常" + e);
					}
				}
				break;
			// 查询说说的信息
			case 6:
				// This is the note parsed by getNoteInfo. Filling the views here keeps setData on
				// the main thread.
				linjieNote = (LinjieNote) msg.obj;
				setData(linjieNote);
				break;
				//动态状态已修改
			case 7:
				// Sent only after the status service answered "1".
				modify();
				break;
			}
		};
	};
	/**
	 * Starts as an empty list, so a tap before any load finds no rows instead of a null list.
	 */
	List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	/**
	 * Id of the comment the reply popup answers; it is set by a list tap and read by the send
	 * button.
	 */
	private String essayCommentId;

	/**
	 * 
	 * 取评论信息
	 * */
	private List<CommentInfo> selectComment(String shuoshuoid) {
		// Always returns a list, empty when the cache has no rows for this post. Each row is
		// converted into a CommentInfo using the targetid, nick_name, content and time columns.
		List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
		// 取数据
		Cursor cursor = mDbWrapper.selectComment(shuoshuoid);
		cursor.moveToFirst();

		if (cursor != null) {
			// The loop runs getCount times and advances with moveToNext, reading each row once in
			// cursor order.
			for (int i = 0; i < cursor.getCount(); i++) {
				CommentInfo commentInfo = new CommentInfo();
				commentInfo.setShuoshuoid(cursor.getString(cursor
						.getColumnIndex("targetid")));
				commentInfo.setNickname(cursor.getString(cursor
						.getColumnIndex("nick_name")));
				commentInfo.setComment(cursor.getString(cursor
						.getColumnIndex("content")));
				commentInfo.setTime(cursor.getString(cursor
						.getColumnIndex("time")));
				commentInfos.add(commentInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return commentInfos;
	}
	/*
	 * 取点赞信息
	 * */
	private List<Praise> selectPraise(String shuoshuoid) {

		// Returns an empty list when no rows exist, which makes initEvents ask the server instead.
		List<Praise> praises = new ArrayList<Praise>();
		// 取数据
		Cursor cursor = mDbWrapper.selectPraise(shuoshuoid);
		cursor.moveToFirst();

		// Rows are read only when the cursor has at least one row; otherwise the empty list is
		// returned.
		if (cursor != null && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Praise praise = new Praise();
				praise.setId(cursor.getString(cursor.getColumnIndex("id")));
				praise.setLinjieQid(cursor.getString(cursor
						.getColumnIndex("linjieQid")));
				praise.setPraiseID(cursor.getString(cursor
						.getColumnIndex("praiseid")));
				praise.setPraiseName(cursor.getString(cursor
						.getColumnIndex("praisename")));
				praises.add(praise);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return praises;
	}
	/**
	 * 邻街圈点击itemListView（附近方式）获取邻街圈的详情信息
	 * 
	 * @param cursor
	 * @return
	 */
	private LinjieNote getFujinLinjieNote(Cursor cursor) {
		System.out.println("查询附近说说数据库");
		cursor.moveToFirst();
		// Each pass replaces the result, so the last row wins. An empty cursor returns null.
		LinjieNote linjieNote = null;
		for (int i = 0; i < cursor.getCount(); i++) {
			linjieNote = new LinjieNote();
			linjieNote.setId(cursor.getString(cursor.getColumnIndex("id")));
			linjieNote.setLinjieno(cursor.getString(cursor
					.getColumnIndex("linjieid")));
			linjieNote.setName(cursor.getString(cursor.getColumnIndex("name")));
			linjieNote.setHeadimageurl(cursor.getString(cursor
					.getColumnIndex("headimageurl")));
			linjieNote.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			linjieNote.setCreatetime(cursor.getString(cursor
					.getColumnIndex("createtime")));
			linjieNote.setPlno(cursor.getString(cursor.getColumnIndex("plno")));
			linjieNote.setDzno(cursor.getString(cursor.getColumnIndex("dzno")));
			cursor.moveToNext();
		}
		return linjieNote;
	}

	/**
	 * Handles the reply popup's buttons. Only the send button does anything; any other id falls
	 * through.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 回复评论
			case R.id.item_activity_comment_btn_send:
				if (isNull(commentPopupWindow.mEdtReply)) {
					Toast.makeText(LinjieNoteInfoActivity.this, "不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The text is sent untrimmed; trimming is only used for the emptiness check
					// above.
					RContent = commentPopupWindow.mEdtReply.getText()
							.toString();
					System.out.println("输入的内容为：" + RContent);
					// The popup is dismissed before the request is started, and the outcome is
					// reported later by handler case 2.
					commentPopupWindow.dismiss();
					getReplyLinjieQuanComment(linjieQid, holder, RContent,
							essayCommentId);
					Toast.makeText(LinjieNoteInfoActivity.this, "正在发送",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		}
	};
	private String RContent;

	private View loadingView;
	private LinearLayout loadingLin;

	ImageView mIvTransit;
	TextView mTvTransit;
	private List<Praise> praises;

	/**
	 * 设置数据
	 * 
	 * @param note
	 */
	private void setData(LinjieNote note) {
		System.out.println("设置数据  " + note.getDzno() + "---" + note.getPlno());
		// Head images are stored as paths relative to a fixed upload host, which is prepended
		// here.
		ImageLoader.getInstance().displayImage(
				"http://images.example/UploadImg/" + note.getHeadimageurl(), mIvIcon);
		mTvName.setText(note.getName());
		// Keeps only the part before the first dot, dropping fractional seconds. For example,
		// "12:30:45.123" becomes "12:30:45" before being formatted for display.
		String str_CreateTime = note.getCreatetime().split("\\.")[0];
		WebService webService = new WebService();
		mTvTime.setText(webService.ComputationTime(str_CreateTime));// 时间
		mTvContent.setText(note.getContent());// 内容
		// dzno holds the praise count and plno the comment count, as parsed from DZCounts and
		// PLCounts.
		mTvZan.setText(note.getDzno());// 点赞
		mTvComment.setText(note.getPlno());// 评论
		// getImageurls must not be null. parseNoteInfo always sets a list with between zero and
		// six entries.
		if (note.getImageurls().size() > 0) {
			mIvPhoto.setVisibility(View.VISIBLE);
			mIvPhoto.setAdapter(new NoteGridAdapter(note.getImageurls(), this));
			mIvPhoto.setOnItemClickListener(new GridOnItemClickedListener(note));
		} else {
			mIvPhoto.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取评论信息
	 * */
	private void getComment() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("linjieQid", linjieQid);
			// The map is captured by the worker thread and is not changed after the thread starts.
			new Thread() {

				@Override
				public void run() {

					SoapObject response = WebService.callWebService(
							SelectLinJieQComment_method, map,
							SelectLinJieQComment_soap);
					System.out.println(response + "  获取随笔评论");
					// Only a non-null response is posted, so a failed call leaves the current list
					// on screen unchanged.
					if (response != null) {
						Message message = new Message();
						message.obj = response;
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}.start();
		} catch (Exception e) {
			// Only errors raised while starting the thread are reported here; failures inside
			// run() are not caught.
			TestinAgent.uploadException(this, "linyouquan     getComment", e);
		}
	}

	/**
	 * 发送动态修改广播
	 */
	private void modify() {
		// Announces through a broadcast that the post's status changed; the extra carries a fixed
		// text.
		Intent intent = new Intent(LinjieNoteInfoActivity.action);
		intent.putExtra("data", "yes i am data");
		sendBroadcast(intent);

	}

	/**
	 * 拼点赞人昵称
	 * */
	private String getPraiseName(List<Praise> praise) {
		// Joins the names with commas and drops the trailing comma, so ["A","B"] gives "A,B".
		// Callers pass only non-empty lists, because an empty list would make substring(0, -1)
		// throw.
		String praiseName="";
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < praise.size(); i++) {
			buffer.append(praise.get(i).getPraiseName()).append("、");
			praiseName=praiseName+praise.get(i).getPraiseName()+",";
		}
		System.out.println(praiseName.substring(0, praiseName.length()-1)+"   praiseName");
		return praiseName.substring(0, praiseName.length()-1);
	}
	// 方法-------------------★★★---------4-------★★★---修改动态状态
	private String method_UpdateNewStateByIDList = "UpdateNewStateByIDList";
	private String soapAction_UpdateNewStateByIDList = "http://tempuri.org/"
			+ method_UpdateNewStateByIDList;

	/**
	 * 修改动态状态
	 */
	private void modifyDynamic() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Sends the single current post id under the service's list parameter, so only this post's
		// status is updated.
		map.put("IDLits", linjieQid);

		new Thread() {
			@Override
			public void run() {
				SoapObject object = WebService.callWebService(
						method_UpdateNewStateByIDList, map,
						soapAction_UpdateNewStateByIDList);
				System.out.println("修改动态状态" + object);
				if (object != null) {
					String result = object.getProperty(
							"UpdateNewStateByIDListResult").toString();
					// Only the result "1" triggers handler case 7; any other answer, or a null
					// response, sends nothing.
					if ("1".equals(result)) {

						handler.sendEmptyMessage(7);
					}
				}

			}

		}.start();
	}

	/**
	 * 拼多个ID为字符串
	 * 
	 * @param dynamics
	 * @return
	 */
	private String getIdLits(List<Dynamic> dynamics) {
		// Joins ids with commas and deletes the last one, so ids 3 and 8 give "3,8". The list must
		// not be empty, since deleteCharAt(-1) throws.
		StringBuffer buffer = new StringBuffer();
		String idList = "";
		for (int i = 0; i < dynamics.size(); i++) {
			buffer.append(dynamics.get(i).getId()).append(",");
		}
		return idList += buffer.deleteCharAt(buffer.length() - 1);
	}

	/**
	 * 解析邻街圈评论的数据
	 * 
	 * @param response
	 * @return
	 */
	private List<CommentInfo> parseComment(SoapObject response) {
		List<CommentInfo> commentInfos = null;
		try {
			commentInfos = new ArrayList<CommentInfo>();
			// The result object's second property holds the rows. When that property prints as
			// anyType{}, there are no comments and an empty list is returned.
			SoapObject object = (SoapObject) response.getProperty("SelectLinJieQCommentResult");
			SoapObject object2 = (SoapObject) object.getProperty(1);
			if ("anyType{}".equals(object2.toString())) {

			} else {
				// The rows sit in the first child; each of its properties is one comment record.
				SoapObject object3 = (SoapObject) object2.getProperty(0);
				for (int i = 0; i < object3.getPropertyCount(); i++) {
					SoapObject object5 = (SoapObject) object3.getProperty(i);
					System.out.println(object5 + "  object5");
					CommentInfo commentInfo = new CommentInfo();
					commentInfo.setComment("" + object5.getProperty("Content"));
					// An empty Content element comes back as anyType{} and is shown as an empty
					// comment instead.
					if ("anyType{}".equals(commentInfo.getComment())) {
						commentInfo.setComment("");
					}
					commentInfo.setLinjieid("" + object5.getProperty("CommentID"));
					commentInfo.setNickname("" + object5.getProperty("CommentName"));
					commentInfo.setTime("" + object5.getProperty("CommentTime"));
					commentInfo.setShuoshuoid("" + object5.getProperty("LinJieQID"));
					commentInfo.setReplyCommentID("" + object5.getProperty("ReplyCommentID"));
					commentInfo.setMainId("" + object5.getProperty("MainID"));
					commentInfo.setImageurl("" + object5.getProperty("HeadImg"));
					commentInfo.setId("" + object5.getProperty("ID"));
					commentInfos.add(commentInfo);
					// Each parsed comment is also written to the local cache, which selectComment
					// reads on later visits.
					mDbWrapper.insertComment(commentInfo);

				}

			}

		} catch (Exception e) {
		}
		// The list is created before any parsing, so an exception part-way through returns the
		// rows parsed so far.
		return commentInfos;
	}

	// 方法-------------------★★★---------6-------★★★---------
	private String method_SelectYNComment = "SelectYNComment";
	private String soapAction_SelectYNComment = "http://tempuri.org/"
			+ method_SelectYNComment;

	/**
	 * 判断用户是否点赞该说说
	 */
	private void isZan() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Asks whether the current user has praised this post; handler case 3 receives the answer.
		map.put("LinjieQid", linjieQid);
		map.put("LinjieNo", MainTabActivity.linjieID);
		new Thread() {
			public void run() {
				SoapObject object = WebService.callWebService(
						method_SelectYNComment, map,
						soapAction_SelectYNComment);
				if (object != null) {
					Message message = new Message();
					message.obj = object;
					message.what = 3;
					handler.sendMessage(message);
				}
			}
		}.start();

	}

	private ZanComment zanComment;

	/**
	 * 解析是否点赞评论的信息
	 * 
	 * @param response
	 * @return
	 */
	private ZanComment parseZan(SoapObject response) {
		// Uses the same nesting as the comment result. With no rows it returns null; with several
		// rows only the last one is kept.
		SoapObject object = (SoapObject) response.getProperty("SelectYNCommentResult");
		SoapObject object2 = (SoapObject) object.getProperty(1);
		ZanComment zanComment = null;
		if ("anyType{}".equals(object2.toString())) {
		} else {
			SoapObject object3 = (SoapObject) object2.getProperty(0);
			for (int i = 0; i < object3.getPropertyCount(); i++) {
				SoapObject object5 = (SoapObject) object3.getProperty(i);
				System.out.println(object5 + "  每一个是否点赞评论数据");
				zanComment = new ZanComment();
				zanComment.setComment("" + object5.getProperty("CID"));
				// Per the server's meaning, DID is "0" when the user has not praised the post and
				// "1" when they have.
				zanComment.setZan("" + object5.getProperty("DID"));// 判断是点赞接口 0没点赞 1点过赞
				zanComment.setTransit("" + object5.getProperty("ZID"));
			}
		}
		return zanComment;
	}

	private void setZanComment(ZanComment zanComment) {
		// Requires a non-null ZanComment. Its three values go into the transit, praise and comment
		// counters, and the transit icon is chosen the same way as the other icons.
		mTvTransit.setText(zanComment.getTransit());
		mTvZan.setText(zanComment.getZan());
		mTvComment.setText(zanComment.getComment());
		if ("0".equals(zanComment.getTransit())) {
			mIvTransit.setImageResource(R.drawable.transit);
		} else {
			mIvTransit.setImageResource(R.drawable.transit_);
		}
	}

	private String method_GetLinJieQPraise = "GetLinJieQPraise";
	private String soapAction_GetLinJieQPraise = "http://tempuri.org/"
			+ method_GetLinJieQPraise;

	/**
	 * 获取邻街圈点赞列表
	 */

	private void getLinJieQPraise() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LinJieQID", linjieQid);
		new Thread() {
			public void run() {
				SoapObject object = WebService.callWebService(
						method_GetLinJieQPraise, map,
						soapAction_GetLinJieQPraise);
				// The message is posted even when the call returned null; handler case 5 checks
				// for that.
				Message message = new Message();
				message.what = 5;
				message.obj = object;
				handler.sendMessage(message);

			}
		}.start();
	}

	/**
	 * 解析邻街圈点赞列表的数据
	 * 
	 * @param response
	 * @return
	 */
	private List<Praise> parsePraise(SoapObject response) {
		List<Praise> praises = new ArrayList<Praise>();
		// Same nesting as the comment result. Each praise row is added to the list and cached with
		// insertPraise.
		SoapObject object = (SoapObject) response.getProperty("GetLinJieQPraiseResult");
		SoapObject object2 = (SoapObject) object.getProperty(1);
		if ("anyType{}".equals(object2.toString())) {

		} else {
			SoapObject object3 = (SoapObject) object2.getProperty(0);
			for (int i = 0; i < object3.getPropertyCount(); i++) {
				SoapObject item = (SoapObject) object3.getProperty(i);
				System.out.println(item + "   点赞  item");
				Praise praise = new Praise();
				praise.setId("" + item.getProperty("ID"));
				praise.setLinjieQid("" + item.getProperty("LinJieQID"));
				praise.setPraiseID("" + item.getProperty("PraiseID"));
				praise.setPraiseName("" + item.getProperty("PraiseName"));
				praises.add(praise);
				mDbWrapper.insertPraise(praise);
			}
		}

		return praises;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads comments when the user comes back, for example after posting in CommentActivity.
		getComment();
	}

	// 方法-------------------★★★---------7-------★★★
	private String method_SelectLinjieQInfoByID = "SelectLinjieQInfoByID";
	private String soapAction_SelectLinjieQInfoByID = "http://tempuri.org/"
			+ method_SelectLinjieQInfoByID;

	/**
	 * 查询说说的信息
	 */
	private void getNoteInfo() {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// The key linjirQid is spelled as the lookup service expects.
			map.put("linjirQid", linjieQid);
			new Thread() {
				public void run() {
					try {
						SoapObject object = WebService.callWebService(
								method_SelectLinjieQInfoByID, map,
								soapAction_SelectLinjieQInfoByID);
						// Parsing happens on the worker thread. Any exception, including a
						// malformed response, is caught and printed inside run(), and then no
						// message is sent.
						if (object != null) {
							// Also assigned here on the worker thread; handler case 6 then
							// shows it.
							linjieNote = parseNoteInfo(object);
							System.out.println(linjieNote.toString()
									+ "  详情ooooo");
							Message message = new Message();
							message.what = 6;
							message.obj = linjieNote;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						System.out.println("说说详情获取异常" + e);
					}
				}
			}.start();
		} catch (Exception e) {
			System.out.println("随笔信息获取失败异常" + e);
		}

	}

	/**
	 * 解析邻街圈dongtai的数据
	 * 
	 * @param response
	 * @return
	 */
	private LinjieNote parseNoteInfo(SoapObject response) {
		// Walks result, then the second property, then the first child, then the first row. Only
		// that first row becomes the note.
		SoapObject object = (SoapObject) response.getProperty("SelectLinjieQInfoByIDResult");
		SoapObject object2 = (SoapObject) object.getProperty(1);
		SoapObject object3 = (SoapObject) object2.getProperty(0);
		SoapObject object4 = (SoapObject) object3.getProperty(0);

		LinjieNote linjieNote = new LinjieNote();
		List<String> imageurls = new ArrayList<String>();
		linjieNote.setId("" + object4.getProperty("ID"));
		linjieNote.setLinjieno("" + object4.getProperty("LinJieNo"));
		linjieNote.setName("" + object4.getProperty("Name"));
		linjieNote.setHeadimageurl("" + object4.getProperty("HeadImgUrl"));
		linjieNote.setContent("" + object4.getProperty("Content"));
		if ("anyType{}".equals(linjieNote.getContent())) {
			linjieNote.setContent("");
		}
		linjieNote.setCreatetime("" + object4.getProperty("CreateTime"));
		// Img1 to Img6 are added in order and only when present, so the list keeps the server's
		// order with zero to six entries.
		if (object4.hasProperty("Img1")) {
			imageurls.add("" + object4.getProperty("Img1"));
			System.out.println(object4.getProperty("Img1") + " 图片路径1");
		}
		if (object4.hasProperty("Img2")) {
			imageurls.add("" + object4.getProperty("Img2"));
			System.out.println(object4.getProperty("Img2") + "  图片路径2");
		}
		if (object4.hasProperty("Img3")) {
			imageurls.add("" + object4.getProperty("Img3"));
			System.out.println(object4.getProperty("Img3") + "  图片路径3");
		}
		if (object4.hasProperty("Img4")) {
			imageurls.add("" + object4.getProperty("Img4"));
			System.out.println(object4.getProperty("Img4") + "  图片路径4");
		}
		if (object4.hasProperty("Img5")) {
			imageurls.add("" + object4.getProperty("Img5"));
			System.out.println(object4.getProperty("Img5") + "  图片路径5");
		}
		if (object4.hasProperty("Img6")) {
			imageurls.add("" + object4.getProperty("Img6"));
			System.out.println(object4.getProperty("Img6") + "  图片路径6");
		}
		// The list built here is an ArrayList, which the grid click listener's cast relies on.
		linjieNote.setImageurls(imageurls);
		linjieNote.setPlno("" + object4.getProperty("PLCounts"));
		linjieNote.setDzno("" + object4.getProperty("DZCounts"));
		return linjieNote;
	}

	/**
	 * 点击图片
	 */
	class GridOnItemClickedListener implements AdapterView.OnItemClickListener {

		/**
		 * The note captured when setData built the grid, so clicks open its images even if the
		 * field changes later.
		 */
		LinjieNote linjieNote;

		public GridOnItemClickedListener(LinjieNote linjieNote) {
			this.linjieNote = linjieNote;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ArrayList<String> headImgs = new ArrayList<String>();
			// The cast requires the note's image list to be an ArrayList so it can be put as a
			// serializable extra.
			ArrayList<String> imageUrls = (ArrayList<String>) linjieNote
					.getImageurls();
			Intent intent = new Intent(LinjieNoteInfoActivity.this,
					ImagePagerActivity.class);
			intent.putExtra("image_urls", imageUrls);
			// The tapped grid position becomes the starting page of the image pager.
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	}

	/**
	 * 评论按钮的点击和图片的点击事件监听器
	 */
	class ClickedListener implements View.OnClickListener {

		LinjieNote linjieNote;

		public ClickedListener(LinjieNote linjieNote) {
			this.linjieNote = linjieNote;
		}

		@Override
		public void onClick(View v) {
			// It may have been built before the note arrived, so on the first click it takes the
			// activity's current note and keeps it.
			if (linjieNote == null) {
				linjieNote = LinjieNoteInfoActivity.this.linjieNote;
			}
			switch (v.getId()) {
			// 返回
			case R.id.activity_linjienoteinfo_iv_back:
				finish();
				break;
			// 评论
			case R.id.activity_linjienote_ll_comment:
				System.out.println("评论  评论");
				Intent intent = new Intent(LinjieNoteInfoActivity.this,
						CommentActivity.class);
				intent.putExtra("id", linjieNote.getId());
				startActivity(intent);
				break;
			// 评论的图片点击
			case R.id.activity_linjienote_iv_comment:
				System.out.println("评论  图  评论");
				Intent intent2 = new Intent(LinjieNoteInfoActivity.this,
						CommentActivity.class);
				intent2.putExtra("id", linjieNote.getId());
				startActivity(intent2);
				break;

			default:
				break;
			}
		}

	}

	class ViewHolder {
		ImageView ivIcon, ivLjQImg;
		TextView tvName, tvLjQContent, tvTime, tvPraiseme, tvSoPraise,
				tvCommentName, tvReply, tvReplyContent;
		LinearLayout llPraise, llPraiseName, llComment, llReply;
	}
}
