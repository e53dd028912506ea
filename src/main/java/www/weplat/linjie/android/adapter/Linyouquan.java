/*
 * Binds a list of Shuoshuo posts to list rows that show the author, text, elapsed time, avatar,
 * comments, the names of those who praised the post, and an image grid. Comments and praises are
 * read from the local database through DBWrapper. When a post has none stored, a worker thread
 * calls the SOAP service, and the handler parses the reply. It stores the rows only while the
 * database still has none for that post, then calls notifyDataSetChanged so getView reads them
 * back. Sending a comment or praise also runs through a thread and the handler; on success the
 * post's stored rows are deleted and fetched again. Handler messages carry the row position in
 * arg1, so list must keep its order while requests are pending.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.WoActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.entity.UserImgs;
import www.weplat.linjie.android.util.BitmapCache;
import www.weplat.linjie.android.util.LvHeightUtil;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

/**
 * 邻友圈的适配器
 * */
public class Linyouquan extends BaseAdapter {


	/**
	 * SOAP method names, each paired with its action string, which is the service namespace
	 * followed by the method name; WebService.callWebService takes both.
	 */
	private String method_AddLinjieQuanComment = "AddLinjieQuanComment";
	private String soap_AddLinjieQuanComment = "http://tempuri.org/" + method_AddLinjieQuanComment;
	private String AddLinJieQPraise_method = "AddLinJieQPraise";
	private String AddLinJieQPraise_soap = "http://tempuri.org/" + AddLinJieQPraise_method;
	private String SelectLinJieQComment_method = "SelectLinJieQComment";
	private String SelectLinJieQComment_soap = "http://tempuri.org/" + SelectLinJieQComment_method;
	private String GetLinJieQPraise_method = "GetLinJieQPraise";
	private String GetLinJieQPraise_soap = "http://tempuri.org/" + GetLinJieQPraise_method;
	private String DeleteLinjieQ_method = "DeleteLinjieQ";
	private String DeleteLinjieQ_soap = "http://tempuri.org/" + DeleteLinjieQ_method;
	private String SelectLinJieQImageurl_method = "SelectLinjieQFriendImg";
	private String SelectLinJieQImageUrl_soap = "http://tempuri.org/" + SelectLinJieQImageurl_method;

	/**
	 * Inflated rows keyed by list position; entries are added in getView and never removed, so
	 * every position keeps its own View for the adapter's lifetime.
	 */
	HashMap<Integer, View> viewCache = new HashMap<Integer, View>();
	/**
	 * Posts shown by the adapter; handler cases and click listeners look items up by the position
	 * they were given, so they index into this list.
	 */
	List<Shuoshuo> list;
	Context context;
	LayoutInflater inflater;
	/**
	 * getView declares a local holder of the same name and binds that one, not this field.
	 */
	ViewHolder holder;
	// 发布评论 和点赞 数据
	List<CommentInfo> commentInfos;
	/**
	 * Filled by handler case 5 with the last parsed remote praise list; commentInfos is filled the
	 * same way by case 3.
	 */
	List<Praise> praises;
	/**
	 * Volley image loader over queue with a BitmapCache, built in the constructor.
	 */
	private com.android.volley.toolbox.ImageLoader imageLoader;
	private RequestQueue queue;

	// 数据库操作 评论
	DBWrapper dbWrapper;

	/**
	 * context is cast to Activity to get its layout inflater, so passing a non-Activity context
	 * throws ClassCastException here.
	 */
	public Linyouquan(List<Shuoshuo> list, Context context) {
		super();
		this.list = list;
		this.context = context;
		inflater = ((Activity) context).getLayoutInflater();
		queue = Volley.newRequestQueue(context);
		imageLoader = new com.android.volley.toolbox.ImageLoader(queue, new BitmapCache());
		// 数据库操作
		dbWrapper = DBWrapper.getInstance(context);
	}

	public int getCount() {

		// An empty list gives zero rows, so getView is not called.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The id is the post's hashCode, so it is only as stable and unique as Shuoshuo.hashCode.
		return list.get(position).hashCode();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;

		// convertView is ignored; each position is inflated once, cached, and the same View and
		// ViewHolder are rebound on every later call for that position.
		if (viewCache.get(position) == null) {

			view = inflater.inflate(R.layout.friends_circle_item, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) view.findViewById(R.id.friends_circle_imageurl);
			holder.name = (TextView) view.findViewById(R.id.tv_pengyouquan_name);
			holder.content = (TextView) view.findViewById(R.id.tv_pengyouquan_content);
			holder.priase = (TextView) view.findViewById(R.id.popu_praise);
			holder.comment = (TextView) view.findViewById(R.id.popu_comment);
			holder.button = (ImageButton) view.findViewById(R.id.friend_circle_zan);
			holder.layout = (RelativeLayout) view.findViewById(R.id.friends_circle_item_comment);
			holder.sendComment = (RelativeLayout) view.findViewById(R.id.friends_circle_comment_ll);
			holder.send = (Button) view.findViewById(R.id.friends_circle_btn_send);
			holder.edtComment = (EditText) view.findViewById(R.id.friends_circle_edt_message);
			holder.listView = (ListView) view.findViewById(R.id.friends_circle_item_lst);
			holder.PublishedTime = (TextView) view.findViewById(R.id.tv_pengyouquan_time);
			holder.tvPraise = (TextView) view.findViewById(R.id.tv_praise);
			holder.gridView = (NoScrollGridView) view.findViewById(R.id.gridView);

			viewCache.put(position, view);
			view.setTag(holder);
		} else {// 复用按位置缓存的View

			view = viewCache.get(position);
			holder = (ViewHolder) view.getTag();

		}

		// Guard against binding when the list is empty.
		if (list.size() != 0) {

			Shuoshuo shuo = (Shuoshuo) getItem(position);
			// One listener per bind captures this position and holder; its onClick compares each
			// clicked view's tag with that position.
			OnClickListenerd onClickListenerd = new OnClickListenerd(position, holder);// 为本行的各个控件设置点击事件


			holder.name.setText(shuo.getName());
			holder.content.setText(shuo.getContent());
			// Keeps only the text before the first dot of the creation time, dropping a
			// fractional-seconds suffix; a value with no dot is kept whole.
			String PublishedTime=shuo.getCreatetime().split("\\.")[0];
			WebService webService=new WebService();
			 webService.ComputationTime(PublishedTime);
			// ComputationTime turns the trimmed timestamp into the text shown as the post time.
			holder.PublishedTime.setText(webService.ComputationTime(PublishedTime));
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(
					"http://api.neighbors.example/UploadImg/" + shuo.getHeadimageurl(), holder.imageView);

			// Tags hold the row position so OnClickListenerd can confirm the clicked view belongs
			// to the row it was built for.
			holder.button.setTag(position);
			holder.button.setOnClickListener(onClickListenerd);
			holder.priase.setTag(position);
			holder.priase.setOnClickListener(onClickListenerd);// 这个是点赞
			holder.comment.setTag(position);
			holder.comment.setOnClickListener(onClickListenerd);// 这个是评论
			holder.sendComment.setTag(position);
			holder.layout.setTag(position);
			holder.send.setTag(position);
			holder.send.setOnClickListener(onClickListenerd);
			holder.gridView.setTag(position);
			holder.imageView.setTag(position);
			holder.imageView.setOnClickListener(onClickListenerd);
			//评论
			List<CommentInfo> commentInfos = selectComment(shuo.getId());
			System.out.println(commentInfos.toString() + "  评论数0");
			if (commentInfos != null) {
				System.out.println(commentInfos.size() + "  commentInfos.size() 评论数0");
				// No stored comments starts a remote fetch; the handler stores the reply and calls
				// notifyDataSetChanged, and the next bind takes the else branch and shows it.
				if (commentInfos.size() == 0) {

					Async(position, shuo, holder);
				} else {
					System.out.println(commentInfos + ".....1111评论.  " + shuo.getId() + ";;;;111评论;;;  "
							+ position);
					CommentAdapter adapter = new CommentAdapter(commentInfos, context);
					System.out.println(commentInfos.size()+" "+"CommentAdapter"+" 11 adapter");
					holder.listView.setAdapter(adapter);
					// Sizes the nested comment ListView to fit all its children, since it sits
					// inside a row of the outer list.
					LvHeightUtil.setListViewHeightBasedOnChildren(holder.listView);// 设置为自适应布局
				}
			}

			// 获取点赞信息
			List<Praise> praises = selectPraise(shuo.getId());
			if (praises != null) {
				System.out.println(praises.size()+"   dianzanshu");
				// Same pattern as comments: an empty local result triggers a remote fetch whose
				// reply comes back through handler case 5.
				if (praises.size() == 0) {
					AsyncFirstPraise(position, shuo, holder);
				} else {

					System.out.println(praises + ".....zan.  " + shuo.getId() + ";;;;zan;;;  " + position);
					// Only reached with a non-empty list.
					holder.tvPraise.setText(getPraiseName(praises));
				}
			}

			// 获取朋友圈图片信息
			String ID = ((Shuoshuo) getItem(position)).getId();
			// Images are fetched from the service on every bind; nothing about them is stored
			// locally.
			GetImages(ID, shuo, holder);

		}
		return view;
	}

	/**
	 * 实现评论，异步实现查找
	 */
	public void Async(final int position, Shuoshuo shuo, final ViewHolder holder) {

		// getComment starts the network request on its own thread. The task below does no
		// background work, so onPostExecute rereads the database at once, possibly before the
		// reply is stored; the row then refreshes later when handler case 3 calls
		// notifyDataSetChanged.
		getComment(position);
		AsyncTask<Void, Void, Boolean> executeTast = new AsyncTask<Void, Void, Boolean>() {

			List<CommentInfo> commentInfos;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     async", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					// Rebinds the row's comment list from whatever the database holds for this
					// post at this moment.
					commentInfos = selectComment(shuo.getId());
					System.out.println(commentInfos + "..评论asyn....  " + shuo.getId() + ";;;评论asyn;;;;  " + position);
					CommentAdapter adapter = new CommentAdapter(commentInfos, context);
					System.out.println(commentInfos.size()+" CommentAdapter  adapter"+"  asyn");

					holder.listView.setAdapter(adapter);
					LvHeightUtil.setListViewHeightBasedOnChildren(holder.listView);// 设置为自适应布局
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     async", e);
				}
			}

		};
		executeTast.execute();

	}

	/**
	 * 异步获取图片
	 */
	public void GetImages(String linjieQID, Shuoshuo shuo, ViewHolder holder) {

		// alImages receives bare image names from the service; urls receives the full addresses
		// handed to the image viewer, in the same order.
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> alImages = new ArrayList<String>();
		AsyncTask<Void, Void, Boolean> executeTast = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// getImageurlS runs its request synchronously on this worker thread, so
					// alImages is filled by the time onPostExecute reads it.
					alImages.addAll(getImageurlS(linjieQID));
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     async", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (null == alImages) {
					shuo.getUi().clear();
					urls.clear();
					holder.gridView.setVisibility(View.GONE);
					System.out.println("本说说没有图片");
				} else if (alImages.size() > 0) {
					// The post's image list is cleared before adding, so binding the same row
					// again does not duplicate images. For example, two names give two UserImgs
					// and two URLs, and the grid shows two cells.
					shuo.getUi().clear();
					urls.clear();

					for (int i = 0; i < alImages.size(); i++) {
						String imagname = alImages.get(i);
						System.out.println("imagname===" + imagname + "linjieQID==" + linjieQID
								+ "shuoshuo.getContent())===" + shuo.getContent());
						UserImgs userImgs = new UserImgs();
						userImgs.setUrls("http://api.neighbors.example/LinjieQImg/" + imagname);
						urls.add("http://api.neighbors.example/LinjieQImg/" + imagname);
						shuo.getUi().add(userImgs);
					}

					holder.gridView.setVisibility(View.VISIBLE);
					holder.gridView.setAdapter(new MyGridAdapter(shuo.getUi(), context));
					holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						// 点击事件
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// The grid position equals the index in urls because both lists are
							// filled in the same loop, so tapping the second cell opens the viewer
							// at index 1.
							imageBrower(position, urls);
						}

						/**
						 * 打开图片查看器
						 * 
						 * @param position
						 * @param urls2
						 */
						protected void imageBrower(int position, ArrayList<String> urls2) {
							// The viewer receives the full URL list as "image_urls" and the tapped
							// index as "image_index".
							Intent intent = new Intent(context, ImagePagerActivity.class);
							intent.putExtra("image_urls", urls2);
							intent.putExtra("image_index", position);
							context.startActivity(intent);
						}

					});

				} else {
					// With no images the grid is hidden, and its adapter is replaced so a reused
					// row does not keep the previous post's images.
					holder.gridView.setVisibility(View.GONE);
					MyGridAdapter adapter = new MyGridAdapter(null, context);
					holder.gridView.setAdapter(adapter);
					System.out.println("本说说没有图片");
				}
			}

		};
		executeTast.execute();

	}

	/**
	 * Runs after a comment was accepted. getComment refetches the comments, and handler case 3
	 * stores them and calls notifyDataSetChanged; the adapter built in onPostExecute here is not
	 * set on any view.
	 */
	public void AsyncSend(final int position, Shuoshuo shuo) {

		getComment(position);
		AsyncTask<Void, Void, Boolean> executeTast = new AsyncTask<Void, Void, Boolean>() {

			List<CommentInfo> commentInfos;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {

					System.out.println("調webservice  获取评论啊  aaaaaaaaaaaaaAsyncSend");
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncSend", e);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncSend", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				commentInfos = selectComment(shuo.getId());
				System.out
						.println(commentInfos + "...AsyncSend...  " + shuo.getId() + ";;;AsyncSend;;;;  " + position);
				CommentAdapter adapter = new CommentAdapter(commentInfos, context);
			}

		};
		executeTast.execute();

	}

	// 首次进入
	public void AsyncFirstPraise(final int position, Shuoshuo shuo, final ViewHolder holder) {

		// Same pattern as Async for praises: getLinJieQPraise posts to handler case 5, while
		// onPostExecute reads the local rows right away.
		getLinJieQPraise(position);
		AsyncTask<Void, Void, Boolean> executeTast = new AsyncTask<Void, Void, Boolean>() {

			List<Praise> praises;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncFirstPraise", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {

					// With no stored praises, getPraiseName returns an empty string and the praise
					// line is cleared.
					praises = selectPraise(shuo.getId());
					if (praises != null) {
						holder.tvPraise.setText(getPraiseName(praises));
						System.out.println(getPraiseName(praises) + "  mmmmmmmmmmmm");
					}
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncFirstPraise", e);
				}
			}

		};
		executeTast.execute();

	}

	public void AsyncPraise(final int position, Shuoshuo shuo) {

		// Runs after a praise was accepted; the refreshed names reach the row through handler case
		// 5 and notifyDataSetChanged.
		getLinJieQPraise(position);
		AsyncTask<Void, Void, Boolean> executeTast = new AsyncTask<Void, Void, Boolean>() {

			List<Praise> praises;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				try {

					System.out.println("調webservice  AsyncPraise");
				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

				} catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				praises = selectPraise(shuo.getId());
				System.out
						.println(praises + "...AsyncPraise...  " + shuo.getId() + ";;;AsyncPraise;;;;  " + position);

			}

		};
		executeTast.execute();

	}

	/**
	 * Handles every clickable view of one row, using the position and holder captured at bind
	 * time.
	 */
	class OnClickListenerd implements View.OnClickListener {
		private int mposition;// 本行在列表中的位置

		private ViewHolder holder;

		public OnClickListenerd(int position, ViewHolder holder) {
			mposition = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			System.out.println("position===" + mposition);
			// Dispatches on the view id; the branches that check a tag act only when it matches
			// mposition.
			switch (v.getId()) {
			case R.id.popu_praise:
				if (mposition == Integer.parseInt(v.getTag().toString())) {

					// 服务点赞事件
					sendPraise(mposition, holder);
					// The list is refreshed right after the request starts, before the server
					// replies; the result arrives later through handler case 2.
					notifyDataSetChanged();
					holder.layout.setVisibility(View.GONE);
				}
				break;
			case R.id.popu_comment:
				if (mposition == Integer.parseInt(v.getTag().toString())) {
					// Toggles the comment area between visible and invisible, and always shows the
					// input box.
					if (holder.layout.getVisibility() == View.GONE || holder.layout.getVisibility() == View.INVISIBLE)
						holder.layout.setVisibility(View.VISIBLE);
					else
						holder.layout.setVisibility(View.INVISIBLE);
					holder.sendComment.setVisibility(View.VISIBLE);

				}
				break;
			case R.id.friend_circle_zan:
				if (mposition == Integer.parseInt(v.getTag().toString())) {
					// The layout tag is set to the row position in getView, so for a bound row
					// this matches and the input opens; the else branch hides the area.
					if (mposition == Integer.parseInt(holder.layout.getTag().toString())) {
						if (holder.layout.getVisibility() == View.GONE
								|| holder.layout.getVisibility() == View.INVISIBLE) {
							holder.layout.setVisibility(View.VISIBLE);
							holder.edtComment.setFocusable(true);
							holder.edtComment.setFocusableInTouchMode(true);
							holder.edtComment.requestFocus();
							// The keyboard is requested one second later, giving the newly shown
							// input time to take focus; posting a Runnable runs it on the
							// handler's thread without going through handleMessage.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									InputMethodManager inputManager = (InputMethodManager) holder.edtComment.getContext()
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputManager.showSoftInput(holder.edtComment, 0);
								}
							}, 1000);
						}
					} else {
						holder.layout.setVisibility(View.INVISIBLE);
					}
				}

				break;
			case R.id.friends_circle_btn_send:
				if (mposition == Integer.parseInt(v.getTag().toString())) {
					// The untrimmed text is what gets sent; only the emptiness check uses the
					// trimmed text.
					String comment = holder.edtComment.getText() + "";
					if (!"".equals(holder.edtComment.getText().toString().trim())) {

						System.out.println("评论内容  " + holder.edtComment.getText().toString().trim());

						sendComment(mposition, comment);
						// 立马更新UI
						notifyDataSetChanged();
						// 输入完成清空数据
						holder.edtComment.setText("");
						// 输入完成隐藏评论窗口
						holder.sendComment.setVisibility(View.GONE);
						// 输入完成隐藏软键盘
						InputMethodManager imm = (InputMethodManager) holder.sendComment.getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(holder.sendComment.getWindowToken(), 0);

					} else {
						System.out.println("评论内容  " + holder.edtComment.getText().toString().trim());
						Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
					}

				}
				break;


			// Opens WoActivity for the post's author, passing the author's id and name.
			case R.id.friends_circle_imageurl:
				// 查看个人信息
				Intent intent = new Intent(context, WoActivity.class);
				intent.putExtra("linjieID", list.get(mposition).getLinjieid());
				intent.putExtra("name", list.get(mposition).getName());
				context.startActivity(intent);
				break;

			}

		}
	}

	/** 处理发布评论、点赞以及获取评论和点赞结果的handler */
	Handler handler = new Handler() {
		// Created in the adapter's field initializer, so it handles messages on the thread that
		// built the adapter. Codes: 1 comment sent, 2 praise sent, 3 comments fetched, 5 praises
		// fetched; arg1 is the row position.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				SoapObject result = (SoapObject) msg.obj;
				System.out.println(result + "  点评论  result");
				int position = msg.arg1;
				if (result != null) {

					String valueString = result.getProperty("AddLinjieQuanCommentResult").toString();
					System.out.println(valueString + "    result");

					// matches() requires the whole reply to be digits, so "15" counts as success
					// and a text reply does not.
					Pattern pattern = Pattern.compile("[0-9]*");
					Matcher matcher = pattern.matcher(valueString);
					if (matcher.matches()) {
						System.out.println("Linyouquan.this.notifyDataSetChanged() " + list.get(position).getId());

						// Deleting the stored comments first makes case 3 see an empty cursor and
						// insert the fresh list fetched by AsyncSend.
						dbWrapper.deleteComment(list.get(position).getId());
						AsyncSend(position, list.get(position));

						notifyDataSetChanged();

					}

				}

				break;
			// 点赞事件
			case 2:
				SoapObject result_tvpraise = (SoapObject) msg.obj;
				int position_tvpraise = msg.arg1;
				if (result_tvpraise != null) {
					String valueString = result_tvpraise.getProperty("AddLinJieQPraiseResult").toString();
					System.out.println(valueString + "    result");

					System.out.println("Linyouquan.this.notifyDataSetChanged()");
					// The server's reply text is shown as a toast whatever it says.
					Toast.makeText(context, valueString, Toast.LENGTH_SHORT).show();
					// Only this exact reply string counts as success and triggers the reload.
					if ("点赞成功".equals(valueString)) {
						dbWrapper.deletePraise(list.get(position_tvpraise).getId());
						AsyncPraise(position_tvpraise, list.get(position_tvpraise));
						notifyDataSetChanged();
					}
				}
				break;
			case 3:
				try {
					SoapObject result_comment = (SoapObject) msg.obj;
					int position_comment = msg.arg1;
					System.out.println(position_comment + "  position_comment  ");

					if (result_comment != null) {

						commentInfos = parseComment(result_comment);

						if (commentInfos != null) {
							Cursor cursor = dbWrapper.selectComment(list.get(position_comment).getId());
							if (cursor != null) {
								System.out.println(cursor + "  cursor  kkkkkkk");

								// Rows are inserted only when none are stored for the post, so a
								// second or late reply does not add duplicates; existing rows are
								// replaced only after cases 1 or 2 delete them.
								if (cursor.getCount() == 0) {

									for (int i = 0; i < commentInfos.size(); i++) {
										dbWrapper.insertComment(commentInfos.get(i));
									}
									if (commentInfos.size() > 0) {
										notifyDataSetChanged();
									}
								}
								cursor.close();
							}
						}
					}
				} catch (Exception e) {
					// Any failure while parsing or storing is printed and the message is dropped.
					e.printStackTrace();
				}
				break;
			case 5:
				SoapObject result_getPraise = (SoapObject) msg.obj;
				int position_praise = msg.arg1;
				System.out.println(result_getPraise + "  点赞  " + position_praise);
				// Same flow as case 3, but without a try block, so a parse failure here propagates
				// out of handleMessage.
				if (result_getPraise != null) {
					praises = parsePraise(result_getPraise);
					if (praises != null) {
						Cursor cursor = dbWrapper.selectPraise(list.get(position_praise).getId());
						if (cursor != null) {
							System.out.println(cursor + " cursor  praise ");
							if (cursor.getCount() == 0) {
								for (int i = 0; i < praises.size(); i++) {
									dbWrapper.insertPraise(praises.get(i));
								}
								if (praises.size() > 0) {
									notifyDataSetChanged();
								}
							}
							cursor.close();
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Child views of one row, stored as the row View's tag and rebound on each getView call.
	 */
	class ViewHolder {
		// 头像
		ImageView imageView;
		// 名字
		TextView name;
		// 发表时间
		TextView PublishedTime;
		// 发表的内容
		TextView content;
		// 评论按钮
		TextView comment;
		// 点赞按钮
		TextView priase;
		// 评论内容
		ListView listView;
		// 评论列表的父布局
		RelativeLayout layout;
		// 点赞号
		ImageButton button;
		// 点赞人
		TextView tvPraise;
		// 发送评论View
		RelativeLayout sendComment;
		// 发送按钮
		Button send;
		// 评论编辑框
		EditText edtComment;

		/**
		 * Image grid for the post, filled and shown or hidden by GetImages.
		 */
		NoScrollGridView gridView;
	}

	/** 发送评论 */
	public void sendComment(final int position, final String comment) {
		// Keys are the service's parameter names; the commenter is the static
		// MainTabActivity.linjieID.
		if (comment != null) {

			Map<String, Object> map = new HashMap<String, Object>();

			map.put("LinJieQID", list.get(position).getId());
			map.put("CommentID", MainTabActivity.linjieID);
			map.put("contert", comment);
			System.out.println(MainTabActivity.linjieID + "[]" + list.get(position).getId() + "[]" + comment);
			new Thread() {
				@SuppressWarnings("static-access")
				public void run() {
					SoapObject result = WebService.callWebService(method_AddLinjieQuanComment, map,
							soap_AddLinjieQuanComment);
					System.out.println(result + " sendComment sendComment ");

					// The message is posted even when the call returned null; case 1 ignores a
					// null result.
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = position;
					msg.obj = result;
					handler.sendMessage(msg);

				}
			}.start();

		} else {
			Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
		}
	}

	/** 发送点赞 */
	public void sendPraise(final int position, ViewHolder holder) {

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("LinJieQID", list.get(position).getId());
		map.put("PraiseID", MainTabActivity.linjieID);
		System.out.println(MainTabActivity.linjieID + "[]" + list.get(position).getId());
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				SoapObject result = WebService.callWebService(AddLinJieQPraise_method, map, AddLinJieQPraise_soap);
				// A null reply posts nothing, so no toast appears and nothing is reloaded.
				if (result != null) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = result;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}

			}
		}.start();

	}

	/**
	 * 调用webservice获取评论，position 说说在列表中的位置
	 */
	@SuppressWarnings("static-access")
	private void getComment(final int position) {

		// The try covers only building the request and starting the thread; failures inside run
		// are not caught here.
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("linjieQid", list.get(position).getId());
			System.out.println(list.get(position).getId() + "  说说评论的");
			new Thread() {
				@SuppressWarnings("static-access")
				public void run() {
					SoapObject result = WebService.callWebService(SelectLinJieQComment_method, map,
							SelectLinJieQComment_soap);
					System.out.println(result + "  获取评论");
					if (result != null) {
						Message msg = new Message();
						msg.what = 3;
						msg.obj = result;
						msg.arg1 = position;
						handler.sendMessage(msg);
					}
				}

			}.start();
		} catch (Exception e) {
            TestinAgent.uploadException(this.context, "linyouquan     getComment", e);

		}

	}

	/** 获取说说图片信息 */
	@SuppressWarnings("static-access")
	private ArrayList<String> getImageurlS(final String linjieQid) {
		// The list is filled inside run and returned once run has finished.
		final ArrayList<String> alImages = new ArrayList<String>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieQid", linjieQid);
		System.out.println("getItem(position)).getId().toString()====" + linjieQid);
		// run() is invoked directly rather than start(), so the request executes on the caller's
		// thread; GetImages calls this from doInBackground.
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				SoapObject result = WebService.callWebService(SelectLinJieQImageurl_method, map, SelectLinJieQImageUrl_soap);
				try {
					// Reply path: the result property, then its second child, then that child's
					// first child, whose children each carry an ImageUrl.
					SoapObject Resultobject1 = (SoapObject) result.getProperty("SelectLinjieQFriendImgResult");
					SoapObject Resultobject2 = (SoapObject) Resultobject1.getProperty(1);
					SoapObject Imageurlobject4 = (SoapObject) Resultobject2.getProperty(0);
					System.out.println("Imageurlobject4值为：" + Imageurlobject4);
					if (Imageurlobject4 != null) {
						System.out.println("Imageurlobject4.getPropertyCount()：" + Imageurlobject4.getPropertyCount());
						for (int i = 0; i < Imageurlobject4.getPropertyCount(); i++) {
							SoapObject tempobject = (SoapObject) Imageurlobject4.getProperty(i);
							String imageUrl = tempobject.getProperty("ImageUrl").toString();
							System.out.println("imageUrl：" + imageUrl);
							alImages.add(imageUrl);
						}
						System.out.println("linjieQid" + linjieQid + " alImages.size()：==" + alImages.size());
						System.out.println("linjieQid" + linjieQid + "alImages.get(0)：==" + alImages.get(0));
					} else {
						System.out.println("Imageurlobject4本说说没有图片");
					}

				} catch (Exception e) {
					// Any failure, such as a null reply or a different shape, is printed and
					// whatever was collected so far is returned, possibly an empty list.
					e.printStackTrace();
				}
				System.out.println("linjieQid" + linjieQid + "getImageurlS执行结果：==" + alImages);

			}

		}.run();
		return alImages;

	}

	/** 这是解析评论的方法 */
	private List<CommentInfo> parseComment(SoapObject result) {
		// The rows sit under the result property's second child. ksoap2 renders an element without
		// content as "anyType{}", in which case an empty list is returned.
		List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
		
		SoapObject ob = (SoapObject) result.getProperty("SelectLinJieQCommentResult");
		ob = (SoapObject) ob.getProperty(1);
		
		if (!"anyType{}".equals(ob.toString())) {
			SoapObject soap = (SoapObject) ob.getProperty(0);
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				SoapObject object5 = (SoapObject) soap.getProperty(i);
				System.out.println(object5 + "  object5");
			    CommentInfo singleComment = new CommentInfo();  
				String value1 = object5.getProperty("Content") + "";
				// An empty Content element is stored as an empty string instead of the "anyType{}"
				// text.
				if ("anyType{}".equals(value1)) {
					singleComment.setComment("");
				} else {
					singleComment.setComment(object5.getProperty("Content") + "");
				}
				// Each value is converted with + "", so a null property becomes the text "null".
				singleComment.setLinjieid(object5.getProperty("CommentID") + "");
				singleComment.setNickname(object5.getProperty("CommentName") + "");
				singleComment.setTime(object5.getProperty("CommentTime") + "");
				singleComment.setShuoshuoid(object5.getProperty("LinJieQID") + "");
				commentInfos.add(singleComment);
			}
			return commentInfos;
		}
		return commentInfos;
	}

	/** 获取点赞 */
	private void getLinJieQPraise(final int position) {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("LinJieQID", list.get(position).getId());
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				SoapObject result = WebService.callWebService(GetLinJieQPraise_method, map, GetLinJieQPraise_soap);
				// The message is posted even when the reply is null; case 5 checks for that.
				Message msg = new Message();
				msg.what = 5;
				msg.obj = result;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		}.start();

	}

	/** 这是解析点赞的方法 */
	private List<Praise> parsePraise(SoapObject result) {
		List<Praise> praises = new ArrayList<Praise>();
		// Same reply shape as parseComment: the result property's second child, "anyType{}" when
		// there are no rows, otherwise rows under its first child.
		SoapObject ob = (SoapObject) result.getProperty("GetLinJieQPraiseResult");
		ob = (SoapObject) ob.getProperty(1);
		if (!"anyType{}".equals(ob.toString())) {
			SoapObject soap = (SoapObject) ob.getProperty(0);
			for (int i = 0; i < soap.getPropertyCount(); i++) {
				SoapObject object5 = (SoapObject) soap.getProperty(i);
				System.out.println(object5 + "   点赞  item");
				Praise singlePraise = new Praise();
				singlePraise.setId(object5.getProperty("ID") + "");
				singlePraise.setLinjieQid(object5.getProperty("LinJieQID") + "");
				singlePraise.setPraiseID(object5.getProperty("PraiseID") + "");
				singlePraise.setPraiseName(object5.getProperty("PraiseName") + "");
				praises.add(singlePraise);
			}
			return praises;
		}
		return praises;
	}

	/** 这是获取本地评论的方法 */
	private List<CommentInfo> selectComment(String shuoshuoid) {
		// Builds CommentInfo objects from the stored columns targetid, nick_name, content and
		// time; the commenter id is not read back. The cursor is closed before returning.
		List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
		Cursor cursor = dbWrapper.selectComment(shuoshuoid);
		cursor.moveToFirst();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				CommentInfo singleComment = new CommentInfo();
				singleComment.setShuoshuoid(cursor.getString(cursor.getColumnIndex("targetid")));
				singleComment.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
				singleComment.setComment(cursor.getString(cursor.getColumnIndex("content")));
				singleComment.setTime(cursor.getString(cursor.getColumnIndex("time")));
				commentInfos.add(singleComment);
				cursor.moveToNext();
			}
			cursor.close();
			return commentInfos;
		}
		return commentInfos;
	}

	/** 这是获取本地点赞的方法 */
	private List<Praise> selectPraise(String shuoshuoid) {
		// Builds Praise objects from the stored columns id, linjieQid, praiseid and praisename,
		// and closes the cursor on both return paths.
		List<Praise> praises = new ArrayList<Praise>();
		Cursor cursor = dbWrapper.selectPraise(shuoshuoid);
		cursor.moveToFirst();
		if (null != cursor && cursor.getCount() > 0) {
			for (int i = 0; i < cursor.getCount(); i++) {
				Praise singlePraise = new Praise();
				singlePraise.setId(cursor.getString(cursor.getColumnIndex("id")));
				singlePraise.setLinjieQid(cursor.getString(cursor.getColumnIndex("linjieQid")));
				singlePraise.setPraiseID(cursor.getString(cursor.getColumnIndex("praiseid")));
				singlePraise.setPraiseName(cursor.getString(cursor.getColumnIndex("praisename")));

				praises.add(singlePraise);
				cursor.moveToNext();
			}
			cursor.close();
			return praises;
		}
		cursor.close();
		return praises;
	}

	/** 这是获取点赞人的方法 */
	private String getPraiseName(List<Praise> praises) {
		// Joins names with commas and cuts the trailing one; for example, names A and B build
		// "A,B," and return "A,B". An empty list returns "".
		String temp_praiseName = "";
		StringBuffer praiseName = new StringBuffer();
		for (int i = 0; i < praises.size(); i++) {
			praiseName.append(praises.get(i).getPraiseName()).append("、");
			temp_praiseName += praises.get(i).getPraiseName() + ",";

		}
		if (temp_praiseName.length() == 0) {
			return "";
		}
		System.out.println(
				temp_praiseName.substring(0, temp_praiseName.length() - 1) + "   praiseName");
		return temp_praiseName.substring(0, temp_praiseName.length() - 1);
	}

}
