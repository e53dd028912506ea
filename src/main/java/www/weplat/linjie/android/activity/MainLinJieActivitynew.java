/*
 * Shows a scrollable feed of notes fetched from a SOAP web service, in one of two modes: the
 * latest notes from every category, or the notes of one category. The `flag` field picks the mode
 * and `type` holds the category name. Each request runs on a worker thread and hands its
 * SoapObject back to the main thread, either as a `Message` to `handler` (what 1 for all notes,
 * what 2 for a category) or as a posted Runnable. The main thread parses the rows into the shared
 * `linjieNotes` list, which `MainAdapter` reads directly. A first page clears and rebuilds the
 * list under a fresh adapter. Scrolling to the bottom appends the next page by sending the IDs
 * already loaded, and pulling down re-fetches the first page. The all-notes parser also rewrites a
 * local database cache that `getLocalDBAll` can read back into the list.
 */
package www.weplat.linjie.android.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;
import www.weplat.linjie.android.view.MoMoRefreshListView.OnRefreshListener;

/**
 * Handles the category tab clicks through `onClick` and the list's pull-down gesture through
 * `onRefresh`, sharing `linjieNotes`, `flag`, `type` and `mainAdapter` across both paths.
 */
public class MainLinJieActivitynew extends BaseActivity implements
		OnClickListener, OnRefreshListener {
	/**
	 * Each tab is registered with this activity as its click listener, and `onClick` picks the
	 * category by view id.
	 */
	private TextView technology, chuangye, two, joke, world, xian, recommend;
	private ImageView IvBack, createNoteView;
	private MoMoRefreshListView mainListView;

	private View footView;
	private MainAdapter mainAdapter;
	int num = 5;

	/**
	 * Inflates the list footer in `onCreate` and every row in `MainAdapter.getView`.
	 */
	private LayoutInflater layoutInflater;// 容器转换为View
	private String praiseok = null;
	/* 响应后的数据集 */
	private List<String> ID = new ArrayList<String>();
	private ProgressDialog dialog;
	/**
	 * Each web method name is paired with a SOAP action made by appending that name to a fixed
	 * namespace prefix, and both are always passed together to `WebService.callWebService`.
	 */
	private String method_ArticleCategoryT = "ArticleCategoryT";
	private String soapAction_ArticleCategoryT = "http://tempuri.org/"
			+ method_ArticleCategoryT;
	private String method_ArticleCategoryByTypeIdT = "ArticleCategoryByTypeIdT";
	private String soapAction_ArticleCategoryByTypeIdT = "http://tempuri.org/"
			+ method_ArticleCategoryByTypeIdT;
	private String AddLinJieQPraise_method = "AddLinJieQPraise";
	private String AddLinJieQPraise_soap = "http://tempuri.org/"
			+ AddLinJieQPraise_method;

	/**
	 * The only data source for `MainAdapter`. It is created in `onCreate` and only changed on the
	 * main thread (in `handler`, in posted Runnables, or in `getLocalDBAll`), so every change
	 * needs a `notifyDataSetChanged` or a new adapter to show.
	 */
	private List<LinjieNote> linjieNotes = null;
	private DBWrapper mDbWrapper;
	private String method_SelectYNComment = "SelectYNComment";
	private String soapAction_SelectYNComment = "http://tempuri.org/"
			+ method_SelectYNComment;

	private String method_SelectCategory = "SelectCategory";
	private String soapAction_SelectCategory = "http://tempuri.org/"
			+ method_SelectCategory;
	String id = "1";
	/**
	 * `lastItem` is refreshed on every scroll callback; `number` holds a note's praise count just
	 * before `MyClickedListener` increments it.
	 */
	int lastItem, number;

	/**
	 * Decides which endpoint the load-more scroll handler and `onRefresh` call: true for the
	 * category endpoint with `type`, false for the all-notes endpoint.
	 */
	boolean flag = false;// false为最新 true为分类
	String praiseB = "DZ";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mainlinjie);
		showCustomToast("加载中，请稍后...");

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer works as the loading indicator. It is inflated without a parent, shown
		// whenever a request starts, and hidden by `handler` case 1, `loadData` or
		// `getLocalDBAll`.
		footView = layoutInflater.inflate(R.layout.footer_layout, null);
		technology = (TextView) findViewById(R.id.technology);
		technology.setOnClickListener(this);
		chuangye = (TextView) findViewById(R.id.chuangye);
		chuangye.setOnClickListener(this);
		two = (TextView) findViewById(R.id.two);
		two.setOnClickListener(this);
		joke = (TextView) findViewById(R.id.joke);
		joke.setOnClickListener(this);
		world = (TextView) findViewById(R.id.world);
		world.setOnClickListener(this);
		xian = (TextView) findViewById(R.id.xian);
		xian.setOnClickListener(this);
		recommend = (TextView) findViewById(R.id.recommend);
		recommend.setOnClickListener(this);

		linjieNotes = new ArrayList<LinjieNote>();
		IvBack = (ImageView) findViewById(R.id.activity_discovery_iv_back);
		createNoteView = (ImageView) findViewById(R.id.activity_discovery_iv_createnote);
		createNoteView.setOnClickListener(this);
		IvBack.setOnClickListener(this);

		// This anonymous listener replaces `this` as the click listener set just above, so tapping
		// back finishes the activity instead of reaching `onClick`.
		IvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A tap opens the photo picker to compose a note; the long-press listener below opens the
		// text-only composer instead.
		createNoteView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainLinJieActivitynew.this,
						ChoosePhotoactivity.class);
				startActivity(intent);
			}
		});

		createNoteView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				Intent intent = new Intent(MainLinJieActivitynew.this,
						SendtextActivity.class);
				startActivity(intent);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});

		mainListView = (MoMoRefreshListView) findViewById(R.id.mainlistView);
		mainListView.setOnRefreshListener(this);

		// The list starts without an adapter; `handler` installs a `MainAdapter` once the first
		// response is parsed.
		mainAdapter = null;
		mainListView.setAdapter(mainAdapter);
		mainListView.addFooterView(footView);
		footView.setVisibility(View.VISIBLE);

		try {
			mainListView.setOnScrollListener(new OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

					// Load-more fires only when scrolling has stopped and the last visible
					// position is the last item counted by the list, which includes the footer
					// view.
					if (scrollState == SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view
									.getCount() - 1) {
						if (flag== true) {// 分类为true
							footView.setVisibility(View.VISIBLE);
							// The fetch and the redraw run independently: `getMoreNoteCategory`
							// posts its own redraw when the response arrives, while `loadData`
							// schedules a timed redraw and hides the footer whether or not data
							// came back.
							getMoreNoteCategory();
							loadData();
						} else {//最新为false
							footView.setVisibility(View.VISIBLE);
							getMoreNote();
							loadData();
						}
					}

				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					lastItem = firstVisibleItem + visibleItemCount - 1;// 获取最后一个可见item的位置索引
				}
			});
		} catch (Exception e) {
			System.out.println("滑动异常" + e);
		}

		// Starts the first page only after the DB wrapper exists, since parsing that page clears
		// and refills the cache.
		mDbWrapper = DBWrapper.getInstance(this);
		getLinyoushuoshuo();
	}

	/**
	 * Receives the response of `sendPraise` as what 2. The result text is compared with a fixed
	 * success string, and on a match `MyAsync` redraws the list. By then `MyClickedListener` has
	 * already set the new count and state on the note.
	 */
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2:
				/* 点赞 */
				SoapObject object_zan = (SoapObject) msg.obj;
				if (object_zan != null) {
					String result = object_zan.getProperty(
							"AddLinJieQPraiseResult").toString();
					System.out.println(result + "    result");
					System.out.println("Linyouquan.this.notifyDataSetChanged()");
					if ("点赞成功".equals(result)) {
						new MyAsync().execute();
					}
				}
				break;
			case 3:
				SoapObject obj = (SoapObject) msg.obj;

			}

		}
	};

	/**
	 * The redraw is not tied to the request finishing. It is posted five seconds ahead (5000 ms)
	 * on the main thread, and the adapter redraw is skipped while mainAdapter is null.
	 */
	public void loadData() {

		try {

			System.out.println("上一次加载了" + linjieNotes.size());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mainAdapter != null) {
						mainAdapter.notifyDataSetChanged();
					}
					// Hides the loading footer after the delay even if the matching load-more
					// request has not answered yet.
					footView.setVisibility(View.GONE);
				}
			}, 5000);

			System.out.println("已经加载了" + linjieNotes.size() + "条");

		} catch (Exception e) {
			System.out.println("更新主页数据异常" + e);
		}
	}

	/**
	 * Requests the next page of the current category. It sends every loaded note ID so the server
	 * can continue after them. For example, notes 7, 9 and 12 build "7,9,12," and the last comma
	 * is removed to give "7,9,12".
	 */
	private void getMoreNoteCategory() {
		Map<String, Object> map = new HashMap<String, Object>();

		// 拼接已加载说说的ID,上传ID
		StringBuffer shuoshuoID = new StringBuffer();
		for (int i = 0; i < linjieNotes.size(); i++) {
			shuoshuoID.append(linjieNotes.get(i).getId() + ",");
		}
		System.out.println("说说的ID的多少" + linjieNotes.size());
		try {

			// With an empty list the buffer is empty and `deleteCharAt(-1)` throws. The catch
			// below swallows it, so no request is sent.
			String shuoID = String.valueOf(shuoshuoID.deleteCharAt(shuoshuoID
					.length() - 1));
			System.out.println("说说的ID" + shuoID);
			map.put("LinjieNo", MainTabActivity.linjieID);// 会员LinJie号
			// Uses the `type` field set by `onClick`, not the label text that `classify` sent for
			// the first page.
			map.put("TypeName", type);// 文章类别
			System.out.println("类型" + type);
			map.put("sID", shuoID);// 记录索引
			map.put("Num", 10);// 显示条数
			new Thread() {
				public void run() {

					final SoapObject object = WebService.callWebService(
							method_ArticleCategoryByTypeIdT, map,
							soapAction_ArticleCategoryByTypeIdT);

					// A null response posts nothing, so the list stays as it is and only
					// `loadData` hides the footer.
					if (object != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The classify parser appends without clearing, so the new page
								// lands after the notes already shown.
								parseShuoshuoInfoClassify(object);
								if (mainAdapter != null) {
									mainAdapter.notifyDataSetChanged();
								}
							}
						});

					}
				};
			}.start();
		} catch (Exception e) {
			System.out.println("加载更多异常" + e);
		}
	}

	/**
	 * Does the same as `getMoreNoteCategory` but calls the all-notes endpoint without a TypeName.
	 * It builds the ID string the same way and likewise sends nothing when the list is empty.
	 */
	private void getMoreNote() {
		Map<String, Object> map = new HashMap<String, Object>();

		// 拼接已加载说说的ID,上传ID
		StringBuffer shuoshuoID = new StringBuffer();
		for (int i = 0; i < linjieNotes.size(); i++) {
			shuoshuoID.append(linjieNotes.get(i).getId() + ",");
		}
		System.out.println("说说的ID的多少" + linjieNotes.size());
		try {

			String shuoID = String.valueOf(shuoshuoID.deleteCharAt(shuoshuoID
					.length() - 1));
			System.out.println("说说的ID" + shuoID);
			map.put("LinjieNo", MainTabActivity.linjieID);// 会员LinJie号
			map.put("sID", shuoID);// 记录索引
			map.put("Num", 10);// 显示条数
			new Thread() {
				public void run() {

					final SoapObject object = WebService.callWebService(
							method_ArticleCategoryT, map,
							soapAction_ArticleCategoryT);

					if (object != null) {
						// parseShuoshuoInfo first calls the two cache deletions, then inserts note
						// and image rows for every note now in linjieNotes.
						handler.post(new Runnable() {
							@Override
							public void run() {
								parseShuoshuoInfo(object);
								if (mainAdapter != null) {
									mainAdapter.notifyDataSetChanged();
								}
							}
						});

					}
				};
			}.start();
		} catch (Exception e) {
			System.out.println("加载更多异常" + e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.recommend:
			// Switches back to all-notes mode before fetching, so later load-more and refresh
			// calls use the all-notes endpoint.
			flag = false;
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			getLinyoushuoshuo();
			break;
		case R.id.technology:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			flag = true;
			type = "科技";
			classify(technology.getText().toString());

			break;
		case R.id.chuangye:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			// This tab and the O2O tab leave `flag` as it is here, but `classify` sets it to true,
			// so every category tab ends in category mode.
			type = "创业";
			classify(chuangye.getText().toString());
			break;
		case R.id.two:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			type = "O2O";
			classify(two.getText().toString());
			break;
		case R.id.joke:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			flag = true;
			type = "笑话";
			classify(joke.getText().toString());
			break;
		case R.id.world:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			flag = true;
			type = "社会";
			classify(world.getText().toString());

			break;
		case R.id.xian:
			mainAdapter = null;
			mainListView.setAdapter(mainAdapter);
			footView.setVisibility(View.VISIBLE);
			flag = true;
			type ="西安";
			classify(xian.getText().toString());
			break;
		default:
			break;
		}

	}

	// 分类展示数据
	private void classify(String type) {
		flag = true;
		final Map<String, Object> map = new HashMap<String, Object>();

		map.put("LinjieNo", MainTabActivity.linjieID);// 会员LinJie号
		map.put("TypeName", type);// 文章类别
		map.put("Num", 10);// 显示条数
		map.put("sID", 0);// 记录索引
		System.out.println(type + "说说type");
		try {
			new Thread() {
				public void run() {
					SoapObject object = WebService
							.callWebService(
									method_ArticleCategoryByTypeIdT,
									map,
									soapAction_ArticleCategoryByTypeIdT);
					flag  = true;
					if (object != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = object;
						handler.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			System.out.println("分类显示接口异常" + e);
		}

	}

	/**
	 * Main-thread receiver for first-page results. Case 1 (all notes) and case 2 (category) both
	 * clear `linjieNotes` before parsing, so a first page replaces the old list instead of
	 * appending to it, and both install a new adapter. Only case 1 hides the footer.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				footView.setVisibility(View.VISIBLE);
				linjieNotes.clear();
				SoapObject object = (SoapObject) msg.obj;
				parseShuoshuoInfo(object);
				mainAdapter = new MainAdapter();
				mainListView.setAdapter(mainAdapter);
				footView.setVisibility(View.GONE);

				break;
			case 2:
				linjieNotes.clear();
				SoapObject object1 = (SoapObject) msg.obj;
				parseShuoshuoInfoClassify(object1);
				mainAdapter = new MainAdapter();
				mainListView.setAdapter(mainAdapter);
				break;
			default:
				break;

			}
		};
	};

	/**
	 * Requests the first all-notes page (`sID` 0, 10 rows) and delivers it to `handler` as what 1.
	 * A null response sends no message, so the footer stays visible.
	 */
	public void getLinyoushuoshuo() {
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("LinjieNo", MainTabActivity.linjieID);// 会员LinJie号
		map.put("sID", 0);// 记录索引
		map.put("Num", 10);// 显示条数

		try {
			new Thread() {
				public void run() {
					SoapObject object = WebService.callWebService(
							method_ArticleCategoryT, map,
							soapAction_ArticleCategoryT);

					if (object != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = object;
						handler.sendMessage(msg);
					}

				};
			}.start();
		} catch (Exception e) {
			System.out.println("获取首页所有分类异常" + e);
		}

	}

	/**
	 * 获取全部随笔信息
	 */
	public void parseShuoshuoInfo(SoapObject object) {
		try {
			System.out.println("解析全部随笔数据");
			// Both cache tables are emptied before the loop below writes every note in
			// `linjieNotes`. On the load-more path the list is not cleared first, so the cache
			// ends up holding the whole accumulated list, not just the new page.
			mDbWrapper.deleteLinjieNote("alllinjienote",
					MainTabActivity.linjieID);
			mDbWrapper.deleteTable("image");
			List<String> imageurls;

			SoapObject object1 = (SoapObject) object
					.getProperty("ArticleCategoryTResult");

			SoapObject object3 = (SoapObject) object1.getProperty(1);

			if (!"anyType{}".equals((object3.toString()))) {

				/*
				 * 返回的随笔数量
				 */
				SoapObject object4 = (SoapObject) object3.getProperty(0);
				for (int i = 0; i < object4.getPropertyCount(); i++) {
					SoapObject object5 = (SoapObject) object4.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();
					imageurls = new ArrayList<String>();
					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					linjieNote.setId(object5.getProperty("ID") + "");
					linjieNote.setLinjieno(object5.getProperty("LinJieNo") + "");
					linjieNote.setName(object5.getProperty("Name") + "");
					linjieNote.setTypeName(object5.getProperty("LinjieQuanTypeName")+ "");
					linjieNote.setHeadimageurl(object5.getProperty("HeadImgUrl")+ "");
					linjieNote.setContent(object5.getProperty("Content") + "");
					linjieNote.setUrl(object5.getProperty("Website") + "");
					if ("anyType{}".equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(object5.getProperty("CreateTime")+ "");
					linjieNote.setPlno(object5.getProperty("PLCounts") + "");
					linjieNote.setDzno(object5.getProperty("DZCounts") + "");
					linjieNote.setDzstate(object5.getProperty("DID") + "");
					linjieNote.setPlstate(object5.getProperty("CID") + "");
					// The first image slot is always filled, with the "anyType{}" placeholder when
					// there is no image, so `getView` can always read index 0 and hide `image2` on
					// the placeholder. Images 2 to 6 are added only when present.
					if ("anyType{}".equals((object5.getProperty("Img1"))	.toString())) {
						imageurls.add("anyType{}");
					} else {
						imageurls.add(object5.getProperty("Img1") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img2")).toString())) {
						imageurls.add(object5.getProperty("Img2") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img3")).toString())) {
						imageurls.add(object5.getProperty("Img3") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img4")).toString())) {
						imageurls.add(object5.getProperty("Img4") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img5")).toString())) {
						imageurls.add(object5.getProperty("Img5") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img6")).toString())) {
						imageurls.add(object5.getProperty("Img6") + "");
					}
					linjieNote.setImageurls(imageurls);

					linjieNotes.add(linjieNote);
				}
				System.out.println("需要加载的总条数" + linjieNotes.size());
			}
			// This runs even when the response had no rows, re-caching whatever the list already
			// holds. Any exception stops the parse, and notes added before it stay in the list.
			for (int i = 0; i < linjieNotes.size(); i++) {
				mDbWrapper.insertAllLinjieNote("alllinjienote", linjieNotes.get(i),
						MainTabActivity.linjieID);
				for (int j = 0; j < linjieNotes.get(i).getImageurls().size(); j++) {
					mDbWrapper.insertImage(linjieNotes.get(i).getId(),
							linjieNotes.get(i).getImageurls().get(j));
				}
			}

		} catch (Exception e) {
			System.out.println("附近随笔异常" + e);
		}

	}

	/**
	 * 获取本地SQL数据全部随笔信息
	 */
	public void getLocalDBAll() {
		System.out.println("调用本地缓存");
		linjieNotes.clear();
		Cursor cursor = mDbWrapper.selectLinjieNote("alllinjienote",
				MainTabActivity.linjieID);
		// With no cached rows, `moveToFirst` returns false and an empty list gets a new adapter.
		if (cursor.moveToFirst()) {
			for (int i = 0; i < cursor.getCount(); i++) {
				LinjieNote linjieNote = new LinjieNote();
				List<String> imageurls = new ArrayList<String>();

				linjieNote.setMylinjieno(MainTabActivity.linjieID);
				linjieNote.setId(cursor.getString(cursor.getColumnIndex("id")));
				linjieNote.setLinjieno(cursor.getString(cursor
						.getColumnIndex("linjieno")));
				linjieNote.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				linjieNote.setTypeName(cursor.getString(cursor
						.getColumnIndex("typename")));
				linjieNote.setHeadimageurl(cursor.getString(cursor
						.getColumnIndex("headimageurl")));
				linjieNote.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				linjieNote.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				linjieNote.setCreatetime(cursor.getString(cursor
						.getColumnIndex("createtime")));
				linjieNote.setPlno(cursor.getString(cursor
						.getColumnIndex("plno")));
				linjieNote.setDzno(cursor.getString(cursor
						.getColumnIndex("dzno")));
				linjieNote.setDzstate(cursor.getString(cursor
						.getColumnIndex("dzstate")));
				linjieNote.setPlstate(cursor.getString(cursor
						.getColumnIndex("plstate")));

				String linjieQid = cursor.getString(cursor
						.getColumnIndex("id"));
				System.out.println("当前随笔的id： " + linjieQid);
				Cursor cursor2 = mDbWrapper.selectImage(linjieQid);
				System.out.println("cursor2的值：" + cursor2.getCount());

				if (cursor2.getCount() != 0) {
					cursor2.moveToFirst();
					for (int j = 0; j < cursor2.getCount(); j++) {
						cursor2.getString(cursor2.getColumnIndex("imageUrl"));
						// Placeholder image rows are skipped here, so a cached note without images
						// gets an empty list, unlike a parsed note whose first slot holds the
						// placeholder.
						if (!"anyType{}".equals(((cursor2.getString(cursor2
								.getColumnIndex("imageUrl"))).toString()))) {
							imageurls.add(cursor2
									.getString(cursor2
											.getColumnIndex("imageUrl")));

						}
						cursor2.moveToNext();

					}
				}
				cursor2.close();
				linjieNote.setImageurls(imageurls);
				linjieNotes.add(linjieNote);
				cursor.moveToNext();
			}
		}
		cursor.close();
		mainAdapter = new MainAdapter();
		mainListView.setAdapter(mainAdapter);
		footView.setVisibility(View.GONE);
	}

	/**
	 * 解析分类信息
	 */
	public void parseShuoshuoInfoClassify(SoapObject object) {
		try {
			System.out.println("解析附近数据");
			SoapObject object1 = (SoapObject) object
					.getProperty("ArticleCategoryByTypeIdTResult");
			List<String> imageurls;
			SoapObject object3 = (SoapObject) object1.getProperty(1);
			if (!"anyType{}".equals((object3.toString()))) {
				// 返回的随笔数量
				SoapObject object4 = (SoapObject) object3.getProperty(0);
				for (int i = 0; i < object4.getPropertyCount(); i++) {
					SoapObject object5 = (SoapObject) object4.getProperty(i);
					LinjieNote linjieNote = new LinjieNote();
					imageurls = new ArrayList<String>();
					linjieNote.setMylinjieno(MainTabActivity.linjieID);
					linjieNote.setId(object5.getProperty("ID") + "");
					linjieNote.setLinjieno(object5.getProperty("LinJieNo") + "");
					linjieNote.setName(object5.getProperty("Name") + "");
					linjieNote.setTypeName(object5.getProperty("LinjieQuanTypeName")+ "");
					linjieNote.setHeadimageurl(object5.getProperty("HeadImgUrl")+ "");
					linjieNote.setContent(object5.getProperty("Content") + "");
					linjieNote.setUrl(object5.getProperty("Website") + "");
					if ("anyType{}".equals(linjieNote.getContent())) {
						linjieNote.setContent("");
					}
					linjieNote.setCreatetime(object5.getProperty("CreateTime")+ "");
					linjieNote.setPlno(object5.getProperty("PLCounts") + "");
					linjieNote.setDzno(object5.getProperty("DZCounts") + "");
					linjieNote.setDzstate(object5.getProperty("DID") + "");
					linjieNote.setPlstate(object5.getProperty("CID") + "");

					if (!"anyType{}".equals((object5.getProperty("Img1")).toString())) {
						imageurls.add(object5.getProperty("Img1") + "");
					} else {
						imageurls.add("anyType{}");
					}
					if (!"anyType{}".equals((object5.getProperty("Img2")).toString())) {
						imageurls.add(object5.getProperty("Img2") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img3")).toString())) {
						imageurls.add(object5.getProperty("Img3") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img4")).toString())) {
						imageurls.add(object5.getProperty("Img4") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img5")).toString())) {
						imageurls.add(object5.getProperty("Img5") + "");
					}
					if (!"anyType{}".equals((object5.getProperty("Img6")).toString())) {
						imageurls.add(object5.getProperty("Img6") + "");
					}
					linjieNote.setImageurls(imageurls);

					linjieNotes.add(linjieNote);
				}
			}

		} catch (Exception e) {
			System.out.println("附近随笔异常" + e);
		}

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onRefresh() {
		try {
			System.out.println("更新附近随笔信息");
			mDbWrapper.deleteLinjieNote("fujinlinjienote",
					MainTabActivity.linjieID);

			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						if (flag == true) {
							final Map<String, Object> map = new HashMap<String, Object>();
							map.put("LinjieNo", MainTabActivity.linjieID);
							// 会员LinJie号
							map.put("TypeName", type);
							// 文章类别
							map.put("Num", 50);
							// 显示条数
							map.put("sID", 0);
							// 记录索引
							SoapObject object = WebService.callWebService(
									method_ArticleCategoryByTypeIdT, map,
									soapAction_ArticleCategoryByTypeIdT);
							System.out.println("下拉刷新分类");
							if (object != null) {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = object;
								handler.sendMessage(msg);
								return true;
							} else {
								return false;
							}

						} else {
							final Map<String, Object> map = new HashMap<String, Object>();
							map.put("LinjieNo", MainTabActivity.linjieID);// 会员LinJie号
							map.put("Num", 20);// 显示条数
							map.put("sID", 0);// 记录索引
							SoapObject object = WebService.callWebService(
									method_ArticleCategoryT, map,
									soapAction_ArticleCategoryT);
							System.out.println("下拉刷新首页全部.." + object);
							if (object != null) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = object;
								handler.sendMessage(msg);
								return true;
							} else {
								return false;
							}

						}
					} catch (Exception e) {
						e.printStackTrace();

					}

					// Reached only when the request code threw.
					return null;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result) {
						try {
							showCustomToast("刷新成功...");
						} catch (Exception e) {
							System.out.println("更新附近随笔信息" + e);
						}
					} else {
						showCustomToast("更新失败...");
					}
					// After the toast, collapses the pull-down header of the refresh list.
					mainListView.onRefreshComplete();

				}
			});

		} catch (Exception e) {
			System.out.println("更新附近随笔信息" + e);
		}

	}

	/**
	 * Reads `linjieNotes` live, so its size and items are always the list's current state.
	 * `viewHolder` is a single field reassigned on each `getView` call; the holder for each row is
	 * the one stored in the row view's tag.
	 */
	class MainAdapter extends BaseAdapter {
		ViewHolder viewHolder = null;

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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A new row is inflated with its parent but not attached, and its holder is stored as
			// the tag so recycled rows skip the `findViewById` calls.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.activity_item_main, parent, false);
				viewHolder.image1 = (ImageView) convertView
						.findViewById(R.id.Image1);
				viewHolder.image2 = (ImageView) convertView
						.findViewById(R.id.image2);
				viewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.nameTextView);
				viewHolder.dateTextView = (TextView) convertView
						.findViewById(R.id.dateTextView);
				viewHolder.contentTextView = (TextView) convertView
						.findViewById(R.id.contentTextView);
				viewHolder.typeTextView = (TextView) convertView
						.findViewById(R.id.typeTextView);
				viewHolder.readOriginal = (TextView) convertView
						.findViewById(R.id.readOriginal);
				viewHolder.readLin = (LinearLayout) convertView
						.findViewById(R.id.readLin);
				viewHolder.readOriginalImage = (ImageView) convertView
						.findViewById(R.id.readOriginalImage);
				viewHolder.praise = (ImageView) convertView
						.findViewById(R.id.praise);
				viewHolder.comment = (ImageView) convertView
						.findViewById(R.id.comment);
				viewHolder.praiseNum = (TextView) convertView
						.findViewById(R.id.praiseNum);
				viewHolder.praiseLin = (LinearLayout) convertView
						.findViewById(R.id.praiseLin);
				viewHolder.commentNum = (TextView) convertView
						.findViewById(R.id.commentNum);
				viewHolder.commentLin = (LinearLayout) convertView
						.findViewById(R.id.commentLin);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (linjieNotes.size() != 0) {
				LinjieNote linjieNote = (LinjieNote) getItem(position);
				// The avatar URL is a fixed upload base path followed by the stored head-image
				// file name.
				ImageLoader.getInstance().displayImage(
						"http://api.neighborhood.example/UploadImg/"
								+ linjieNote.getHeadimageurl(),
						viewHolder.image1);
				System.out.println("所有图片的链接:  "
						+ linjieNote.getImageurls().toString());

				final String url = linjieNote.getUrl();
				try {
					// The first image slot decides the picture: the placeholder hides `image2`. If
					// the list is empty, `get(0)` throws and the empty catch skips the rest of
					// this block, including the link and icon settings.
					String imageurl = linjieNote.getImageurls().get(0);

					if ("anyType{}".equals(imageurl)) {
						viewHolder.image2.setVisibility(View.GONE);
						System.out.println("图片链接1");
					} else {
						viewHolder.image2.setVisibility(View.VISIBLE);
						ImageLoader.getInstance().displayImage(
								"http://api.neighborhood.example/NoteImg/"
										+ linjieNote.getImageurls().get(0),
								viewHolder.image2);
						System.out.println("图片链接2");
					}

					System.out.println("原文链接1");
					// The "read original" row is hidden when the note's Website field came back
					// empty.
					if ("anyType{}".equals(url)) {
						System.out.println("亲，没有链接哦");
						viewHolder.readLin.setVisibility(View.GONE);
					} else {
						System.out.println("原文链接2");
						viewHolder.readLin.setVisibility(View.VISIBLE);
					}

					if ("0".equals(linjieNote.getDzstate())) {
						viewHolder.praise.setImageResource(R.drawable.zan_weizan);
					} else {
						viewHolder.praise.setImageResource(R.drawable.zan_yizan);
					}
					// Overwritten further down: the later comment-icon assignment uses the
					// opposite mapping and wins, so state "0" finally shows `R.drawable.comment`.
					if ("0".equals(linjieNote.getPlstate())) {
						viewHolder.comment.setImageResource(R.drawable.comment_);
					} else {
						viewHolder.comment
								.setImageResource(R.drawable.comment);
					}
				} catch (Exception e) {

				}

				viewHolder.nameTextView.setText(linjieNote.getName() + "入选");
				String ss = linjieNote.getCreatetime();

				// Keeps the text before the first "T" of the timestamp, so "YYYY-MM-DDThh:mm:ss"
				// shows "YYYY-MM-DD". A value without "T" is shown whole.
				String date = (ss.split("T"))[0];
				System.out.println(date + "AAAAAAAAAAAAAAAAAAAAA");

				new WebService();
				viewHolder.dateTextView.setText(date);
				viewHolder.typeTextView.setText(linjieNote.getTypeName());
				viewHolder.praiseNum.setText(linjieNote.getDzno());
				System.out.println("点赞数: " + linjieNote.getDzno());
				viewHolder.commentNum.setText(linjieNote.getPlno());
				viewHolder.contentTextView.setText(linjieNote.getContent());
				System.out.println("阅读原文的链接" + url);

				// These finals fix the row's data at bind time, so each listener below opens the
				// screen for the note this row showed when it was last bound.
				final String id = linjieNote.getId();// 随笔id
				final String praiseState = linjieNote.getDzstate();// 点赞状态
				final String commentState = linjieNote.getPlstate();// 评论状态
				final String commentNum = linjieNote.getPlno();// 评论数
				final String praiseNum = linjieNote.getDzno();// 点赞数
				final String name = linjieNote.getName();
				final String linjieID = linjieNote.getLinjieno();

				// 阅读原文界面跳转
				viewHolder.readOriginal
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										MainLinJieActivitynew.this,
										ReadOriginal.class);
								intent.putExtra("url", url);
								intent.putExtra("position", position + "");
								intent.putExtra("id", id);// 随笔编号
								intent.putExtra("praiseState", praiseState);// 点赞状态
								intent.putExtra("commentState", commentState);// 点评状态
								intent.putExtra("commentNum", commentNum);// 评论数
								intent.putExtra("praiseNum", praiseNum);// 点赞数
								startActivity(intent);
							}
						});
				// 随笔详情界面跳转
				viewHolder.contentTextView
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										MainLinJieActivitynew.this,
										LinjieNoteInfoActivity.class);
								intent.putExtra("id", id);// 随笔编号
								intent.putExtra("url", url);
								intent.putExtra("praiseState", praiseState);// 点赞状态
								intent.putExtra("commentState", commentState);// 点评状态
								startActivity(intent);
							}

						});

				// 外部人看个人随笔
				viewHolder.image1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainLinJieActivitynew.this,
								OtherProfileSuibiActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("linjieID", linjieID);
						intent.putExtra("time", date + "");
						startActivity(intent);
					}
				});
				// 外部人看个人随笔（点击名字）
				viewHolder.nameTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainLinJieActivitynew.this,
								OtherProfileSuibiActivity.class);
						intent.putExtra("name", name);
						intent.putExtra("linjieID", linjieID);
						intent.putExtra("time", date + "");
						intent.putExtra("sex", "man");
						startActivity(intent);
					}
				});
				// 刷新点赞
				if ("0".equals(linjieNote.getDzstate())) {
					viewHolder.praise.setImageResource(R.drawable.zan_weizan);
					viewHolder.praise.setClickable(false);
				} else {
					viewHolder.praise.setImageResource(R.drawable.zan_yizan);
				}
				// 刷新评论
				if ("0".equals(linjieNote.getPlstate())) {
					viewHolder.comment.setImageResource(R.drawable.comment);
				} else {
					viewHolder.comment.setImageResource(R.drawable.comment_);
				}
				// 点赞
				viewHolder.praiseLin.setTag(Integer.valueOf(position));
				viewHolder.praiseLin.setOnClickListener(new MyClickedListener(
						position, linjieNote));
				// 评论
				viewHolder.commentLin.setTag(Integer.valueOf(position));
				viewHolder.commentLin.setOnClickListener(new MyClickedListener(
						position, linjieNote));
			}
			return convertView;
		}

	}

	class ViewHolder {
		ImageView image1, image2, praise, comment, readOriginalImage;
		TextView nameTextView, contentTextView, typeTextView, dateTextView,
				readOriginal, praiseNum, commentNum;
		LinearLayout readLin, praiseLin, commentLin;

	}

	/**
	 * Category name sent as TypeName by `getMoreNoteCategory` and by `onRefresh` in category mode.
	 * It is null until a category tab sets it.
	 */
	private String type = null;

	/**
	 * One listener class serves both the praise and the comment rows of a list item, and picks the
	 * action by the clicked view's id.
	 */
	class MyClickedListener implements OnClickListener {
		int position;
		LinjieNote linjieNote;

		public MyClickedListener(int position, LinjieNote linjieNote) {
			this.position = position;
			this.linjieNote = linjieNote;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.praiseLin:
				if (position == Integer.parseInt(v.getTag().toString())) {
					// Praising updates the note locally before the server answers. It deletes any
					// cached praise row for the note, sends the request, then raises the count and
					// sets the state to "1". For example, a count of "4" becomes "5". The list
					// redraw comes later, from `handler1` when the server reports success.
					if ("0".equals((linjieNote.getDzstate()))) {// 没点赞状态
						System.out
								.println("没点赞过了" + linjieNote.getDzstate());
						Toast.makeText(MainLinJieActivitynew.this, "点赞成功", Toast.LENGTH_SHORT);
						mDbWrapper.deletePraise(((LinjieNote) mainAdapter.getItem(position))
								.getId());
						System.out.println("点赞ID" + linjieNote.getId());
						number = Integer.parseInt(linjieNote.getDzno());
						System.out.println("判断点赞没，获得当前点赞数"
								+ number);
						try {
							sendPraise(position);
						} catch (Exception e) {
							System.out.println("执行点赞，调用接口" + e);
						}
						int i = (number + 1);
						linjieNote.setDzno(i + "");
						linjieNote.setDzstate("1");// 判断点赞状态

					} else {
						showCustomToast("您已经点赞过了...");
						System.out
								.println("点赞过了" + linjieNote.getDzstate());
						Toast.makeText(MainLinJieActivitynew.this, "您已经点过赞了",
								0);
					}
				}
				break;
			case R.id.commentLin:
				// Opens the comment screen for the note at this position, read from the current
				// adapter.
				if (position == Integer.parseInt(v.getTag().toString())) {
					Intent intent = new Intent(MainLinJieActivitynew.this,
							CommentActivity.class);
					intent.putExtra("id",
							((LinjieNote) mainAdapter.getItem(position)).getId());
					startActivity(intent);
				}

				break;

			}

		}
	}

	/**
	 * Does no background work; its only effect is redrawing the list on the main thread and
	 * showing the success toast after the praise request succeeds.
	 */
	class MyAsync extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			praiseok = "点赞成功";
			System.out.println("点赞了1111");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				System.out.println("邻街随笔数据更新");
				System.out.println("点赞了2222");
			} catch (Exception e) {

			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				System.out.println(number);
				System.out.println("点赞了3333");
				mainAdapter.notifyDataSetChanged();
				showCustomToast("点赞成功...");
			} catch (Exception e) {
				System.out.println("适配器异步任务" + e);
			}
		}
	}

	/* 执行点赞 */
	public void sendPraise(final int position) {
		System.out.println("执行点赞");
		final Map<String, Object> map = new HashMap<String, Object>();

		try {
			map.put("LinJieQID", ((LinjieNote) mainAdapter.getItem(position)).getId());
			map.put("PraiseID", MainTabActivity.linjieID);
		} catch (Exception e) {
			System.out.println(e + "  错误");
		}

		System.out.println(MainTabActivity.linjieID + "[]"
				+ ((LinjieNote) mainAdapter.getItem(position)).getId());

		try {
			new Thread() {
				public void run() {
					/* 点赞 */
					SoapObject object = WebService.callWebService(
							AddLinJieQPraise_method, map,
							AddLinJieQPraise_soap);
					if (object != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = object;
						msg.arg1 = position;
						handler1.sendMessage(msg);
					}
				};
			}.start();
		} catch (Exception e) {
			System.out.println("点赞WebService异常" + e);
		}

	}

}
