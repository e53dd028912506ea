/*
 * Shows a pull-to-refresh list of notes for the current user, MainTabActivity.linjieID. When the
 * views are set up, it reads cached rows from the "guanzhulinjienote" table together with their
 * image URLs. If that cache is empty, it calls the SelectLinjieQFriendT web service on a
 * background thread instead. Each non-null web result reaches handler as a what==1 message, and
 * the handler then clears the cached rows, parses the SOAP tree into LinjieNote objects, writes
 * them back to the database and binds a new adapter. Pull-to-refresh repeats the call through an
 * AsyncTask, and stopping a scroll at the last row asks GetMoreLinjieNote for more notes; all
 * these paths fill or replace linjieNotes.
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
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.LinjieNoteAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.util.GetMoreLinjieNote;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * The fragment is the list's refresh and cancel listener. Taps on list items are handled by the
 * anonymous listener set in initViews, not by the class-level onItemClick.
 */
public class GuanzhuNoteFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {
    /**
     * Set in onCreate to the hosting activity; it is null before that.
     */
    Context context = null;

    private String method_SelectLinjieQFriendT = "SelectLinjieQFriendT";
    /**
     * The action is built from the method name so the two stay in step, and every
     * WebService.callWebService call here passes both.
     */
    private String soapAction_SelectLinjieQFriendT = "http://tempuri.org/"
            + method_SelectLinjieQFriendT;

    private MoMoRefreshListView mMmrlvList;
    /**
     * Each adapter is built over whichever list instance this field holds at that moment.
     * Reassigning the field later does not give the new list to an adapter that already exists.
     */
    private List<LinjieNote> linjieNotes = new ArrayList<LinjieNote>();
    private LinjieNoteAdapter adapter;
    private DBWrapper mDbWrapper;

    /**
     * Index of the last visible row, recomputed on every onScroll call. For example, a first
     * visible item of 10 with 6 rows visible gives 15.
     */
    int lastItem;
    LayoutInflater inflater;
    /**
     * Footer row added in initViews and removed by loadData once fewer than 20 notes are held.
     */
    View loading;

    /**
     * Passed to every LinjieNoteAdapter built here; loadData sends the same value as the literal
     * "2".
     */
    String id = "2";//关注随笔的请求参数是2


    public GuanzhuNoteFragment() {
    }

    protected String LiejieNo;

    public GuanzhuNoteFragment(BaseApplication context, Activity mActivity,
                               Context mContext) {
        super(context, mActivity, mContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mView and mDbWrapper are set before delegating to the superclass, which returns the
        // view. initViews finds views through findViewById and reads mDbWrapper, so both must
        // exist before it runs.
        mView = inflater.inflate(R.layout.fragment_linyou, container, false);
        mDbWrapper = DBWrapper.getInstance(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    // Initial View
    @Override
    protected void initViews() {

        try {
            // The footer goes in before any setAdapter call below.
            mMmrlvList = (MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);
            // The footer is added before any setAdapter, since older ListView versions reject
            // addFooterView once an adapter is set.
            inflater = getActivity().getLayoutInflater();
            loading = inflater.inflate(
                    R.layout.footer_layout, null);
            mMmrlvList.addFooterView(loading);
            // Cached notes are keyed by table name and the current user's number. A non-empty
            // cache is shown directly and an empty one starts a network load; a null cursor does
            // neither, leaving the list empty.
            Cursor cursor = mDbWrapper.selectLinjieNote("guanzhulinjienote", MainTabActivity.linjieID);
            if (cursor != null) {

                if (cursor.getCount() != 0) {

                    System.out.println(cursor.getCount() + "  数据库加载关注随笔");

                    getFujinLinjieNote(cursor);
                } else {

                    getLinyoushuoshuo();
                }
                // Closed only after getFujinLinjieNote has read every row.
                cursor.close();
            }
        } catch (Exception e) {
            System.out.println("关注随笔异常" + e);
        }


        // Replaces the adapter getFujinLinjieNote may have set, over the same list instance, so
        // the cached notes stay visible. A network result that arrives later binds its own
        // adapter.
        adapter = new LinjieNoteAdapter(getActivity(), linjieNotes, id);
        mMmrlvList.setAdapter(adapter);

        mMmrlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a throwaway row view used only by the log line.
                View mtempView = parent.getAdapter().getView(position, null, null);
                System.out.println(mtempView + "随笔  Onitemclicker");

                LinjieNote linjieNote = (LinjieNote) parent.getAdapter().getItem(position);
                // A header or footer row, such as the loading footer, has no note behind it, so
                // tapping one does nothing.
                if (linjieNote == null) {
                    return;
                }

                System.out.println("随随笔id" + linjieNote.getId());
                Intent intent = new Intent(getActivity(), LinjieNoteInfoActivity.class);
                System.out.println(linjieNote.getId() + "linjieNote.getId()");

                // The detail activity receives only the note id, under the key "id".
                intent.putExtra("id", linjieNote.getId());
                startActivity(intent);
            }
        });

        mMmrlvList.setOnRefreshListener(this);

        try {
            mMmrlvList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view,
                                                 int scrollState) {

                    // view.getCount() includes the footer, so more data loads only when scrolling
                    // stops with the footer on screen. For example, with 21 rows, position 20 must
                    // be visible.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            && view.getLastVisiblePosition() == view.getCount() - 1) {

                        loadData();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisiableItem,
                                     int visiableItemCount, int totalItemCount) {

                    lastItem = firstVisiableItem + visiableItemCount - 1;
                }
            });
        } catch (Exception e) {
            System.out.println("滑动异常guznz" + e);
        }


    }

    /**
     * Appends one LinjieNote per cursor row to linjieNotes in row order, without clearing the list
     * first. Each note's images are fetched by its id through a second query, and a fresh adapter
     * is bound at the end.
     */
    private void getFujinLinjieNote(Cursor cursor) {
        System.out.println("查询附近说说数据库");
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            LinjieNote linjieNote = new LinjieNote();
            linjieNote.setId(cursor.getString(cursor.getColumnIndex("id")));
            linjieNote.setLinjieno(cursor.getString(cursor.getColumnIndex("linjieid")));
            linjieNote.setName(cursor.getString(cursor.getColumnIndex("name")));
            linjieNote.setHeadimageurl(cursor.getString(cursor.getColumnIndex("headimageurl")));
            linjieNote.setContent(cursor.getString(cursor.getColumnIndex("content")));
            linjieNote.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
            linjieNote.setPlno(cursor.getString(cursor.getColumnIndex("plno")));
            linjieNote.setDzno(cursor.getString(cursor.getColumnIndex("dzno")));
            linjieNote.setJuli(cursor.getString(cursor.getColumnIndex("juli")));
            linjieNote.setDzstate(cursor.getString(cursor.getColumnIndex("dzstate")));
            linjieNote.setPlstate(cursor.getString(cursor.getColumnIndex("plstate")));


            // Runs one image query per cached note. A note with no image rows keeps whatever image
            // list LinjieNote starts with.
            Cursor cursor2 = mDbWrapper.selectguanzhuImage(linjieNote.getId());
            if (cursor2 != null) {

                if (cursor2.getCount() != 0) {

                    getFujinNoteImage(cursor2, linjieNote);
                }
                cursor2.close();
            }

            linjieNotes.add(linjieNote);


            // The loop runs getCount() times and moves the cursor forward once per pass, so each
            // row is read exactly once.
            cursor.moveToNext();
        }
        LinjieNoteAdapter adapter = new LinjieNoteAdapter(getActivity(), linjieNotes, id);
        mMmrlvList.setAdapter(adapter);

    }

    /**
     * Collects the imageUrl column of every row in order. The same list is set on the note inside
     * the loop and again after it, so the note ends up holding all the URLs.
     */
    private void getFujinNoteImage(Cursor cursor, LinjieNote linjieNote) {

        List<String> imageurls = new ArrayList<String>();
        cursor.moveToFirst();

        for (int i = 0; i < cursor.getCount(); i++) {

            imageurls.add(cursor.getString(cursor.getColumnIndex("imageUrl")));
            linjieNote.setImageurls(imageurls);

            cursor.moveToNext();
        }
        linjieNote.setImageurls(imageurls);
    }

    // 加载数据
    public void loadData() {

        try {
            // GetMoreLinjieNote receives the current list, and its return value replaces
            // linjieNotes. The user number and "2" match the parameters used elsewhere in the
            // fragment.
            GetMoreLinjieNote getmor = new GetMoreLinjieNote(MainTabActivity.linjieID, "2", linjieNotes);
            linjieNotes = getmor.getMoreNote();

            // Runs on handler's thread after 5000 ms and notifies whichever adapter is in the
            // field at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 更新数据，在这调用一下更新数据的方法
                    adapter.notifyDataSetChanged();
                }
            }, 5000);

            // A total below 20 notes is treated as the end of the data. The footer is removed, so
            // scrolling no longer reaches it to trigger loads, and a short toast says there is no
            // more data.
            if (linjieNotes.size() < 20) {
                mMmrlvList.removeFooterView(loading);
                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            System.out.println("加载更多异常" + e);


        }


    }

    // 绑定事件
    @Override
    protected void initEvents() {

    }

    @Override
    protected void init() {

    }

    @Override
    public void onCancel() {

        // Clears the tasks queued through putAsyncTask and ends the list's refreshing state.
        clearAsyncTask();
        mMmrlvList.onRefreshComplete();
    }

    public void onManualRefresh() {

        mMmrlvList.onManualRefresh();
    }

    // 刷新时执行的方法

    @Override
    public void onRefresh() {
        System.out.println("更新关注随笔信息");
        // The handler deletes the cached rows only once a response arrives, so a refresh that
        // fails or returns nothing keeps them.
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    // The service takes a single parameter, the current user's number under
                    // "linjieNo".
                    Map rpc = new HashMap<String, Object>();

                    // 参数
                    rpc.put("linjieNo", MainTabActivity.linjieID);
                    SoapObject result = WebService.callWebService(
                            method_SelectLinjieQFriendT, rpc, soapAction_SelectLinjieQFriendT);
                    System.out.println(result + "getShuoshuo  getShuoshuo");

                    // A non-null result is posted to handler as what==1, and the handler parses
                    // and stores it. The returned true only selects the success branch in
                    // onPostExecute.
                    if (result != null) {
                        Message m = new Message();
                        m.what = 1;
                        m.obj = result;
                        handler.sendMessage(m);
                        return true;
                    } else {
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An exception returns null, which onPostExecute handles the same way as false.
                return null;

            }


            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Boolean.TRUE.equals accepts a null result without unboxing. The handler message
                // was queued on the main thread before this callback was posted, so the list
                // rebuilt from the response is the one bound here.
                if (Boolean.TRUE.equals(result)) {
                    try {
                        adapter = new LinjieNoteAdapter(
                                getActivity(), linjieNotes, id);
                        mMmrlvList.setAdapter(adapter);

                    } catch (Exception e) {
                        System.out.println("更新关注随笔信息" + e);
                    }

                } else {
                    showCustomToast("更新失败...");
                }
                // Runs in both branches, so the refresh indicator is cleared after a success or a
                // failure.
                mMmrlvList.onRefreshComplete();
            }


        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

    }


    /**
     * Used when the cache is empty. It runs the SOAP call on a plain thread and passes a non-null
     * result to handler; a null result is dropped with no message and the list stays empty.
     */
    public void getLinyoushuoshuo() {

        // Declared final so the thread's run method can capture it.
        final Map rpc = new HashMap<String, Object>();

        // 参数
        rpc.put("linjieNo", MainTabActivity.linjieID);
        new Thread() {
            public void run() {
                final SoapObject result = WebService.callWebService(
                        method_SelectLinjieQFriendT, rpc, soapAction_SelectLinjieQFriendT);

                // 将结果封装成一个Message对象传给Handler
                if (result != null) {
                    Message m = new Message();
                    m.what = 1;
                    m.obj = result;

                    handler.sendMessage(m);
                }

            }
        }.start();
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. Messages from the
     * worker thread and from the AsyncTask are handled there, which is where handleMessage touches
     * the database, the list and the adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    // The user's cached notes are deleted before parsing begins. As a result, a
                    // response that holds no notes leaves the note cache empty.
                    SoapObject shuoshuo = (SoapObject) msg.obj;
                    //清除数据库
                    mDbWrapper.deleteLinjieNote("guanzhulinjienote", MainTabActivity.linjieID);
                    parseShuoshuoInfo(shuoshuo);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 解析说说信息
     *
     * @param object
     */
    public void parseShuoshuoInfo(SoapObject object) {


        try {

            // A new list replaces linjieNotes, so earlier adapters keep pointing at the old list
            // until setAdapter runs below.
            linjieNotes = new ArrayList<LinjieNote>();

            System.out.println("解析关注数据");
            // 根结点
            SoapObject result = (SoapObject) object
                    .getProperty("SelectLinjieQFriendTResult");
            // The notes sit under property 1 of the result node, inside its property 0. ksoap2
            // prints an empty node as "anyType{}", so that text means there are no notes and the
            // loop is skipped.
            SoapObject result2 = (SoapObject) result.getProperty(1);

            if (!"anyType{}".equals(result2.toString())) {
                SoapObject result3 = (SoapObject) result2.getProperty(0);
                for (int i = 0; i < result3.getPropertyCount(); i++) {

                    // 每个随笔
                    SoapObject shuoshuoInfoObject = (SoapObject) result3.getProperty(i);

                    System.out.println(shuoshuoInfoObject.toString() + "  每一个");

                    LinjieNote linjieNote = new LinjieNote();
                    List<String> Img = new ArrayList<String>();

                    //我的邻结号
                    linjieNote.setMylinjieno(MainTabActivity.linjieID);

                    //说说id
                    linjieNote.setId(shuoshuoInfoObject.getProperty("ID") + "");

                    // 邻结号
                    linjieNote.setLinjieno(shuoshuoInfoObject.getProperty("LinJieNo") + "");

                    linjieNote.setName(shuoshuoInfoObject.getProperty("Name") + "");

                    // 用户头像
                    linjieNote.setHeadimageurl(shuoshuoInfoObject.getProperty("HeadImgUrl") + "");

                    linjieNote.setContent(shuoshuoInfoObject.getProperty("Content") + "");

                    linjieNote.setJuli(shuoshuoInfoObject.getProperty("Juli") + "");

                    if ("anyType{}".equals(linjieNote.getContent())) {
                        linjieNote.setContent("");
                    }

                    linjieNote.setCreatetime(shuoshuoInfoObject.getProperty("CreateTime") + "");
                    linjieNote.setPlno(shuoshuoInfoObject.getProperty("PLCounts") + "");
                    linjieNote.setDzno(shuoshuoInfoObject.getProperty("DZCounts") + "");


                    // Img1 to Img6 are optional, and the ones present are kept in order. For
                    // example, a note with Img1 and Img3 gets a two-element list.
                    if (shuoshuoInfoObject.hasProperty("Img1")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img1") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img1") + " 图片路径1");
                    }
                    if (shuoshuoInfoObject.hasProperty("Img2")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img2") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img2") + "  图片路径2");
                    }
                    if (shuoshuoInfoObject.hasProperty("Img3")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img3") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img3") + "  图片路径3");
                    }
                    if (shuoshuoInfoObject.hasProperty("Img4")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img4") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img4") + "  图片路径4");
                    }
                    if (shuoshuoInfoObject.hasProperty("Img5")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img5") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img5") + "  图片路径5");
                    }
                    if (shuoshuoInfoObject.hasProperty("Img6")) {

                        Img.add(shuoshuoInfoObject.getProperty("Img6") + "");
                        System.out.println(shuoshuoInfoObject.getProperty("Img6") + "  图片路径6");
                    }
                    linjieNote.setImageurls(Img);
                    //是否转发
                    linjieNote.setZfstate(shuoshuoInfoObject.getProperty("ZID") + "");

                    linjieNote.setDzstate(shuoshuoInfoObject.getProperty("DID") + "");

                    linjieNote.setPlstate(shuoshuoInfoObject.getProperty("CID") + "");


                    linjieNotes.add(linjieNote);
                    // Each note is written to the cache as soon as it is parsed, tagged with the
                    // current user's number.
                    mDbWrapper.insertFujinLinjieNote("guanzhulinjienote", linjieNote, MainTabActivity.linjieID);
                }

            }

            // Image URLs are stored after all the notes, one row per URL keyed by note id. This
            // matches how getFujinNoteImage reads them back.
            for (int i = 0; i < linjieNotes.size(); i++) {

                for (int j = 0; j < linjieNotes.get(i).getImageurls().size(); j++) {
                    mDbWrapper.insertguanzhuImage(linjieNotes.get(i).getId(), linjieNotes.get(i).getImageurls().get(j));
                }

            }
        } catch (Exception e) {
            // Notes parsed before the exception stay in linjieNotes and are still shown below.
            System.out.println("异常" + e);
        }
        // Runs even after an exception, so the list reflects whatever was parsed.
        adapter = new LinjieNoteAdapter(getActivity(), linjieNotes, id);
        mMmrlvList.setAdapter(adapter);


    }


    /**
     * Opens the detail activity for the tapped note, passing its id under "id".
     */
    class Onitemclicker implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            View mtempView = parent.getAdapter().getView(position, null, null);
            System.out.println(mtempView + "随笔  Onitemclicker");

            LinjieNote linjieNote = (LinjieNote) parent.getAdapter().getItem(position);

            System.out.println("随随笔id" + linjieNote.getId());
            Intent intent = new Intent(getActivity(), LinjieNoteInfoActivity.class);
            System.out.println(linjieNote.getId() + "linjieNote.getId()");

            intent.putExtra("id", linjieNote.getId());
            startActivity(intent);
        }
    }


}
