/*
 * Backs a list that shows another user's profile. Position 0 is a header built from the first
 * NearByPeopleProfile, and every later position shows one LinjieNote essay, so adapter position n
 * maps to list index n-1. getView binds the rows and attaches listeners for chat, follow,
 * introduction and photo pages, praise, comment, image paging and delete. The network calls run on
 * plain threads through WebService and post Messages to the shared handler. Its codes 1 to 4 route
 * follow, praise, praise-state and delete replies back to the thread that built the adapter.
 * Fields such as holder0, followed, imageView and layoutzan carry state from a click to its later
 * reply.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.ImageBrowserActivity;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.OtherProfileJieShaoActivity;
import www.weplat.linjie.android.activity.OtherProfilePhotoActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.ReadOriginal;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.NearByPeopleProfile;
import www.weplat.linjie.android.entity.ZanComment;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

public class OtherProfileEssaysAdapter extends BaseAdapter{

    //使用ViewType
    private final int VIEW_TYPE = 1;
    /**
     * TYPE_0 (0) marks the header row and VIEW_TYPE (1) marks essay rows. ListView uses these
     * values as indexes of its recycle bins, so they must stay within 0 to getViewTypeCount()-1.
     */
    private final int TYPE_0 = 0;
    //使用ViewType

    private Context context;
    private LayoutInflater inflater;
    /**
     * Each holder field refers to the holder of the most recently bound row of its type. The
     * handler's follow branch reaches the header views through holder0.
     */
    private viewHolder0 holder0;
    private viewHolder1 holder1;
    /**
     * Notes shown from position 1 onward. This is the caller's own list object, so the handler's
     * delete branch removes from the caller's list too.
     */
    private List<LinjieNote> linjieNotes;
    /**
     * Only element 0 is ever read, for the header and for onItemClick. An empty list fails when
     * the header binds.
     */
    private List<NearByPeopleProfile> UserList;
    private LinearLayout linearLayout;
    /**
     * Obtained once in the constructor and used by the praise click.
     */
    DBWrapper dbWrapper;
    //我的头像
    private ImageView mIcon;
    //判断当前对方用户是否已关注
    private boolean followed;
    private String mName;//用户昵称
    private String linjieID;//用户邻街号
    //信息提示
    private String bObject;//关注用户返回结果
    /**
     * number, textView, imageView and layoutzan are set by the praise click just before
     * sendPraise. MyAsync reads imageView and layoutzan after the reply, so they point at the row
     * praised last.
     */
    String number;
    TextView textView;
    ImageView imageView;
    LinearLayout layoutzan;
    //随笔参数
    private String linjieno;
    private String linjieQid;
    @Override
    public int getViewTypeCount() {//返回所有的layout数据
        // There are two row layouts, header and essay. This count must agree with getItemViewType,
        // so that a recycled convertView always carries the holder class that getView casts its
        // tag to.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. For example, with three notes, positions 1 to 3 are essay
        // rows.
        if(position==0){
            return  TYPE_0;
        }else{
            return  VIEW_TYPE;
        }
    }

    /**
     * The context must be an Activity, because the inflater is taken through a cast. A failed cast
     * is swallowed and leaves inflater null for getView. Followed sets which follow icon the
     * header starts with.
     */
    public OtherProfileEssaysAdapter(Context context, List<LinjieNote> linjieNotes, List<NearByPeopleProfile> UserList,  String Name, String LinjieID,boolean Followed) {//构造函数
        System.out.println("followed在传送之后是："+Followed);
        this.context = context;
        this.linjieNotes = linjieNotes;
        this.UserList= UserList;
        this.mName = Name;
        this.linjieID = LinjieID;
        this.followed = Followed;
        try {
            inflater = ((Activity)context).getLayoutInflater();
        }catch (Exception e){

        }
        dbWrapper = DBWrapper.getInstance(context);//实例化数据库
    }

    @Override
    public int getCount() {
        // One header row plus one row per note. Three notes give four rows, and an empty note list
        // still gives the header.
        return linjieNotes.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Subtracts one to turn an adapter position into a note index, so this is valid only for
        // positions 1 to getCount()-1. Position 0 would ask for index -1.
        return linjieNotes.get(position-1);
    }

    @Override
    public long getItemId(int position) {
        // The id is the adapter position itself, so it is not stable across deletions.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type picks both the layout to inflate and the holder class stored in the view's tag.
        final int type = getItemViewType(position);
        // New rows inflate the layout for their type, look up their views once and keep them in a
        // holder set as the tag. Recycled rows only read the tag back.
        if (convertView == null) {
            switch (type) {
                case TYPE_0:
                    convertView = inflater.inflate(R.layout.otherprofileessays_item1, parent, false);
                    holder0 = new viewHolder0();
                    holder0.mLinearLayoutXiangCe = (LinearLayout) convertView.findViewById(R.id.yonghuxiangqing_suibi_xiangce);
                    holder0.mLinearLayoutJieShao = (LinearLayout) convertView.findViewById(R.id.yonghuxiangqing_suibi_jieshao);
                    holder0.mTextViewName = (TextView) convertView.findViewById(R.id.yonghuxiangqing_suibi_name);
                    holder0.mTextViewDuiHua = (TextView) convertView.findViewById(R.id.tv_duihua);
                    holder0.mTextViewGuanZhuNum = (TextView) convertView.findViewById(R.id.yonghuxiangqing_guanzhu_shuliang);
                    holder0.mTextViewFenSiNum = (TextView) convertView.findViewById(R.id.yonghuxiangqing_fensi_shuliang);
                    holder0.mImageViewFollowed = (ImageView) convertView.findViewById(R.id.iv_followed);
                    holder0.mImageViewFollow = (ImageView) convertView.findViewById(R.id.iv_follow);
                    holder0.mLayoutGender = (LinearLayout) convertView.findViewById(R.id.ll_gender);
                    holder0.mIvGender = (ImageView) convertView.findViewById(R.id.yonghuxiangqing_gender);
                    holder0.mTextViewAge = (TextView) convertView.findViewById(R.id.yonghuxiangqing_age);
                    holder0.mIcon = (ImageView) convertView.findViewById(R.id.yonghuxiangqing_icon);
                    convertView.setTag(holder0);
                    break;
                case VIEW_TYPE:
                    convertView = inflater.inflate(R.layout.item_activity_discovery_lst, parent, false);
                    holder1 = new viewHolder1();
                    holder1.readOriginal = (TextView) convertView.findViewById(R.id.readOriginal);
                    holder1.readLin = (LinearLayout) convertView.findViewById(R.id.readLin);
                    holder1.tvName = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_name);
                    holder1.tvTime = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_time);
                    holder1.tvCommentInfo = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_comment);
                    holder1.ivZan = (ImageView) convertView.findViewById(R.id.item_activity_discovery_iv_zan);
                    holder1.tvZan = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_zan);
                    holder1.ivComment = (ImageView) convertView.findViewById(R.id.item_activity_discovery_iv_comment);
                    holder1.tvComment = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_comment);
                    holder1.llZan = (LinearLayout) convertView.findViewById(R.id.item_activity_discovery_ll_zan);
                    holder1.llComment = (LinearLayout) convertView.findViewById(R.id.item_activity_discovery_ll_comment);
                    holder1.gridView = (NoScrollGridView) convertView.findViewById(R.id.item_activity_discovery_gv_gridView);
                    holder1.deleteEssay = (TextView) convertView.findViewById(R.id.item_deleteEssay);
                    holder1.tvContent = (TextView) convertView.findViewById(R.id.item_activity_discovery_tv_content);
                    convertView.setTag(holder1);
                    break;
            }
        }else {
            switch (type) {
                case TYPE_0:
                    holder0 = (viewHolder0) convertView.getTag();
                    break;
                case VIEW_TYPE:
                    holder1 = (viewHolder1) convertView.getTag();
                    break;
            }
        }

        switch (type) {
            case TYPE_0:
                // The header always binds from UserList element 0, whatever its position.
                final NearByPeopleProfile nearByPeopleProfile = UserList.get(0);
                System.out.println("用户详情上半部分要展示的内容是：" + nearByPeopleProfile);
                holder0.mTextViewName.setText(nearByPeopleProfile.getName());
                holder0.mTextViewAge.setText(nearByPeopleProfile.getAge());
                holder0.mTextViewGuanZhuNum.setText(nearByPeopleProfile.getGuanzhuNum());
                holder0.mTextViewFenSiNum.setText(nearByPeopleProfile.getSuiBi());
                // Only the exact male value picks the male background and icon. Any other value,
                // null included, picks the female pair.
                if ("男".equals(nearByPeopleProfile.getSex())) {
                    holder0.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_male);
                    holder0.mIvGender.setImageResource(R.drawable.ic_user_male);
                } else {
                    holder0.mLayoutGender.setBackgroundResource(R.drawable.bg_gender_famal);
                    holder0.mIvGender.setImageResource(R.drawable.ic_user_famale);
                }
                // The avatar is loaded from a fixed image base path with the profile's avatar name
                // appended.
                ImageLoader.getInstance().displayImage("http://img.example/UploadImg/" + nearByPeopleProfile.getAvatar(), holder0.mIcon);
                holder0.mTextViewDuiHua.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String title = "与" + mName + "对话";
                        System.out.println(mName + "对话");
                        // Chat opens only when the IM instance exists. It starts a private
                        // conversation with linjieID, using a title built from mName.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().setConnectionStatusListener(new RongIM.ConnectionStatusListener() {
                                @Override
                                public void onChanged(RongIM.ConnectionStatusListener.ConnectionStatus arg0) {
                                }
                            });
                            RongIM.getInstance().startPrivateChat(OtherProfileSuibiActivity.mactivity, linjieID, title);
                        }
                    }
                });
                // Picks the header's follow icons from followed. Because the follow click sets
                // this field, later rebinds of the header keep the state that was last chosen.
                if (followed) {
                    //关注，隐藏关注，显示已关注
                    holder0.mImageViewFollow.setVisibility(View.GONE);
                    holder0.mImageViewFollowed.setVisibility(View.VISIBLE);
                } else {
                    //未关注，显示关注，隐藏已关注
                    holder0.mImageViewFollowed.setVisibility(View.GONE);
                    holder0.mImageViewFollow.setVisibility(View.VISIBLE);
                }
                holder0.mImageViewFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icons switch to "followed" at once, before the AddFan call returns.
                        // The server text is shown in the case 1 toast; a failed call reverts the
                        // icons.
                        holder0.mImageViewFollow.setVisibility(View.GONE);
                        holder0.mImageViewFollowed.setVisibility(View.VISIBLE);
                        // Set before the request is sent. Handler case 1 resets it to false when
                        // the reply is null.
                        followed = true;
                        InformationNotificationMessage informationNotificationMessage = new InformationNotificationMessage(linjieID);
                        informationNotificationMessage.setMessage("关注成功,相互关注成为好友fsdfsdfsdffds");
                        // A private text message is sent to the followed user. Its callbacks are
                        // empty, so a failed send has no effect on the follow state.
                        RongIM.getInstance().sendTextMessage(RongIMClient.ConversationType.PRIVATE, linjieID, "我关注了你，你可以点击我的头像关注我成为好友。", new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onSuccess(int i) {

                            }

                            @Override
                            public void onError(int i, RongIMClient.SendMessageCallback.ErrorCode errorCode) {

                            }

                            @Override
                            public void onProgress(int i, int i1) {

                            }
                        });
                        //此处应该提交网络请求，关注该用户
                        Map<String, Object> map = new HashMap<String, Object>();
                        // UserID is the profile being viewed, and LinjieID is the signed-in user
                        // taken from MainTabActivity.
                        map.put("UserID", linjieID);
                        map.put("LinjieID", MainTabActivity.linjieID);
                        try {
                            new Thread() {
                                public void run() {
                                    // Unlike the other requests, this one posts code 1 even when
                                    // the reply is null. That null is how the handler learns the
                                    // call failed and reverts the icons.
                                    SoapObject Object2 = WebService.callWebService(METHOD_NAME_AddFan, map, SOAP_ACTION_AddFan);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = Object2;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                        } catch (Exception e) {

                        }
                    }
                });
                holder0.mLinearLayoutJieShao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the introduction page for this user and then finishes the activity
                        // held in the static OtherProfileSuibiActivity.mactivity field. That field
                        // must refer to a live activity when the click happens.
                        Intent intent = new Intent(OtherProfileSuibiActivity.mactivity, OtherProfileJieShaoActivity.class);
                        intent.putExtra("linjieID", linjieID);
                        OtherProfileSuibiActivity.mactivity.startActivity(intent);
                        OtherProfileSuibiActivity.mactivity.finish();
                    }
                });
                holder0.mLinearLayoutXiangCe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the photo page for this user, again starting from and then
                        // finishing the static mactivity.
                        Intent intent = new Intent(OtherProfileSuibiActivity.mactivity, OtherProfilePhotoActivity.class);
                        intent.putExtra("linjieID", linjieID);
                        OtherProfileSuibiActivity.mactivity.startActivity(intent);
                        OtherProfileSuibiActivity.mactivity.finish();
                    }
                });
                break;
            case VIEW_TYPE:
                if (linjieNotes != null) {
                    // getItem subtracts one, so position 1 binds note 0.
                    LinjieNote linjieNote = (LinjieNote) getItem(position);
                    linjieQid = linjieNote.getId();
                    System.out.println("当前随笔id为：" + linjieQid + linjieNote.getName() + linjieNote.getContent());
                    linjieno = linjieNote.getLinjieno();
                    System.out.println("当前邻街号为：" + linjieno);
                    holder1.tvName.setText(linjieNote.getName());
                    holder1.tvContent.setText(linjieNote.getContent());
                    // Keeps the part of the creation time before the first dot before
                    // ComputationTime formats it. For example, "10:05:30.250" becomes "10:05:30",
                    // and a value with no dot passes through whole.
                    String aa = linjieNote.getCreatetime().split("\\.")[0];
                    WebService webService = new WebService();
                    holder1.tvTime.setText(webService.ComputationTime(aa));
                    holder1.tvCommentInfo.setText(linjieNote.getContent());
                    holder1.tvZan.setText(linjieNote.getDzno());
                    System.out.println("这条随笔的点赞数量是：" + holder1.tvZan.getText().toString());
                    System.out.println("点赞是否" + linjieNote.getDzstate());
                    holder1.tvComment.setText(linjieNote.getPlno());
                    System.out.println("评论是否" + linjieNote.getPlstate());
                    // These values are captured in finals so the read-original listener sends this
                    // row's data, not the data of a later bind of the same recycled view.
                    final String url = linjieNote.getUrl();
                    final String id = linjieNote.getId();
                    final String praiseState = linjieNote.getDzstate();
                    final String commentState = linjieNote.getPlstate();
                    final String commentNum = linjieNote.getPlno();
                    final String praiseNum = linjieNote.getDzno();
                    System.out.println("点赞评论的标识： " + praiseState + " 评论" + commentState);


                    // An exception anywhere in this block ends the remaining visibility and icon
                    // steps for this bind. The parts it skips keep whatever the recycled view last
                    // showed.
                    try {
                        if (linjieNote.getImageurls().size() > 0) {
                            holder1.gridView.setVisibility(View.VISIBLE);
                        } else {
                            holder1.gridView.setVisibility(View.GONE);
                        }
                        // The delete control shows only on essays written by the signed-in user.
                        if (linjieno.equals(MainTabActivity.linjieID)) {
                            holder1.deleteEssay.setVisibility(View.VISIBLE);
                        } else {
                            holder1.deleteEssay.setVisibility(View.GONE);
                        }
                        // State "0" shows the not-yet icon. Any other value, null included, shows
                        // the done icon. The same rule applies to the comment state below.
                        if ("0".equals(praiseState)) {
                            holder1.ivZan.setImageResource(R.drawable.zan_weizan);
                        } else {
                            holder1.ivZan.setImageResource(R.drawable.zan_yizan);
                        }
                        if ("0".equals(commentState)) {
                            holder1.ivComment.setImageResource(R.drawable.comment);
                        } else {
                            holder1.ivComment.setImageResource(R.drawable.comment_);
                        }
                        // The read-original row is hidden only when url is the literal anyType{}.
                        // Any other value, null included, shows it.
                        if ("anyType{}".equals(url)) {
                            System.out.println("亲，没有链接哦");
                            holder1.readLin.setVisibility(View.GONE);
                        } else {
                            System.out.println("原文链接2");
                            holder1.readLin.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }

                    holder1.readLin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent a = new Intent(context, ReadOriginal.class);
                            a.putExtra("url", url + "");
                            // The extra key is spelled postion as it stands. It carries the
                            // adapter position as text, which is one more than the note's list
                            // index.
                            a.putExtra("postion", position + "");
                            a.putExtra("id", id);
                            a.putExtra("praiseState", praiseState);
                            a.putExtra("commentState", commentState);
                            a.putExtra("commentNum", commentNum);
                            a.putExtra("praiseNum", praiseNum);
                            context.startActivity(a);
                        }
                    });

                    holder1.deleteEssay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = new AlertDialog.Builder((Activity) context)
                                    .setMessage("确认删除吗？")
                                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Converts the adapter position to the list index that
                                            // deleteEssay and the handler's removal expect; for
                                            // example, position 3 deletes linjieNotes index 2. The
                                            // note id is read from the list again when the dialog
                                            // is confirmed.
                                            int position1 = position - 1;
                                            String linjieQid = linjieNotes.get(position1).getId();
                                            deleteEssay(position1, linjieQid);
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    });
                    // The tags record the row's position so MyClickedListener can check that the
                    // clicked view still belongs to the position it was created for.
                    holder1.gridView.setTag(position);
                    holder1.gridView.setAdapter(new NoteGridAdapter(linjieNote.getImageurls(), context));
                    holder1.gridView.setOnItemClickListener(new GridOnItemClickedListener(position, linjieNote));
                    holder1.llZan.setTag(position);
                    holder1.llZan.setOnClickListener(new MyClickedListener(holder1, position, linjieNote));
                    holder1.llComment.setTag(position);
                    holder1.llComment.setOnClickListener(new MyClickedListener(holder1, position, linjieNote));
                    // Queries the praise and comment state of this note on every bind, so each
                    // bound row sends one request. The reply comes back as code 3.
                    isZan(linjieNote.getId());
                }
                break;
        }
        return convertView;
    }

    /**
     * Opens the album browser at the given photo index, passing the header profile. Any failure,
     * such as a null mactivity, is printed and reported to the error-reporting agent.
     */
    public void onItemClick(View v, int position) {
        NearByPeopleProfile nearByPeopleProfile = UserList.get(0);
        try {
            Intent mIntent = new Intent(OtherProfileSuibiActivity.mactivity, ImageBrowserActivity.class);
            mIntent.putExtra("image_type", "image_album");
            mIntent.putExtra("position", position);
            mIntent.putExtra("entity_profile", nearByPeopleProfile);
            OtherProfileSuibiActivity.mactivity.startActivity(mIntent);
            OtherProfileSuibiActivity.mactivity.overridePendingTransition(R.anim.zoom_enter, 0);
        } catch (Exception e2) {
            System.out.println("OtherProfileActivity     getProfile()");
            TestinAgent.uploadException(OtherProfileSuibiActivity.mactivity.getApplicationContext(), "OtherProfileActivity     getProfile()", e2);
        }
    }

    /**
     * View references of the header layout, looked up once per inflate.
     */
    private class viewHolder0{
        LinearLayout mLinearLayoutXiangCe,mLinearLayoutJieShao;
        TextView mTextViewName;
        TextView mTextViewDuiHua;
        TextView mTextViewGuanZhuNum;
        TextView mTextViewFenSiNum;
        ImageView mImageViewFollowed;
        ImageView mImageViewFollow;
        LinearLayout mLayoutGender;
        ImageView mIvGender;
        TextView mTextViewAge;
        ImageView mIcon;
    }
    /**
     * View references of one essay row, looked up once per inflate and reused through the tag.
     */
    private class viewHolder1{
        TextView readOriginal;
        LinearLayout readLin;
        TextView tvName;
        TextView tvTime;
        TextView tvCommentInfo;
        ImageView ivZan;
        TextView tvZan;
        ImageView ivComment;
        TextView tvComment;
        LinearLayout llZan, llComment;
        NoScrollGridView gridView;
        TextView deleteEssay;
        TextView tvContent;
        TextView tvDistance;
        ImageView ivTransit;
        TextView tvTransit;
        LinearLayout llTransit;
    }

    /**
     * Opens a pager over all images of one note, starting at the tapped cell. Inside onItemClick,
     * position is the callback's cell index, which shadows the field of the same name.
     */
    class GridOnItemClickedListener implements AdapterView.OnItemClickListener{
        int position ;
        LinjieNote linjieNote;
        public GridOnItemClickedListener(int position, LinjieNote linjieNote){
            this.position = position;
            this.linjieNote = linjieNote;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ArrayList<String> imagesUrlList = new ArrayList<String>();

            // The extra needs a concrete ArrayList, which Intent.putExtra accepts as a
            // Serializable. A plain List has no matching overload.
            imagesUrlList = parseArrayList(linjieNote.getImageurls());
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("image_urls", imagesUrlList);
            intent.putExtra("image_index", position);
            context.startActivity(intent);
        }

        /**
         * Copies element by element. An empty list gives an empty ArrayList, and a null list
         * throws.
         */
        private ArrayList<String> parseArrayList(List<String> list){
            ArrayList<String> arrayList = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                arrayList.add(list.get(i));
            }
            return arrayList;
        }
    }


    /**
     * Shared by the praise and comment areas of one row, and branches on the clicked view's id.
     * Each bind creates new instances holding that row's holder, position and note.
     */
    class MyClickedListener implements View.OnClickListener{
        int position ;
        viewHolder1 holder1;
        LinjieNote linjieNote;
        public MyClickedListener(viewHolder1 holder1, int position, LinjieNote linjieNote){
            this.holder1 = holder1;
            this.position = position;
            this.linjieNote = linjieNote;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.item_activity_discovery_ll_zan:
                    // Acts only while the view's tag still equals this listener's position and the
                    // note is not yet praised. The local update below sets Dzstate to "1", so
                    // later taps do nothing even before the server replies.
                    if (position == Integer.parseInt(v.getTag().toString())&&"0".equals(linjieNote.getDzstate())) {
                        holder1.llZan.setClickable(true);
                        System.out.println(holder1.tvZan+"  点赞点赞  ");
                        dbWrapper.deletePraise(((LinjieNote) getItem(position)).getId());

                        // Counts are stored as strings, so "5" becomes "6". A count that is not a
                        // decimal integer makes parseInt throw here.
                        int number1 = Integer.parseInt(linjieNote.getDzno());
                        linjieNote.setDzno(number1+1+"");
                        linjieNote.setDzstate("1");

                        // These fields hand the row's views to MyAsync, which runs after the
                        // server reply. A praise on another row before that reply repoints them.
                        number = holder1.tvZan.getText().toString(); /*先将文本框内容转为字符串*/
                        textView = holder1.tvZan;
                        imageView = holder1.ivZan;
                        layoutzan = holder1.llZan;
                        sendPraise(position, holder1);
                    }
                    break;

                case R.id.item_activity_discovery_ll_comment:
                    if (position == Integer.parseInt(v.getTag().toString())) {
                        // The note is stored in the static LinjieNoteAdapter.linjieNote field
                        // before CommentActivity starts. Its id also goes in the id extra, read
                        // through getItem so that position 2 gives note 1.
                        LinjieNoteAdapter.linjieNote = linjieNote;
                        Intent intent = new Intent(context, CommentActivity.class);
                        intent.putExtra("id", ((LinjieNote) getItem(position)).getId());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }


    /**
     * The SOAP method name, and its action, which is that name appended to the service namespace.
     */
    private String DeleteLinjieQ_method = "DeleteLinjieQ";
    private String DeleteLinjieQ_soap = "http://tempuri.org/" + DeleteLinjieQ_method;
    /**
     * Takes a list index, not an adapter position. The request runs on a new thread, and only a
     * non-null reply posts code 4 with the index in arg1, so a failed call shows no message. The
     * handler removes that index only when the reply is "1".
     */
    public void deleteEssay(final int position, final String linjieQid) {
        final int position2;
        position2 = position;
        System.out.println("执行删除随笔position:" + position);
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("linjieNo", MainTabActivity.linjieID);
            map.put("linjieQid", linjieQid);
        } catch (Exception e) {
            System.out.println("删除随笔时出现异常  " + e);
        }
        new Thread() {
            public void run() {
                SoapObject object = WebService.callWebService(DeleteLinjieQ_method, map, DeleteLinjieQ_soap);
                if (object != null) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = object;
                    msg.arg1 = position2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private String method_SelectYNComment = "SelectYNComment";
    private String soapAction_SelectYNComment = "http://tempuri.org/" + method_SelectYNComment;
    /**
     * Sends the note id and the signed-in user to SelectYNComment on a new thread. Only a non-null
     * reply is posted, as code 3.
     */
    private void isZan(String linjieQid) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("LinjieQid", linjieQid);
        map.put("LinjieNo", MainTabActivity.linjieID);
        new Thread() {
            public void run() {
                SoapObject object = WebService.callWebService(method_SelectYNComment, map, soapAction_SelectYNComment);
                if (object != null) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = object;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }


    /*************
     * 以下部分属于点赞评论功能
     **************************/
    private ZanComment parseZan(SoapObject object) {
        // Walks SelectYNCommentResult, then its property 1, then that property's property 0, whose
        // children are rows. Each row builds a new ZanComment from CID, DID and ZID, so the result
        // holds the last row. The result is null when property 1 prints as anyType{} or has no
        // rows, and a reply of another shape throws on a cast.
        ZanComment zanComment = null;
        SoapObject soapChildObject = (SoapObject) object.getProperty("SelectYNCommentResult");
        SoapObject soapJujiObject = (SoapObject) soapChildObject.getProperty(1);
        if (!"anyType{}".equals(soapJujiObject.toString())) {
            SoapObject object4 = (SoapObject) soapJujiObject.getProperty(0);
            for (int i = 0; i < object4.getPropertyCount(); i++) {
                SoapObject soapObject5 = (SoapObject) object4.getProperty(i);
                System.out.println(soapObject5 + "  每一个是否点赞评论数据");
                zanComment = new ZanComment();
                zanComment.setComment("" + soapObject5.getProperty("CID"));
                zanComment.setZan("" + soapObject5.getProperty("DID"));
                zanComment.setTransit("" + soapObject5.getProperty("ZID"));
            }
            return zanComment;
        }
        return zanComment;

    }


    private String AddLinJieQPraise_method = "AddLinJieQPraise";
    private String AddLinJieQPraise_soap = "http://tempuri.org/" + AddLinJieQPraise_method;
    /**
     * Unlike deleteEssay, this takes an adapter position and converts it through getItem; for
     * example, position 2 sends the id of note 1. A non-null reply posts code 2 with the position
     * in arg1.
     */
    public void sendPraise(final int position, final viewHolder1 holder1) {
        System.out.println("执行点赞");
        final int position2;
        position2 = position;
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            map.put("LinJieQID", ((LinjieNote) getItem(position)).getId());
            map.put("PraiseID", MainTabActivity.linjieID);
        } catch (Exception e) {
            System.out.println(e+"  错误");
        }
        System.out.println(MainTabActivity.linjieID+"[]"+((LinjieNote) getItem(position)).getId());
        new Thread() {
            public void run() {
                SoapObject object = WebService.callWebService(AddLinJieQPraise_method, map, AddLinJieQPraise_soap);
                if (object != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = object;
                    msg.arg1 = position2;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Started from handler case 2 after a successful praise. onPreExecute sets the praised icon on
     * imageView. onPostExecute refreshes the list, so rows rebind from the updated notes, and then
     * re-enables layoutzan. Both fields must have been set by the praise click first.
     */
    class MyAsync extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.zan_yizan);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            try {

                System.out.println("邻街随笔数据更新");
            } catch (Exception e) {

            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                notifyDataSetChanged();
            } catch (Exception e) {
                System.out.println("适配器异步任务" + e);
            }
            layoutzan.setClickable(true);
        }
    }

    private String METHOD_NAME_JudgeFriends = "JudgeFriends";
    private String SOAP_ACTION_JudgeFriends = "http://tempuri.org/"
            + METHOD_NAME_JudgeFriends;
    /**
     * Used by the follow click in the header.
     */
    private String METHOD_NAME_AddFan = "AddFan";
    private String SOAP_ACTION_AddFan = "http://tempuri.org/"
            + METHOD_NAME_AddFan;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the adapter.
     * The worker threads post here, and all view updates happen on that thread. Codes are 1
     * follow, 2 praise, 3 praise state and 4 delete.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //关注信息提示
                case 1:
                    SoapObject Object1 = (SoapObject) msg.obj;
                    if (Object1 != null) {
                        // The server's text is shown in the toast exactly as returned.
                        bObject = Object1.getProperty("AddFanResult").toString();
                        Toast.makeText(OtherProfileSuibiActivity.mactivity, bObject, Toast.LENGTH_SHORT).show();
                    } else {
                        // The follow icons are reverted through holder0, the holder from the
                        // latest header bind.
                        followed = false;
                        holder0.mImageViewFollowed.setVisibility(View.GONE);
                        holder0.mImageViewFollow.setVisibility(View.VISIBLE);
                        Toast.makeText(OtherProfileSuibiActivity.mactivity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                    break;

                //点赞
                case 2:
                    SoapObject object_zan = (SoapObject) msg.obj;
                    if (object_zan != null) {
                        String result_zan = object_zan.getProperty("AddLinJieQPraiseResult").toString(); // 获取返回的值
                        System.out.println(result_zan + "    result");
                        System.out.println("Linyouquan.this.notifyDataSetChanged()");
                        // Only the exact success text starts MyAsync.
                        if ("点赞成功".equals(result_zan)) {
                            new MyAsync().execute();
                        }
                    }
                    break;

                case 3:
                    SoapObject object = (SoapObject) msg.obj;
                    parseZan(object);
                    break;

                case 4:
                    SoapObject object_delete = (SoapObject) msg.obj;
                    int deletePosition = msg.arg1;
                    if (object_delete != null) {
                        String result_delete = object_delete.getProperty("DeleteLinjieQResult").toString();// 获取返回的值
                        System.out.println("删除情况返回值：" + result_delete);
                        // Only the reply "1" removes the note at arg1 and refreshes the list.
                        // Removal shifts later notes up one index, so their rows rebind one
                        // position earlier.
                        if ("1".equals(result_delete)) {
                            linjieNotes.remove(deletePosition);
                            notifyDataSetChanged();
                            Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        }
    };

}
