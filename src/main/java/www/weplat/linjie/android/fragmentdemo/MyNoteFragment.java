/*
 * Shows the current user's notes in a pull-to-refresh list. The list is filled from the local
 * "mynote" table when it holds rows for MainTabActivity.linjieID, and otherwise from the
 * GetListByLinjieNo SOAP call. Network results travel from a worker thread or an AsyncTask to the
 * handler. The handler clears the cached rows, parses the response into the shared dynamics list
 * while inserting each row back into the table, and then sets a fresh MyNoteAdapter. Tapping a row
 * opens another activity and passes the note's id as an Intent extra.
 */
package www.weplat.linjie.android.fragmentdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LinjieNoteInfoActivity;
import www.weplat.linjie.android.activity.MyNoteActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.MyNoteAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Dynamic;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;
import www.weplat.linjie.android.view.MoMoRefreshListView.OnCancelListener;
import www.weplat.linjie.android.view.MoMoRefreshListView.OnRefreshListener;

/**
 * 我的随笔
 */
public class MyNoteFragment extends BaseFragment implements OnRefreshListener,
		OnCancelListener, OnItemClickListener {
	String id = "3";
	private DBWrapper mDbWrapper;
	private MyNoteAdapter adapter;
	private MoMoRefreshListView mMmrlvList;
	private String method_GetListByLinjieNo = "GetListByLinjieNo";
	private String soapAction_GetListByLinjieNo = "http://tempuri.org/"
			+ method_GetListByLinjieNo;
	private String method_UpdateNewStateByIDList = "UpdateNewStateByIDList";
	private String soapAction_UpdateNewStateByIDList = "http://tempuri.org/"
			+ method_UpdateNewStateByIDList;
	/**
	 * The cache reader, the SOAP parser and every adapter built here all share this list.
	 * getMyDynamic appends to it, while parseDynamic replaces it with a new list, so an adapter
	 * made earlier keeps pointing at the old list until a new adapter is set.
	 */
	private List<Dynamic> dynamics = new ArrayList<Dynamic>();

	
	Context context;

	/**
	 * Android uses this public no-argument constructor when it re-creates the fragment, for
	 * example after a configuration change.
	 */
	public MyNoteFragment() {
		super();
	}

	public MyNoteFragment(BaseApplication mApp, Activity mActivity,
			Context mContext) {
		super(mApp, mActivity, mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mView = inflater.inflate(R.layout.fragment_nearbypeople,
				container, false);
		// initViews and the handler both dereference mDbWrapper, and this is the only place it is
		// assigned.
		mDbWrapper = DBWrapper.getInstance(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {

		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);

		// 随笔：有本地缓存时从数据库读取，否则从网络加载
		try {
			// A null cursor or a cursor with zero rows starts the network load.
			Cursor cursor = mDbWrapper.selectLinjieNote("mynote",
					MainTabActivity.linjieID);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					// On a cache hit with, say, 4 rows, getMyDynamic fills dynamics with 4 notes.
					// It must read every row before the cursor is closed below.
					System.out.println(cursor.getCount() + "  数据库加载提到");
					getMyDynamic(cursor);
				} else {
					System.out.println("网络加载提到");
					getDynamic();
				}
				// The cursor is closed on both the empty and non-empty branches, so getMyDynamic
				// must not keep using it after it returns.
				cursor.close();
			} else {
				System.out.println("网络加载提到");

				getDynamic();

			}
		} catch (Exception e) {

		}
		// On the network path dynamics is still empty at this point, so the list starts blank. The
		// handler later replaces this adapter once the response is parsed.
		adapter = new MyNoteAdapter(getActivity(), dynamics);
		mMmrlvList.setAdapter(adapter);
		mMmrlvList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				for (int i = 0; i < dynamics.size(); i++) {
					System.out.println("提到数据  Onitemclicker "
							+ dynamics.get(i).toString());
				}
				// The cast assumes the adapter's items are Dynamic objects. The "id" extra carries
				// the tapped note's id to LinjieNoteInfoActivity.
				final Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(
						position);
				System.out.println(dynamic.toString() + "提到提到oooo");
				try {

					System.out.println(position + " 提到信息 ");
					// getView with a null convertView and a null parent builds a separate row that
					// is used only for logging and never attached to the list.
					View view1 = parent.getAdapter().getView(position, null,
							null);
					System.out.println(view1 + "随笔  Onitemclicker");
					final Intent intent = new Intent(getActivity(),
							LinjieNoteInfoActivity.class);
					intent.putExtra("id", dynamic.getId());
					System.out.println(" 提到 --  " + dynamic.getId());
					startActivity(intent);
				} catch (Exception e) {
					System.out.println("提到异常" + e);
				}

			}

		});

		// This listener's onRefresh has an empty body, so a pull routed to it starts no reload.
		mMmrlvList.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

			}
		});

	}

	/**
	 * The SOAP call runs on a new thread. If the response is null, no message is posted and
	 * dynamics is left as it was, so the list stays empty on the network path.
	 */
	private void getDynamic() {
		final Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("LinjieNo", MainTabActivity.linjieID);
		new Thread() {
			public void run() {
				SoapObject response = WebService.callWebService(
						method_GetListByLinjieNo, properties,
						soapAction_GetListByLinjieNo);
				if (response != null) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = response;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * A message with what=1 carries the SoapObject. The list and adapter updates run here, not on
	 * the thread that posted the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject results = (SoapObject) msg.obj;
				// parseDynamic calls insertMyNote for each parsed row, so deleting first leaves
				// the cache rebuilt from this response alone.
				mDbWrapper.deleteLinjieNote("mynote", MainTabActivity.linjieID);
				parseDynamic(results);
				adapter = new MyNoteAdapter(getActivity(), dynamics);
				mMmrlvList.setAdapter(adapter);
				break;
			default:
				break;
			}
		};
	};

	private void parseDynamic(SoapObject response) {
		try {
			// The list is replaced rather than cleared, so the adapter set in initViews keeps the
			// old list until the handler sets a new adapter.
			dynamics=new ArrayList<Dynamic>();
			SoapObject result = (SoapObject) response
					.getProperty("GetListByLinjieNoResult");// result
			// Index 1 of the result is read as the diffgram. A diffgram that prints as "anyType{}"
			// means there are no rows, and dynamics stays empty.
			SoapObject datatable = (SoapObject) result.getProperty(1);// diffgram
			if (!"anyType{}".equals(datatable.toString())) {
				SoapObject resultss = (SoapObject) datatable.getProperty(0);// newdataset
				// Each child of the dataset is one table row; for example, 3 children produce 3
				// Dynamic objects and 3 insertMyNote calls.
				for (int i = 0; i < resultss.getPropertyCount(); i++) {
					SoapObject resultsss = (SoapObject) resultss
							.getProperty(i);// table

					System.out.println("每一个动态" + resultsss.toString());

					Dynamic dynamic = new Dynamic();
					dynamic.setMylinjieno(MainTabActivity.linjieID);
					// String concatenation turns each property into text, so a null property
					// becomes the string "null".
					dynamic.setId("" + resultsss.getProperty("ID"));
					dynamic.setFromid("" + resultsss.getProperty("FromID"));
					dynamic.setToid("" + resultsss.getProperty("ToID"));
					dynamic.setLinjieQid("" + resultsss.getProperty("LinJieQID"));
					dynamic.setNewTypeid("" + resultsss.getProperty("NewTypeID")); // 动态类型
					dynamic.setNewState("" + resultsss.getProperty("NewState")); // 是否已读
					dynamic.setTime("" + resultsss.getProperty("FromTime"));
					dynamic.setName("" + resultsss.getProperty("Name"));
					dynamic.setUrl("" + resultsss.getProperty("Url"));
					// LinjieQImg is read only when present, so rows without it leave the image
					// field unset.
					if (resultsss.hasProperty("LinjieQImg")) {
						dynamic.setLinjieQimg(""
								+ resultsss.getProperty("LinjieQImg"));
					}

					dynamic.setContent("" + resultsss.getProperty("Content")); // 内容本身
					// Content that serializes as "anyType{}" is treated as empty text.
					if ("anyType{}".equals(dynamic.getContent())) {
						dynamic.setContent("");
					}
					dynamics.add(dynamic);

					mDbWrapper.insertMyNote("mynote", dynamic,
							MainTabActivity.linjieID);

				}

			}

		} catch (Exception e) {
			// An exception part-way through stops the loop. Rows already added stay in dynamics,
			// and rows already inserted stay in the table.
			System.out.println("数据库插入提到数据异常" + e);
		}

	}

	@Override
	protected void initEvents() {
	}

	@Override
	protected void init() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		for (int i = 0; i < dynamics.size(); i++) {
			System.out.println("提到数据  Onitemclicker " + dynamics.get(i).toString());
		}
		final Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
		System.out.println(dynamic.toString()+"提到提到oooo");
		try {

			System.out.println(position + " 提到信息 ");
			View view1 = parent.getAdapter().getView(position, null, null);
			System.out.println(view1 + "随笔  Onitemclicker");
			// initViews gives the list its own anonymous listener, which opens LinjieNoteInfoActivity. This
			// method opens MyNoteActivity instead.
			final Intent intent = new Intent(getActivity(), MyNoteActivity.class);
			intent.putExtra("id", dynamic.getId());
			System.out.println(" 提到 --  " + dynamic.getId());
			startActivity(intent);
		} catch (Exception e) {
			System.out.println("提到异常" + e);
		}

	}

	private void getMyDynamic(Cursor cursor) {
		System.out.println("数据库mynote取数据");
		// moveToFirst followed by exactly getCount() moveToNext steps visits each row once. The
		// caller has already checked that the count is non-zero.
		cursor.moveToFirst();
		for (int i = 0; i < cursor.getCount(); i++) {
			System.out.println("数据库mynote取数据" + cursor.getPosition());
			Dynamic dynamic = new Dynamic();

			// The column names differ from the SOAP field names, for example "newtype" and
			// "imagequrl". mylinjieno is not set on notes read from the cache.
			dynamic.setId(cursor.getString(cursor.getColumnIndex("id")));
			dynamic.setFromid(cursor.getString(cursor.getColumnIndex("fromid")));
			dynamic.setToid(cursor.getString(cursor.getColumnIndex("toid")));
			dynamic.setLinjieQid(cursor.getString(cursor
					.getColumnIndex("linjieqid")));
			dynamic.setNewTypeid(cursor.getString(cursor.getColumnIndex("newtype"))); // 动态类型
			dynamic.setNewState(cursor.getString(cursor.getColumnIndex("newstate"))); // 是否已读
			dynamic.setTime(cursor.getString(cursor.getColumnIndex("time")));
			dynamic.setName(cursor.getString(cursor.getColumnIndex("name")));
			dynamic.setUrl(cursor.getString(cursor.getColumnIndex("url")));
			dynamic.setLinjieQimg(cursor.getString(cursor.getColumnIndex("imagequrl")));

			dynamic.setContent(cursor.getString(cursor.getColumnIndex("content"))); // 内容
			dynamics.add(dynamic);
			// The whole list is logged after each row, so 3 rows print 1+2+3 = 6 lines.
			for (int r = 0; r < dynamics.size(); r++) {
				System.out.println("数据库mynote取提到数据" + dynamics.get(r).toString());
			}

			cursor.moveToNext();
		}
		// This adapter is set over dynamics, and initViews then sets another adapter over the same
		// list.
		adapter = new MyNoteAdapter(getActivity(), dynamics);
		mMmrlvList.setAdapter(adapter);

	}

	@Override
	public void onCancel() {
		
		// Clears the task through the base class, then ends the refresh indicator so the list
		// leaves its refreshing state.
		clearAsyncTask();
		this.mMmrlvList.onRefreshComplete();
	

	}

	@Override
	public void onRefresh() {
		System.out.println("更新我的随笔信息");
		// The handler removes the cached notes only once a response arrives. If the call returns
		// nothing or throws, the cached notes stay.
		AsyncTask<Void, Void, Boolean> updateTask = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				// The result is true for a non-null response, false for null, and null when the
				// call throws; onPostExecute treats null the same as false.
				try {
					final Map<String, Object> properties = new HashMap<String, Object>();
					properties.put("LinjieNo", MainTabActivity.linjieID);
					SoapObject response = WebService.callWebService(
							method_GetListByLinjieNo, properties,
							soapAction_GetListByLinjieNo);
					System.out.println(response + "getShuoshuo  getShuoshuo");
					if (response != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = response;
						handler.sendMessage(msg);
						// The 2000 ms pause delays onPostExecute so that the posted message, which
						// rebuilds dynamics, is normally handled first. If the sleep throws after
						// the message is sent, the method returns null and the failure toast
						// appears even though the data was refreshed.
						Thread.sleep(2000);

						return true;
					} else
						return false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// Boolean.TRUE.equals accepts a null result without unboxing it.
				if (Boolean.TRUE.equals(result)) {
					try {
						System.out.println(dynamics + "listss");
						MyNoteAdapter adapter = new MyNoteAdapter(
								getActivity(), dynamics);
						mMmrlvList.setAdapter(adapter);
						
					} catch (Exception e) {
					}
				} else {
					showCustomToast("更新失败...");
				}
				// This runs on every outcome, so the list leaves the refreshing state whether the
				// update succeeded or failed.
				mMmrlvList.onRefreshComplete();

			}
		};
		putAsyncTask(updateTask);
		

	}
	
	/**
	 * Opens LinjieNoteInfoActivity with the tapped note's id, following the same steps as the
	 * anonymous listener in initViews.
	 */
	class Onitemclicker implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			for (int i = 0; i < dynamics.size(); i++) {
				System.out.println("提到数据  Onitemclicker "
						+ dynamics.get(i).toString());
			}
			final Dynamic dynamic = (Dynamic) parent.getAdapter()
					.getItem(position);
			System.out.println(dynamic.toString()+"提到提到oooo");
			try {

				System.out.println(position + " 提到信息 ");
				View view1 = parent.getAdapter().getView(position, null,
						null);
				System.out.println(view1 + "随笔  Onitemclicker");
				final Intent intent = new Intent(getActivity(),
						LinjieNoteInfoActivity.class);
				intent.putExtra("id", dynamic.getId());
				System.out.println(" 提到 --  " + dynamic.getId());
				startActivity(intent);
			} catch (Exception e) {
				System.out.println("提到异常" + e);
			}

		}

	}
}
