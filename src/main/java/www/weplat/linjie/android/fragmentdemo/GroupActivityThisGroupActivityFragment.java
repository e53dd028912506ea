/*
 * Loads one group's activities from a SOAP service and lists them under a header that offers to
 * create an activity. initViews adds the header, wires its link and item clicks, then calls
 * getGroupActivity. That method's background task calls WebService.callWebActivity and posts the
 * reply to handler, where parseGroupActivityResult turns each returned row into a
 * GroupActivityEntity in groupActivityList. onPostExecute then attaches a new adapter over that
 * list and ends the refresh animation. The list is only ever appended to.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.adapter.GroupActivityAdapter;
import www.weplat.linjie.android.entity.GroupActivityEntity;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class GroupActivityThisGroupActivityFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, MoMoRefreshListView.OnCancelListener {
	//分页控件
	private MoMoRefreshListView mMmrlvList;
	//适配器
	private GroupActivityAdapter adapter;
	//活动
	private GroupActivityEntity groupActivity;

	LayoutInflater inflater;    //获取LayoutInflater实例
	//加载提示框
	View loading;

	//无活动提醒
	/** 无活动提示框 */
	private RelativeLayout rlNoActivity;
	/**
	 * 无活动提示文本框
	 */
	private TextView tvHint;
	/**
	 * 去创建活动文本框
	 */
	private TextView tvCreateActivity;

	//初始化全局上下文(Activity)对象
	Context context = null;

	private String FLAG="1";
	/**
	 * 异步的标志位
	 */
	private int FlagRefreshed=0;;//0为初始化

	//调用的方法
	private String method_ActivityListInfoByGroupID="ActivityListInfoByGroupID";
	//命名空间//拼接
	private String soapAction_ActivityListInfoByGroupID = "http://Activity.org/" +method_ActivityListInfoByGroupID;
	
	/**
	 * 活动List
	 */
	private List<GroupActivityEntity> groupActivityList = new ArrayList<GroupActivityEntity>();;

	//无参数的构造方法
	public GroupActivityThisGroupActivityFragment() {
	};

	//带参数的构造方法
	public GroupActivityThisGroupActivityFragment(BaseApplication application,
												  Activity mActivity, Context mContext) {
		super(application, mActivity,mContext);

	}

	//重写父控件的OnCreate()方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	//重写父类的OnCreateView()方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// 引入layout(布局)======================
		mView = inflater.inflate(R.layout.fragment_linyou, container, false);
		adapter = new GroupActivityAdapter(getActivity(), groupActivityList);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	protected void initViews() {
		mMmrlvList =(MoMoRefreshListView) findViewById(R.id.linyou_mmrlv_list);

		inflater = getActivity().getLayoutInflater();



		// 给listview添加头部无活动提示
		View mHeader = inflater
				.inflate(R.layout.item_groupactivity_noactivity, null);

		rlNoActivity = (RelativeLayout) mHeader
				.findViewById(R.id.item_group_activity_noactivity_rl);

		// The header is added before getGroupActivity's task sets any adapter, so it comes ahead
		// of the activity rows.
		mMmrlvList.addHeaderView(mHeader);



		// 无活动时的创建活动入口
		tvHint = (TextView) findViewById(R.id.group_noactivity_tv_show);
		tvCreateActivity = (TextView) findViewById(R.id.group_noactivity_tv_click);
		// One tap shows a toast, rewrites the hint and hides the link, so the link cannot be
		// tapped again.
		tvCreateActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomToast("跳转到创建活动界面");
				tvHint.setText("本群暂无活动，更多精彩等你发现");
				tvCreateActivity.setVisibility(View.GONE);
			}
		});


		mMmrlvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Positions count header rows. Only positions above 1 give a toast, numbered
				// position minus 1, so position 2 reports item 1 and positions 0 and 1 report
				// nothing.
				if(position>1){
					//减去头部视图的偏移
					showCustomToast("点击了第"+(position-1)+"条");
				}
			}
		});

		//请求数据
		getGroupActivity();

	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void init() {

	}


	/**
	 * 取消刷新
	 */
	@Override
	public void onCancel() {
		//停下异步
		clearAsyncTask();
		//刷新动画结束
		mMmrlvList.onRefreshComplete();

	}


	/**异步请求群活动数据*/
	public void getGroupActivity()	{

		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			// 群编号（硬编码）
			private int groupId=96;
			// 滚动底部编号（硬编码）
			private int bottomId = 10000000;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// Returns true when the service answered, false when callWebActivity gave null,
				// and null when anything threw.
				try{

					Boolean result=false;


					Map<String, Object> map = new HashMap<String, Object>();
					map.put("GroupID",groupId);
					map.put("num", 10);
					map.put("BottomID", bottomId);

					// 调取接口，返回数据
					SoapObject rpc = WebService.callWebActivity(
							method_ActivityListInfoByGroupID, map, soapAction_ActivityListInfoByGroupID);

					if (rpc != null) {
						// 信息传递
						Message msg = new Message();
						msg.what = 1;
						msg.obj = rpc;
						// The SoapObject is posted rather than parsed here, so
						// parseGroupActivityResult runs on the handler's thread. The message is
						// queued before this method returns, ahead of the task's own result, so on
						// the main looper the list is filled before onPostExecute builds the
						// adapter.
						handler.sendMessage(msg);

						// 初始化ListView
						result = true;
					}



					return result;

				}catch(Exception e){
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);

				// 反序列化组建Adapter
				// 初始化ListView
				if (Boolean.TRUE.equals(result)) {
					try {
						adapter = new GroupActivityAdapter(getActivity(),
								groupActivityList);
						mMmrlvList.setAdapter(adapter);
					} catch (Exception e) {
						System.out.println("加载群活动异常"+e);
					}
				}
				mMmrlvList.onRefreshComplete();
			}
		});
	}


	//在主线程中解析接口返回结果
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 1, sent by doInBackground, carries a SoapObject; other codes are
			// ignored.
			switch (msg.what) {
				case 1:

					/*
					 * 当返回的时候调用
					 */
					SoapObject rpc = (SoapObject) msg.obj;
					parseGroupActivityResult(rpc);

					break;

				default:
					break;
			}

		}
	};



	/**
	 * 解析群活动接口
	 * @param rpc
	 */
	public void parseGroupActivityResult(SoapObject rpc){

		try {


			// The payload sits under ActivityListInfoByGroupIDResult. The child at index 1 is read
			// next, and when it is not empty its child at index 0 holds one SoapObject per
			// activity.
			SoapObject resultsList =(SoapObject) rpc.getProperty("ActivityListInfoByGroupIDResult");//获取返回

			SoapObject resultsList0=(SoapObject)resultsList.getProperty(1);


			// ksoap2 prints an empty complex element as anyType{}, so this branch adds no rows and
			// the list keeps what it already held.
			if("anyType{}".equals(resultsList0.toString())){
				//如果本群暂时无活动

			}else {

				SoapObject resultsList1 =(SoapObject)resultsList0.getProperty(0);


				//遍历
				for (int i = 0; i < resultsList1.getPropertyCount(); i++) {

					SoapObject resultsList2=(SoapObject) resultsList1.getProperty(i);

					groupActivity = new GroupActivityEntity();


					//得到活动名称
					groupActivity.setContent(""+resultsList2.getProperty("ActivityTheme"));//设置活动名称



					//时间格式转换：按T、-、:拆分日期和时间

                    String StartTimeTempArray1=resultsList2.getProperty("StartTime").toString() ;
                    // Times are read as date T time, shaped yyyy-MM-ddTHH:mm:ss. Splitting at T,
                    // then at - and :, leaves month, day, hour and minute, which are joined as
                    // MM月dd日HH:mm. A value with no T or too few parts throws
                    // ArrayIndexOutOfBoundsException, caught below.
                    String StartTimeTempArray2[]=StartTimeTempArray1.split("T");//以T分割字符串
                    String StartTimeTempArray3[]=StartTimeTempArray2[0].split("-");//第一个是日期，以-分割字符串
                    String StartTimeTempArray4[]=StartTimeTempArray2[1].split(":");//第二个是时间，以:分割字符串

                    //转换1
                    String StartYear=StartTimeTempArray3[0];
                    String StartMonth=StartTimeTempArray3[1];
                    String StartDay=StartTimeTempArray3[2];
                    String StartHour=StartTimeTempArray4[0];
                    String StartMinute=StartTimeTempArray4[1];
                    String StartSecond=StartTimeTempArray4[2];


                    // 拼接开始月日时分
                    String startTime = StartMonth+"月"+StartDay+"日"+StartHour+":"+StartMinute;

                    String EndTimeTempArray1=resultsList2.getProperty("EndTime").toString() ;
                    String EndTimeTempArray2[]=EndTimeTempArray1.split("T");//以T分割字符串
                    String EndTimeTempArray3[]=EndTimeTempArray2[0].split("-");//第一个是日期，以-分割字符串
                    String EndTimeTempArray4[]=EndTimeTempArray2[1].split(":");//第二个是时间，以:分割字符串

                    //转换1
                    String EndYear=EndTimeTempArray3[0];
                    String EndMonth=EndTimeTempArray3[1];
                    String EndDay=EndTimeTempArray3[2];
                    String EndHour=EndTimeTempArray4[0];
                    String EndMinute=EndTimeTempArray4[1];
                    String EndSecond=EndTimeTempArray4[2];


                    // 拼接结束月日时分
                    String endTime = EndMonth+"月"+EndDay+"日"+EndHour+":"+EndMinute;

                          groupActivity.setTime(startTime+"—"+endTime);

					//得到活动地点
					groupActivity.setLocation(""+resultsList2.getProperty("ActivitySite"));//得到活动地点

					//得到参与人数
					groupActivity.setApplyNumber(""+resultsList2.getProperty("ActivityNum"));

					//得到被浏览次数
					groupActivity.setPageViews(""+resultsList2.getProperty("BrowseCount"));

					//获取赞数
					groupActivity.setPraise(""+resultsList2.getProperty("PraiseCount"));


					//获取活动内容图
					groupActivity.setPictureUrl(""+resultsList2.getProperty("ActivityImg1"));


					// Rows go after any from earlier calls. The ""+ prefixes above turn each
					// property into its text, so a null value would appear as the word null.
					groupActivityList.add(groupActivity);
				}

			}

		}catch (Exception e){

			// Any parse failure, such as a malformed time, ends the loop here. Rows added before
			// it stay in the list and are shown by onPostExecute.
			System.out.println("解析群活动异常"+e);

		}


	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}
}
