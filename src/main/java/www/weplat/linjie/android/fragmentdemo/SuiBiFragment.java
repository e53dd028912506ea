/*
 * Shows a list of notes for the user whose ID is held in OtherProfileActivity.linjieID, fetched by
 * a SOAP call and parsed into LinjieNote objects. initViews starts getLinyoushuoshuo on a worker
 * thread. There, parseShuoshuoInfo builds the notes, stores them and their image URLs through
 * DBWrapper, and posts the finished list to the main thread, after which message 1 makes the
 * handler rebuild the adapter. Pull-to-refresh deletes the stored notes and repeats the fetch in
 * an AsyncTask registered with putAsyncTask, and onCancel clears those tasks. Scrolling to the
 * last row calls loadData, and tapping a row opens LinjieNoteInfoActivity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.LinjieNoteInfoActivity;
import www.weplat.linjie.android.activity.OtherProfileActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.LinjieNoteAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.util.GetMoreLinjieNote;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 邻街随笔界面
 *
 */
public class SuiBiFragment extends BaseFragment implements AdapterView.OnItemClickListener,MoMoRefreshListView.OnRefreshListener,MoMoRefreshListView.OnCancelListener {
	

	/**
	 * Assigned in onCreateView just before the superclass call; the parse and refresh paths use it
	 * to insert and delete note and image rows.
	 */
	private DBWrapper mDbWrapper;// 声明DBWrapper
	/**
	 * Inflated in initViews; loadData removes it from the list once a load yields fewer than 20
	 * notes.
	 */
	private View footView;
	private LayoutInflater inflater ;
	
	private MoMoRefreshListView mMmrlvList;
	Context context=null;
	private LinjieNoteAdapter adapter;
	private String method_SelectUserLinjieQT="SelectUserLinjieQT";	//附近随笔
	private String soapAction_SelectUserLinjieQT="http://tempuri.org/"+method_SelectUserLinjieQT;
	/**
	 * Replaced as a whole by loadData and by the Runnable that parseShuoshuoInfo posts, so the
	 * handler and onPostExecute build a new adapter after each fetch. getFujinLinjieNote appends
	 * to it instead.
	 */
	private List<LinjieNote> linjieNotes =new ArrayList<LinjieNote>();
	private String method_SelectYNComment="SelectYNComment";	//是否有评论
	private String soapAction_SelectYNComment="http://tempuri.org/"+method_SelectYNComment;
	protected String LiejieNo;
	/**
	 * Comma-joined linjieno values of the most recently parsed notes.
	 */
	private String mLinjieString; // 附近内容的邻街号
	
	/**
	 * Passed as the third argument to every LinjieNoteAdapter built in this class.
	 */
	String id="1";	
	/**
	 * Index of the last visible row, recomputed on every scroll callback.
	 */
	int lastItem ;


	/**
	 * Also runs the Runnables posted by loadData and parseShuoshuoInfo. Worker threads send what
	 * == 1 after a successful parse; the adapter is then rebuilt over whatever linjieNotes holds
	 * at that moment. Other codes are ignored.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				adapter = new LinjieNoteAdapter(getActivity(),linjieNotes,id);
				mMmrlvList.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
		
	};

	

	public SuiBiFragment() {
		super();
	}

	public SuiBiFragment(BaseApplication mApp, Activity mActivity,
			Context mContext) {
		super(mApp, mActivity, mContext);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// mView and mDbWrapper are set before delegating, and the superclass result is what this
		// method returns.
		mView=inflater.inflate(R.layout.fragment_nearbypeople, container, false);
		mDbWrapper=DBWrapper.getInstance(getActivity());
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mMmrlvList=(MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		// getLinyoushuoshuo only starts a thread, so this catch covers starting it; exceptions
		// thrown inside that thread's run are not caught here.
		try {
			getLinyoushuoshuo();
			System.out.println("执行了getLinyoushuoshuo");
		} catch (Exception e) {
			System.out.println("查询数据库异常"+e);
		}

		inflater= getActivity().getLayoutInflater();
		// Built over the list as it is now, usually still empty because the fetch is asynchronous;
		// the handler swaps in a new adapter when data arrives.
		adapter = new LinjieNoteAdapter(getActivity(),linjieNotes,id);

		footView=inflater.inflate(R.layout.footer_layout, null);

		mMmrlvList.setAdapter(adapter);
	
		mMmrlvList.setOnItemClickListener(new Onitemclicker());
		
		
		try {
			mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads more only when scrolling has stopped and the last row is visible. With
					// 20 rows, getCount is 20 and a last visible position of 19 triggers loadData,
					// which runs on the UI thread.
					if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (view.getLastVisiblePosition() == (view.getCount() -1))) {
						loadData();
					}
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					// Example: first visible 5 and 8 visible rows give lastItem 12.
					lastItem = firstVisibleItem + visibleItemCount -1;
				}
				});
		} catch (Exception e) {
			System.out.println("滑动异常"+e);
		}

	}
	
	public void loadData(){
		try {
			// The helper gets MainTabActivity.linjieID, type "1" and the current list, and its
			// returned list becomes the new linjieNotes.
			GetMoreLinjieNote getMoreLinjieNote =new GetMoreLinjieNote(MainTabActivity.linjieID, "1",linjieNotes);
			linjieNotes =getMoreLinjieNote.getMoreNote();
			
			// The refresh of the list view is delayed 5 * 1000 ms and acts on whichever adapter
			// the field holds when it fires.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			},5*1000);
			
			// A page is 20 notes, so fewer means nothing is left to load. Example: 13 notes remove
			// the footer and show the toast.
			if(linjieNotes.size()<20){
				mMmrlvList.removeFooterView(footView);
				Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 查询数据库
	 */
	private void getFujinLinjieNote(Cursor mCursor) {
		System.out.println("查询附近说说数据库");
		// The loop runs getCount times and advances with moveToNext at the end of each pass; each
		// note's images are looked up by its ID.
		mCursor.moveToFirst();
		
		for (int i = 0; i <mCursor.getCount(); i++) {
			LinjieNote linjieNote=new LinjieNote();
			linjieNote.setId(mCursor.getString(mCursor.getColumnIndex("id")));
			linjieNote.setLinjieno(mCursor.getString(mCursor.getColumnIndex("linjieid")));
			linjieNote.setName(mCursor.getString(mCursor.getColumnIndex("name")));
			linjieNote.setHeadimageurl(mCursor.getString(mCursor.getColumnIndex("headimageurl")));
			linjieNote.setContent(mCursor.getString(mCursor.getColumnIndex("content")));
			linjieNote.setCreatetime(mCursor.getString(mCursor.getColumnIndex("createtime")));
			linjieNote.setPlno(mCursor.getString(mCursor.getColumnIndex("plno")));
			linjieNote.setDzno(mCursor.getString(mCursor.getColumnIndex("dzno")));
			linjieNote.setJuli(mCursor.getString(mCursor.getColumnIndex("juli")));
			
			linjieNote.setDzstate(mCursor.getString(mCursor.getColumnIndex("dzstate")));
			linjieNote.setPlstate(mCursor.getString(mCursor.getColumnIndex("plstate")));
			
			Cursor iamgeCursor=mDbWrapper.selectImage(linjieNote.getId());// 查询说说聊天界面的图片
			// Images are read only from a non-null, non-empty cursor; otherwise the note keeps its
			// default image list.
			if (iamgeCursor != null && iamgeCursor.getCount() != 0) {
				getFujinNoteImage(iamgeCursor, linjieNote);
			}
			
			linjieNotes.add(linjieNote);
			mCursor.moveToNext();
		}
		// A local adapter is built and set, leaving the adapter field unchanged.
		LinjieNoteAdapter adapter = new LinjieNoteAdapter(getActivity(),linjieNotes,id);
		mMmrlvList.setAdapter(adapter);
		
	}

	/**
	 * 获取附近说说图片地址
	 * @param mCursor
	 * @param linjieNote
	 */
	private void getFujinNoteImage(Cursor mCursor, LinjieNote linjieNote) {
		mCursor.moveToFirst();
		List<String> imgurls = null;
		
		for (int i = 0; i < mCursor.getCount(); i++) {
			// Each pass sets a new one-element list. With 3 image rows the note ends holding only
			// the third URL.
			imgurls=new ArrayList<String>();
			imgurls.add(mCursor.getString(mCursor.getColumnIndex("imageUrl")));
			linjieNote.setImageurls(imgurls);
			mCursor.moveToNext();
		}
		// Called only with a non-empty cursor, so imgurls is non-null here.
		linjieNote.setImageurls(imgurls);
		
	}

	@Override
	public void onCancel() {
		clearAsyncTask();
		// Ends the list's refresh state after pending tasks are cleared.
		mMmrlvList.onRefreshComplete();
	}

	public void onManualRefresh() {
		mMmrlvList.onManualRefresh();
		
	}
	
	@Override
	public void onRefresh() {
		try {
			System.out.println("更新附近随笔信息");
			// Stored notes are deleted under MainTabActivity.linjieID, while parseShuoshuoInfo
			// inserts new ones under OtherProfileActivity.linjieID.
			mDbWrapper.deleteLinjieNote("fujinlinjienote",MainTabActivity.linjieID);	// 删除邻街随笔
			putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
				}
				@Override
				protected Boolean doInBackground(Void... params) {
					// Three outcomes: true when a response was parsed, false when the call
					// returned null, null after an exception. onPostExecute treats both false and
					// null as failure.
					Boolean flag=null;
					try {
			
				Map<String, Object> rpc=new HashMap<String, Object>();
				rpc.put("linjieNo",OtherProfileActivity.linjieID ); //使用该用户的ID
				
				SoapObject getShuoshuo;
				getShuoshuo = WebService.callWebService(method_SelectUserLinjieQT, rpc, soapAction_SelectUserLinjieQT);
				System.out.println(getShuoshuo+"getShuoshuo  getShuoshuo");
				
				if (getShuoshuo != null) {
					// Parsing runs on the background thread; on success both message 1 and
					// onPostExecute rebuild the adapter.
					parseShuoshuoInfo(getShuoshuo);//解析服务器返回的邻街说说数据
					Message  msg=new Message();
					msg.what=1;
					msg.obj=getShuoshuo;
					handler.sendMessage(msg);
					flag = true;
					
				} else {
					flag = false;
				}
				} catch (Exception e) {
					e.printStackTrace();
					flag = null;
				}
				return flag;
					
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result != null && result) {
						// 更新成功
						try {
							adapter = new LinjieNoteAdapter(getActivity(),linjieNotes,id);
							mMmrlvList.setAdapter(adapter);
						} catch (Exception e) {
							System.out.println("更新附近随笔信息"+e);
						}
					} else {
						showCustomToast("更新失败...");
					}
					// Called on success and on failure, so the refresh indicator always stops.
					mMmrlvList.onRefreshComplete();
	
				}
			});
		} catch (Exception e) {
			System.out.println("更新附近随笔信息"+e);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Builds a fresh item view only to print it. This method indexes linjieNotes directly by
		// position and sends only the ID.
		View itemView=parent.getAdapter().getView(position, null, null);
		System.out.println(itemView+"linyoufragment  onItemClick");
		Intent intent = new Intent(getActivity(),LinjieNoteInfoActivity.class);
		intent.putExtra("id", linjieNotes.get(position).getId());
		startActivity(intent);
	}


	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}
	
	public void getLinyoushuoshuo(){
		
		Map<String, Object> rpc=new HashMap<String, Object>();
		// The request key is the linjieID held on OtherProfileActivity, and parsed rows are
		// stored under that same ID.
		rpc.put("linjieNo",OtherProfileActivity.linjieID);
		
		// The SOAP call runs off the UI thread. A null response sends no message, so the list
		// stays as it was.
		new Thread(){
			public void run() {
				SoapObject getShuoshuo;
				getShuoshuo = WebService.callWebService(method_SelectUserLinjieQT, rpc, soapAction_SelectUserLinjieQT);
				if (getShuoshuo != null) {
					// Parsing runs on this worker thread and posts the replacement of linjieNotes
					// before the message is sent, so the handler's adapter sees the parsed notes.
					parseShuoshuoInfo(getShuoshuo);//解析服务器返回的邻街说说数据
					Message msg=new Message();
					msg.what=1;
					msg.obj=getShuoshuo;
					handler.sendMessage(msg);
				}	
			};
			
		}.start();
		
	}
	
	/**
	 * 解析服务器返回的邻街说说数据
	 * @param response
	 */
	public void parseShuoshuoInfo(SoapObject response) {
		
		// A local list is filled completely, then handed to the field on the main thread, so the
		// UI never reads a half-filled list.
		final List<LinjieNote> linjieNotes =new ArrayList<LinjieNote>();
		try {
			
			System.out.println("解析附近数据");
		
		// Response shape: SelectUserLinjieQTResult, then property 1, then property 0, whose
		// children are one per note. A failed cast or lookup jumps to the catch, and the notes
		// parsed so far are still posted.
		SoapObject soapObject = (SoapObject) response.getProperty("SelectUserLinjieQTResult");
		SoapObject teacherList = (SoapObject) soapObject.getProperty(1);
		
		// "anyType{}" is the text form of an empty result; the loop is skipped and an empty list
		// is posted.
		if (!"anyType{}".equals(teacherList.toString())) {	//判断返回的webService中是否是空的有数据的
		soapObject = (SoapObject) teacherList.getProperty(0);
		
		
		for (int i = 0; i < soapObject.getPropertyCount(); i++) {
			SoapObject so = (SoapObject) soapObject.getProperty(i);
			LinjieNote linjieNote=new LinjieNote();
			List<String> list=new ArrayList<String>();	//图片地址集合
		
			linjieNote.setId(so.getProperty("ID")+"");	//随笔ID
			linjieNote.setLinjieno(so.getProperty("LinJieNo")+"");	//邻街号
			linjieNote.setName(so.getProperty("Name")+"");
			linjieNote.setHeadimageurl(so.getProperty("HeadImgUrl")+"");
			linjieNote.setContent(so.getProperty("Content")+"");
			
			// An empty content element comes back as "anyType{}" and is stored as an empty string.
			if ("anyType{}".equals(linjieNote.getContent())) {
				linjieNote.setContent("");
			}
			
			linjieNote.setCreatetime(so.getProperty("CreateTime")+"");
			linjieNote.setPlno(so.getProperty("PLCounts")+"");
			// CID and DID become the comment and praise states that Onitemclicker forwards.
			linjieNote.setPlstate(so.getProperty("CID")+"");
			
			linjieNote.setDzno(so.getProperty("DZCounts")+"");	//该说说的点赞个数
			linjieNote.setDzstate(so.getProperty("DID")+"");
			linjieNote.setUrl(so.getProperty("Website")+"");
			//解析图片路径
			if (so.hasProperty("Img1")) {
				list.add(so.getProperty("Img1")+"");
				System.out.println(so.getProperty("Img1")+" 图片路径1");
			}
			if (so.hasProperty("Img2")) {
				list.add(so.getProperty("Img2")+"");
				System.out.println(so.getProperty("Img2")+"  图片路径2");
			}
			if (so.hasProperty("Img3")) {
				list.add(so.getProperty("Img3")+"");
				System.out.println(so.getProperty("Img3")+"  图片路径3");
			}
			if (so.hasProperty("Img4")) {
				list.add(so.getProperty("Img4")+"");
				System.out.println(so.getProperty("Img4")+"  图片路径4");
			}
			if (so.hasProperty("Img5")) {
				list.add(so.getProperty("Img5")+"");
				System.out.println(so.getProperty("Img5")+"  图片路径5");
			}
			if (so.hasProperty("Img6")) {
				list.add(so.getProperty("Img6")+"");
				System.out.println(so.getProperty("Img6")+"  图片路径6");
			}
			linjieNote.setImageurls(list);	// 设置图片地址
			
			linjieNotes.add(linjieNote);
			// Notes are stored as the loop runs; their images are inserted afterwards in a second
			// pass.
			mDbWrapper.insertFujinLinjieNote("fujinlinjienote",linjieNote, OtherProfileActivity.linjieID);// 保存附近数据
		}
		}
		
		// One insertImage per URL, keyed by note ID. Notes with 3 and 0 URLs make 3 calls.
		for (int i = 0; i < linjieNotes.size(); i++) {
			for (int j = 0; j < linjieNotes.get(i).getImageurls().size(); j++) {
				mDbWrapper.insertImage(linjieNotes.get(i).getId(), linjieNotes.get(i).getImageurls().get(j));
			}
			
		}
		
		mLinjieString=getLinjieNoString(linjieNotes);	// 设置邻街号
		System.out.println(mLinjieString+"mLinjieString  邻街号链接");
		
		} catch (Exception e) {
			System.out.println("附近随笔异常"+e);
		}
		// Posted outside the try, so the swap happens even after an exception.
		handler.post(new Runnable() {
			@Override
			public void run() {
				SuiBiFragment.this.linjieNotes = linjieNotes;
			}
		});
		
	}
	
	/**
	 * 获取当前需要显示的邻街笔记的邻街群号
	 * @return 邻街号
	 */
	private String getLinjieNoString(List<LinjieNote> linjieNotes) {
		// Also sets mLinjieString itself. Notes numbered 101 and 102 build "101,102," and return
		// "101,102"; an empty list returns null.
		StringBuffer stringBuffer = new StringBuffer();
		mLinjieString=null;
		for (int i = 0; i < linjieNotes.size(); i++) {
			stringBuffer.append(linjieNotes.get(i).getLinjieno()).append(",");
		}
		// 去掉末尾的逗号，列表为空时没有可去掉的字符
		if (stringBuffer.length() > 0) {
			mLinjieString =stringBuffer.deleteCharAt(stringBuffer.length() - 1)+"";
		}
		return mLinjieString;
	}
	
	
	// 加载更多数据
		private String method_MoreLinjieQTO="MoreLinjieQTO";
		private String soapAction_MoreLinjieQTO="http://tempuri.org/"+method_MoreLinjieQTO;
	/**
	 * Asks for 20 notes of the given type. The response is kept only in the thread's local
	 * variable.
	 */
	private void getMoreNote(String LinjieNo,String LinjieQType,String sLinjieNo ){
		Map<String, Object> rpc=new HashMap<String, Object>();
		rpc.put("LinjieNo",LinjieNo);
		rpc.put("LinjieNum",  "20");
		rpc.put("LinjieQType", LinjieQType);
		rpc.put("sLinjieNo", sLinjieNo);// 随笔中的邻街号
		

		new Thread(){
			public void run() {
				SoapObject getShuoshuo;
				getShuoshuo = WebService.callWebService(method_MoreLinjieQTO, rpc, soapAction_MoreLinjieQTO);

			};
			
		}.start();
	}

	
	/**
	 * The listener registered on the list in initViews. It reads the note through the adapter's
	 * getItem and sends its ID, URL, praise state and comment state.
	 */
	class Onitemclicker implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// Builds a fresh item view only to print it.
			View viewID=parent.getAdapter().getView(position, null, null);
			System.out.println(viewID+"随笔  Onitemclicker");

			LinjieNote linjieNote=(LinjieNote) parent.getAdapter().getItem(position);	//得到items中该条记录对象
			Intent intent = new Intent(getActivity(),LinjieNoteInfoActivity.class);
			
			System.out.println("该随笔的id为："+linjieNote.getId());
			intent.putExtra("id", linjieNote.getId());
			intent.putExtra("url", linjieNote.getUrl());
			intent.putExtra("praiseState", linjieNote.getDzstate());
			intent.putExtra("commentState", linjieNote.getPlstate());
			
			startActivity(intent);
			
		}
		
	}


}
