/*
 * Loads and shows the dynamics list for MainTabActivity.linjieID. On start, a worker thread calls
 * the GetListByLinjieNo SOAP method and posts the response to a main-thread Handler, which parses
 * it into Dynamic objects and binds an AboutmeAdapter to the refresh list. Pull-to-refresh repeats
 * the same call inside an AsyncTask. Its Handler message replaces the shared dynamics field, and
 * onPostExecute rebinds it. A cached path reads rows from the local "mynote" table through
 * DBWrapper. Tapping a row opens LinjieNoteInfoActivity with that row's LinjieQid.
 */
package www.weplat.linjie.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.AboutmeAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.entity.ReplyEssay;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 关于我界面
 * 
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener , MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener{

	private ImageView mIvBack;
	private MoMoRefreshListView mMmrlvList;

	/**
	 * Each SOAP method name is paired with its action, built as the namespace prefix plus the
	 * method name; both are passed together to WebService.callWebService.
	 */
	private String method_GetListByLinjieNo = "GetListByLinjieNo";//获取所有动态
	private String soapAction_GetListByLinjieNo = "http://tempuri.org/" + method_GetListByLinjieNo;
	private String method_SelectLinJieQComment = "SelectLinJieQComment";//获取邻接圈下所有评论
	private String soapAction_SelectLinJieQComment = "http://tempuri.org/" + method_SelectLinJieQComment;
	/**
	 * The list every adapter here is built from: the Handler replaces it on messages 1 and 2, and
	 * getMyDynamic appends to it without clearing.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();
	private List<ReplyEssay> replyEssays = new ArrayList<ReplyEssay>();
	//数据库
	private DBWrapper mDbWrapper;

	/**
	 * Broadcast action sent once from initViews; receivers registered for this exact string are
	 * notified when the screen opens.
	 */
	public static final String action = "jason.broadcast.action";


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutme);
		initViews();
		initEvents();
	};

	@Override
	protected void initViews() {
		mIvBack = (ImageView) findViewById(R.id.activity_aboutme_iv_back);
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.activity_aboutme_list);
		mMmrlvList.setOnRefreshListener(this);

		// The wrapper must be set before anything reaches the Handler, because message 2 deletes
		// through it.
		mDbWrapper = DBWrapper.getInstance(AboutMeActivity.this);
		// Starts the network load right away; the list stays empty until message 1 arrives and the
		// adapter is bound.
		getDynamic();
		Intent intent = new Intent(action);//action是被匹配的
		sendBroadcast(intent);
	}

	@Override
	protected void initEvents() {
		mIvBack.setOnClickListener(this);
		mMmrlvList.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
	      case R.id.activity_aboutme_iv_back://返回
				finish();
			break;

		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject object = (SoapObject) msg.obj;
				dynamics = parseDynamic(object);
				mMmrlvList.setAdapter(new AboutmeAdapter(AboutMeActivity.this, dynamics));
				break;
			case 2:
				/**清空数据库*/
				mDbWrapper.deleteLinjieNote("mynote",MainTabActivity.linjieID);
				SoapObject 	objectList = (SoapObject) msg.obj;
				dynamics = parseDynamic(objectList);
				break;
			case 3:
				mMmrlvList.setAdapter(new AboutmeAdapter(AboutMeActivity.this, dynamics));
				break;
			}
		}
	};



	/**
	 * 选择我的随笔消息
	 * */
	private void selectMyNote() {
		try {
			// A null or empty cursor falls back to the network; otherwise the cached rows are
			// shown and the cursor is closed afterwards. Any exception is swallowed and nothing is
			// shown.
			Cursor myNoteCursor = mDbWrapper.selectLinjieNote("mynote",MainTabActivity.linjieID);
			if (myNoteCursor != null) {
				//判断数据是否有数据
				if (myNoteCursor.getCount()!=0) {
					System.out.println(myNoteCursor.getCount()+"  数据库加载提到");
					//加载数据库
					getMyDynamic(myNoteCursor);
				} else {
					System.out.println("网络加载提到");
					//加载网络
					getDynamic();
				}
				myNoteCursor.close();
			}else {
				System.out.println("网络加载提到");
				//加载网络
				getDynamic();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 从数据库获在所有动态
	**/
	private void getMyDynamic(Cursor myNoteCursor) {
		System.out.println("数据库mynote取数据");
		// Rows are read from the first one onward by moving the cursor after each row, mapping
		// table columns to Dynamic fields. The cursor holds no EssayCommentid or Mylinjieno, so
		// those stay unset.
		myNoteCursor.moveToFirst();
		for (int i = 0; i < myNoteCursor.getCount(); i++) {
			System.out.println("数据库mynote取数据"+myNoteCursor.getPosition());
			Dynamic dynamic = new Dynamic();
			dynamic.setId(myNoteCursor.getString(myNoteCursor.getColumnIndex("id")));
			dynamic.setFromid(myNoteCursor.getString(myNoteCursor.getColumnIndex("fromid")));
			dynamic.setToid(myNoteCursor.getString(myNoteCursor.getColumnIndex("toid")));
			dynamic.setLinjieQid(myNoteCursor.getString(myNoteCursor.getColumnIndex("linjieqid")));
			dynamic.setNewTypeid(myNoteCursor.getString(myNoteCursor.getColumnIndex("newtype")));
			dynamic.setNewState(myNoteCursor.getString(myNoteCursor.getColumnIndex("newstate")));
			dynamic.setTime(myNoteCursor.getString(myNoteCursor.getColumnIndex("time")));
			dynamic.setName(myNoteCursor.getString(myNoteCursor.getColumnIndex("name")));
			dynamic.setUrl(myNoteCursor.getString(myNoteCursor.getColumnIndex("url")));
			dynamic.setLinjieQimg(myNoteCursor.getString(myNoteCursor.getColumnIndex("imagequrl")));
			dynamic.setContent(myNoteCursor.getString(myNoteCursor.getColumnIndex("content")));
			dynamic.setLinjieQContent(myNoteCursor.getString(myNoteCursor.getColumnIndex("linjieqcontent")));
			dynamics.add(dynamic);
			// Prints the whole list after every added row, so n rows give n(n+1)/2 lines of
			// output.
			for (int j = 0; j < dynamics.size(); j++) {
				System.out.println("数据库mynote取提到数据"+dynamics.get(j).toString());
			}
			myNoteCursor.moveToNext();

		}
		//填入集合
		mMmrlvList.setAdapter(new AboutmeAdapter(AboutMeActivity.this, dynamics));

	}

	/**
	 * 获取动态数据
	 */
	private void getDynamic() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("LinjieNo", MainTabActivity.linjieID);
		new Thread() {
			public void run() {
				// Blocking network call, so it runs off the UI thread; a null response posts
				// nothing and leaves the list as it was.
				SoapObject returnSoap = WebService.callWebService(
						method_GetListByLinjieNo, map,
						soapAction_GetListByLinjieNo);
				if (returnSoap != null) { 
					Message msg = new Message();
					msg.what = 1;
					msg.obj = returnSoap;
					handler.sendMessage(msg);
				} 
			}
		}.start();
	}

	/**
	 * 解析数据
	 */
	private List<Dynamic> parseDynamic(SoapObject returnSoap) {
		List<Dynamic> list = new ArrayList<Dynamic>();
		try {
			// Response path: GetListByLinjieNoResult, then property 1; "anyType{}" there marks an
			// empty result, otherwise property 0 holds the rows.
			SoapObject soap1 = (SoapObject) returnSoap
					.getProperty("GetListByLinjieNoResult");
			SoapObject soap2 = (SoapObject) soap1.getProperty(1);
			if (!"anyType{}".equals(soap2.toString())) {
				SoapObject marketlist = (SoapObject) soap2.getProperty(0);
				// Reads exactly indexes 0 to 9. If reading stops with an exception partway, the
				// catch below still returns the rows collected so far.
				for (int i = 0; i < 10; i++) {
					SoapObject object = (SoapObject) marketlist.getProperty(i);
					Dynamic dynamic = new Dynamic();
					dynamic.setMylinjieno(MainTabActivity.linjieID);
					dynamic.setId("" + object.getProperty("ID"));
					dynamic.setFromid("" + object.getProperty("FromID"));
					dynamic.setToid("" + object.getProperty("ToID"));
					dynamic.setLinjieQid("" + object.getProperty("LinJieQID"));
					dynamic.setNewTypeid(""+object.getProperty("NewTypeID"));
					dynamic.setNewState("" + object.getProperty("NewState"));
					dynamic.setTime("" + object.getProperty("FromTime"));
					dynamic.setName("" + object.getProperty("Name"));
					dynamic.setUrl(""+object.getProperty("Url"));
					dynamic.setEssayCommentid("" + object.getProperty("EssayCommentId"));
					// LinjieQImg may be absent from a row, so it defaults to an empty string.
					if (object.hasProperty("LinjieQImg")) {
						dynamic.setLinjieQimg(""+object.getProperty("LinjieQImg"));
					}else {
						dynamic.setLinjieQimg("");
					}

					dynamic.setContent("" +object.getProperty("Content"));
					// Empty SOAP values come back as the text "anyType{}", so they are turned into
					// empty strings for display.
					if ("anyType{}".equals(dynamic.getContent())) {
						dynamic.setContent("");
					}
					dynamic.setLinjieQContent("" + object.getProperty("LinjieQContent"));
					if ("anyType{}".equals(dynamic.getLinjieQContent())) {
						dynamic.setLinjieQContent("");
					}
					list.add(dynamic);
				}
				return list;
			}
		} catch (Exception e) {
			System.out.println("数据库插入提到数据异常"+e);
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent in = new Intent(AboutMeActivity.this, LinjieNoteInfoActivity.class);
		// Takes the item from the adapter currently bound, so the id matches what is on screen
		// even after a refresh replaced the list.
		in.putExtra("id", ((Dynamic) parent.getAdapter().getItem(position)).getLinjieQid());
		startActivity(in);
	}

//	MoMoRefreshListView下拉刷新消息
	@Override
	public void onCancel() {
		// Drops queued refresh tasks and hides the pull-to-refresh header.
		clearAsyncTask();
		mMmrlvList.onRefreshComplete();
	}

	@Override
	public void onRefresh() {
		System.out.println("更新我的随笔信息");
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("LinjieNo", MainTabActivity.linjieID);
					SoapObject getShuoshuo = WebService.callWebService(
							method_GetListByLinjieNo, map,
							soapAction_GetListByLinjieNo);
					System.out.println(getShuoshuo+"getShuoshuo  getShuoshuo");
					if (getShuoshuo != null) {
						Message msg = new Message();
						// Posted before doInBackground returns, so the Handler replaces dynamics
						// before onPostExecute binds it on the same UI thread.
						msg.what = 2;
						msg.obj = getShuoshuo;
						handler.sendMessage(msg);
						Thread.sleep(2000);
						return true;
					}
					// Returns false for a null response, which shows the failure toast; an
					// exception returns null instead.
					return false;

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				if (result) {
					try {
						System.out.println(dynamics + "listss");
						mMmrlvList.setAdapter(new AboutmeAdapter(AboutMeActivity.this, dynamics));
					} catch (Exception e) {
					}
				} else {
					showCustomToast("更新失败...");
				}
				// Ends the refresh indicator on every outcome, success or failure.
				mMmrlvList.onRefreshComplete();
			}
		});

	}
}
