/*
 * Feeds a ListView of posts, binding each Shuoshuo to a row and wiring that row's praise, comment,
 * send and delete controls. Rows read comments and praises from the DBWrapper tables. When a post
 * has none cached, a SOAP request runs on a worker thread and posts its reply to the handler,
 * which parses it, stores it and calls notifyDataSetChanged so getView rereads the tables. Sending
 * a comment or praise takes the same route, but the handler first deletes that post's cached rows
 * so the refetch can fill them again. Images are fetched on every bind, and deleting a post edits
 * the shared list and rewrites the cached post table from what remains.
 */
package www.weplat.linjie.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.ImagePagerActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.entity.UserImgs;
import www.weplat.linjie.android.fragmentdemo.WodeFragment;
import www.weplat.linjie.android.util.BitmapCache;
import www.weplat.linjie.android.util.LvHeightUtil;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

public class WodequanziAdpater extends BaseAdapter {

    /**
     * Each pair is a SOAP method name and its action string, built by putting the service
     * namespace in front of that name; WebService.callWebService receives both.
     */
    private String method_AddLinjieQuanComment = "AddLinjieQuanComment";
    private String soap_AddLinjieQuanComment = "http://tempuri.org/" + method_AddLinjieQuanComment;
    private String AddLinJieQPraise_method = "AddLinJieQPraise";
    private String AddLinJieQPraise_soap = "http://tempuri.org/" + AddLinJieQPraise_method;
    private String SelectLinJieQComment_method = "SelectLinJieQComment";
    private String SelectLinJieQComment_soap = "http://tempuri.org/" + SelectLinJieQComment_method;
    private String GetLinJieQPraise_method = "GetLinJieQPraise";
    private String GetLinJieQPraise_soap = "http://tempuri.org/" + GetLinJieQPraise_method;
    private String DeleteLinjieQ_method = "DeleteLinjieQ";
    private String DeleteLinjieQ_soap = "http://tempuri.org/" + DeleteLinjieQ_method;
    /**
     * The method string sent is SelectLinjieQFriendImg, whatever the field name says; its reply is
     * read under the matching SelectLinjieQFriendImgResult property.
     */
    private String SelectLinJieQImageurl_method = "SelectLinjieQFriendImg";
    private String SelectLinJieQImageUrl_soap = "http://tempuri.org/" + SelectLinJieQImageurl_method;

    private RequestQueue queue;
    private ImageLoader imageLoader;

    /**
     * The list is shared with the caller and changed in place by deleteLinJieShuoshuo, so getCount
     * and every stored position follow its current contents.
     */
    Context context;
    List<Shuoshuo> list;

    LayoutInflater inflater;
    /**
     * Overwritten on every getView call; listeners and async tasks keep their own reference to the
     * holder that was current when they were created.
     */
    ViewHolder holder;
    /**
     * Written only by handler cases 3 and 5; getView, Async and selectComment use locals of the
     * same name instead.
     */
    List<CommentInfo> commentInfos;
    DBWrapper mDbWrapper;
    List<Praise> praises;

    /**
     * The context is cast to Activity to get its inflater, so passing any other Context throws
     * ClassCastException here.
     */
    public WodequanziAdpater(List<Shuoshuo> list, Context context) {
        this.list = list;
        this.context = context;
        inflater = ((Activity) context).getLayoutInflater();
        queue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
        mDbWrapper = DBWrapper.getInstance(context);
    }


    /**
     * Caches the row's child views so a recycled convertView skips findViewById; it is stored as
     * the view's tag and read back in getView.
     */
    class ViewHolder {
        TextView tvPraise;
        TextView deleteShuoshuo;
        TextView PublishedTime;
        TextView name;
        TextView content;
        TextView comment;
        TextView priase;
        ImageView imageView;
        ImageButton button;
        RelativeLayout layout;
        Button send;
        RelativeLayout sendComment;
        EditText edtComment;
        ListView listView;
        NoScrollGridView gridView;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, so two posts with equal hash codes share an id.
        return list.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row inflates the layout and looks up its views; a recycled row takes its
        // holder from the tag, and every field below is rebound because it may still show another
        // post.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wode_circle_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.friends_circle_imageurl);
            holder.name = (TextView) convertView.findViewById(R.id.tv_pengyouquan_name);
            holder.content = (TextView) convertView.findViewById(R.id.tv_pengyouquan_content);
            holder.priase = (TextView) convertView.findViewById(R.id.popu_praise);
            holder.comment = (TextView) convertView.findViewById(R.id.popu_comment);
            holder.button = (ImageButton) convertView.findViewById(R.id.friend_circle_zan);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.friends_circle_item_comment);
            holder.sendComment = (RelativeLayout) convertView.findViewById(R.id.friends_circle_comment_ll);
            holder.send = (Button) convertView.findViewById(R.id.friends_circle_btn_send);
            holder.edtComment = (EditText) convertView.findViewById(R.id.friends_circle_edt_message);
            holder.listView = (ListView) convertView.findViewById(R.id.friends_circle_item_lst);
            holder.PublishedTime = (TextView) convertView.findViewById(R.id.tv_pengyouquan_time);
            holder.deleteShuoshuo = (TextView) convertView.findViewById(R.id.delete);
            holder.tvPraise = (TextView) convertView.findViewById(R.id.tv_praise);
            holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Everything after this check runs once per bind, so each scroll that reaches this row
        // repeats the database reads and the image request.
        if (list.size() != 0) {
            Shuoshuo shuoshuo = (Shuoshuo) getItem(position);
            OnClickListenerd clickListenerd = new OnClickListenerd(position, holder);
            holder.name.setText(shuoshuo.getName());
            holder.content.setText(shuoshuo.getContent());
            // Keeps the text before the first dot of the creation time, e.g. "10:15:30.250"
            // becomes "10:15:30"; with no dot the whole string is kept.
            String aa = shuoshuo.getCreatetime().split("\\.")[0];

            WebService webService = new WebService();
            webService.ComputationTime(aa);
            holder.PublishedTime.setText(webService.ComputationTime(aa));

            // The head image path from the post is appended to a fixed upload folder and loaded
            // into the row's avatar view.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("http://api.sample-host.example/UploadImg/" + shuoshuo.getHeadimageurl(), holder.imageView);

            // Each clickable view gets the row position as its tag and the same listener;
            // OnClickListenerd compares that tag with the position it was built with before
            // acting.
            holder.button.setTag(position);
            holder.button.setOnClickListener(clickListenerd);
            holder.deleteShuoshuo.setTag(position);
            holder.deleteShuoshuo.setOnClickListener(clickListenerd);
            holder.priase.setTag(position);
            holder.priase.setOnClickListener(clickListenerd);
            holder.comment.setTag(position);
            holder.comment.setOnClickListener(clickListenerd);
            holder.send.setTag(position);
            holder.send.setOnClickListener(clickListenerd);
            holder.gridView.setTag(position);

           //加载评论
            List<CommentInfo> commentInfos = selectComment(shuoshuo.getId());
            System.out.println(commentInfos.toString() + "  评论数0");
            // An empty cache starts a network fetch through Async; otherwise the cached comments
            // fill the inner list, whose height is then fixed to its children so it is not cut
            // short inside the outer row.
            if (commentInfos != null) {
                System.out.println(commentInfos.size() + "  commentInfos.size() 评论数0");
                if (commentInfos.size() == 0) {
                    Async(position, shuoshuo, holder);
                } else {
                    System.out.println(commentInfos + ".....1111评论.  " + shuoshuo.getId() + ";;;;111评论;;;  " + position);
                    CommentAdapter adapter = new CommentAdapter(commentInfos, context);
                    System.out.println(commentInfos.size() + " CommentAdapter 11 adapter");
                    holder.listView.setAdapter(adapter);
                    LvHeightUtil.setListViewHeightBasedOnChildren(holder.listView);

                }
            }
            //加载那些赞过我的好友
            List<Praise> praises = selectPraise(shuoshuo.getId());
            // Same cache-or-fetch rule as comments: with no cached praises AsyncFirstPraise
            // requests them, otherwise the names are joined into the praise line.
            if (praises != null) {
                System.out.println(praises.size() + "   dianzanshu");
                if (praises.size() == 0) {
                    AsyncFirstPraise(position, shuoshuo, holder);
                } else {
                    System.out.println(praises + ".....zan.  " + shuoshuo.getId() + ";;;;zan;;;  " + position);
                    holder.tvPraise.setText(getPraiseName(praises));
                }
            }
                //设置照片
            String QID=list.get(position).getId();
                // Starts a new image request on every bind, recycled rows included, using the post
                // id of this position.
                GetImages(QID, shuoshuo, holder);
            }


        return convertView;
    }

    /**
     * Starts getComment on its own thread, then runs a task whose background step does nothing, so
     * onPostExecute runs soon after on the UI thread. The two are not ordered: the reread here may
     * find no rows yet, and the list is filled when handler case 3 stores the reply and calls
     * notifyDataSetChanged.
     */
    public  void Async( final int position, Shuoshuo shuoshuo, final ViewHolder holder){
        //先获取评论
        getComment(position);
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            List<CommentInfo> commentInfos;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     async", e);
                    return null;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                try {
                    // Reads the table again rather than the network reply, so the list shows
                    // whatever rows exist at this moment.
                    commentInfos = selectComment(shuoshuo.getId());
                    System.out.println(commentInfos + "..评论asyn....  " + shuoshuo.getId() + ";;;评论asyn;;;;  " + position);

                    CommentAdapter adapter = new CommentAdapter(commentInfos, context);
                    System.out.println(commentInfos.size() + " CommentAdapter  adapter  asyn");
                    holder.listView.setAdapter(adapter);
                    LvHeightUtil.setListViewHeightBasedOnChildren(holder.listView);
                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     async", e);
                }
            }
        };

        asyncTask.execute();
    }
/**
 * Fetches the post's image names off the UI thread, then on the UI thread rebuilds the post's
 * UserImgs list and the grid. imageUrls holds the same full URLs as the grid items, so the index
 * of a tapped cell is also the index handed to the pager.
 */
public  void GetImages(final String linjieQID,final Shuoshuo shuoshuo,final ViewHolder holder){//获取图片imgurls
    final ArrayList<String> imageUrls = new ArrayList<String>();
   final ArrayList<String> alImages= new ArrayList<String>();

    AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // getImageurlS finishes its SOAP call before returning, because it runs its thread
                // body inline, so the list is complete here on the task's worker thread.
                alImages.addAll(getImageurlS(linjieQID));

            } catch (Exception e) {
                TestinAgent.uploadException(context, "linyouquan     async", e);
                return null;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // alImages is a final list built above, so this branch is not taken and emptiness is
            // decided by the size check below.
            if(alImages==null){
                shuoshuo.getUi().clear();
                imageUrls.clear();
                holder.gridView.setVisibility(View.GONE);
                System.out.println("本说说没有图片");
            }else {

                if (alImages.size() > 0) {
                    // The post's image list is cleared before refilling so a repeat bind of the
                    // same post does not add its images twice.
                    shuoshuo.getUi().clear();
                    imageUrls.clear();

                    for (int i = 0; i < alImages.size(); i++) {
                        String imagname = alImages.get(i);
                        System.out.println("imagname===" + imagname + "linjieQID==" + linjieQID + "shuoshuo.getContent())===" + shuoshuo.getContent());
                        UserImgs m = new UserImgs();
                        m.setUrls("http://api.sample-host.example/LinjieQImg/" + imagname);
                        imageUrls.add("http://api.sample-host.example/LinjieQImg/" + imagname);
                        shuoshuo.getUi().add(m);
                    }
                    holder.gridView.setVisibility(View.VISIBLE);
                    holder.gridView.setAdapter(new MyGridAdapter(shuoshuo.getUi(), context));
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // The position here is the tapped grid cell, not the row; it indexes
                            // into imageUrls.
                            imageBrower(position, imageUrls);
                        }

                        // 跳转到图片浏览器
                        protected void imageBrower(int position, ArrayList<String> urls2) {
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            // ImagePagerActivity receives the full URL list under image_urls and
                            // the starting index under image_index.
                            intent.putExtra("image_urls", urls2);
                            intent.putExtra("image_index", position);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    holder.gridView.setVisibility(View.GONE);
                    // A grid with no images is hidden and given an adapter over null so a recycled
                    // row does not keep the previous post's pictures.
                    holder.gridView.setAdapter(new MyGridAdapter(null, context));
                    System.out.println("本说说没有图片");
                }
            }
        }
    };

    asyncTask.execute();
}
    /**
     * Called by handler case 1 once a comment is accepted; its getComment call fetches the comment
     * list again, and case 3 stores it because that case cleared the post's cached rows first.
     */
    public void AsyncSend(final int position, Shuoshuo shuoshuo){
        getComment(position);

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            List<CommentInfo> commentInfos;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                System.out.println("調webservice  AsyncSend");
        } catch (Exception e) {
            TestinAgent.uploadException(context, "linyouquan     AsyncSend", e);
        }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncSend", e);
                    return null;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The reread here does not update the row; the row is redrawn by the
                // notifyDataSetChanged in handler case 1 or 3, after which getView reads the
                // table.
                commentInfos = selectComment(shuoshuo.getId());
                System.out.println(commentInfos + "...AsyncSend...  " + shuoshuo.getId() + ";;;AsyncSend;;;;  " + position);
                CommentAdapter adapter = new CommentAdapter(commentInfos, context);

            }
        };

        asyncTask.execute();
    }
    /**
     * Praise counterpart of Async: fetches the praise list on its own thread, then sets the praise
     * line from whatever the table holds when onPostExecute runs; handler case 5 repaints the row
     * once the reply is stored.
     */
    public void AsyncFirstPraise(final int position, Shuoshuo shuoshuo, final ViewHolder holder){
        //先获取赞列表
        getLinJieQPraise(position);
        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            List<Praise> praises;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
                    return null;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                try {
                    praises = selectPraise(shuoshuo.getId());
                    if (praises != null) {
                        holder.tvPraise.setText(getPraiseName(praises));
                        System.out.println(getPraiseName(praises) + "  mmmmmmmmmmmm");
                    }
                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
                }
            }
        };

        asyncTask.execute();
    }
    /**
     * Called by handler case 2 after a successful praise; it fetches the praise list again so case
     * 5 can repopulate the rows that case 2 deleted.
     */
    public void AsyncPraise(final int position, Shuoshuo shuoshuo){
        //先获取赞列表
        getLinJieQPraise(position);

        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
            List<Praise> praises;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                try {
                    System.out.println("調webservice  AsyncPraise");
                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
                }
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                try {

                } catch (Exception e) {
                    TestinAgent.uploadException(context, "linyouquan     AsyncPraise", e);
                    return null;
                }
                return true;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                praises = selectPraise(shuoshuo.getId());
                System.out.println(praises + "...AsyncPraise...  " + shuoshuo.getId() + ";;;AsyncPraise;;;;  " + position);
            }
        };
        asyncTask.execute();
    }

    //评论说说
    public void sendComment(final int position, String co) {
        final String comment=co;
        // A null comment shows the prompt instead of sending; the send button passes only text
        // that is non-empty after trimming.
        if (comment != null) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("LinJieQID", list.get(position).getId());
            // The commenter id is the static current-user id held by MainTabActivity; the request
            // key contert is spelled as the service expects.
            map.put("CommentID", MainTabActivity.linjieID);
            map.put("contert", comment);
            System.out.println(MainTabActivity.linjieID + "[]" + list.get(position).getId()+"[]"+comment);
            // The SOAP call blocks, so it runs on a new thread and hands the reply to the
            // UI-thread handler as message 1, with arg1 holding the list index as it was when the
            // request began; a null reply is still posted and case 1 ignores it.
            new Thread() {
                @Override
                public void run() {
                    SoapObject object = WebService.callWebService(method_AddLinjieQuanComment, map, soap_AddLinjieQuanComment);

                    System.out.println(object + " sendComment sendComment ");
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = position;
                    msg.obj = object;
                    handler.sendMessage(msg);
                }
            }.start();
        } else {
            Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
        }
    }

    //点赞
    public void sendPraise(final int position, final ViewHolder holder) {
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("LinJieQID", list.get(position).getId());
        map.put("PraiseID", MainTabActivity.linjieID);
        System.out.println(MainTabActivity.linjieID + "[]" + list.get(position).getId());
        new Thread() {
            @Override
            public void run() {
                SoapObject object = WebService.callWebService(AddLinJieQPraise_method, map, AddLinJieQPraise_soap);
                if (object != null) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = object;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }

//获取所有的评论
    private void getComment(final int position) {
        try {

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("linjieQid", list.get(position).getId());
            System.out.println(list.get(position).getId() + "  说说评论的");
            new Thread() {
                @Override
                public void run() {
                    SoapObject object = WebService.callWebService(SelectLinJieQComment_method, map, SelectLinJieQComment_soap);
                    System.out.println(object + "  获取评论");
                    if (object != null) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.obj = object;
                        msg.arg1 = position;
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        } catch (Exception e) {
            TestinAgent.uploadException(context, "linyouquan     getComment", e);
        }
    }

    //获取imageurls
    private ArrayList<String> getImageurlS(final String linjieQid){
        final ArrayList<String> alImages = new ArrayList<String>();
        //获取本说说的图片
        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("linjieQid", linjieQid);



        System.out.println("getItem(position)).getId().toString()===="+linjieQid);
                        new Thread() {
                        @Override
                        public void run() {
                    SoapObject object = WebService.callWebService(SelectLinJieQImageurl_method, map, SelectLinJieQImageUrl_soap);
                    SoapObject Imageurlobject4 = null;
                    try {
                        // The image rows are two levels down: the result's property 1, then its
                        // property 0, then one child per image whose ImageUrl is read. Any
                        // exception along this path, such as a null reply or a cast failure, is
                        // printed and leaves the list as filled so far.
                        Imageurlobject4 = (SoapObject) ((SoapObject) object.getProperty("SelectLinjieQFriendImgResult")).getProperty(1);
                        Imageurlobject4 = (SoapObject) Imageurlobject4.getProperty(0);
                        System.out.println("Imageurlobject4值为：" + Imageurlobject4);
                            if (Imageurlobject4 != null) {//获取图片列表

                                System.out.println("Imageurlobject4.getPropertyCount()：" + Imageurlobject4.getPropertyCount());
                                for (int i = 0; i < Imageurlobject4.getPropertyCount(); i++) {
                                    SoapObject object5 = (SoapObject) Imageurlobject4.getProperty(i);
                                    String imageUrl = object5.getProperty("ImageUrl").toString();
                                    System.out.println("imageUrl：" + imageUrl);
                                    alImages.add(imageUrl);
                                }
                                System.out.println("linjieQid"+linjieQid+" alImages.size()：=="+alImages.size());
                                // When the reply has no image children this get(0) throws, the
                                // catch below absorbs it, and an empty list is returned.
                                System.out.println("linjieQid"+linjieQid+"alImages.get(0)：==" + alImages.get(0));
                            }else{
                                System.out.println("Imageurlobject4本说说没有图片");

                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    System.out.println("linjieQid"+linjieQid+"getImageurlS执行结果：==" + String.valueOf(alImages));

                }
            }.run();
        return alImages;
    }
    // 获取评论内容
    private List<CommentInfo> parseComment(SoapObject object) {
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
        SoapObject soapObject1 = (SoapObject) object.getProperty("SelectLinJieQCommentResult");
        SoapObject object3 = (SoapObject) soapObject1.getProperty(1);
        if (!"anyType{}".equals(object3.toString())) {
            SoapObject object4 = (SoapObject) object3.getProperty(0);
            for (int i = 0; i < object4.getPropertyCount(); i++) {
                SoapObject object5 = (SoapObject) object4.getProperty(i);

                System.out.println(object5 + "  object5");
                CommentInfo commentInfo = new CommentInfo();
                String neirong = "" + object5.getProperty("Content");
                if ("anyType{}".equals(neirong)) {
                    commentInfo.setComment("");
                } else {
                    commentInfo.setComment("" + object5.getProperty("Content"));
                }
                commentInfo.setLinjieid("" + object5.getProperty("CommentID"));
                commentInfo.setNickname("" + object5.getProperty("CommentName"));
                commentInfo.setTime("" + object5.getProperty("CommentTime"));
                commentInfo.setShuoshuoid("" + object5.getProperty("LinJieQID"));
                commentInfos.add(commentInfo);
            }
            return commentInfos;
        } else {
            return commentInfos;
        }

    }
    //获取赞列表
    private void getLinJieQPraise( final int position) {
        // Requests the praise list of the post at this index; unlike getComment, it posts message
        // 5 even for a null reply, and case 5 checks for that.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("LinJieQID", list.get(position).getId());
        new Thread() {
            @Override
            public void run() {
                SoapObject object = WebService.callWebService(GetLinJieQPraise_method, map, GetLinJieQPraise_soap);

                Message msg = new Message();
                msg.what = 5;
                msg.obj = object;
                msg.arg1 = position;
                handler.sendMessage(msg);
            }
        }.start();

    }
//删除自己的说说
    private void deleteLinJieShuoshuo( final int position,String LinjieId) {
        final Map<String, Object> deletmap = new HashMap<String, Object>();
        deletmap.put("linjieQid", list.get(position).getId());
        deletmap.put("linjieNo", LinjieId);
        new Thread() {
            @Override
            public void run() {
                SoapObject object = WebService.callWebService(DeleteLinjieQ_method, deletmap, DeleteLinjieQ_soap);
            }
        }.start();
        // Removing shifts later posts down by one index, so positions stored by listeners and
        // pending messages for those rows now point one post further along.
        list.remove(position);

        if (position < list.size()) {
            System.out.println(list.get(position).getId() + " 说说id " + list.get(position).getId());
        }
        // refreshMyshuoshuo is called on a newly constructed WodeFragment, not on any fragment
        // instance held by this adapter.
        WodeFragment mypyqFragement = new WodeFragment();
        deleteMyshuoshuo();

        mypyqFragement.refreshMyshuoshuo();
        notifyDataSetChanged();//提示适配器调用getView重新加载数据到ListView中
        Toast.makeText(context, "删除成功", Toast.LENGTH_LONG).show();
        insertMyshuoshuo(list);
    }

    /**
     * Clears the current user's rows in the myshuoshuo table, calls deletePraise with null, then
     * deletes the comment and praise rows of each post still in the list. The deleted post is no
     * longer in the list, so its own rows are not touched by the loop.
     */
    private void deleteMyshuoshuo() {//从数据库中删除我的说说，和我的说说的评论
        mDbWrapper.deleteShuoshuo("myshuoshuo", MainTabActivity.linjieID);
        System.out.println("更新我的说说，删除所有评论");
        mDbWrapper.deletePraise(null);
        for (int i = 0; i < list.size(); i++) {
            System.out.println("更新我的说说，删除" + list.get(i).getContent() + "说说的评论和点赞");
            mDbWrapper.deleteComment(list.get(i).getId());
            mDbWrapper.deletePraise(list.get(i).getId());

        }
    }

    //插入数据到myshuoshuo表中
    private void insertMyshuoshuo(List<Shuoshuo> list) {
        for (int i = 0; i < list.size(); i++) {
            mDbWrapper.insertMyshuoshuo(list.get(i));

        }
    }

    /**
     * new Handler() binds to the looper of the thread that builds the adapter, so worker-thread
     * replies are handled there and may touch views. Message codes: 1 comment sent, 2 praise sent,
     * 3 comment list, 5 praise list; arg1 always carries the list index.
     */
    Handler handler = new Handler() {
        private int qq;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {//点评论
                    SoapObject object1 = (SoapObject) msg.obj;
                    System.out.println(object1 + "  点评论" + "  result");
                    int position = msg.arg1;
                    if (object1 != null) {
                        String result = object1.getProperty("AddLinjieQuanCommentResult").toString();
                        System.out.println(result + "    result");
                        // matches() needs the whole reply to be digits, so "57" passes and any
                        // text fails; the empty string also matches because of the star.
                        Pattern p = Pattern.compile("[0-9]*");
                        Matcher m = p.matcher(result);
                        if (m.matches()) {
                            System.out.println("Linyouquan.this.notifyDataSetChanged() " + ((Shuoshuo) getItem(position)).getId());
                            // Deleting the cached comments first is required: case 3 inserts only
                            // when the post has no cached rows, so without this the refetch
                            // started by AsyncSend would be dropped.
                            mDbWrapper.deleteComment(((Shuoshuo) getItem(position)).getId());
                            AsyncSend(position, (Shuoshuo) getItem(position));


                            notifyDataSetChanged();
                        }
                    }
                }
                break;
                case 2: {//点赞
                    SoapObject object_zan = (SoapObject) msg.obj;
                    int position_tvpraise = msg.arg1;
                    if (object_zan != null) {
                        String result = object_zan.getProperty("AddLinJieQPraiseResult").toString();
                        System.out.println(result + "    result");
                        System.out.println("Linyouquan.this.notifyDataSetChanged()");
                        Toast.makeText(context,result,Toast.LENGTH_SHORT).show();
                        // Only this exact reply text counts as success; any other reply is still
                        // shown in the toast but leaves the cache unchanged.
                        if ("点赞成功".equals(result)) {
                            // Same reason as case 1: clearing the cached praises lets case 5 store
                            // the refetched list.
                            mDbWrapper.deletePraise(((Shuoshuo) getItem(position_tvpraise)).getId());
                            AsyncPraise(position_tvpraise, (Shuoshuo) getItem(position_tvpraise));

                            notifyDataSetChanged();
                        }

                    }
                }
                break;
                case 3://获取评论
                {
                    SoapObject object_comment = (SoapObject) msg.obj;
                    int position_comment = msg.arg1;
                    System.out.println(position_comment + "  position_comment  ");
                    if (object_comment != null) {
                        commentInfos = parseComment(object_comment);
                        if (commentInfos != null) {
                            Cursor cursor = mDbWrapper.selectComment(list.get(position_comment).getId());//根据说说的id插入评论到数据库
                            if (cursor != null) {
                                System.out.println(cursor + "  cursor  kkkkkkk");
                                // Rows are inserted only when the post has none cached, so
                                // overlapping fetches of the same post cannot duplicate comments.
                                if (cursor.getCount() == 0 ) {
                                    for (int i = 0; i < commentInfos.size(); i++) {
                                        mDbWrapper.insertComment(commentInfos.get(i));
                                    }
                                    // Refreshing only when rows were added avoids a loop: for a
                                    // post with no comments, a refresh would rebind the row, find
                                    // zero cached rows, and start another fetch.
                                    if (commentInfos.size() > 0) {
                                        notifyDataSetChanged();
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                }
                break;

                case 5: {//获取赞列表
                    SoapObject object_getPraise = (SoapObject) msg.obj;
                    int position_praise = msg.arg1;
                    System.out.println(object_getPraise + "  点赞  " + position_praise);
                    if (object_getPraise != null) {
                        // Mirrors case 3 for praises: insert only into an empty cache for this
                        // post, refresh only when something was inserted.
                        praises = parsePraise(object_getPraise);
                        if (praises != null) {
                            Cursor cursor = mDbWrapper.selectPraise(list.get(position_praise).getId());//根据说说的id，点赞，插入到数据库
                            if (cursor != null) {
                                System.out.println(cursor + " cursor  praise ");
                                if (cursor.getCount() == 0) {
                                    for (int i = 0; i < praises.size(); i++) {
                                        mDbWrapper.insertPraise(praises.get(i));
                                    }
                                    if (praises.size() > 0) {
                                        notifyDataSetChanged();
                                    }
                                }
                                cursor.close();
                            }
                        }
                    }
                }
            }
        }
    };

    //获取赞
    private List<Praise> parsePraise(SoapObject object) {
        List<Praise> praises = new ArrayList<Praise>();
        SoapObject soapObject = (SoapObject) object.getProperty("GetLinJieQPraiseResult");
        SoapObject object3 = (SoapObject) soapObject.getProperty(1);
        if (!"anyType{}".equals(object3.toString())) {
            SoapObject object4 = (SoapObject) object3.getProperty(0);
            for (int i = 0; i < object4.getPropertyCount(); i++) {
                SoapObject object5 = (SoapObject) object4.getProperty(i);

                System.out.println(object5 + "   点赞  item");
                Praise praise = new Praise();
                praise.setId("" + object5.getProperty("ID"));
                praise.setLinjieQid("" + object5.getProperty("LinJieQID"));
                praise.setPraiseID("" + object5.getProperty("PraiseID"));
                praise.setPraiseName("" + object5.getProperty("PraiseName"));
                praises.add(praise);
            }
            return praises;
        } else {
            return praises;
        }
    }
    //按照说说id，查询数据库中的评论
    private List<CommentInfo> selectComment(String shuoshuoid) {
        List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();

        Cursor cursor = mDbWrapper.selectComment(shuoshuoid);
        cursor.moveToFirst();
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                CommentInfo commentInfo = new CommentInfo();
                commentInfo.setShuoshuoid(cursor.getString(cursor.getColumnIndex("targetid")));
                commentInfo.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
                commentInfo.setComment(cursor.getString(cursor.getColumnIndex("content")));
                commentInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
                commentInfos.add(commentInfo);
                cursor.moveToNext();
            }
            cursor.close();
            return commentInfos;
        } else {
            return commentInfos;
        }
    }
//从数据库查询赞
    private List<Praise> selectPraise(String shuoshuoid) {
        List<Praise> praises = new ArrayList<Praise>();
        Cursor cursor = mDbWrapper.selectPraise(shuoshuoid);
        cursor.moveToFirst();
        if (cursor != null && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Praise praise = new Praise();
                praise.setId(cursor.getString(cursor.getColumnIndex("id")));
                praise.setLinjieQid(cursor.getString(cursor.getColumnIndex("linjieQid")));
                praise.setPraiseID(cursor.getString(cursor.getColumnIndex("praiseid")));
                praise.setPraiseName(cursor.getString(cursor.getColumnIndex("praisename")));
                praises.add(praise);
                cursor.moveToNext();
            }
            cursor.close();
            return praises;
        } else {
            cursor.close();
            return praises;
        }
    }
//传进来 praises ，返回 赞 值。
    private String getPraiseName(List<Praise> praises) {
        // Joins the names with commas and drops the last comma, e.g. names "A" and "B" give "A,B".
        // An empty list gives "".
        String praiseNames = "";
        StringBuffer praiseName = new StringBuffer();

        for (int i = 0; i < praises.size(); i++) {
            praiseName.append(praises.get(i).getPraiseName()).append("、");
            // Only praiseNames is returned; the StringBuffer above with its other separator is not
            // part of the result.
            praiseNames = praiseNames + praises.get(i).getPraiseName() + ",";

        }
        if (praiseNames.length() == 0) {
            return "";
        }
        System.out.println(praiseNames.substring(0, praiseNames.length() - 1) + "   praiseName");
        return praiseNames.substring(0, praiseNames.length() - 1);
    }

    /**
     * Created once per bind with that bind's position and holder, so a click acts on the post the
     * row showed at that bind.
     */
    class OnClickListenerd implements View.OnClickListener {
        private int mposition;
        private ViewHolder holder;
        public OnClickListenerd(int position, ViewHolder holder) {
            mposition = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            System.out.println("position===" + mposition);

            switch (v.getId()) {
                case R.id.popu_praise://点赞
                    // The tag was set to the same position in getView, so this check passes for
                    // views bound together with this listener.
                    if (mposition == Integer.parseInt(v.getTag().toString())) {

                        // Sends the praise and hides the comment panel at once; the praise line
                        // updates later when handler case 2 and then case 5 have run.
                        sendPraise(mposition, holder);
                        notifyDataSetChanged();
                        holder.layout.setVisibility(View.GONE);
                    }
                    break;
                case R.id.popu_comment://评论
                    if (mposition == Integer.parseInt(v.getTag().toString())) {
                        // Toggles the comment panel: GONE or INVISIBLE becomes VISIBLE, VISIBLE
                        // becomes INVISIBLE; the send row is shown on every click.
                        if (holder.layout.getVisibility() == View.GONE || holder.layout.getVisibility() == View.INVISIBLE) {
                            holder.layout.setVisibility(View.VISIBLE);

                        } else {
                            holder.layout.setVisibility(View.INVISIBLE);
                        }

                        holder.sendComment.setVisibility(View.VISIBLE);

                    }
                    break;
                case R.id.friend_circle_zan://按钮
                    if (mposition == Integer.parseInt(v.getTag().toString())) {
                        if (holder.layout.getVisibility() == View.GONE || holder.layout.getVisibility() == View.INVISIBLE) {
                            holder.layout.setVisibility(View.VISIBLE);
                            // Opening the panel from this button also focuses the comment field so
                            // typing can start at once.
                            holder.edtComment.requestFocus();

                        } else {
                            holder.layout.setVisibility(View.INVISIBLE);

                        }
                    }
                    break;
                case R.id.friends_circle_btn_send://提交
                    if (mposition == Integer.parseInt(v.getTag().toString())) {
                        // Emptiness is tested on the trimmed text, but the untrimmed text is sent,
                        // so "  hi " is sent as "  hi ".
                        String comment=holder.edtComment.getText()+"";
                        if (!"".equals(holder.edtComment.getText().toString().trim())) {
                            System.out.println("评论内容  "+holder.edtComment.getText().toString().trim());
                            sendComment(mposition,comment);
                            notifyDataSetChanged();
                            // The field is cleared and the send row hidden before the server
                            // replies; a failed send does not restore the text.
                            holder.edtComment.setText("");
                            holder.sendComment.setVisibility(View.GONE);
                        } else {
                            System.out.println("评论内容  "+holder.edtComment.getText().toString().trim());
                            Toast.makeText(context, "请输入评论内容", Toast.LENGTH_SHORT).show();
                        }

                    }
                    break;

                case R.id.delete://删除按钮
                    // Deletion happens only from the confirm button; cancel just dismisses the
                    // dialog, and the list is not touched.
                    new AlertDialog.Builder(context)
                            .setTitle("确认删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteLinJieShuoshuo(mposition, MainTabActivity.linjieID);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    break;
            }
        }
    }

}
