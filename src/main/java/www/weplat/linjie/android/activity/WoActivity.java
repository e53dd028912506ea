/*
 * Loads and lists the posts of the user whose linjieID arrives in the launching intent.
 * getShuoshuo calls the SelectUserLinjieQ SOAP method on a new thread and posts the SoapObject to
 * handler. On the main thread, handler clears the list, parses rows with getShuocomment and sets a
 * new Linyouquan adapter. The item click listeners only print the tapped row's view.
 */
package www.weplat.linjie.android.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.Linyouquan;
import www.weplat.linjie.android.entity.Shuoshuo;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class WoActivity extends Activity implements AdapterView.OnItemClickListener,MoMoRefreshListView.OnCancelListener {
	
	/**
	 * The list view, assigned in initViews after the background request has started.
	 */
	private MoMoRefreshListView mMmrlvList;
	 Context context=null;

	 
	 
	 /* 
		 * 回邻圈用到的字段
		 */
		//邻接号
		protected String LiejieNo;
		private String  linjieID;
		//加载说说数据时候的方法名和地址
		private String  method_SelectLinjieQFriend="SelectUserLinjieQ";
		private String  soap_SelectLinjieQFriend="http://tempuri.org/"+method_SelectLinjieQFriend;
	
		// 说说List
	 	private List<Shuoshuo>  list = new ArrayList<Shuoshuo>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_nearbypeople);
		
		context=this;
		
		
		initViews();
		
		
	}

	
	/**
	 * 初始化控件 和设置
	 */
	
	private void initViews()
	{
		// Starting the request before findViewById still works, because the reply is handled
		// through the main-thread queue only after onCreate returns, when mMmrlvList is set.
		getShuoshuo();
		mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
		
		mMmrlvList.setOnItemClickListener(this);
		mMmrlvList.setOnItemLongClickListener(new Onitemclick());
		// This second setOnItemClickListener replaces the one set above, so taps reach
		// Onitemclicker.
		mMmrlvList.setOnItemClickListener(new Onitemclicker());

	}

	
	Handler handler=new Handler(){
      @Override
      public void handleMessage(android.os.Message msg) {
			SoapObject soap=(SoapObject) msg.obj;
			// The SOAP call gives null on failure, in which case the list and adapter stay as they
			// were.
			if (soap!=null) {
				list.clear();
				getShuocomment(soap);
				Linyouquan	adapter=new Linyouquan(list, context);
				mMmrlvList.setAdapter(adapter);
			}
	}
	};
	/**
	 * 调用webservice获取说说信息
	 */
	
	private void getShuoshuo(){
		// If the extra is absent, linjieID is null and is sent that way as linjieNo.
		linjieID=getIntent().getStringExtra("linjieID");
		//使用linjieNo加载获取邻接信息
		Map<String, Object> pro=new HashMap<String, Object>();
		 pro.put("linjieNo", linjieID);
		new Thread(){
			@Override
			public void run() {
				SoapObject soap3=WebService.callWebService(method_SelectLinjieQFriend, pro, soap_SelectLinjieQFriend);
				Message msg = new Message();
				msg.obj=soap3;
				handler.sendMessage(msg);
			}
		}.start();
		
	}




	
	
	@Override
	public void onCancel()
	{
		
	}

	/**
	 * 解析说说数据
	 */
	public void getShuocomment(SoapObject soap){
		
		// Expected reply shape: the result object's property 1 prints as "anyType{}" when there
		// are no posts; otherwise its property 0 holds one SoapObject per post.
		SoapObject sup2=(SoapObject) soap.getProperty("SelectUserLinjieQResult");
		SoapObject soap3=(SoapObject) sup2.getProperty(1);
		
		if (!"anyType{}".equals(soap3.toString())) {
			soap3=(SoapObject) soap3.getProperty(0);
			for (int i = 0; i < soap3.getPropertyCount(); i++) {
				// A row that fails to parse is skipped while the remaining rows are still added.
				try{
					SoapObject soap4=(SoapObject) soap3.getProperty(i);
					
					Shuoshuo	 comment= new Shuoshuo();
					// Concatenating with "" turns each property value into its string form for the
					// Shuoshuo setters.
					comment.setId(soap4.getProperty("ID")+"");
					comment.setLinjieid(soap4.getProperty("LinJieNo")+"");
					comment.setName(soap4.getProperty("Name")+"");
					comment.setHeadimageurl(soap4.getProperty("HeadImgUrl")+"");
					comment.setContent(soap4.getProperty("Content")+"");
					comment.setCreatetime(soap4.getProperty("CreateTime")+"");
					list.add(comment);
			
				}catch (Exception e) {
					e.printStackTrace();
					
				}
				}
		}
	}
	
	//short click
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		
		// Passing null as convertView makes the adapter build a fresh view just for this log line.
		View dd=parent.getAdapter().getView(position, null, null);
		System.out.println(dd+"linyoufragment  onItemClick");
	}
	
    //long click
	class Onitemclick implements AdapterView.OnItemLongClickListener{

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			View dd=parent.getAdapter().getView(position, null, null);
			System.out.println(dd+"linyoufragment  onItemClick");
			// Returning false leaves the long press unconsumed.
			return false;
		}
		
	}
		
	//click
		class Onitemclicker implements AdapterView.OnItemClickListener{
	
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			View dd=parent.getAdapter().getView(position, null, null);
			System.out.println(dd+"linyoufragment  Onitemclicker");
		}
			
	}

	
	
	
	
	
	
}
