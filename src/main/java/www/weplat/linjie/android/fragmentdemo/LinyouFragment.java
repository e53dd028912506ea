/*
 * Shows the neighbour-circle post list for the user in MainTabActivity.linjieID. The list is
 * filled from the local database, or from the SelectLinjieQFriend web service when the cache is
 * empty, and pull-to-refresh calls the same service again. Network results reach the main thread
 * through handler. The handler wipes the cached posts and their comments and praises, then
 * getShuocomment parses the SOAP reply into mLstGuanzhu and the database. mLstGuanzhu is the
 * shared list behind every adapter this fragment builds.
 */
package www.weplat.linjie.android.fragmentdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.Linyouquan;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/** 
 * 邻友（邻友圈）页面  
 */
@SuppressLint({ "ValidFragment", "ValidFragment", "ValidFragment" })
public class LinyouFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	// Set from getActivity() in onCreate and passed to every Linyouquan adapter and to
	// TestinAgent.
	Context context = null;
	private MoMoRefreshListView mMmrlvList;

	private String method_SelectLinjieQFriend = "SelectLinjieQFriend";
	// The SOAP action is the tempuri.org namespace followed by the method name, so both calls send
	// the same action string.
	private String soap_SelectLinjieQFriend = "http://tempuri.org/"
			+ method_SelectLinjieQFriend;

	// Appended to by the cursor loader and by getShuocomment, and cleared only by the handler, so
	// the handler's deletions run over whatever was listed before the refresh.
	private List<Shuoshuo> mLstGuanzhu = new ArrayList<Shuoshuo>();
	private DBWrapper mDbWrapper;

	public LinyouFragment() {
		super();
	}

	public LinyouFragment(BaseApplication baseApplication, Activity activity,
			Context context) {
		super(baseApplication, activity, context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_linyou, container, false);
		mDbWrapper=DBWrapper.getInstance(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {

		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);
		// Any scroll state change hides the soft keyboard, whatever the new state is.
		mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						mMmrlvList.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// The cached posts decide the source: a null cursor loads nothing, zero rows trigger a
		// network fetch, and otherwise the rows are shown without contacting the service.
		Cursor cursor=mDbWrapper.selectLinyouShuoshuo(MainTabActivity.linjieID);
		if(cursor!=null){
			if(cursor.getCount()==0){
			getShuoshuo();
			} else{
				System.out.println(cursor.getCount()+"  邻友圈说说数");
				getLinyouShuoshuo(cursor);
			}
			// The cursor is closed here, after getLinyouShuoshuo has finished reading it, because
			// that method does not close it.
			cursor.close();
		}
		mMmrlvList.setOnItemClickListener(this);
		mMmrlvList.setOnRefreshListener(this);
	}
	private void getLinyouShuoshuo(Cursor cursor) {
		System.out.println("查询邻友圈说说数据库");
		// Rows are read by column name, so the query must return id, linjieid, name, content, time
		// and imageurl columns; getCount() bounds the loop, so an empty cursor only installs an
		// empty adapter.
		cursor.moveToFirst();
		
		for (int i = 0; i < cursor.getCount(); i++) {
			Shuoshuo shuoshuo = new Shuoshuo();
			shuoshuo.setId(cursor.getString(cursor
					.getColumnIndex("id")));
			shuoshuo.setLinjieid(cursor.getString(cursor
					.getColumnIndex("linjieid")));
			shuoshuo.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			shuoshuo.setContent(cursor.getString(cursor
					.getColumnIndex("content")));
			shuoshuo.setCreatetime(cursor.getString(cursor
					.getColumnIndex("time")));
			shuoshuo.setHeadimageurl(cursor.getString(cursor
					.getColumnIndex("imageurl")));
			// The list is not cleared first, so the rows are appended after anything it already
			// holds.
			mLstGuanzhu.add(shuoshuo);
			cursor.moveToNext();
		}
		Linyouquan adapter = new Linyouquan(mLstGuanzhu, context);
		mMmrlvList.setAdapter(adapter);
	}
	@Override
	public void onCancel() {

	}

	@Override
	public void onRefresh() {
		System.out.println("sdadasdsad");
		// The handler deletes the cached posts and the comments and praises of the listed posts,
		// and clears mLstGuanzhu, only when it receives a non-null result.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean state = false;
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("linjieNo", MainTabActivity.linjieID);

					// This uses the same request as getShuoshuo, keyed by linjieNo.
					SoapObject shuoresult = WebService.callWebService(
							method_SelectLinjieQFriend, map,	soap_SelectLinjieQFriend);

					System.out.println(shuoresult+"getShuoshuo  getShuoshuo");
					if (shuoresult != null) {
						Message msg = new Message();
						msg.obj = shuoresult;
						// Parsing is left to the handler on the main thread; this task only
						// reports whether a non-null reply arrived.
						handler.sendMessage(msg);
						// The two-second pause gives the handler time to rebuild mLstGuanzhu
						// before onPostExecute installs a new adapter over it.
						Thread.sleep(2000);
						state = true;
					}
				} catch (Exception e) {
				}
				// A null reply or any exception, the interruption of the sleep included, leaves
				// state false, which shows the failure toast.
				return state;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result) {
					try {
						System.out.println(mLstGuanzhu+"listss");
						Linyouquan adapter = new Linyouquan(mLstGuanzhu, context);
						mMmrlvList.setAdapter(adapter);
					} catch (Exception e) {
					}
				} else {
					showCustomToast("更新失败...");
				}
				// The refresh indicator is always reset, on success and on failure alike.
				mMmrlvList.onRefreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped post is looked up through the adapter, but the only effect of the tap is
		// hiding the keyboard.
		Shuoshuo shuo = ((Shuoshuo) parent.getAdapter()
				.getItem(position));
		System.out.println("邻友圈子子条目");
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				mMmrlvList.getWindowToken(), 0);
	}

	@Override
	protected void initEvents() {

	}
	
	@Override
	protected void init() {
		
	}
	
	/**
	 * 从网络获取邻友圈说说
	 */
	private void getShuoshuo() {
		System.out.println("从网络获取邻友圈说说");
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieNo", MainTabActivity.linjieID);
		// The SOAP call runs on its own thread, and the message is sent even when the result is
		// null; the handler ignores null results.
		new Thread() {
			public void run() {
				SoapObject result = WebService.callWebService(
						method_SelectLinjieQFriend, map,
						soap_SelectLinjieQFriend);
				System.out.println(result+"getShuoshuo  getShuoshuo");
				Message msg = new Message();
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			SoapObject result = (SoapObject) msg.obj;
			if (result != null) {
				// Stale data is deleted before parsing, and comments and praises are removed by
				// post ID while the old list still holds those IDs, which is why clear() comes
				// after the loop.
				mDbWrapper.deleteShuoshuo("linyoushuoshuo", MainTabActivity.linjieID);
				for(int i=0;i<mLstGuanzhu.size();i++){
					System.out.println("删除"+mLstGuanzhu.get(i).getContent()+"关注圈子说说的评论和点赞");
					mDbWrapper.deleteComment(mLstGuanzhu.get(i).getId());
					mDbWrapper.deletePraise(mLstGuanzhu.get(i).getId());
				}
				mLstGuanzhu.clear();
				getShuocomment(result);
				Linyouquan adapter = new Linyouquan(mLstGuanzhu, context);
				mMmrlvList.setAdapter(adapter);
			}
		}
	};
	/**
	 * 解析邻友圈说说信息并存入数据库
	 * @param msg
	 */
	public void getShuocomment(SoapObject msg) {
		System.out.println("解析关注圈子说说信息");
		// The reply is walked as SelectLinjieQFriendResult, then its second child, then that
		// child's first child, whose children are the individual posts.
		SoapObject shuoresult = (SoapObject) msg
				.getProperty("SelectLinjieQFriendResult");
		SoapObject shuorlt = (SoapObject) shuoresult.getProperty(1);
		// ksoap2 renders an empty element as "anyType{}", so a reply with no posts skips parsing
		// and leaves the list empty.
		if (!"anyType{}".equals(shuorlt.toString())) {
			SoapObject pInfo = (SoapObject) shuorlt.getProperty(0);
			try {
				for (int i = 0; i < pInfo.getPropertyCount(); i++) {
					SoapObject detail = (SoapObject) pInfo.getProperty(i);
					Shuoshuo shuoshuo = new Shuoshuo();
					shuoshuo.setId(detail.getProperty("ID") + "");
					shuoshuo.setLinjieid(detail.getProperty("LinJieNo") + "");
					shuoshuo.setName(detail.getProperty("Name") + "");
					shuoshuo.setHeadimageurl(detail.getProperty("HeadImgUrl")	+ "");
					// Each parsed post is tagged with the current user's ID before it is stored.
					shuoshuo.setMylinjieid(MainTabActivity.linjieID);
					String content = detail.getProperty("Content") + "";
					// An empty Content element would otherwise be stored as the literal text
					// "anyType{}".
					if ("anyType{}".equals(content)) {
						shuoshuo.setContent("");
					} else {
						shuoshuo.setContent(detail.getProperty("Content") + "");
					}
					shuoshuo.setCreatetime(detail.getProperty("CreateTime")
							+ "");
					mLstGuanzhu .add(shuoshuo);
						
					// Each post is appended and inserted one at a time, so if one record fails,
					// the posts parsed before it remain both listed and cached.
					mDbWrapper.insertLinyoushuoshuo(shuoshuo);
				}
			} catch (Exception e) {
				 // Parse failures are reported to TestinAgent instead of being thrown, so the
				 // handler still installs an adapter over the partial list.
				 TestinAgent.uploadException(context,
						 "LinyouFragment     getShuocomment", e);
			}
		}
	}
}
