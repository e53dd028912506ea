/*
 * Shows one post in detail: its author, time, text and photos, its comments and the names of
 * people who liked it, and tells the server the post has been viewed. The post id arrives as the
 * intent extra "id". initEvents starts a background SOAP fetch of the post and reads comments and
 * likes from the local database. It fetches those over SOAP only when the cache holds none. Each
 * worker thread hands its result to the shared handler as a numbered message, so the views are
 * updated on the main thread. Parsed comments and likes are written to the database, so a later
 * visit can use the cache.
 */
package www.weplat.linjie.android.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.testin.agent.TestinAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.LinjieNoteInfoAdapter;
import www.weplat.linjie.android.adapter.NoteGridAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.CommentInfo;
import www.weplat.linjie.android.entity.LinjieNote;
import www.weplat.linjie.android.entity.Praise;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.NoScrollGridView;

public class MyNoteActivity extends BaseActivity implements View.OnClickListener{
	
	ImageView mIvBack,mIvIcon;
	TextView mTvName,mTvTime,mTvContent;
	ListView mLstContent;
	NoScrollGridView mIvPhoto;
	private List<Praise> praises;
	private DBWrapper mDbWrapper;
	/**
	 * The post id from the intent; each of the four SOAP calls below sends it under a different
	 * map key.
	 */
	private String linjieQid;
	private String method_SelectLinjieQInfoByID="SelectLinjieQInfoByID";
	/**
	 * A SOAP action is the namespace plus the method name; the other three calls follow the same
	 * pattern.
	 */
	private String soapAction_SelectLinjieQInfoByID="http://tempuri.org/"+method_SelectLinjieQInfoByID;
	/**每条说说**/
	private LinjieNote linjieNote;
	/**
	 * Action string of the broadcast that modify() sends once the server confirms the status
	 * change.
	 */
	public static final String action = "jason.broadcast.action";
	
	/**
	 * This row is hidden unless at least one liker's name is known.
	 */
	private LinearLayout mLlZanContent;//赞
	private TextView mTvZanName;
	
	private String method_UpdateNewStateByIDList="UpdateNewStateByIDList";
	private String soapAction_UpdateNewStateByIDList="http://tempuri.org/"+method_UpdateNewStateByIDList;
	
	/**
	 * Shared between the cache path in initEvents and handler case 1, which replaces it with the
	 * list parsed from the network.
	 */
	List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
	private String SelectLinJieQComment_method = "SelectLinJieQComment";
	private String SelectLinJieQComment_soap = "http://tempuri.org/"+SelectLinJieQComment_method;
	
	/**获取林说点赞**/
	private String method_GetLinJieQPraise="GetLinJieQPraise";
	private String soapAction_GetLinJieQPraise="http://tempuri.org/"+method_GetLinJieQPraise;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up its views, and initViews must run
		// before initEvents uses them.
		setContentView(R.layout.activity_mynote);
		
		initViews();
		initEvents();
		
	}

	@Override
	protected void initViews() {
		mIvBack=(ImageView)findViewById(R.id.activity_mynote_iv_back);
		mIvIcon = (ImageView) findViewById(R.id.activity_mynote_iv_icon);
		mTvName = (TextView) findViewById(R.id.activity_mynote_tv_name);
		mTvTime = (TextView) findViewById(R.id.activity_mynote_tv_time);
		mTvContent = (TextView) findViewById(R.id.activity_mynote_tv_content);
		mLstContent = (ListView) findViewById(R.id.activity_mynote_lst_comment);
		mIvPhoto = (NoScrollGridView) findViewById(R.id.activity_mynote_iv_gridView);
		mTvZanName = (TextView) findViewById(R.id.activity_mynote_tv_zanname);
		mLlZanContent = (LinearLayout) findViewById(R.id.activity_mynote_ll_zancontent);
		
		mDbWrapper=DBWrapper.getInstance(this);
	}

	@Override
	protected void initEvents() {
		
		// getStringExtra yields null when the extra is absent, and that null is then sent to every
		// web call.
		linjieQid = this.getIntent().getStringExtra("id");
		System.out.println("详情说说id"+linjieQid);
		// This returns at once; the post's fields appear only when message 6 reaches the handler.
		getNoteInfo();
		
		commentInfos= selectComment(linjieQid);
		if (commentInfos!=null) {
			// An empty cache triggers the network request; otherwise the cached comments are shown
			// at once.
			if (commentInfos.size()==0) {
				//去获取网上评论
				getComment();
			}else{
				LinjieNoteInfoAdapter adapter=new LinjieNoteInfoAdapter(this, commentInfos);
				mLstContent.setAdapter(adapter);
			}
			
		}
		
		/*******************点赞**************************/
		praises=selectPraise(linjieQid);
		if (praises!=null) {
			// Likes follow the same cache-first rule; the network path fills the like row later in
			// handler case 5.
			if (praises.size()==0) {
				getLinJieQPraise();
			}else{
				mLlZanContent.setVisibility(View.VISIBLE);
				mTvZanName.setText(getPraiseName(praises)+"觉得赞");
			}
		}
		
		// Sets the adapter with the current list, cached or still empty; handler case 1 replaces
		// it when network comments arrive.
		LinjieNoteInfoAdapter adapter=new LinjieNoteInfoAdapter(this, commentInfos);
		mLstContent.setAdapter(adapter);
		
		mIvBack.setOnClickListener(this);
		
		// Runs in parallel with the fetches above and does not wait for them.
		modifyDynamic();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_mynote_iv_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	//获取说说详情
	private void getNoteInfo(){
		try {
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("linjirQid", linjieQid);
			new Thread(){
				public void run() {
					try {
						// Message 6 is sent only for a non-null response that parses; any
						// exception is printed and the detail views stay empty.
						SoapObject object = WebService.callWebService(method_SelectLinjieQInfoByID, map, soapAction_SelectLinjieQInfoByID);
						
						if (object!=null) {
							linjieNote = parseNoteInfo(object);
							System.out.println(linjieNote.toString()+"  详情ooooo");
							Message msg=new Message();
							msg.what=6;
							msg.obj=linjieNote;
							handler.sendMessage(msg);
						}
					
					} catch (Exception e) {
						System.out.println("说说详情获取异常"+e);
					}
				}
			}.start();
		} catch (Exception e) {
			System.out.println("随笔信息获取失败异常"+e);
		}
		
	}
	
	//解析说说详情
	private LinjieNote parseNoteInfo(SoapObject soapObject) {
		// Walks from the result element to child 1, then child 0, then child 0, which is the first
		// record of the returned data; any other shape throws, and the catch in the worker thread
		// absorbs it.
		SoapObject object1 = (SoapObject) soapObject.getProperty("SelectLinjieQInfoByIDResult");
		SoapObject object2 = (SoapObject)object1.getProperty(1);
		SoapObject object3 = (SoapObject)object2.getProperty(0);
		SoapObject object4 = (SoapObject)object3.getProperty(0);
		LinjieNote linjieNote=new LinjieNote();
		List<String> imageurls=new ArrayList<String>();
		linjieNote.setId(object4.getProperty("ID")+"");
		linjieNote.setLinjieno(object4.getProperty("LinJieNo")+"");
		linjieNote.setName(object4.getProperty("Name")+"");
		linjieNote.setHeadimageurl(object4.getProperty("HeadImgUrl")+"");
		linjieNote.setContent(object4.getProperty("Content")+"");
		
		// ksoap2 renders an empty element as "anyType{}", so that text is mapped to an empty
		// string rather than displayed.
		if ("anyType{}".equals(linjieNote.getContent())) {
			linjieNote.setContent("");
		}
		linjieNote.setCreatetime(object4.getProperty("CreateTime")+"");
		//获取图片
		if (object4.hasProperty("Img1")) {
			imageurls.add(object4.getProperty("Img1")+"");
			System.out.println(object4.getProperty("Img1") +" 图片路径1" );
		}
		if (object4.hasProperty("Img2")) {
			imageurls.add(object4.getProperty("Img2")+"");
			System.out.println(object4.getProperty("Img2")+"  图片路径2");
		}
		if (object4.hasProperty("Img3")) {
			imageurls.add(object4.getProperty("Img3")+"");
			System.out.println(object4.getProperty("Img3")+"  图片路径3");
		}
		if (object4.hasProperty("Img4")) {
			imageurls.add(object4.getProperty("Img4")+"");
			System.out.println(object4.getProperty("Img4")+"  图片路径4");
		}
		if (object4.hasProperty("Img5")) {
			imageurls.add(object4.getProperty("Img5")+"");
			System.out.println(object4.getProperty("Img5")+"  图片路径5");
		}
		if (object4.hasProperty("Img6")) {
			imageurls.add(object4.getProperty("Img6")+"");
			System.out.println(object4.getProperty("Img6")+"  图片路径6");
		}
		linjieNote.setImageurls(imageurls);
		linjieNote.setPlno(object4.getProperty("PLCounts")+"");
		linjieNote.setDzno(object4.getProperty("DZCounts")+"");
		return linjieNote;
	}
	
	//设置说说详情
	private void setData(LinjieNote linjieNote) {
		
		System.out.println("设置数据  "+linjieNote.getDzno() +"---"+linjieNote.getPlno());
		ImageLoader.getInstance().displayImage("http://api.notes-server.example/UploadImg/"+linjieNote.getHeadimageurl(),mIvIcon);
		mTvName.setText(linjieNote.getName());
		// Keeps only the text before the first dot, so "10:05:30.250" becomes "10:05:30" before
		// ComputationTime formats it.
		String time=linjieNote.getCreatetime().split("\\.")[0];
		
		WebService service = new WebService();
		mTvTime.setText(service.ComputationTime(time));

		mTvContent.setText(linjieNote.getContent());
		// The grid is hidden when there are no photos, so an empty grid takes no space.
		if (linjieNote.getImageurls().size()>0) {
			mIvPhoto.setVisibility(View.VISIBLE);
			mIvPhoto.setAdapter(new NoteGridAdapter(linjieNote.getImageurls(),this));
			mIvPhoto.setOnItemClickListener(new GridOnItemClickedListener(linjieNote));
		}else{
			mIvPhoto.setVisibility(View.GONE);
		}
		
	}
	
	//点击 图片
	class GridOnItemClickedListener implements AdapterView.OnItemClickListener{ 
		
		LinjieNote linjieNote;  
		public GridOnItemClickedListener(LinjieNote linjieNote) {  
	        this.linjieNote=linjieNote;  
	    }

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			ArrayList<String> imageUrls = new ArrayList<String>(); // 图片资源URL地址
			// The cast relies on parseNoteInfo having stored an ArrayList, which is also what the
			// intent extra carries.
			imageUrls = (ArrayList<String>) linjieNote.getImageurls();
			//跳转到图片浏览页面
            Intent intent = new Intent(MyNoteActivity.this, ImagePagerActivity.class);
            intent.putExtra("image_urls", imageUrls);
            // The grid order equals the list order, so the pager opens at the tapped photo.
            intent.putExtra("image_index", position);
            
            startActivity(intent);
		}  
	}
	
	//查评论
	private List<CommentInfo> selectComment(String shuoshuoid) {
		List<CommentInfo> commentInfos = new ArrayList<CommentInfo>();
		Cursor cursor=mDbWrapper.selectComment(shuoshuoid);
			cursor.moveToFirst();
			if (cursor!=null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					{
						CommentInfo commentInfo=new CommentInfo();
						commentInfo.setShuoshuoid(cursor.getString(cursor.getColumnIndex("targetid")));
						commentInfo.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
						commentInfo.setComment(cursor.getString(cursor.getColumnIndex("content")));
						commentInfo.setTime(cursor.getString(cursor.getColumnIndex("time")));
						commentInfos.add(commentInfo);
						cursor.moveToNext();
					}
					
				}
				// The cursor is closed once every row has been copied.
				cursor.close();
				return commentInfos;
			}
		return commentInfos;
	}

	//查点赞
	private  List<Praise> selectPraise(String  shuoshuoid) {
		List<Praise> praises = new ArrayList<Praise>();
		Cursor cursor=mDbWrapper.selectPraise(shuoshuoid);
		cursor.moveToFirst();
		if (cursor!=null && cursor.getCount()>0) {
			
			for (int i = 0; i < cursor.getCount(); i++) {
				{
					Praise praise=new Praise();
					praise.setId(cursor.getString(cursor.getColumnIndex("id")));
					praise.setLinjieQid(cursor.getString(cursor.getColumnIndex("linjieQid")));
					praise.setPraiseID(cursor.getString(cursor.getColumnIndex("praiseid")));
					praise.setPraiseName(cursor.getString(cursor.getColumnIndex("praisename")));
					praises.add(praise);
					cursor.moveToNext();
				}
				
			}
			cursor.close();
			return praises;
		}
	cursor.close();
	return praises;
}
	/*****************评论**************/
	private void getComment(){
			try{
			final Map <String, Object> map = new HashMap<String, Object> ();
			map.put("linjieQid", linjieQid);
			new Thread( ) {
				public void run ( ) {
					 // Message 1 is sent only for a non-null response, so after a failed call the
					 // comment list keeps what initEvents set.
					 SoapObject object = WebService.callWebService(SelectLinJieQComment_method, map, SelectLinJieQComment_soap);
					 System.out.println(object+"  获取随笔评论");
					 if (object!=null) {
						Message msg=new Message();
						msg.what=1;
						msg.obj=object;
						handler.sendMessage(msg);
					}
				};
			}.start();
			}catch(Exception e){
				TestinAgent.uploadException(this,"linyouquan     getComment", e);
			}
		}
	
	//解析评论
	private List<CommentInfo> parseComment(SoapObject object){
		List<CommentInfo> commentInfos=null;
		try {
			commentInfos= new ArrayList<CommentInfo>();
			SoapObject object1 = (SoapObject)object.getProperty("SelectLinJieQCommentResult");
			SoapObject object2 = (SoapObject)object1.getProperty(1);
			if (!"anyType{}".equals(object2.toString())) {
				SoapObject object3 = (SoapObject)object2.getProperty(0);
				for (int i = 0; i < object3.getPropertyCount(); i++) {
					SoapObject object4 = (SoapObject)object3.getProperty(i);
					System.out.println(object4+"  object5");
					CommentInfo commentInfo=new CommentInfo();
					commentInfo.setComment(object4.getProperty("Content")+"");
					if ("anyType{}".equals(commentInfo.getComment())) {
						commentInfo.setComment("");
					}
					commentInfo.setLinjieid(object4.getProperty("CommentID")+"");
					commentInfo.setNickname(object4.getProperty("CommentName")+"");
					commentInfo.setTime(object4.getProperty("CommentTime")+"");
					commentInfo.setShuoshuoid(object4.getProperty("LinJieQID")+"");
					commentInfo.setImageurl(object4.getProperty("HeadImg")+"");
					commentInfos.add(commentInfo);
					// Each comment is cached as soon as it is parsed, so the next visit skips the
					// network.
					mDbWrapper.insertComment(commentInfo);
				}
				return commentInfos;
			}
		} catch (Exception e) {
		}
        return commentInfos;
		
	}
	
	/**
	 * Created during construction, so it handles messages on the main thread. Codes: 1 = comment
	 * response, 5 = like response, 6 = parsed post, 7 = server confirmed the status change.
	 */
	Handler handler=new Handler(){
		private LinjieNote linjieNote;

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				try {
					
					SoapObject object_comment=(SoapObject) msg.obj;
					int position_comment=msg.arg1;
					System.out.println(position_comment+"  position_comment  ");
					if (object_comment!=null) {
						// Replaces the shared list, then rebinds the adapter below even when the
						// response was null.
						commentInfos= parseComment(object_comment);
						for (int i = 0; i < commentInfos.size(); i++) {
							System.out.println(" 每条评论信息 "+commentInfos.get(i).toString());
						}
					}
					LinjieNoteInfoAdapter adapter=new LinjieNoteInfoAdapter(MyNoteActivity.this, commentInfos);
					mLstContent.setAdapter(adapter);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case 5:
				
				SoapObject object_getPraise=(SoapObject) msg.obj;
				if (object_getPraise!=null) {
					// Overwrites the field that initEvents filled from the cache.
					praises=parsePraise(object_getPraise);
				
						try {
							for (int j = 0; j < praises.size(); j++) {
								System.out.println(" 每条点赞信息 "+praises.get(j).toString());
							}
						
						//判断list数量 为0 不显示，否者显示
						if (praises.size()==0) {
							mLlZanContent.setVisibility(View.GONE);
						}else{
							mLlZanContent.setVisibility(View.VISIBLE);
							mTvZanName.setText(getPraiseName(praises)+"觉得赞");
						}
						} catch (Exception e) {
							System.out.println("点赞信息异常"+e);
						}
					
				}
				
				break;
				
			// The post was already parsed on the worker thread, so only the views are filled here.
			case 6:
				linjieNote=(LinjieNote) msg.obj;
				setData(linjieNote);
				break;
				
			case 7:
				modify();
				break;
			}
		};
	};	
	//获取点赞人名
	private String getPraiseName(List <Praise> praises ) {
			String praiseName = "";
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < praises.size(); i++) {
				buffer.append(praises.get(i).getPraiseName()+"、");
				praiseName+=praises.get(i).getPraiseName()+",";
			}
			System.out.println(praiseName.substring(0,praiseName.length()-1)+"   praiseName");
		return praiseName.substring(0,praiseName.length()-1);
	}
	//修改动态状态
	private void modifyDynamic(){
		Map <String, Object> map = new HashMap<String, Object> ();
		map.put("IDLits", linjieQid);
		new Thread ( ) {
			public void run ( ) {
				SoapObject object = WebService.callWebService(method_UpdateNewStateByIDList,map, soapAction_UpdateNewStateByIDList);
				System.out.println("修改动态状态" + object);
				if (object!=null) {
					String result = object.getProperty("UpdateNewStateByIDListResult").toString();
					System.out.println("修改动态状态" + result);
				if ("1".equals(result)) {
					handler.sendEmptyMessage(7);
				}
				}
			};
		}.start();
	}
	//发送动态状态已修改的广播
	private void modify(){
		Intent intent = new Intent(action);
    	intent.putExtra("data", "yes i am data");
    	sendBroadcast(intent);
	}
	//获取点赞
	private void getLinJieQPraise(){
		Map <String, Object> map = new HashMap<String, Object> ();
		map.put("LinJieQID", linjieQid);
		new Thread ( ) {
			public void run ( ) {
				 SoapObject object = WebService.callWebService(method_GetLinJieQPraise, map, soapAction_GetLinJieQPraise);
				Message msg=new Message();
				msg.what=5;
				msg.obj=object;
				handler.sendMessage(msg);
			};
		}.start();
	}
	//解析点赞
	private List<Praise> parsePraise(SoapObject soapObject){
		List<Praise> praises = new ArrayList<Praise>();
		SoapObject object1 = (SoapObject)soapObject.getProperty("GetLinJieQPraiseResult");
		SoapObject object2 = (SoapObject)object1.getProperty(1);
		if (!"anyType{}".equals(object2.toString())) {
			SoapObject object3 = (SoapObject)object2.getProperty(0);
			for (int i = 0; i < object3.getPropertyCount(); i++) {
				 SoapObject object4 = (SoapObject)object3.getProperty(i);
				 System.out.println(object4+"   点赞  item");
				Praise praise=new Praise();
				praise.setId(object4.getProperty("ID")+"");
				praise.setLinjieQid(object4.getProperty("LinJieQID")+"");
				praise.setPraiseID(object4.getProperty("PraiseID")+"");
				praise.setPraiseName(object4.getProperty("PraiseName")+"");
				praises.add(praise);
				mDbWrapper.insertPraise(praise);
				
			}
			return praises;
		}
		return praises;
	}
}
