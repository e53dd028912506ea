/*
 * Lets the user pick friends to add to a group chat. getPeoples fetches the friend list through
 * the selectFriend SOAP call in an AsyncTask. The reply goes to the Handler, which parses it with
 * getData into listFriends and leaves out anyone whose number is in the groups extra. The adapter
 * draws listFriends with a check box per row, and onItemClick toggles each friend's checked flag.
 * On commit, onClick gathers the checked friends, sends RongIM group and private notices for each,
 * issues one GroupAddMembers call per person and closes the screen.
 */
package www.weplat.linjie.android.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * 邀请加入成员的界面
 *
 */
public class InviteFriends extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private MoMoRefreshListView inviteListview;
    /**
     * Shared holder that every getView call reassigns, so it only points at the row being bound at
     * that moment.
     */
    private ViewHolder holder;
    private LayoutInflater layoutInflater;
    /**
     * Stays null until getPeoples succeeds with at least one friend; onPostExecute then builds it
     * and attaches it to the list.
     */
    private InviteFriendsAdapter inviteFriendsAdapter = null;
    /**
     * Backing list for the adapter, filled on the main thread by the Handler; each Friend's
     * checkbox flag records whether it is selected.
     */
    private List<Friend> listFriends = null;
    private final String METHOD_NAME_SelectFriend = "selectFriend";
    private final String SOAP_ACTION_SelectFriend = "http://tempuri.org/selectFriend";
    private final String METHOD_NAME_GroupAddMembers = "GroupAddMembers";
    private final String SOAP_ACTION_GroupAddMembers = "http://tempuri.org/GroupAddMembers";
    /**
     * linjienoList and nameList are rebuilt on each commit and kept index-aligned, so entry j of
     * both belongs to the same checked friend.
     */
    private List<String> linjienoList = null;
    private List<String> nameList = null;
    private DBWrapper mDbWrapper;
    private View footview;
    private ImageView backImage;
    private TextView  commitText;
    private String groupName;
    private String groupManageId;
    private String groupId;
    /**
     * Replaced in initEvents by the "group" intent extra; getData skips any friend whose number
     * appears here.
     */
    private ArrayList<String> groups = new ArrayList<String>();
    /**
     * Result of the last linjieno call: true when the number just checked matched an entry of
     * groups.
     */
    private boolean falg = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_listview);
        // The inflater must exist before initViews, which uses it to inflate the footer.
        layoutInflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mDbWrapper = DBWrapper.getInstance(this);
        // initViews runs first because initEvents attaches listeners to the views it looks up.
        initViews();
        initEvents();
    }

    protected void initViews() {
        linjienoList = new ArrayList<String>();
        nameList = new ArrayList<String>();
        listFriends = new ArrayList<Friend>();
        inviteListview = (MoMoRefreshListView) findViewById(R.id.invite_friends_listview);
        footview = layoutInflater.inflate(
                R.layout.footer_layout, null);
        backImage = (ImageView) findViewById(R.id.activity_linjienoteinfo_iv_back);
        commitText = (TextView) findViewById(R.id.commit_textview);
    }

    protected void initEvents() {
        groupName = getIntent().getStringExtra("groupName");
        groupManageId = getIntent().getStringExtra("manageId");
        groupId = getIntent().getStringExtra("groupId");
        groups = getIntent().getStringArrayListExtra("group");
        System.out.println("接收到的四个参数分别是："+groupName+" "+groupManageId+" "+groupId+" "+groups);
        backImage.setOnClickListener(this);
        commitText.setOnClickListener(this);
        inviteListview.setOnItemClickListener(this);
        // The footer is added as non-selectable and is hidden once loading ends.
        inviteListview.addFooterView(footview, null, false);
        // The adapter is still null at this point; a real one is created and attached in
        // getPeoples after data arrives.
        inviteListview.setAdapter(inviteFriendsAdapter);
        // Starts the asynchronous friend load; the list stays empty until the Handler processes
        // the reply.
        getPeoples();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_linjienoteinfo_iv_back:
                finish();
                break;
            case R.id.commit_textview:
                Friend friend  = new Friend();
                // Both lists are cleared so a repeated commit only holds the friends checked now.
                linjienoList.clear();
                nameList.clear();
                // Only friends whose flag was set through onItemClick are collected.
                for (int i = 0; i < listFriends.size(); i++) {
                    if (listFriends.get(i).isCheckbox()) {
                        friend = listFriends.get(i);
                        String linjieno = friend.getFriendlinjie();
                        String Name = friend.getNickname();
                        nameList.add(Name);
                        linjienoList.add(linjieno);
                        System.out.println("邀请的人的邻街号： " + linjienoList);
                    }
                }
                // RongIM is initialised with the application before getInstance is used to send.
                RongIM.init(mApplication);
                // Each selected friend gets two text messages: a notice to the group conversation
                // keyed by groupId, and a private notice to that friend's number. The callbacks
                // are empty, so send results are not acted on.
                for (int j = 0; j < nameList.size(); j++) {
                    RongIM.getInstance().sendTextMessage(io.rong.imlib.RongIMClient.ConversationType.GROUP,  groupId,
                            "通知：" + MainTabActivity.name+"邀请"+ nameList.get(j) + "加入了" + groupName,new io.rong.imlib.RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(int i) {

                        }
                        @Override
                        public void onError(int i, io.rong.imlib.RongIMClient.SendMessageCallback.ErrorCode errorCode) {

                        }

                        @Override
                        public void onProgress(int i, int i1) {

                        }
                    });
                    RongIM.getInstance().sendTextMessage(io.rong.imlib.RongIMClient.ConversationType.PRIVATE, linjienoList.get(j),
                            "通知：" + MainTabActivity.name+"邀请您加入了" +  groupName,new io.rong.imlib.RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(int i) {

                        }
                        @Override
                        public void onError(int i, io.rong.imlib.RongIMClient.SendMessageCallback.ErrorCode errorCode) {

                        }

                        @Override
                        public void onProgress(int i, int i1) {

                        }
                    });
                } // 调用接口将邀请的人添加到群组里
                // One GroupAddMembers request is queued per selected number, and each reply is
                // reported separately through the Handler as what 2.
                for (int m =0; m< linjienoList.size();m++){
                    getGroupChild(groupManageId, groupId, linjienoList.get(m));
                }
                // The screen closes right after the requests are queued, without waiting for their
                // replies.
                finish();
                break;
        }
    }

    /**
     * Adds one user to a group through the GroupAddMembers SOAP call. The map is filled in
     * onPreExecute, which runs on the main thread before doInBackground reads it. A non-null reply
     * goes to the Handler as what 2. A null reply or any exception leaves result false and shows
     * the failure toast.
     */
    private void getGroupChild(final String manageId , final String groupId , final String userId) {
        final Map<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                map.put("GroupID", groupId);
                map.put("UserID", userId);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean result = false;
                try {
                    SoapObject resultObject = WebService.callWebService(
                            METHOD_NAME_GroupAddMembers, map,
                            SOAP_ACTION_GroupAddMembers);
                    if (resultObject != null) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = resultObject;
                        handler.sendMessage(msg);
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {
                    showCustomToast("数据加载失败...");
                }
            }
        });
    }

    /**
     * Loads the user's friends with the selectFriend SOAP call, keyed by MainTabActivity.linjieID.
     * A non-null reply is posted to the Handler as what 1 from the background thread. That message
     * is queued before the task's own result, so the Handler has already filled listFriends by the
     * time onPostExecute checks its size.
     */
    private void getPeoples() {
        final Map<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                map.put("linjieNo", MainTabActivity.linjieID);
            }

            @Override
            protected Boolean doInBackground(Void... arg0) {
                boolean result = false;
                try {
                    SoapObject resultObject = WebService.callWebService(
                            METHOD_NAME_SelectFriend, map,
                            SOAP_ACTION_SelectFriend);
                    if (resultObject != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = resultObject;
                        handler.sendMessage(msg);
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    // An empty list after a successful call means no friend is left to invite, for
                    // example when every friend's number is already in groups.
                    if (listFriends.size() == 0) {
                        showCustomToast("没有好友可以邀请");
                        footview.setVisibility(View.GONE);
                    } else {
                        // The adapter is created only now, so getView never runs before
                        // listFriends holds data.
                        inviteFriendsAdapter = new InviteFriendsAdapter();
                        inviteListview.setAdapter(inviteFriendsAdapter);
                        footview.setVisibility(View.GONE);
                    }
                } else {
                    showCustomToast("数据加载失败...");
                }
            }
        });
    }

    /**
     * Runs on the main thread and dispatches on msg.what: 1 carries the friend list reply, 2
     * carries one GroupAddMembers reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    // Cleared before parsing so rows from an earlier reply are not kept.
                    listFriends.clear();
                    SoapObject resultObject = (SoapObject) msg.obj;
                    if (resultObject != null) {
                        getData(resultObject);
                    } else {
                        showCustomToast("网络异常，请稍后再试");
                    }
                    break;
                case 2:
                    SoapObject resultObject1 = (SoapObject) msg.obj;
                    if (resultObject1 != null) {
                        String result = resultObject1.getProperty(
                                "GroupAddMembersResult")
                                .toString();
                        System.out.println("添加结果为：" + result);
                        // Success is recognised only by this exact reply text; any other string
                        // counts as a failure.
                        if ("添加成功".equals(result)) {
                            showCustomToast("添加成功");
                        } else {
                            Toast.makeText(InviteFriends.this, "添加失败", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showCustomToast("网络异常，请稍后再试");
                    }
                    break;
            }
        }
    };

    /**
     * Walks the selectFriend reply: selectFriendResult, then its property 1, then that node's
     * property 0, whose children are one friend each. A node that prints as "anyType{}" is treated
     * as empty, so an empty property 1 yields no friends, and an empty Sex, Nickname or Signature
     * falls back to a default.
     */
    public void getData(SoapObject resultObject) {
        SoapObject resultData = (SoapObject) resultObject
                .getProperty("selectFriendResult");
        SoapObject resultData1 = (SoapObject) resultData
                .getProperty(1);
        if (!"anyType{}".equals(resultData1.toString())) {
            SoapObject resultData2 = (SoapObject) resultData1
                    .getProperty(0);
            for (int i = 0; i < resultData2.getPropertyCount(); i++) {
                SoapObject resultData3 = (SoapObject) resultData2
                        .getProperty(i);
                if (resultData3 != null) {
                    Friend friend = new Friend();
                    // A distance of exactly "0" is stored as "0.01".
                    if ("0".equals(resultData3.getProperty("Juli").toString())) {
                        friend.setJuli("0.01");
                    } else {
                        friend.setJuli(resultData3.getProperty("Juli")
                                .toString());
                    }
                    friend.setLastUpdateTimeMinutes(resultData3.getProperty(
                            "LastUpdateTimeMinutes").toString());
                    friend.setLastUpdateTimeDays(resultData3.getProperty(
                            "LastUpdateTimeDays").toString());
                    friend.setLastUpdateTimeHours(resultData3.getProperty(
                            "LastUpdateTimeHours").toString());
                    friend.setAge(resultData3.getProperty("Age").toString());
                    if (!"anyType{}".equals(resultData3.getProperty("Sex")
                            .toString())) {
                        friend.setSex(resultData3.getProperty("Sex")
                                .toString());
                    } else {
                        // An empty Sex falls back to "男".
                        friend.setSex("男");
                    }
                    if (!"anyType{}".equals(resultData3.getProperty("Nickname")
                            .toString())) {
                        friend.setNickname(resultData3.getProperty("Nickname")
                                .toString());
                    } else {
                        friend.setNickname("");
                    }
                    if (!"anyType{}".equals(resultData3.getProperty("Signature")
                            .toString())) {
                        friend.setSignature(resultData3.getProperty(
                                "Signature").toString());
                    } else {
                        friend.setSignature("");
                    }

                    // Picks the most suitable unit for the last update time. Days "0" and hours
                    // "3" give "3小时". Days "0", hours "0" and minutes "25" give "25分钟". Any
                    // non-zero days such as "2" give "2天" whatever the hours. All three "0" give
                    // "0分钟".
                    if ("0".equals(resultData3.getProperty(
                            "LastUpdateTimeDays").toString())
                            && !"0".equals(resultData3.getProperty(
                            "LastUpdateTimeHours").toString())) {
                        friend.setUpdateTime(resultData3.getProperty(
                                "LastUpdateTimeHours").toString()
                                + "小时");
                    } else if ("0".equals(resultData3.getProperty(
                            "LastUpdateTimeDays").toString())
                            && "0".equals(resultData3.getProperty(
                            "LastUpdateTimeHours").toString())
                            && !"0".equals(resultData3.getProperty(
                            "LastUpdateTimeMinutes").toString())) {
                        friend.setUpdateTime(resultData3.getProperty(
                                "LastUpdateTimeMinutes").toString()
                                + "分钟");
                    } else if (!"0".equals(resultData3.getProperty(
                            "LastUpdateTimeDays").toString())) {
                        friend.setUpdateTime(resultData3.getProperty(
                                "LastUpdateTimeDays").toString()
                                + "天");
                    } else {
                        friend.setUpdateTime("0分钟");
                    }
                    // The owner's number is the signed-in user's, while the friend's own number
                    // comes from LiejieNo.
                    friend.setLiejieNo(MainTabActivity.linjieID);
                    friend.setFriendlinjie(resultData3.getProperty("LiejieNo")
                            .toString());
                    // String concatenation keeps these from throwing on a missing value; a null
                    // property becomes the text "null".
                    friend.setFansNum("" + resultData3.getProperty("LinjieFanNum"));
                    friend.setLinjieQNum("" + resultData3.getProperty("LinjieQNum"));
                    friend.setImageUrl(resultData3.getProperty("ImgUrl")
                            .toString());
                    friend.setCheckbox(false);
                    String linjieno1 = friend.getFriendlinjie();
                    // linjieno sets falg for this number, and the friend is listed only if the
                    // number is not found in groups.
                    linjieno(linjieno1);
                    if (falg == false) {
                        listFriends.add(friend);
                    }
                }
            }
        }
    }
    /**
     * Sets falg to true if linjieno1 equals any entry of groups, stopping at the first match, and
     * to false otherwise. With groups ["a","b"], "b" gives false and then true, while "c" gives
     * false. When groups is empty the loop does not run and falg keeps its previous value.
     */
    private void linjieno(String linjieno1) {

        for (int j=0 ; j <groups.size();j++){
            String linjieno2 = groups.get(j);
            if (linjieno1.equals(linjieno2)) {
                falg = true;
                break;
            } else {
                falg = false;
            }
        }
    }

    /**
     * Builds Friend entries from the local "haoyou" rows for the signed-in user and appends them
     * to listFriends, using the same update-time wording as getData, then closes the cursor.
     */
    public void getDis() {
        Cursor cursor = mDbWrapper.selectUsers("haoyou",
                MainTabActivity.linjieID);
        System.out.println(".....   " + cursor);
        System.out.println(".....2  " + cursor.getCount());
        if (cursor.moveToFirst()) {
            // Iterates exactly getCount rows, advancing the cursor at the end of each pass.
            for (int i = 0; i < cursor.getCount(); i++) {
                Friend friend = new Friend();
                friend.setFriendlinjie(cursor.getString(cursor
                        .getColumnIndex("friend_linjieid")));
                String name = cursor.getString(cursor
                        .getColumnIndex("nick_name"));
                friend.setNickname(name);
                System.out.println("名称1：" + name);
                String juli = cursor.getString(cursor.getColumnIndex("juli"));
                friend.setJuli(juli);

                String age = cursor.getString(cursor.getColumnIndex("age"));
                friend.setAge(age);
                String sex = cursor.getString(cursor.getColumnIndex("sex"));
                friend.setSex(sex);
                String fans = cursor.getString(cursor
                        .getColumnIndex("fansnum"));
                friend.setFansNum(fans);
                String suibi = cursor.getString(cursor
                        .getColumnIndex("notenum"));
                friend.setLinjieQNum(suibi);
                String signature = cursor.getString(cursor
                        .getColumnIndex("signature"));
                friend.setSignature(signature);
                String lastupdateminutes = cursor.getString(cursor
                        .getColumnIndex("lastupdateminutes"));
                friend.setLastUpdateTimeMinutes(lastupdateminutes);
                String lastupdatedays = cursor.getString(cursor
                        .getColumnIndex("lastupdatedays"));
                friend.setLastUpdateTimeDays(lastupdatedays);
                String lastupdatehours = cursor.getString(cursor
                        .getColumnIndex("lastupdatehours"));
                friend.setLastUpdateTimeHours(lastupdatehours);

                if ("0".equals(lastupdatedays) && !"0".equals(lastupdatehours)) {
                    friend.setUpdateTime(lastupdatehours+"小时");
                } else if ("0".equals(lastupdatedays) && "0".equals(lastupdatehours) && !"0".equals(lastupdateminutes)) {
                    friend.setUpdateTime(lastupdateminutes+"分钟");
                } else if (!"0".equals(lastupdatedays)) {
                    friend.setUpdateTime(lastupdatedays+"天");
                } else {
                    friend.setUpdateTime("0分钟");
                }

                String imageurl = cursor.getString(cursor
                        .getColumnIndex("imageurl"));
                friend.setImageUrl(imageurl);
                friend.setCheckbox(false);
                listFriends.add(friend);
                cursor.moveToNext();
            }
        }
        cursor.close();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        System.out.println("点击的item：" + position);
        // The list position is offset by one from listFriends, so position 1 selects the first
        // friend.
        Friend friend = listFriends.get(position-1);
        if (friend.isCheckbox()) {
            System.out.println("checkbox的值为：true变false");
            friend.setCheckbox(false);
        }else {
            System.out.println("checkbox的值为：false变true");
            friend.setCheckbox(true);
        }
        // Redraws the rows so the check box reflects the flipped flag.
        inviteFriendsAdapter.notifyDataSetChanged();
    }

    /**
     * Shows listFriends directly; each row's check box mirrors the friend's checkbox flag, which
     * onItemClick toggles.
     */
    class InviteFriendsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listFriends.size();
        }

        @Override
        public Object getItem(int i) {
            return listFriends.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a new view stores its ViewHolder as its tag and a reused view
            // reads it back, which avoids repeated findViewById calls.
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(
                        R.layout.item_friends_listview, viewGroup, false);
                holder.nameText = (TextView) view
                        .findViewById(R.id.name_text);
                holder.checkBox = (CheckBox) view
                        .findViewById(R.id.checkbox);
                holder.linjieNoText = (TextView) view.findViewById(R.id.linjieNo_text);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (listFriends.size() != 0) {
                Friend friend = listFriends.get(i);
                holder.nameText.setText(friend.getNickname());
                holder.linjieNoText.setText(friend.getFriendlinjie());
                holder.checkBox.setChecked(friend.isCheckbox());
            }
            return view;
        }
    }

    class ViewHolder {
        TextView nameText;
        TextView linjieNoText;
        CheckBox checkBox;
    }
}
