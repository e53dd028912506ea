/*
 * Shows the signed-in user's friend list in a pull-to-refresh list, taking it from the local
 * "haoyou" table when rows exist for the current linjieID, or else from the selectFriend web
 * service. Remote results come back on an AsyncTask, which hands the SoapObject to the main-thread
 * handler. The handler clears the shared friendd list, parses the rows into Friend objects and
 * rewrites the table for this user. onPostExecute then wraps friendd in a new NearByHaoyouAdapter.
 * A pull refresh first reports the current location, then runs the same query and parse path.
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
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.OtherProfileSuibiActivity;
import www.weplat.linjie.android.activity.maintabs.MainTabActivity;
import www.weplat.linjie.android.adapter.NearByHaoyouAdapter;
import www.weplat.linjie.android.db.DBWrapper;
import www.weplat.linjie.android.entity.Friend;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

/**
 * The fragment listens to its own list for item taps, pull-to-refresh and refresh cancel;
 * initEvents wires all three.
 */
public class HaoyouFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

    private MoMoRefreshListView mMmrlvList;
    Context context = null;
    /**
     * Written by whichever background task ran last, and passed to the handler through Message.obj
     * rather than read back from this field.
     */
    SoapObject resultObject = null;
    protected String LiejieNo;
    Map<String, Object> mMap;
    DBWrapper dbWrapper;
    
    /**
     * The web service operation name, paired with the SOAP action below in every callWebService
     * call here.
     */
    private final String METHOD_NAME_SelectFriend = "selectFriend";
	private final String SOAP_ACTION_SelectFriend = "http://tempuri.org/selectFriend";
    
    public HaoyouFragment() {
    }


    public HaoyouFragment(BaseApplication application, Activity activity, Context context) {
        super(application, activity, context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Kept so code that runs later still has the hosting activity.
    	context = getActivity();  	
    }
    private NearByHaoyouAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_nearbypeople, container, false);
        //调用getInstance()方法获取DBWrapper实例
        dbWrapper = DBWrapper.getInstance(getActivity());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        mMmrlvList = (MoMoRefreshListView) findViewById(R.id.nearby_people_mmrlv_list);
        // friendd is the single list shared by getDis, getData and the adapters, so it must exist
        // before init fills it.
        friendd = new ArrayList<Friend>();
    }
    private List<Friend> friendd = null;
    
    //解析好友数据并存入列表和数据库
    public void getData(SoapObject objData) {
    	//清空表
    	dbWrapper.deletefriendData("haoyou",MainTabActivity.linjieID);
		// The result holds two parts; property 1 carries the data, and its property 0 is the table
		// whose children are the friend rows.
		SoapObject DS = (SoapObject) objData.getProperty("selectFriendResult");
		SoapObject DataS = (SoapObject) DS.getProperty(1);
		// ksoap2 prints an empty element as "anyType{}", so this check skips parsing when the
		// server returned no rows.
		if (!"anyType{}".equals(DataS.toString())) {
			SoapObject Table = (SoapObject) DataS.getProperty(0);
			for (int j=0;j<Table.getPropertyCount();j++) {
				SoapObject table = (SoapObject) Table.getProperty(j);
				if (table != null) {	
					Friend friend = new Friend();
			    	// A distance of exactly "0" is stored as "0.01".
			    	if("0".equals(table.getProperty("Juli").toString())){
			    		friend.setJuli("0.01");
			    	}else {
			    		friend.setJuli(table.getProperty("Juli").toString());
					}				
			    	friend.setLastUpdateTimeMinutes(table.getProperty("LastUpdateTimeMinutes").toString());
					friend.setLastUpdateTimeDays(table.getProperty("LastUpdateTimeDays").toString());
					friend.setLastUpdateTimeHours(table.getProperty("LastUpdateTimeHours").toString());
					friend.setAge(table.getProperty("Age").toString());
					// A missing Sex falls back to "男", while a missing nickname or signature
					// becomes an empty string.
					if (!"anyType{}".equals(table.getProperty("Sex").toString())) {
		    			friend.setSex(table.getProperty("Sex").toString());
		    		}else {
		    			friend.setSex("男");
		    		}
					if (!"anyType{}".equals(table.getProperty("Nickname").toString())) {
						friend.setNickname(table.getProperty("Nickname").toString());
		    		}else {
		    			friend.setNickname("");
		    		}
					if (!"anyType{}".equals(table.getProperty("Signature").toString())) {
						friend.setSignature(table.getProperty("Signature").toString());
		    		}else {
		    			friend.setSignature("");
		    		}
					// Picks the coarsest non-zero unit. Days "0" and hours "3" give "3小时". Days
					// "0", hours "0" and minutes "15" give "15分钟". Days "2" gives "2天". All zeros
					// give "0分钟".
					if("0".equals(table.getProperty("LastUpdateTimeDays").toString())&&!"0".equals(table.getProperty("LastUpdateTimeHours").toString())){
						friend.setUpdateTime(table.getProperty("LastUpdateTimeHours").toString()+"小时");
			    	}else if ("0".equals(table.getProperty("LastUpdateTimeDays").toString())&&"0".equals(table.getProperty("LastUpdateTimeHours").toString())&&!"0".equals(table.getProperty("LastUpdateTimeMinutes").toString())) {
			    		friend.setUpdateTime(table.getProperty("LastUpdateTimeMinutes").toString()+"分钟");
					}else if (!"0".equals(table.getProperty("LastUpdateTimeDays").toString())) {
						friend.setUpdateTime(table.getProperty("LastUpdateTimeDays").toString()+"天");
					}else {
						friend.setUpdateTime("0分钟");
					}		
					// The owner is the signed-in user's id, and the friend's own id comes from the
					// row's LiejieNo.
					friend.setLiejieNo(MainTabActivity.linjieID);
					friend.setFriendlinjie(table.getProperty("LiejieNo").toString());
					friend.setImageUrl(table.getProperty("ImgUrl").toString());
					friendd.add(friend);
				}
			}		
		}
		// Stores the whole of friendd, which the handler empties just before calling here, so only
		// this response is saved.
		insertData(friendd);
	}
    /**
     * Inserts each Friend as its own row in "haoyou" through DBWrapper, in list order.
     */
    public void insertData(List<Friend> friendd) {
		Friend friend = new Friend();
			for (int i = 0; i < friendd.size(); i++) {
				friend = friendd.get(i);
				//调用DBWrapper封装好的方法向数据库添加数据
				dbWrapper.insertDatafriend("haoyou", friend);
			}
	}

    
    @Override
    protected void initEvents() {
        mMmrlvList.setOnItemClickListener(this);
        mMmrlvList.setOnRefreshListener(this);
        mMmrlvList.setOnCancelListener(this);
    }

    @Override
    protected void init() {
    	// The cursor is used only for its row count and is closed at once; getDis opens a fresh
    	// one to read the rows.
    	Cursor countCursor = dbWrapper.selectUsers("haoyou",MainTabActivity.linjieID);
    	int count = countCursor.getCount();
    	countCursor.close();
    	// Any cached row means no network call on first show; only an empty cache triggers
    	// getPeoples.
    	if (count!=0) {
    		getDis();
		}else {
			getPeoples();
		}
    	
    }
    /**
     * Rebuilds Friend objects from the cached columns and then binds the adapter directly, with no
     * background task.
     */
    public void getDis(){
    	Cursor cursor = dbWrapper.selectUsers("haoyou",MainTabActivity.linjieID);
        if (cursor != null) {
            // The loop runs getCount() times and advances the cursor once per pass, so each row is
            // read exactly once.
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
    			Friend friend = new Friend();
    	    	String id = cursor.getString(cursor.getColumnIndex("friend_linjieid"));
    	    	friend.setFriendlinjie(id);
    	    	String name = cursor.getString(cursor.getColumnIndex("nick_name"));
    	    	friend.setNickname(name);
    	    	String juli = cursor.getString(cursor.getColumnIndex("juli"));
    	    	friend.setJuli(juli);
    	    	String age = cursor.getString(cursor.getColumnIndex("age"));
    	    	friend.setAge(age);
    	    	String sex = cursor.getString(cursor.getColumnIndex("sex"));
    	    	friend.setSex(sex);
    	    	String sign = cursor.getString(cursor.getColumnIndex("signature"));
    	    	friend.setSignature(sign);
    	    	String lastupdateminutes = cursor.getString(cursor.getColumnIndex("lastupdateminutes"));
				friend.setLastUpdateTimeMinutes(lastupdateminutes);
				String lastupdatedays = cursor.getString(cursor.getColumnIndex("lastupdatedays"));
				friend.setLastUpdateTimeDays(lastupdatedays);
				String lastupdatehours = cursor.getString(cursor.getColumnIndex("lastupdatehours"));
				friend.setLastUpdateTimeHours(lastupdatehours);
				//时间转化
				if("0".equals(lastupdatedays)&&!"0".equals(lastupdatehours)){
					friend.setUpdateTime(lastupdatehours+"小时");
		    	}else if ("0".equals(lastupdatedays)&&"0".equals(lastupdatehours)&&!"0".equals(lastupdateminutes)) {
		    		friend.setUpdateTime(lastupdateminutes+"分钟");
				}else if (!"0".equals(lastupdatedays)) {
					friend.setUpdateTime(lastupdatedays+"天");
				}else {
					friend.setUpdateTime("0分钟");
				}	
    	        String url = cursor.getString(cursor.getColumnIndex("imageurl"));
    	        friend.setImageUrl(url);
    	    	friendd.add(friend);
    	        cursor.moveToNext();//cursor的指针向下移动一位
    	}
            cursor.close();
    	}  	
    	// Appends to friendd, which init leaves as created by initViews.
    	adapter = new NearByHaoyouAdapter(getActivity(), friendd);
        mMmrlvList.setAdapter(adapter);
		
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    	// The row id from the adapter view decides the uid extra below.
    	int num = (int)id;
    	
    	Friend friend = (Friend) parent.getAdapter().getItem(position);
    	
    	if(friend != null){
    		 String uid = null;
             String avatar = null;
             // Rows with an id above 3 get uid "momo_p_other"; all others pass a null uid.
             if(num>3){
       	     uid = "momo_p_other";
             }
             Intent intent =new Intent(getActivity(), OtherProfileSuibiActivity.class);
             intent.putExtra("uid",uid);
             intent.putExtra("name", friend.getNickname());
             // avatar is always null here; the image is passed instead through the imageurl extra.
             intent.putExtra("avatar", avatar);
             intent.putExtra("linjieID", friend.getFriendlinjie());
             intent.putExtra("juli", friend.getJuli());
             intent.putExtra("sex", friend.getSex());
             intent.putExtra("age", friend.getAge());
             intent.putExtra("time", friend.getUpdateTime());
             intent.putExtra("sign", friend.getSignature());
             intent.putExtra("imageurl", friend.getImageUrl());
             startActivity(intent);
    	}
        
    }

    /**
     * Used when there is no cache: fetches friends off the UI thread and shows a toast on any
     * failure.
     */
    private void getPeoples() {   	
        final Map<String, Object> map = new HashMap<String, Object>();
        putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The request map is filled on the UI thread before doInBackground reads it.
                map.put("linjieNo",MainTabActivity.linjieID);
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                	resultObject = WebService.callWebService(METHOD_NAME_SelectFriend, map,SOAP_ACTION_SelectFriend);
    				if (resultObject != null) {
    					Message msg = new Message();
						msg.what = 1;
						msg.obj = resultObject;
						// The message is queued before the task returns, so the handler fills
						// friendd before onPostExecute builds the adapter. The sleep adds a
						// further two seconds.
						handler.sendMessage(msg);
                		Thread.sleep(2000);
                		return true;
    				}else {
						return false;
					}
                } catch (Exception e) {
                }
                // Any exception lands here and yields null, which onPostExecute treats the same as
                // false.
                return null;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Checks for null before unboxing, because a failed call returns null rather than
                // false.
                if (result != null && result) {
                	adapter = new NearByHaoyouAdapter(getActivity(), friendd);
                    mMmrlvList.setAdapter(adapter);
                } else {
                    showCustomToast("数据加载失败...");
                }
            }
        });
        


    }
    
    Handler mHandler = new Handler();
    /**
     * Runs on the thread that created the fragment. What 1 is the only case; it carries the
     * SoapObject from either task.
     */
    Handler handler = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            switch (msg.what) {
			case 1:
				// Emptied first so the parse replaces the list rather than appending to the
				// previous load.
				friendd.clear();
				SoapObject obj = (SoapObject) msg.obj;					
				if (obj != null) {
					getData(obj);
				}else {
					showCustomToast("网络异常，请稍后再试");
				}
				// Re-binds any adapter that already exists; on the first load adapter is still
				// null until onPostExecute creates it.
				if (adapter != null) {
					mMmrlvList.setAdapter(adapter);
				}
				break;

			default:
				break;
			}
        };  
    }; 
    
   

    @Override
    public void onRefresh() {
		// The map is built on the UI thread before the task starts, unlike getPeoples, which fills
		// it in onPreExecute.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("linjieNo",MainTabActivity.linjieID);
    	putAsyncTask(new AsyncTask<Void, Void, Boolean>() {
    		
        	@Override
        	protected Boolean doInBackground(Void... params) {
        		try {
        			// Starts location updates and sends the last known coordinates for this user
        			// before querying, so distances reflect the current position.
        			BaseApplication.mLocationClient.start();
        			WebService utility = new WebService();
        			utility.SetLocationTime(BaseApplication.mLongitude, BaseApplication.mLatitude,MainTabActivity.linjieID);
        			resultObject = WebService.callWebService(METHOD_NAME_SelectFriend, map,SOAP_ACTION_SelectFriend);
    				if (resultObject != null) {
    					Message msg = new Message();
						msg.what = 1;
						msg.obj = resultObject;
						handler.sendMessage(msg);
                		Thread.sleep(2000);
                		return true;
    				}else {
						return false;
					}
        			
                } catch (InterruptedException e) {
                }
        		return null;
			}    		    		
    			@Override
    			protected void onPostExecute(Boolean result) {
    				super.onPostExecute(result);
    				// On success a new adapter wraps the list the handler just refilled; otherwise
    				// the update-failed toast appears.
    				if(result){
    					adapter = new NearByHaoyouAdapter(getActivity(), friendd);
    					mMmrlvList.setAdapter(adapter);
    				}else{
    					showCustomToast("更新失败...");
    				}
    				// Called on success and failure alike, so the list header always leaves the
    				// refreshing state.
    				mMmrlvList.onRefreshComplete();
    			}
        });

    }

    @Override
    public void onCancel() {
        // 要先cancel掉异步任务，再关闭刷新
        clearAsyncTask();
        mMmrlvList.onRefreshComplete();
    }

    
   
    /**
     * Delegates to the list so it shows its refresh header; the refresh itself arrives through
     * onRefresh.
     */
    public void onManualRefresh() {
    	mMmrlvList.onManualRefresh();
    }

    
    
	
}
