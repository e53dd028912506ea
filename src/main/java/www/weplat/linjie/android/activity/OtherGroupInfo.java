/*
 * Shows another user's group profile from intent extras and lets the current user join the group
 * or, once a member, open its group chat. On creation, views are bound and the extras are read.
 * Two background threads then call SOAP web services: one asks whether the user is already a
 * member, the other fetches the member list. Each thread posts a Message to the shared handler
 * (codes 4 and 5), which updates the join label or fills the member grid on the main thread.
 * Tapping the join area either opens a RongIM group chat or runs add_gruop, whose reply arrives as
 * code 2 and then joins the RongIM group. The fields resultObject, boolean_bObject and bObject are
 * written on worker threads and read by the handler and the click listener.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.testin.agent.TestinAgent;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.MainUIAdapter_s;
import www.weplat.linjie.android.entity.Grouppeoples;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.HandyTextView;
import www.weplat.linjie.android.view.HeaderLayout;

/**
 * 他人群信息界面（加入群和查看群成员）
 */
public class OtherGroupInfo extends BaseActivity implements  View.OnClickListener{

    private NetworkImageView mNetworkImageView;
    private LinearLayout mJoin;
    private LinearLayout mFollow;
    private HandyTextView mGroup_text;
    HandyTextView mGroupManagerId,mGroupType,mGroupDescription,mGroupID;
    private TextView mGroupName;
    private String mManagerName;
    /**
     * mName is the display title built in init as name plus online count, for example
     * "Runners(12)", and is passed to RongIM as the group name.
     */
    private String mID,mManagerid,mName,mType,mDescription,onlinenum,mname;
   private String imageurl;
   private  GridView gv_main;
    HeaderLayout mHeadLayout;
    boolean isFollow;
    private ImageView add_by_friend_Image,mIvBack;

    /**
     * Each method name is paired with its SOAP action, and the two are passed together to
     * WebService.callWebService.
     */
    private final String METHOD_NAME_AddGroupMembers = "GroupAddMembers";
    private final String SOAP_ACTION_AddGroupMembers = "http://tempuri.org/GroupAddMembers";
    private String METHOD_NAME_SelectWhetherInGroup = "SelectWhetherInGroup";
    private String SOAP_ACTION_SelectWhetherInGroup = "http://tempuri.org/SelectWhetherInGroup";
    private final String METHOD_NAME_selectGroupMembers = "selectGroupMembers";
    private final String SOAP_ACTION_selectGroupMembers = "http://tempuri.org/selectGroupMembers";
    /**
     * Raw reply text of GroupAddMembers, written by the add_gruop thread and read by handler case
     * 2.
     */
    private String  bObject;
    /**
     * Membership flag as text. Only the exact value "true" counts as a member, set by the
     * membership lookup or by a successful RongIM join.
     */
    private String boolean_bObject;
    /**
     * Written by both the membership thread and the add_gruop thread, so it holds whichever reply
     * arrived last.
     */
    SoapObject resultObject = null;
    Context context = null;
    /**
     * getGroupmembers appends to this list, and the list is never cleared.
     */
    private List<Grouppeoples> grouplist = new ArrayList<>();
    private Grouppeoples gruop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_groupinfo);
        initViews();
        init();
        setData();
        initEvents();
    }

    /**
     * 判断是否加入群
     */

    private void SelectWhetherInGroup() {
        // The SOAP call blocks, so it runs on a worker thread, and the result goes back to the UI
        // thread only through the handler.
        new Thread() {
            public void run() {
                Map<String,Object> map_2 = new HashMap<>();
                map_2.put("GroupsId",mID);
                map_2.put("UserId", MainTabActivity.linjieID);
                System.out.println(mID+"mIDmID");
                resultObject = WebService.callWebService(METHOD_NAME_SelectWhetherInGroup, map_2, SOAP_ACTION_SelectWhetherInGroup);
                System.out.println(mID+resultObject+"resultObjectresultObject");
                // boolean_bObject is written before message 4 is sent, so case 4 sees the value.
                // Until then it stays null, and a tap on the join button takes the join path. A failed
                // call (null reply) leaves it null too.
                if (resultObject != null) boolean_bObject = resultObject.getProperty("SelectWhetherInGroupResult").toString();
                // Code 4 makes the handler relabel the join button when boolean_bObject is "true".
                Message message = new Message();
                message.obj = resultObject;
                message.what = 4;
                handler.sendMessage(message);
            }
        }.start();
    }

    @Override
    protected void initViews() {
        mIvBack = (ImageView)findViewById(R.id.group_info_iv_back);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGroupName = (TextView)findViewById(R.id.other_group_name);
        add_by_friend_Image = (ImageView) findViewById(R.id.add_by_friend_Image);
        mNetworkImageView = (NetworkImageView) findViewById(R.id.othergroup_icon);
        mGroupManagerId = (HandyTextView) findViewById(R.id.othergroup_txt_managerid);
        mGroupType = (HandyTextView) findViewById(R.id.othergroup_txt_type);
        mGroup_text = (HandyTextView) findViewById(R.id.other_group_join_text);
        mGroupDescription = (HandyTextView) findViewById(R.id.othergroup_txt_description);
        mGroupID = (HandyTextView) findViewById(R.id.othergroup_txt_id);
        mJoin = (LinearLayout) findViewById(R.id.other_group_join);
        gv_main = (GridView) findViewById(R.id.gv_main_a);
    }

    @Override
    protected void initEvents() {
        mJoin.setOnClickListener(this);
        add_by_friend_Image.setOnClickListener(this);
    }

    public void init(){
        // Each missing extra reads as null. With name "Runners" and no onlinenum, the title
        // becomes "Runners(null)".
        mID = getIntent().getStringExtra("id");
        mManagerid = getIntent().getStringExtra("managerid");
        imageurl = getIntent().getStringExtra("imageurl");
        mname = getIntent().getStringExtra("name");
        mType = getIntent().getStringExtra("type");
        mDescription = getIntent().getStringExtra("description");
        onlinenum = getIntent().getStringExtra("onlinenum");
        mName = mname+"("+onlinenum+")";
        System.out.println("拼接后的是："+mName);
        mGroupName.setText(mname+"("+onlinenum+")");
        // Both lookups start only after mID is set, run at the same time and may answer in either
        // order.
        SelectWhetherInGroup();
        selectGroupMembers();

    }

    /**
     * 查询群成员集合
     */
    private void selectGroupMembers() {
        // The request map is built on the calling thread and captured as final by the worker.
        final Map<String, Object> properties = new HashMap<>();
        properties.put("GroupID", mID);
        new Thread() {
            public void run() {
                // A failed call yields null, and handler case 5 then leaves the grid empty.
                SoapObject object = WebService.callWebService(METHOD_NAME_selectGroupMembers, properties, SOAP_ACTION_selectGroupMembers);
                System.out.println(object + "objectobjectobject");
                Message msg = new Message();
                msg.obj = object;
                msg.what = 5;
                handler.sendMessage(msg);
            }
        }.start();
    }


    public void setData() {
        mGroupManagerId.setText(mManagerid);
        // The image name is appended to a fixed upload path. A null imageurl becomes the text
        // "null" in the URL.
        showImageByNetworkImageView("http://api.groupapp.example/UploadGroupsImg/"+imageurl);
        // Type "1" is closed and "2" is open. Any other value, null included, is shown as
        // semi-open.
        if("1".equals(mType)){
            mGroupType.setText("封闭群");
        }else if("2".equals(mType)){
            mGroupType.setText("开放群");
        }else{
            mGroupType.setText("半开放群");
        }
        mGroupDescription.setText(mDescription);
        mGroupID.setText(mID);
    }

    // 显示图片 自带缓存
    private void showImageByNetworkImageView(String imageUrl) {
        try {
            // Every call creates a new request queue and a 20-entry LruCache. Since sizeOf is not
            // overridden, the cache counts bitmaps, not bytes, and lives only as long as this
            // loader.
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            LruCache<String, Bitmap> lruCache = new LruCache<String, Bitmap>(20);
            ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String key, Bitmap value) {
                    lruCache.put(key, value);
                }

                @Override
                public Bitmap getBitmap(String key) {
                    return lruCache.get(key);
                }
            };
            ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);
            mNetworkImageView.setTag("url");
            mNetworkImageView.setImageUrl(imageUrl, imageLoader);
        } catch (Exception e) {
            TestinAgent.uploadException(getApplicationContext(), "OtherProfileActivity     showImageByNetworkImageView()", e);

        }
    }

    /**
     * 加入群或打开群聊
     */
    @Override
    public void onClick(View v) {
        // Only the join area is handled here. A tap on add_by_friend_Image reaches the default
        // branch and does nothing.
        switch (v.getId()) {
            case R.id.other_group_join:
                //判断是否加入群,为真
                    if("true".equals(boolean_bObject)){
                    //判断融云是否可用
                    if (RongIM.getInstance() != null) {
                        // 已经是群成员，打开群会话聊天窗口
                        RongIM.getInstance().startGroupChat(this, mID, mName);
                    }
                }
                //如果不为真，就直接加入群
                else{
                    // Disabling the button keeps extra taps from sending more join requests while
                    // one is pending. Handler case 2 or the RongIM callbacks enable it again.
                    mJoin.setClickable(false);
                    add_gruop();
                }
                break;
            default:
                break;
        }
    }
    /**
     * 加入群WebService
     */

    public void add_gruop(){

        try {
            new Thread() {
                public void run() {
                    Map<String, Object> map_1 = new HashMap<String, Object>();
                    // UserID is the current user's id, kept statically on MainTabActivity.
                    map_1.put("UserID", MainTabActivity.linjieID);
                    map_1.put("GroupID", mID);
                    resultObject = WebService.callWebService(METHOD_NAME_AddGroupMembers, map_1, SOAP_ACTION_AddGroupMembers);
                    // The reply value is kept in bObject, null when the call failed. Message 2
                    // carries no object, so the handler relies only on the message code.
                    bObject = resultObject == null ? null : resultObject.getProperty("GroupAddMembersResult").toString();
                    Message message = new Message();
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }.start();
        }catch (Exception e){
        }
    }

    /**
     * Sends a join request with the manager as UserID and the current user as GroupFanID, showing
     * a loading dialog from before the call until the task ends.
     */
    private void join() {

        final Map<String,Object> map = new HashMap<String,Object>();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog("正在处理请求,请稍后...");
                map.put("UserID",mManagerid);
                map.put("GroupID",mID);
                map.put("GroupFanID",MainTabActivity.linjieID);
            }
            protected Boolean doInBackground(Void... params) {
                // b stays null if the call throws, and onPostExecute treats null the same as false
                // and shows a failure toast.
                Boolean b = null;
                try {
                SoapObject resultObject = WebService.callWebService(METHOD_NAME_AddGroupMembers, map, SOAP_ACTION_AddGroupMembers);
                    System.out.println(resultObject +"AddGroupMembers");
                    if (resultObject != null) {
                        Message msg = new Message();
                            msg.what = 1;
                            msg.obj = resultObject;
                        handler.sendMessage(msg);
                        // A non-null reply is posted as code 1 first. The two-second sleep then
                        // keeps the loading dialog up for at least that long after the toast.
                        Thread.sleep(2000);
                        b = true;
                    } else {
                        b = false;
                    }
                } catch (Exception e) {
                }
                return b;
            }
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                OtherGroupInfo.this.dismissLoadingDialog();
                if (result == null || !result) {
                    showCustomToast("数据加载失败...");
                }
            }
        });
    }

    /**
     * The handler is built while the activity object is created on the main thread, so every
     * message below runs on the UI thread. Codes: 1 join reply, 2 add reply, 3 delete reply, 4
     * membership check, 5 member list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    SoapObject joinObject = (SoapObject) msg.obj;
                    if (joinObject != null) {
                        "".equals(joinObject);
                        // The reply's AddGroupMembersResult text is shown as the toast.
                        showCustomToast(joinObject.getProperty("AddGroupMembersResult").toString());
                    } else {
                        showCustomToast("网络异常，请稍后再试");
                    }
                    break;
                case 2:
                    SoapObject obj = (SoapObject)msg.obj;
                    // Only the server's "添加成功" is a join. A failed call or a refusal says so and
                    // lets the button be tapped again.
                    if (!"添加成功".equals(bObject)) {
                        // Example: a null reply shows the network-error toast, and any server text
                        // other than "添加成功" shows "添加失败".
                        showCustomToast(bObject == null ? "网络异常，请稍后重试" : "添加失败");
                        mJoin.setClickable(true);
                        break;
                    }
                    // The server call has already added the user to the group. This also registers
                    // the group with RongIM under mName. Only on success does the label switch to
                    // the chat text and the chat window open. An error leaves the screen as it
                    // was, the button again clickable.
                    RongIM.getInstance().joinGroup(mID, mName, new RongIM.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            mGroup_text.setText("对话");
                            // Setting the flag here makes the next tap on the join area open the
                            // chat instead of sending another join request.
                            boolean_bObject = "true";
                            mJoin.setClickable(true);
                            if (RongIM.getInstance() != null) {
                                // 加入组成功后，打开群会话聊天窗口
                                RongIM.getInstance().startGroupChat(OtherGroupInfo.this, mID, mName);
                                showCustomToast( "你已经是群成员了，跟大家打个招呼吧。");
                            }
                        }
                        @Override
                        public void onError(RongIM.OperationCallback.ErrorCode arg0) {
                            mJoin.setClickable(true);
                        }
                    });


                    break;

                case 3:
                    SoapObject object3 = (SoapObject) msg.obj;
                    if (object3 != null) {
                        "".equals(object3);

                        // The reply's DeleteGroupFanResult text is shown as the toast.
                        showCustomToast(object3.getProperty("DeleteGroupFanResult").toString());
                    } else {
                        showCustomToast("网络异常，请稍后再试");
                    }
                    break;
                case 4:
                    // Only "true" changes the label. Any other value, or null, leaves the layout's
                    // default text.
                    if ("true".equals(boolean_bObject)) {
                        mGroup_text.setText("对话");
                    }else "false".equals(boolean_bObject);

                    break;
                case 5:
                    SoapObject object4 = (SoapObject) msg.obj;
                    // The member list is parsed and the grid filled only when the call returned a
                    // reply.
                    if(object4!=null) {
                        System.out.println(object4 + "object4object4object4object4");
                        getGroupmembers(object4);
                        System.out.println(grouplist + "grouplistgrouplist");
                        MainUIAdapter_s mAdapter = new MainUIAdapter_s(OtherGroupInfo.this, grouplist);
                        gv_main.setAdapter(mAdapter);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    private void getGroupmembers(SoapObject object) {
        // The reply is walked by position: result, then property 1, then, unless that is the empty
        // "anyType{}" node, its property 0, whose children are the members.
        SoapObject object2 = (SoapObject) object.getProperty("selectGroupMembersResult");
        SoapObject an = (SoapObject) object2.getProperty(1);
        if (!("anyType{}".equals(an.toString()))) {
            SoapObject objectinfo = (SoapObject) an.getProperty(0);
            // Each child gives one member with its LinJieNo and HeadImgUrl. Three children append
            // three Grouppeoples, and concatenating with "" turns a null value into "null".
            for (int i = 0; i < objectinfo.getPropertyCount(); i++) {
                SoapObject soap3 = (SoapObject) objectinfo.getProperty(i);
                gruop = new Grouppeoples();
                gruop.setLinjieid(soap3.getProperty("LinJieNo") + "");
                gruop.setHeadimageurl(soap3.getProperty("HeadImgUrl") + "");
                grouplist.add(gruop);
            }
        }

        // The grid is rebound to the whole list, so an empty group gives an empty grid.
        MainUIAdapter_s mAdapter = new MainUIAdapter_s(this, grouplist);
        gv_main.setAdapter(mAdapter);
    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key finishes the activity here, and the super call below still receives the
            // same event.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;

        }

        return super.onKeyDown(keyCode, event);

    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
