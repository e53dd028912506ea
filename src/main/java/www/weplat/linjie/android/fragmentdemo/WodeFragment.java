/*
 * Shows the current user's own posts in a pull-to-refresh list. On first display the posts come
 * from the local database when rows exist, and otherwise from the SelectUserLinjieQ SOAP call.
 * Server replies reach the fragment's handler as Message objects. For what 1, the handler wipes
 * the user's local posts and the praises and comments tied to the listed post ids, parses the
 * reply into mLstMy, stores each post locally and installs a fresh adapter. mLstMy is the one list
 * every adapter here reads, and both pull-down refresh and resuming after a post has been sent go
 * through onRefresh.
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
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.QPhotoActivity;
import www.weplat.linjie.android.activity.SendtextActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.WodequanziAdpater;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class WodeFragment extends BaseFragment implements AdapterView.OnItemClickListener,
    MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

  /**
   * 点说说列表
   */
  private MoMoRefreshListView mMmrlvList;

  private DBWrapper mDbWrapper;

  protected String LiejieNo;
  private String method_SelectLinjieQFriend = "SelectUserLinjieQ";
  Context context = null;
  /**
   * The SOAP action is the service namespace followed by the method name, so renaming the method
   * also changes the action.
   */
  private String soap_SelectLinjieQFriend = "http://tempuri.org/"
      + method_SelectLinjieQFriend;

  /**
   * The shared backing list: local loads and server parses both append to it, and every adapter in
   * this class wraps this same instance.
   */
  private List<Shuoshuo> mLstMy = new ArrayList<Shuoshuo>();

  public WodeFragment() {
    super();
  }

  public WodeFragment(BaseApplication application, Activity mActivity,
                      Context mContext) {
    super(application, mActivity, mContext);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The adapters built in getMyShuoshuo and the handler use this context, so it is null until
    // onCreate has run.
    context = getActivity();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_nearbypeople, container, false);
    mDbWrapper = DBWrapper.getInstance(getActivity());
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  protected void initViews() {
    mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
    // When the query returns null, neither source is read and the list stays empty until a
    // refresh.
    Cursor cursor = mDbWrapper.selectMyShuoshuo(MainTabActivity.linjieID);
    // 判断是否有用户说说,有的话不从服务器获取，从sqlite获取，为刷新列表做准备
    if (cursor != null) {
      if (cursor.getCount() != 0) {
        // 有本地说说，则从本地读取说说
        getMyShuoshuo(cursor);
      } else {
        // 没本地说说，则从服务器获取说说
        getShuoshuo();
      }
      // The cursor is closed right after getMyShuoshuo returns, so that method must finish reading
      // every row before this line.
      cursor.close();
    }
    mMmrlvList.setOnItemClickListener(this);
    mMmrlvList.setOnItemLongClickListener(new Onitemclick());
    // An AdapterView keeps a single click listener, so this call replaces the fragment set two
    // lines above, and Onitemclicker is the one that receives taps.
    mMmrlvList.setOnItemClickListener(new Onitemclicker());
    mMmrlvList.setOnRefreshListener(this);

  }

  // 读取本地说说
  @SuppressWarnings("unchecked")
  private void getMyShuoshuo(Cursor cursor) {
    // 将本地存的说说读出来增加到mLstMy中
    cursor.moveToFirst();
    // Reads exactly getCount rows, moving forward after each one, and looks up columns by name, so
    // the query's column names must match these strings.
    for (int i = 0; i < cursor.getCount(); i++) {
      Shuoshuo shuoshuo = new Shuoshuo();
      shuoshuo.setId(cursor.getString(cursor.getColumnIndex("id")));
      shuoshuo.setLinjieid(cursor.getString(cursor.getColumnIndex("linjieid")));
      shuoshuo.setName(cursor.getString(cursor.getColumnIndex("name")));
      shuoshuo.setContent(cursor.getString(cursor.getColumnIndex("content")));
      shuoshuo.setCreatetime(cursor.getString(cursor.getColumnIndex("time")));
      shuoshuo
          .setHeadimageurl(cursor.getString(cursor.getColumnIndex("imageurl")));
      mLstMy.add(shuoshuo);
      cursor.moveToNext();
    }
    // A new adapter is attached on every local load rather than the existing one being refreshed.
    WodequanziAdpater adapter = new WodequanziAdpater(mLstMy, context);
    mMmrlvList.setAdapter(adapter);
  }

  @Override
  public void onCancel() {
    // Stops the pending refresh task and hides the pull header so the list is not left in its
    // loading state.
    clearAsyncTask();
    mMmrlvList.onRefreshComplete();
  }

  /**
   * 手动刷新
   */
  public void onManualRefresh() {
    mMmrlvList.onManualRefresh();

  }

  @Override
  public void onResume() {
    super.onResume();
    WodequanziAdpater adpater = new WodequanziAdpater(mLstMy, getActivity());
    adpater.notifyDataSetChanged();
    // Another screen sets these static markers after a post is sent, and they are reset to an
    // empty string here so that each post triggers only one refresh.
    if ("shuoshuo".equals(QPhotoActivity.SendMyshuoshuo)) {
      onRefresh();
      adpater.notifyDataSetChanged();
      QPhotoActivity.SendMyshuoshuo = "";
    }

    if ("wordshuoshuo".equals(SendtextActivity.sendMyshuoshuo)) {
      onRefresh();
      adpater.notifyDataSetChanged();
      SendtextActivity.sendMyshuoshuo = "";
    }

  }

  /**
   * 下拉刷新
   */
  @Override
  public void onRefresh() {
    // The handler deletes the local posts, praises and comments only once a result arrives.
    putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

      @Override
      protected Boolean doInBackground(Void... params) {
        // If the call throws, the exception is swallowed and b stays null, which onPostExecute
        // treats the same as false.
        Boolean b = null;
        try {
          Map<String, Object> properties = new HashMap<String, Object>();
          properties.put("linjieNo", MainTabActivity.linjieID);
          SoapObject object = WebService.callWebService(
              method_SelectLinjieQFriend, properties,
              soap_SelectLinjieQFriend);

          if (object != null) {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = object;
            // The message is posted to the handler, so parsing and list changes run on the
            // handler's thread rather than in this background task.
            handler.sendMessage(msg);

            // The two-second pause holds the task open, so the refresh header stays visible while
            // the handler works on the posted reply.
            Thread.sleep(2000L);
            b = true;
          } else {
            b = false;
          }
        } catch (Exception e) {
        }
        return b;
      }

      @Override
      protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A null result (an exception) and false (no SOAP object) both show the failure toast, and
        // the header is closed in either case.
        if (result == null || !result) {
          showCustomToast("更新失败...");
        }
        mMmrlvList.onRefreshComplete();
      }
    });

  }

  /**
   * Created with the no-argument constructor, so the handler is bound to the looper of the thread
   * that built the fragment.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          SoapObject object = (SoapObject) msg.obj;
          if (object != null) {
            // 删除本地说说、点赞、评论
            mDbWrapper.deleteShuoshuo("myshuoshuo", MainTabActivity.linjieID);
            // Local comments and praises are removed per post id in mLstMy. This must happen before
            // mLstMy is cleared for the new result.
            for (int i = 0; i < mLstMy.size(); i++) {
              mDbWrapper.deleteComment(mLstMy.get(i).getId());
              mDbWrapper.deletePraise(mLstMy.get(i).getId());
            }
            // The list is cleared only after its ids have been used for the deletes above;
            // clearing first would leave old comments and praises in the database.
            mLstMy.clear();
            getShuocomment(object);
            WodequanziAdpater adapter = new WodequanziAdpater(mLstMy,
                context);
            mMmrlvList.setAdapter(adapter);
          }
          break;
        // Posted by refreshMyshuoshuo. Unlike case 1, it deletes no local rows and sets no new
        // adapter, but it still inserts the parsed posts into the database.
        case 2:
          SoapObject object_refresh = (SoapObject) msg.obj;
          if (object_refresh != null) {
            mLstMy.clear();
            getShuocomment(object_refresh);
          } else {
            showCustomToast("请稍后刷新");
          }
          break;
        default:
          break;
      }

    }

  };

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
                          long id) {
    // Builds the row view with no recycled view and no parent, and the returned view is discarded.
    Adapter adapter = parent.getAdapter();
    // 获得每一项的View对象
    adapter.getView(position, null, null);
  }

  @Override
  protected void initEvents() {

  }

  @Override
  protected void init() {

  }

  private void getShuoshuo() {
    // 以下为连接webservice 获取说说数据
    final Map<String, Object> properties = new HashMap<String, Object>();
    properties.put("linjieNo", MainTabActivity.linjieID);
    new Thread() {
      public void run() {
        // The reply is posted even when it is null, and case 1 of the handler then does nothing.
        SoapObject object = WebService.callWebService(
            method_SelectLinjieQFriend, properties,
            soap_SelectLinjieQFriend);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = object;
        handler.sendMessage(msg);

      }
    }.start();

  }

  // 解析获取我的说说
  public void getShuocomment(SoapObject object) {
    // Expects SelectUserLinjieQResult to hold at least two children and reads the rows from the
    // second child; a different reply shape makes the casts or lookups throw.
    SoapObject MyFriendShuoshuo = (SoapObject) object.getProperty("SelectUserLinjieQResult");
    SoapObject MyFriendShuoshuoo = (SoapObject) MyFriendShuoshuo
        .getProperty(1);
    // Rows are parsed only when the second child does not print as "anyType{}"; in that case its
    // first child is taken as the row list, with one child per post.
    if (!("anyType{}".equals(MyFriendShuoshuoo.toString()))) {
      SoapObject getshuoshuo = (SoapObject) MyFriendShuoshuoo.getProperty(0);
      // 说说数量
      for (int i = 0; i < getshuoshuo.getPropertyCount(); i++) {
        // Each row has its own try block, so a bad row is logged and skipped while the rest still
        // load. Because the post is added to the list before it is inserted, a failed insert
        // leaves it shown but not stored.
        try {
          SoapObject nObject = (SoapObject) getshuoshuo.getProperty(i);
          Shuoshuo mShuoshuo = new Shuoshuo();
          // Concatenating with an empty string turns a missing property into the text "null"
          // instead of a null field.
          mShuoshuo.setId(nObject.getProperty("ID") + "");
          mShuoshuo.setLinjieid(nObject.getProperty("LinJieNo") + "");
          mShuoshuo.setName(nObject.getProperty("Name") + "");
          mShuoshuo.setHeadimageurl(nObject.getProperty("HeadImgUrl") + "");
          mShuoshuo.setContent(nObject.getProperty("Content") + "");
          mShuoshuo.setCreatetime(nObject.getProperty("CreateTime") + "");
          mShuoshuo.setMylinjieid(MainTabActivity.linjieID);
          // 将相应的ID说说添加到list中
          mLstMy.add(mShuoshuo);
          // 将说说添加到本地数据表myshuoshuo中
          mDbWrapper.insertMyshuoshuo(mShuoshuo);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  // 刷新我的说说
  public void refreshMyshuoshuo() {
    // Same request as getShuoshuo, but it posts what 2, so the handler rebuilds mLstMy without
    // clearing the database.
    final Map<String, Object> properties = new HashMap<String, Object>();
    properties.put("linjieNo", MainTabActivity.linjieID);
    new Thread() {
      public void run() {
        SoapObject object = WebService.callWebService(
            method_SelectLinjieQFriend, properties,
            soap_SelectLinjieQFriend);
        Message msg = new Message();
        msg.what = 2;
        msg.obj = object;
        handler.sendMessage(msg);
      }
    }.start();
  }

  class Onitemclick implements AdapterView.OnItemLongClickListener {

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {

      Adapter adapter = parent.getAdapter();
      // 获得每一项的View对象
      adapter.getView(position, null, null);

      // Returning false leaves the long press unconsumed, so the list can still deliver a click
      // afterwards.
      return false;
    }

  }

  class Onitemclicker implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
      Adapter adapter = parent.getAdapter();
      // 获得每一项的View对象
      adapter.getView(position, null, null);

    }

  }

}
