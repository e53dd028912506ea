/*
 * Shows the nearby circle's posts for the user held in MainTabActivity.linjieID, from a local
 * cache or from the SelectLinYouLinjieQ SOAP call. initViews loads cached rows through DBWrapper
 * when any exist and otherwise calls getShuoshuo, which runs the SOAP call on a plain thread. Both
 * that path and pull-to-refresh post the SoapObject to handler. On the thread that owns the
 * handler, it drops the old cached rows, comments and praises and clears mLstFujin. It then parses
 * the response with getShuocomment, which also writes each post back to the cache, and sets a new
 * Linyouquan adapter. mLstFujin is the one list shared by the cursor loader, the handler and the
 * refresh task, and every adapter wraps that same list.
 */
package www.weplat.linjie.android.fragmentdemo;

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
 * 附近界面
 */
public class FujinFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
    Context context = null;
    private String method_SelectLinjieQFriend = "SelectLinYouLinjieQ";
    /**
     * The SOAP action is the fixed namespace prefix joined with the method name, so changing
     * method_SelectLinjieQFriend changes both the method and the action sent.
     */
    private String soap_SelectLinjieQFriend = "http://tempuri.org/" + method_SelectLinjieQFriend;
    private MoMoRefreshListView mMmrlvList;
    /**
     * Filled either from the cache cursor or from a parsed response. The handler clears it before
     * refilling, but getNearShuoshuo only appends to it.
     */
    private List<Shuoshuo> mLstFujin = new ArrayList<Shuoshuo>();
    protected String LiejieNo;

    private DBWrapper mDbWrapper;

    public FujinFragment() {
    }

    public FujinFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building adapters and for exception uploads in getShuocomment.
        context = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_nearbypeople, container, false);
        // handler, initViews, initEvents and getShuocomment all use mDbWrapper, so it has to be
        // assigned before any of them runs.
        mDbWrapper = DBWrapper.getInstance(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Messages posted from getShuoshuo's thread and from the refresh task
     * are handled there, where the list view may be touched. A null obj leaves the list and the
     * cache untouched.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            SoapObject result = (SoapObject) msg.obj;
            if (result != null) {
                // Cached rows and the comments and praises of the listed items are deleted only once a
                // response exists, while mLstFujin still holds the old ids.
                mDbWrapper.deleteShuoshuo("nearshuoshuo", MainTabActivity.linjieID);
                for (int i = 0; i < mLstFujin.size(); i++) {
                    System.out.println("删除" + mLstFujin.get(i).getContent() + "附近圈子说说的评论和点赞");
                    mDbWrapper.deleteComment(mLstFujin.get(i).getId());
                    mDbWrapper.deletePraise(mLstFujin.get(i).getId());
                }
                mLstFujin.clear();
                // getShuocomment appends to the list that was just cleared and inserts each parsed
                // post into the cache table.
                getShuocomment(result);
                Linyouquan adapter = new Linyouquan(mLstFujin, context);
                mMmrlvList.setAdapter(adapter);
            }
        }
    };

    @Override
    protected void initViews() {
        mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
        mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The soft keyboard is hidden on every scroll-state change, including the return
                // to idle.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(mMmrlvList.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        try {
            // Only the near cursor decides the path: if it has rows, the list comes from the cache
            // with no network call; if it has none, getShuoshuo fetches from the service. The
            // other two cursors are opened only to log their counts.
            Cursor nearShuoshuo = mDbWrapper.selectNearShuoshuo(MainTabActivity.linjieID);
            Cursor linyouShuoshuo = mDbWrapper.selectLinyouShuoshuo(MainTabActivity.linjieID);
            Cursor myShuoshuo = mDbWrapper.selectMyShuoshuo(MainTabActivity.linjieID);
            System.out.println("说说  " + nearShuoshuo.getCount() + "-" + linyouShuoshuo.getCount() + "-" + myShuoshuo.getCount());
            if (nearShuoshuo != null) {
                if (nearShuoshuo.getCount() != 0) {
                    System.out.println(nearShuoshuo.getCount() + "  " + "附近说说数");
                    getNearShuoshuo(nearShuoshuo);
                } else {
                    getShuoshuo();
                }
            }
            nearShuoshuo.close();
            linyouShuoshuo.close();
            myShuoshuo.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMmrlvList.setOnItemClickListener(this);
        mMmrlvList.setOnItemLongClickListener(new Onitemclick());
        // An AdapterView holds one click listener, so this replaces the fragment set two lines
        // above, and only Onitemclicker receives item clicks.
        mMmrlvList.setOnItemClickListener(new Onitemclicker());
        mMmrlvList.setOnRefreshListener(this);
    }

    /**
     * Walks the cursor from the first row, making one Shuoshuo per row from the id, linjieid,
     * name, content, time and imageurl columns, and appends each one to mLstFujin. Mylinjieid is
     * not set on this path, unlike the network path.
     */
    private void getNearShuoshuo(Cursor nearShuoshuo) {
        System.out.println("查询附近说说数据库");
        nearShuoshuo.moveToFirst();
        for (int i = 0; i < nearShuoshuo.getCount(); i++) {
            Shuoshuo shuoshuo = new Shuoshuo();
            shuoshuo.setId(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("id")));
            shuoshuo.setLinjieid(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("linjieid")));
            shuoshuo.setName(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("name")));
            shuoshuo.setContent(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("content")));
            shuoshuo.setCreatetime(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("time")));
            shuoshuo.setHeadimageurl(nearShuoshuo.getString(nearShuoshuo.getColumnIndex("imageurl")));
            mLstFujin.add(shuoshuo);
            nearShuoshuo.moveToNext();
        }
        Linyouquan adapter = new Linyouquan(mLstFujin, context);
        mMmrlvList.setAdapter(adapter);
    }

    @Override
    public void onCancel() {
        // Drops the queued task through the base class and then ends the refresh indicator, so the
        // pull-down header does not stay open.
        clearAsyncTask();
        mMmrlvList.onRefreshComplete();
    }

    public void onManualRefresh() {
        mMmrlvList.onManualRefresh();
    }

    @Override
    public void onRefresh() {
        // The handler deletes the cached rows, comments and praises and clears the list only after
        // a response arrives.
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = null;
                try {
                    Map<String, Object> rpc = new HashMap<String, Object>();
                    rpc.put("linjieNo", MainTabActivity.linjieID);
                    SoapObject soapObject = WebService.callWebService(method_SelectLinjieQFriend, rpc,
                            soap_SelectLinjieQFriend);
                    System.out.println(soapObject + "getShuoshuo  getShuoshuo");
                    if (soapObject != null) {
                        Message msg = new Message();
                        msg.obj = soapObject;
                        handler.sendMessage(msg);
                        // The handler runs on its own thread during this two-second pause, so by
                        // the time onPostExecute runs, the list has usually been rebuilt.
                        // onPostExecute then sets a new adapter over the same list.
                        Thread.sleep(2000);
                        result = true;

                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A null result, from an exception, and false both take the failure branch and
                // show the toast. onRefreshComplete runs in every case.
                if (Boolean.TRUE.equals(result)) {
                    try {
                        System.out.println(mLstFujin + "listss");
                        Linyouquan adapter = new Linyouquan(mLstFujin, context);
                        mMmrlvList.setAdapter(adapter);
                    } catch (Exception e) {
                    }
                } else {
                    showCustomToast("更新失败...");
                }
                mMmrlvList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Builds a fresh row view through the adapter with no recycled view and no parent, only to
        // log it.
        View view = arg0.getAdapter().getView(arg2, null, null);
        System.out.println(view + "linyoufragment  onItemClick");
    }

    class Onitemclick implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            View view = arg0.getAdapter().getView(arg2, null, null);
            System.out.println(view + "linyoufragment  onItemClick");
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    class Onitemclicker implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            View view = arg0.getAdapter().getView(arg2, null, null);
            System.out.println(view + "linyoufragment  Onitemclicker");
        }
    }

    @Override
    protected void initEvents() {
        // Queries the three cache tables by name through the generic selectShuoshuo and logs their
        // row counts. Each cursor is closed right after counting.
        Cursor nearShuoshuo = mDbWrapper.selectShuoshuo("nearshuoshuo", MainTabActivity.linjieID);
        Cursor linyouShuoshuo = mDbWrapper.selectShuoshuo("linyoushuoshuo", MainTabActivity.linjieID);
        Cursor myShuoshuo = mDbWrapper.selectShuoshuo("myshuoshuo", MainTabActivity.linjieID);
        System.out.println("说说  " + nearShuoshuo.getCount() + "----" + linyouShuoshuo.getCount() + "------" + myShuoshuo.getCount());
        nearShuoshuo.close();
        linyouShuoshuo.close();
        myShuoshuo.close();
    }

    @Override
    protected void init() {
    }

    /**
     * Unlike onRefresh, this posts the response even when it is null, and the handler then ignores
     * it. No refresh indicator is involved here.
     */
    private void getShuoshuo() {
        System.out.println("从网络获取附近说说");
        final Map<String, Object> rpc = new HashMap<String, Object>();
        rpc.put("linjieNo", MainTabActivity.linjieID);
        new Thread() {
            public void run() {
                SoapObject soapObject = WebService.callWebService(method_SelectLinjieQFriend, rpc, soap_SelectLinjieQFriend);
                System.out.println(soapObject + "getShuoshuo  getShuoshuo");
                Message msg = new Message();
                msg.obj = soapObject;
                handler.sendMessage(msg);
            };
        }.start();
    }

    public void getShuocomment(SoapObject result) {
        System.out.println("解析附近圈子说说信息");
        // The path to the posts runs through the SelectLinYouLinjieQResult property, then its
        // child at index 1, then that child's first element, which holds one SoapObject per post.
        // When the child at index 1 prints as the empty-element text, nothing is added.
        SoapObject result3 = (SoapObject) ((SoapObject) result.getProperty("SelectLinYouLinjieQResult")).getProperty(1);
        if (!"anyType{}".equals(result3.toString())) {
            SoapObject object2 = (SoapObject) result3.getProperty(0);
            try {
                Shuoshuo shuoshuo;
                for (int i = 0; i < object2.getPropertyCount(); i++) {
                    SoapObject result2 = (SoapObject) object2.getProperty(i);
                    shuoshuo = new Shuoshuo();
                    // Each property is turned into text by joining it with an empty string, so
                    // every field is stored as a String.
                    shuoshuo.setId(result2.getProperty("ID") + "");
                    shuoshuo.setLinjieid(result2.getProperty("LinJieNo") + "");
                    shuoshuo.setName(result2.getProperty("Name") + "");
                    shuoshuo.setHeadimageurl(result2.getProperty("HeadImgUrl") + "");
                    shuoshuo.setMylinjieid(MainTabActivity.linjieID);
                    String content = result2.getProperty("Content") + "";
                    // An empty Content element would otherwise show as the literal empty-element
                    // text, so it is replaced by an empty string.
                    if ("anyType{}".equals(content)) {
                        shuoshuo.setContent("");
                    } else {
                        shuoshuo.setContent(result2.getProperty("Content") + "");
                    }
                    shuoshuo.setCreatetime(result2.getProperty("CreateTime") + "");
                    mLstFujin.add(shuoshuo);
                    // Writing each post to the cache is what lets the next initViews load from the
                    // database instead of calling the service.
                    mDbWrapper.insertNearshuoshuo(shuoshuo);
                }
            } catch (Exception e) {
                // Any exception stops the loop and is reported through TestinAgent. Posts added
                // before the failure stay in both the list and the cache.
                TestinAgent.uploadException(context, "LinyouFragment     getShuocomment", e);
            }
        }
    }
}
