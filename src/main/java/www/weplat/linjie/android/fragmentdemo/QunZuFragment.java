/*
 * Shows the groups tied to the current user in a pull-to-refresh list and opens a group chat when
 * a row is tapped. The initial load and each pull refresh run the same SOAP request, keyed by the
 * current linjieNo, in a background task. A successful reply is posted to handler, which rebuilds
 * the shared list field. After a 2000 ms pause the task reports success, and its UI-thread
 * callback wraps that list in a new adapter. A failure shows a load-failed toast instead.
 */
package www.weplat.linjie.android.fragmentdemo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.QunzuAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class QunZuFragment extends BaseFragment implements AdapterView.OnItemClickListener,MoMoRefreshListView.OnRefreshListener,MoMoRefreshListView.OnCancelListener {
    /**
     * Public no-argument constructor that Android needs to recreate the fragment; it skips the
     * dependencies the other constructor passes to the base class.
     */
    public QunZuFragment(){}
    public QunZuFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    /**
     * Replaced with a new adapter after every successful load or refresh, not updated in place.
     */
    QunzuAdapter mAdapter;
    private MoMoRefreshListView mMmrlvList;
    /**
     * Written by handler on each reply and read by the onPostExecute callbacks, so it holds
     * whatever the most recent reply parsed.
     */
    List<NearByGroup> list;
    DBWrapper dbWrapper;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout goes into the inherited mView field, and the view the base class returns is
        // the one the fragment shows.
        mView = inflater.inflate(R.layout.fragment_group, container, false);
        dbWrapper=DBWrapper.getInstance(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mMmrlvList = (MoMoRefreshListView) findViewById(R.id.group_mmrlv_list);
    }

    @Override
    protected void initEvents() {
        // This fragment handles taps, pull refreshes and refresh cancellation for the list.
        mMmrlvList.setOnItemClickListener(this);
        mMmrlvList.setOnRefreshListener(this);
        mMmrlvList.setOnCancelListener(this);
    }

    @Override
    protected void init() {
        getPeoples();
    }

    /**
     * 检测listview点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The row comes from the list's own adapter at the tapped position, not from the list
        // field.
        NearByGroup case1 = (NearByGroup) parent.getAdapter().getItem(position);
        try {
            if (RongIM.getInstance()!=null) {
                // The group number is the chat target id and the group name is the chat title;
                // nothing happens if no RongIM instance exists.
                RongIM.getInstance().startGroupChat(getActivity(), case1.getGroupNo(), case1.getGroupName());
            }
        }catch (Exception ex){
            // Any failure while opening the chat shows a toast asking the user to try again later.
            showCustomToast("进入群聊失败，请稍后再试");
        }
    }
    Map<String,Object> mLocationMap ;
    private void getPeoples() {
        final Map<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The user id is added on the UI thread just before the background call reads the
                // map.
                map.put("linjieNo", MainTabActivity.linjieID);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    SoapObject soapObject = WebService.callWebService(
                            METHOD_NAME_selectGroupByUid, map,
                            SOAP_ACTION_selectGroupByUid);
                    if (soapObject != null) {
                        Message msg = new Message();
                        msg.obj = soapObject;
                        // The reply is handed to handler, which parses it into list on the looper
                        // it was created with. The thread then sleeps 2000 ms before returning
                        // true, and onPostExecute uses whatever list holds at that point.
                        handler.sendMessage(msg);
                        Thread.sleep(2000);
                        return true;
                    }
                } catch (Exception e) {
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    mAdapter = new QunzuAdapter(getActivity(), list);
                    mMmrlvList.setAdapter(mAdapter);
                } else {
                    showCustomToast("数据加载失败...");
                }

            }
        });
    }

    private final String METHOD_NAME_selectGroupByUid = "selectGroupByUid";
    /**
     * SOAP action sent with the request. METHOD_NAME_selectGroupByUid also forms the result key
     * "selectGroupByUidResult" that handler reads.
     */
    private final String SOAP_ACTION_selectGroupByUid = "http://tempuri.org/selectGroupByUid";
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SoapObject soapObject = (SoapObject) msg.obj;
            // list is always replaced, so a reply with no groups leaves it empty, and the next
            // adapter shows no rows.
            list = new ArrayList<NearByGroup>();
            if (soapObject != null) {
                // The groups sit in the second child of the result element. When that child prints
                // as "anyType{}", no groups are added.
                SoapObject obj = (SoapObject) ((SoapObject) soapObject
                        .getProperty(METHOD_NAME_selectGroupByUid + "Result"))
                        .getProperty(1);
                if ("anyType{}".equals(obj.toString())) {

                } else {
                    // The first child of that node holds one SoapObject per group, each read by
                    // property name.
                    SoapObject obj2 = (SoapObject) obj.getProperty(0);
                    for (int i = 0; i < obj2.getPropertyCount(); i++) {
                        SoapObject objs = (SoapObject) obj2.getProperty(i);
                        NearByGroup case1 = new NearByGroup();
                        case1.setGroupName(objs.getProperty("Name")
                                .toString());
                        case1.setGroupNo(objs.getProperty("ID").toString());
                        case1.setManagerId(objs.getProperty("ManagerID")
                                .toString());
                        case1.setImageUrl(objs.getProperty("Picture")
                                .toString());
                        // An empty SOAP value prints as "anyType{}" and is stored as an empty
                        // description.
                        if ("anyType{}".equals(objs.getProperty("Description")
                                .toString())) {
                            case1.setDescription("");
                        } else {
                            case1.setDescription(objs.getProperty(
                                    "Description").toString());
                        }
                        // GroupType "1" becomes a closed group and "2" an open group. Any other
                        // value falls through to semi-open, so "3" or a missing code both give
                        // semi-open.
                        if ("1".equals(objs.getProperty("GroupType")
                                .toString())) {
                            case1.setGroupType("封闭群");
                        } else if ("2".equals(objs.getProperty("GroupType")
                                .toString())) {
                            case1.setGroupType("开放群");
                        } else {
                            case1.setGroupType("半开放群");
                        }
                        list.add(case1);
                    }
                }
            } else {
                // A null payload shows a network-error toast and leaves list empty.
                showCustomToast("网络异常，请稍后再试");
            }
        }
    };

    public void insertData(
            List<NearByGroup> group) {
        NearByGroup case1 = new NearByGroup();
        for (int a = 0; a < group
                .size(); a++) {
            case1 = group
                    .get(a);
        }
    }
    public boolean getLatitude() {
        // A new map is created on every call, so a false result leaves mLocationMap empty.
        mLocationMap = new HashMap<String, Object>();
        boolean flag=false;
        // Returns true only when neither stored coordinate string equals "4.9E-324". Only then is
        // latitude stored under the key "dimension" and an empty GroupsID added.
        if (!"4.9E-324".equals(BaseApplication.mLongitude) && !"4.9E-324".equals(BaseApplication.mLatitude)) {
            flag=true;
            mLocationMap.put("longitude", BaseApplication.mLongitude);
            mLocationMap.put("dimension", BaseApplication.mLatitude);
            mLocationMap.put("GroupsID", "");
        }
        return flag;
    }

    @Override
    public void onRefresh() {
        final Map<String, Object> map = new HashMap<>();
        // Unlike getPeoples, the id is added before the task is queued rather than in
        // onPreExecute.
        map.put("linjieNo", MainTabActivity.linjieID);
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    SoapObject soapObject = WebService.callWebService(
                            METHOD_NAME_selectGroupByUid, map,
                            SOAP_ACTION_selectGroupByUid);
                    if (soapObject != null) {
                        Message msg = new Message();
                        msg.obj = soapObject;
                        handler.sendMessage(msg);
                        Thread.sleep(2000);
                        return true;
                    }
                } catch (InterruptedException e) {
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(!result){
                    showCustomToast("数据加载失败...");
                }else {
                    mAdapter = new QunzuAdapter(getActivity(), list);
                    mMmrlvList.setAdapter(mAdapter);
                }
                // Runs on both success and failure, so the list always leaves its refreshing state
                // after a reply.
                mMmrlvList.onRefreshComplete();
            }
        });
    }

    @Override
    public void onCancel() {
        // Pending work is dropped through the base class, and the refresh state is ended so the
        // list does not stay in loading.
        clearAsyncTask();
        mMmrlvList.onRefreshComplete();
    }

    public void onManualRefresh(){
        //代码调用触发
        mMmrlvList.onManualRefresh();
    }
}
