/*
 * Binds a list of LinjieNote items to list rows that show avatar, name, relative time, city, text,
 * praise and comment counts, an image grid and a read-original link, and sends taps to other
 * activities. Rows are inflated once per position and kept in lmap, with each row's ViewHolder
 * stored as the view's tag. A praise tap changes the note at once, then sendPraise calls the
 * AddLinJieQPraise SOAP method on a worker thread and posts the reply to handler. On the handler's
 * thread the reply either starts MyAsync to redraw the list or calls revertPraise to undo the
 * change. The praise click sets textView, imageView and layoutzan before MyAsync reads them, so a
 * praise tap must come before MyAsync runs.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.content.Context;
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

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.CommentActivity;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.ReadOriginal;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.ZanComment;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

/**
 * 邻街随笔的数据适配器
 */
public class LinjieNoteFuijinAdapter extends BaseAdapter{

    Context context;
    List<LinjieNote> linjieNotes;
    LayoutInflater inflater;
    //临时存储已经加载的View
    HashMap<Integer, View> lmap = new HashMap<Integer,View>();
    public static LinjieNote linjieNote;
    String number;
    /**
     * These three views are set by the last praise tap and later read by MyAsync; if two rows are
     * praised quickly, both tasks use the second row's views.
     */
    TextView textView;//点赞个数的显示文本、
    ImageView imageView;//点赞的图像
    LinearLayout layoutzan;
    /**
     * The context is cast to Activity to get its inflater, so passing any other kind of Context
     * throws ClassCastException here.
     */
    public LinjieNoteFuijinAdapter(Context context,
            List<LinjieNote> linjieNotes,String id) {

        this.context = context;
        this.linjieNotes = linjieNotes;
        this.id = id;
        inflater = ((Activity)context).getLayoutInflater();

        dbWrapper = DBWrapper.getInstance(context);
    }

    @Override
    public int getCount() {
        return linjieNotes.size();
    }

    @Override
    public Object getItem(int position) {
        return linjieNotes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the note's hashCode, not from its position, so two notes that hash
        // alike get the same id.
        return linjieNotes.get(position).hashCode();
    }

    @SuppressWarnings("null")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        View v=null;
        if (position>=0 && linjieNotes.size()>0){      
            if(lmap.get(position)==null) {//如果该位置没有加载布局  
                v = inflater.inflate(R.layout.item_linjiesuibi_fuijin, null); 

                holder = new ViewHolder();

                holder.ivIcon = (ImageView) v.findViewById(R.id.Image_head);
                holder.readOriginalImage=(ImageView) v.findViewById(R.id.readOriginalImage);
                holder.readOriginal=(TextView) v.findViewById(R.id.readOriginal);//阅读原文
                holder.tvName = (TextView) v.findViewById(R.id.item_activity_discovery_tv_name);
                holder.tvTime = (TextView) v.findViewById(R.id.item_activity_discovery_tv_time);
                holder.tvCity=(TextView) v.findViewById(R.id.item_activity_discovery_tv_city);
                holder.tvCommentInfo = (TextView) v.findViewById(R.id.item_activity_discovery_tv_content);
                holder.ivZan = (ImageView) v.findViewById(R.id.item_activity_discovery_iv_zan);
                holder.tvZan = (TextView) v.findViewById(R.id.item_activity_discovery_tv_zan);
                holder.ivComment = (ImageView) v.findViewById(R.id.item_activity_discovery_iv_comment);
                holder.tvComment = (TextView) v.findViewById(R.id.item_activity_discovery_tv_comment);

                holder.llZan = (LinearLayout) v.findViewById(R.id.item_activity_discovery_ll_zan);
                holder.llCity=(LinearLayout) v.findViewById(R.id.item_activity_discovery_ll_city);
                holder.llComment = (LinearLayout) v.findViewById(R.id.item_activity_discovery_ll_comment);
                holder.gridView = (NoScrollGridView) v.findViewById(R.id.item_activity_discovery_gv_gridView);
                // The cached row is keyed by position and lmap is never cleared, so every row
                // inflated while the adapter lives stays in memory and keeps belonging to that
                // position.
                lmap.put(position, v);  
                v.setTag(holder);
        } else {//该布局已经加载并存在  
                v = lmap.get(position);  
                holder=(ViewHolder) v.getTag();
        }

        if (linjieNotes.size()!=0){//假如所评论的数据不为空，可保存调用
            LinjieNote linjieNote=(LinjieNote) getItem(position);//获取随笔的评论数据
            // The avatar address is a fixed server prefix followed by the note's head image path.
            ImageLoader.getInstance().displayImage("http://api.streetnotes.example/UploadImg/" + linjieNote.getHeadimageurl(), holder.ivIcon);//绑定用户头像
            holder.tvName.setText(linjieNote.getName());//绑定用户名称
            WebService webService=new WebService();
            // Keeps only the part of the creation time before the first dot, so "10:15:30.250"
            // becomes "10:15:30" before it is turned into the display text.
            String aa=linjieNote.getCreatetime().split("\\.")[0];
            String time=webService.ComputationTime(aa);//发表时间
            holder.tvTime.setText(time);
            // ksoap2 prints an empty element as "anyType{}"; in that case the city text is not
            // set, and the cached row keeps whatever city text it had before.
            if(!linjieNote.getCity().equals("anyType{}")){
                System.out.println("城市信息是："+linjieNote.getCity());
                holder.tvCity.setText(linjieNote.getCity());
            }
            holder.tvCommentInfo.setText(linjieNote.getContent());//评论内容
            // Counts are held as strings, so they are shown as they came from the server, with no
            // parsing.
            holder.tvZan.setText(linjieNote.getDzno());//点赞的个数
            System.out.println("点赞数目"+linjieNote.getDzno());
            holder.tvComment.setText(linjieNote.getPlno());//评论个数
            System.out.println("评论数目"+linjieNote.getPlno());
            final String url=linjieNote.getUrl();//链接
            final String Name=linjieNote.getName();//用户名称
            final String linjieno=linjieNote.getLinjieno();//用户的ID
            // Only "0" counts as not praised; any other value, null included, shows the praised
            // icon.
            if("0".equals(linjieNote.getDzstate())){//假如未点赞
                holder.ivZan.setImageResource(R.drawable.zan_weizan);//点赞图片显示未点赞的样式
                holder.llZan.setClickable(true);
            }else {
                holder.ivZan.setImageResource(R.drawable.zan_yizan);//点赞图片显示点赞的样式
            }
            /*
             * 连界随笔评论
             * */
            if("0".equals(linjieNote.getPlstate())){//未评论
                holder.ivComment.setImageResource(R.drawable.comment);//显示未评论样式
            }else {//评论
                holder.ivComment.setImageResource(R.drawable.comment_);//显示已评论样式
            } 

            //邻界随笔图片
            try {
                // If getting the image list or its size throws, the exception is swallowed and the
                // grid keeps its previous visibility.
                if(linjieNote.getImageurls().size() >0) {
                    holder.gridView.setVisibility(View.VISIBLE);
                } else {
                    holder.gridView.setVisibility(View.GONE);
                }
            } catch (Exception e) {}

            // An original link exists only when the url is not the empty-element text "anyType{}".
            if(!"anyType{}".equals(linjieNote.getUrl())){  //  根据url值判断是否有原文，有则设置可见，无则设置不可见
                holder.readOriginal.setVisibility(View.VISIBLE);
                holder.readOriginalImage.setVisibility(View.VISIBLE);
            }else{
                holder.readOriginal.setVisibility(View.GONE);
                holder.readOriginalImage.setVisibility(View.GONE);
            }
            holder.readOriginal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //跳转到阅读原文
                    Intent intent=new Intent(context, ReadOriginal.class);
                    // Appending "" turns a null url into the text "null"; the position is also
                    // passed as a string under the key "postion".
                    intent.putExtra("url",url+"");//点击阅读原文，传递url
                    intent.putExtra("postion",position+"");//点击阅读原文，传递初始一位置
                    intent.putExtra("id", linjieNote.getId());
                    intent.putExtra("praiseState", linjieNote.getDzstate());
                    intent.putExtra("commentState", linjieNote.getPlstate());
                    intent.putExtra("commentNum", linjieNote.getPlno());
                    intent.putExtra("praiseNum", linjieNote.getDzno());
                    context.startActivity(intent);
                }
            });

            // Tapping the avatar opens that user's profile page with the name and user id captured
            // for this position.
            holder.ivIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, OtherProfileSuibiActivity.class);
                    intent.putExtra("name", Name);
                    intent.putExtra("linjieID",linjieno);
                    context.startActivity(intent);
                }
            });

            // The position tags let MyClickedListener check that the tapped view still belongs to
            // the position it was built for.
            holder.gridView.setTag(position);
            // A new grid adapter and a new click listener are made on each bind, because the
            // cached row may be bound again after the note's data has changed.
            holder.gridView.setAdapter(new NoteGridAdapter(linjieNote.getImageurls(), context));
            holder.gridView.setOnItemClickListener(new GridOnItemClickedListener(position, linjieNote));

            holder.llZan.setTag(position);
            // The praise and comment layouts share one listener class, which tells them apart by
            // view id.
            holder.llZan.setOnClickListener(new MyClickedListener(holder, position, linjieNote));

            holder.llComment.setTag(position);
            holder.llComment.setOnClickListener(new MyClickedListener(holder, position, linjieNote));
        }
        }
        return v;
    }

    //点击图片进入查看界面
    class GridOnItemClickedListener implements AdapterView.OnItemClickListener {

        /**
         * This stored position is shadowed by the onItemClick parameter, so the index sent on is
         * the tapped cell within the grid, not the list row.
         */
        int position;
        LinjieNote linjieNote;

        public GridOnItemClickedListener(int position, LinjieNote linjieNote) {
            this.position = position;
            this.linjieNote = linjieNote;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            new ArrayList<String>();
            // The image list is copied into an ArrayList so that it can go into the Intent as a
            // Serializable extra.
            ArrayList<String> imageUrls = parseArrayList(linjieNote.getImageurls());

            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageUrls);
            // ImagePagerActivity gets the full url list of this note and the index of the tapped
            // image to open first.
            intent.putExtra("image_index", position);
            context.startActivity(intent);
        }
    }

    class MyClickedListener implements View.OnClickListener{

        ViewHolder holder;
        int position;
        LinjieNote linjieNote;

        public MyClickedListener(ViewHolder holder, int position, LinjieNote linjieNote) {
            this.holder = holder;
            this.position = position;
            this.linjieNote = linjieNote;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.item_activity_discovery_ll_zan:

                    // The tap only counts while the tag still matches and the note is unpraised;
                    // because the state is set to "1" before the server call, repeat taps do
                    // nothing until a failure reverts it.
                    if(position == Integer.parseInt(v.getTag().toString()) && "0".equals(linjieNote.getDzstate())) {
                        //点击赞把所有状态设置为点击状态
                        holder.llZan.setClickable(true);

                        System.out.println(holder.tvZan+"  点赞点赞  "+textView);


                        // The local praise record for this note id is removed from the database
                        // before the server is asked to add the praise.
                        dbWrapper.deletePraise(((LinjieNote)getItem(position)).getId());//删除数据库里面的数据

                        //将string类型的点赞数变为整型
                        int number=Integer.parseInt(linjieNote.getDzno());
                        number=number+1;//点赞之后点赞数增加
                        linjieNote.setDzno(number+"");
                        linjieNote.setDzstate("1");
                        LinjieNoteFuijinAdapter.this.number=holder.tvZan.getText().toString();
                        // Remember this row's views so that MyAsync can set the praised icon and
                        // enable the layout again after a successful reply.
                        textView=holder.tvZan;
                        imageView=holder.ivZan;
                        layoutzan=holder.llZan;
                        // The local count and state are already changed here; they are
                        // reverted if the call fails or the reply is not the success string.
                        sendPraise(position, holder);
                    }
                    break;
                case R.id.item_activity_discovery_ll_comment:
                    // The comment tap writes this note into LinjieNoteAdapter.linjieNote and sets
                    // the static adapter field to "adapter", then opens CommentActivity with the
                    // note id.
                    if(position == Integer.parseInt(v.getTag().toString())) {

                        LinjieNoteAdapter.linjieNote=linjieNote;//往指定的数据源添加评论的状态就好了
                        adapter="adapter";
                        Intent intent  = new Intent(context, CommentActivity.class);//进入写评论的界面
                        intent.putExtra("id", ((LinjieNote)getItem(position)).getId());
                        context.startActivity(intent);
                    }
                    break;
            }
        }
    }
    /**
     * Method name and SOAPAction used by isZan to ask whether the current user has praised a note.
     */
    private String method_SelectYNComment="SelectYNComment";
    private String soapAction_SelectYNComment="http://tempuri.org/"+method_SelectYNComment;//根据信息查询点赞的状态

    /**
     * Builds the request with the note id as LinJieQID and the current user's id from
     * MainTabActivity as PraiseID. If filling the map throws, the error is printed and the call is
     * still made with whatever the map holds.
     */
    public void sendPraise(final int position, final ViewHolder holder) {//点击赞，那么就直接访问服务器的点赞功能就可以
        System.out.println("执行点赞");


        final Map<String, Object> map= new HashMap<String, Object>();
        try {
            map.put("LinJieQID",((LinjieNote)getItem(position)).getId());//邻界Q的ID

            map.put("PraiseID",MainTabActivity.linjieID);//点赞的用户ID
        } catch (Exception e) {
            System.out.println(e+"  错误");
        }
        System.out.println(MainTabActivity.linjieID+"[]"+((LinjieNote)getItem(position)).getId());
        new Thread() {//统计某一条微博的点赞，属于那些会员

            @Override
            public void run() {

                // Runs on a background thread because Android forbids network calls on the main
                // thread; a null result is posted without an object.
                SoapObject object = WebService.callWebService(AddLinJieQPraise_method, map, AddLinJieQPraise_soap);

                if(object != null) {
                    Message msg = new Message();
                    // Both branches post what 2 with the position in arg1, so the handler gets
                    // exactly one message for each call; the null branch uses obtainMessage, which
                    // leaves obj null.
                    msg.what = 2;
                    msg.obj = object;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                } else {
                    handler.sendMessage(handler.obtainMessage(2, position, 0));
                }
            }
        }.start();

        //数据更新放到handler那里去处理
    }
    /**
     * Method name and SOAPAction of the praise service called by sendPraise.
     */
    private  String AddLinJieQPraise_method="AddLinJieQPraise";//邻界Q点赞功能
    private  String AddLinJieQPraise_soap="http://tempuri.org/"+AddLinJieQPraise_method;

    /**
     * Undoes the optimistic praise: a count of "5" goes back to "4", the state returns to "0", and
     * the list is redrawn so the row shows the unpraised icon again.
     */
    private void revertPraise(int position) {
        LinjieNote note = (LinjieNote) getItem(position);
        note.setDzno((Integer.parseInt(note.getDzno()) - 1) + "");
        note.setDzstate("0");
        notifyDataSetChanged();
    }
    /**
     * This Handler uses the looper of the thread that creates the adapter, which is where the
     * worker thread's replies are handled.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2://点击赞的操作之后，会得到一条 ，成功 or 失败
                    SoapObject object_zan = (SoapObject) msg.obj;
                    if (object_zan != null) {
                        // The service reply is read from its AddLinJieQPraiseResult property as
                        // text.
                        String result=object_zan.getProperty("AddLinJieQPraiseResult").toString();
                        System.out.println(result+"    result");
                        System.out.println("Linyouquan.this.notifyDataSetChanged()");
                        // Only this exact reply string triggers the refresh; any other text restores
                        // the unpraised state.
                        if("点赞成功".equals(result)){
                            new MyAsync().execute();
                        } else {
                            revertPraise(msg.arg1);
                        }
                    } else {
                        revertPraise(msg.arg1);
                    }
                    break;
                case 3://访问服务器请求点赞的信息
                    SoapObject object = (SoapObject) msg.obj;
                    // The ZanComment returned by parseZan is thrown away here, so this message
                    // only runs the parsing.
                    parseZan(object);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * It has the same steps as MyAsync; a single AsyncTask instance can be executed only once.
     */
    AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.zan_yizan);//点赞图片显示点赞的样式
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                System.out.println("邻街随笔数据更新");
            } catch (Exception e) {}

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                notifyDataSetChanged();
            } catch(Exception e) {
                System.out.println("适配器异步任务" + e);
            }
            layoutzan.setClickable(true);
        }
    };

    /**
     * A fresh instance is made for each successful praise. It sets the praised icon first, does
     * only logging in the background, then redraws the list and makes the praise layout clickable
     * again.
     */
    class MyAsync extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.zan_yizan);//点赞图片显示点赞的样式
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                System.out.println("邻街随笔数据更新");
            } catch (Exception e) {}

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                notifyDataSetChanged();
            } catch(Exception e) {
                System.out.println("适配器异步任务" + e);
            }
            layoutzan.setClickable(true);
        }
    }
    /**
     * This static field is set to "adapter" when the comment screen is opened from this adapter,
     * and it is shared by all instances.
     */
    public static String adapter=null;
    //定义评论所需要的信息
    private String method_SelectLinYouLinjieQT="SelectLinYouLinjieQT";
    private String soapAction_SelectLinYouLinjieQT="http://tempuri.org/"+method_SelectLinYouLinjieQT;

    private String method_SelectLinjieQFriendT="SelectLinjieQFriendT";
    private String soapAction_SelectLinjieQFriendT="http://tempuri.org/"+method_SelectLinjieQFriendT;

    /**
     * Copies the items one by one into a new ArrayList; an empty list gives an empty copy, and a
     * null list throws NullPointerException.
     */
    private ArrayList<String> parseArrayList(List<String> list){
        ArrayList<String> list2=new ArrayList<String>();
        for(int i=0;i<list.size();i++){
            list2.add(list.get(i));
        }

        return list2;
    }


    /**
     * Asks the server for this user's praise and comment state of a note, sending the note id and
     * MainTabActivity.linjieID. Only a non-null reply is posted, as what 3.
     */
    private void isZan(String linjieQid) {//执行判断该条微博是否点赞的方程
                final Map<String, Object> map= new HashMap<String, Object>();
                map.put("LinjieQid", linjieQid);
                map.put("LinjieNo", MainTabActivity.linjieID);
                new Thread(){
                    public void run() {

                        SoapObject object=WebService.callWebService(method_SelectYNComment, map, soapAction_SelectYNComment);
                        if(object!=null){
                            Message msg=new Message();
                            msg.what=3;
                            msg.obj=object;
                            handler.sendMessage(msg);
                        }
                    };
                }.start();
    }
    /**
     * Walks SelectYNCommentResult, then its property 1, then that node's property 0, which holds
     * one entry for each row. A fresh ZanComment is made for each entry, so with three rows the
     * third row's CID, DID and ZID are returned; an empty node gives null.
     */
    private ZanComment parseZan(SoapObject obj){//解析服务器返回的是否点赞评论数据

        SoapObject soap=(SoapObject) obj.getProperty("SelectYNCommentResult");
        SoapObject soapnocolltion=(SoapObject) soap.getProperty(1);
        ZanComment zan=null;//赞信息
        if(!"anyType{}".equals(soapnocolltion.toString())){//假如访问到数据
            SoapObject soapcontent=(SoapObject) soapnocolltion.getProperty(0);
            for (int i = 0; i < soapcontent.getPropertyCount(); i++) {//遍历所有的点赞评论数据，保留最后一条
                SoapObject praiseInfo=(SoapObject) soapcontent.getProperty(i);
                System.out.println(praiseInfo+"  每一个是否点赞评论数据");
                zan=new ZanComment();
                zan.setComment("" + praiseInfo.getProperty("CID"));
                zan.setZan(""+ praiseInfo.getProperty("DID"));
                zan.setTransit(""+ praiseInfo.getProperty("ZID"));
            }
            return zan;
        }else{
            return zan;
        }

    }


    /**
     * The id given to the constructor is stored here.
     */
    String id;
    /**
     * The DBWrapper instance used to delete the local praise record.
     */
    DBWrapper dbWrapper;
    /**
     * Holds the row's child views so they are looked up once with findViewById when the row is
     * inflated, then read back from the view's tag.
     */
    class ViewHolder {
        ImageView ivIcon; //头像
        TextView readOriginal;//阅读原文
        ImageView readOriginalImage;
        TextView tvName;
        TextView tvTime;
        TextView tvDistance;
        TextView tvTransit;
        TextView tvCity;
        TextView tvCommentInfo;
        ImageView ivZan;
        TextView tvZan;
        ImageView ivTransit;
        ImageView ivComment;
        TextView tvComment;
        LinearLayout llZan;
        LinearLayout llTransit;
        LinearLayout llCity;
        LinearLayout llComment;
        //图片
        NoScrollGridView gridView;
    }

}
