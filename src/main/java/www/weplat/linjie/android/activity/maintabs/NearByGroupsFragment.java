/*
 * Shows nearby groups in a pull-to-refresh expandable list by chaining two SOAP calls. When the
 * views are set up, the stored longitude and latitude are sent with the user's number. That reply
 * reaches the handler as message 2, and either result code starts the group query. The group reply
 * comes back as message 1 and is parsed by getData into mNearByGroups, which the background task
 * then wraps in an adapter. A pull gesture repeats only the group query, cancelling drops queued
 * tasks, and tapping a row opens the group's detail screen with its fields as extras.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

import www.weplat.linjie.android.BaseApplication;
import www.weplat.linjie.android.BaseFragment;
import www.weplat.linjie.android.R;
import www.weplat.linjie.android.activity.OtherGroupInfo;
import www.weplat.linjie.android.adapter.NearByGroupmyAdapter;
import www.weplat.linjie.android.entity.NearByGroup;
import www.weplat.linjie.android.util.WebService;
import www.weplat.linjie.android.view.MoMoRefreshExpandableList;
import www.weplat.linjie.android.view.MoMoRefreshListView;

public class NearByGroupsFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		MoMoRefreshListView.OnRefreshListener, MoMoRefreshListView.OnCancelListener {

	/**
	 * Operation name and SOAPAction header for the group query; the action is the namespace prefix
	 * followed by the name.
	 */
	private String METHOD_NAME_GetDisGroupsT = "GetDisGroupsT";
	private String SOAP_ACTION_GetDisGroupsT = "http://tempuri.org/"
			+ METHOD_NAME_GetDisGroupsT;

	/**
	 * Same pairing of name and action for the location update call.
	 */
	private String METHOD_NAME_UpdateLocationTime = "UpdateLocationTime";
	private String SOAP_ACTION_UpdateLocationTime = "http://tempuri.org/"
			+ METHOD_NAME_UpdateLocationTime;

	private LinearLayout mLayoutCover;
	private MoMoRefreshExpandableList mMmrelvList;
	private Context context;

	List<NearByGroup> mGroup;
	SoapObject mResultObject;
	
	/**
	 * Rows parsed from the latest group reply; both adapter-building callbacks read whatever list
	 * getData last stored here.
	 */
	private List<NearByGroup> mNearByGroups;

	public NearByGroupsFragment() {
		super();
	}

	public NearByGroupsFragment(BaseApplication application,
			Activity mAttachedActivity, Context context) {
		super(application, mAttachedActivity, context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.fragment_nearbygroup, container, false);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void initViews() {
		mLayoutCover = (LinearLayout) findViewById(R.id.nearby_group_layout_cover);
		mMmrelvList = (MoMoRefreshExpandableList) findViewById(R.id.nearby_group_mmrelv_list);

		// Starting the location update from view setup means the first group load waits for the
		// update reply to reach the handler.
		inits();
	}

	@Override
	protected void initEvents() {
		mLayoutCover.setOnClickListener(this);
		mMmrelvList.setOnItemClickListener(this);
		mMmrelvList.setOnRefreshListener(this);
		mMmrelvList.setOnCancelListener(this);
	}

	@Override
	protected void init() {

	}

	public void inits() {
		updateLocation();//更新位置
	}

	private void updateLocation() {// 更新位置
		final Map<String, Object> map = new HashMap<String, Object>();
		BaseApplication app = new BaseApplication();
		// Arguments are filled in onPreExecute, on the UI thread, from the static coordinates,
		// with latitude under the key "dimension". There is no onPostExecute here, so every
		// outcome goes through the handler.
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("longitude",BaseApplication.mLongitude + "");
				map.put("dimension", BaseApplication.mLatitude + "");
				map.put("LinjieNo", MainTabActivity.linjieID);
				System.out.println("更新位置：" + BaseApplication.mLongitude
						+ "   " + BaseApplication.mLatitude);
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {

				try {
					SoapObject result = WebService.callWebService(
							METHOD_NAME_UpdateLocationTime, map,
							SOAP_ACTION_UpdateLocationTime);
					// A non-null reply goes to the handler as message 2. A null reply only shows a
					// network error toast, and an exception is swallowed; in both cases no group
					// query follows.
					if (result != null) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = result;
						handler.sendMessage(msg);
					} else {
						// Toast must be shown on the UI thread
						handler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, "网络异常，请稍后重试",
										Toast.LENGTH_SHORT).show();
							}
						});

					}

				} catch (Exception e) {

				}
				return null;
			}
		});
	}
	/**
	 * Created without a looper argument, so it handles messages on the thread that constructs the
	 * fragment. Both background tasks hand their raw SOAP replies here, keyed by message code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SoapObject object = (SoapObject) msg.obj;
				SoapObject result = (SoapObject) object
						.getProperty("GetDisGroupsTResult");

				if (result != null) {
					// The rows sit under the second child of the result. A child whose text is
					// "anyType{}" is treated as empty and shows a "no data" toast instead of
					// parsing.
					object = (SoapObject) result.getProperty(1);
					if (!"anyType{}".equals(object.toString())) {
						result = (SoapObject) object.getProperty(0);
						getData(result);
					}else {
						showCustomToast("没有数据");
					}
				}
				break;

			case 2:
				SoapObject result1 = (SoapObject) msg.obj;
				String upResult = result1.getProperty("UpdateLocationTimeResult").toString();
				// Codes "0" and "1" both start the group query, so a failed update still loads
				// groups; any other code loads nothing.
				if(("0").equals(upResult)){
					System.out.println("更新位置失败,读取上一次的结果");
					getGroups();//读取上一次的结果
				}else if(("1").equals(upResult)){
					System.out.println("更新位置成功");
					getGroups();
				}

				break;

			}

		};

	};
	private void getGroups() {// 得到群组
		final Map<String, Object> map = new HashMap<String, Object>();
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				map.put("LinjieNo", MainTabActivity.linjieID);
				// The count parameter sent to the service is fixed at 50.
				map.put("Number", 50);
			}

			@Override
			protected Boolean doInBackground(Void... arg0) {
				
				try {
					mResultObject = WebService.callWebService(
							METHOD_NAME_GetDisGroupsT, map,
							SOAP_ACTION_GetDisGroupsT);
					// On success the reply goes to the handler as message 1 for parsing, and true
					// lets onPostExecute build the adapter. Both false and the null left after a
					// swallowed exception end in the network error toast.
					if (mResultObject != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = mResultObject;
						handler.sendMessage(msg);
						return true;
					} else {
						return false;
					}

				} catch (Exception e) {

				}
				return null;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result) {

					NearByGroupmyAdapter mAdapter = new NearByGroupmyAdapter(
							getActivity(), mNearByGroups);
					mMmrelvList.setAdapter(mAdapter);

				} else {
					showCustomToast("网络异常，请稍后重试");
				}

			}

		});
	}
	public boolean getData(SoapObject result) {
		try {
			mNearByGroups = new ArrayList<NearByGroup>();
			mGroup = new ArrayList<NearByGroup>();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each child of result is one group row; every field is read by property name and
		// converted with toString.
		for (int i = 0; i < result.getPropertyCount(); i++) {
			SoapObject soap3 = (SoapObject) result.getProperty(i);
			NearByGroup mNearByGroup = new NearByGroup();
			mNearByGroup.setGroupNo(soap3.getProperty("GroupsNo").toString());
			// Distance is rounded to at most two decimals and suffixed with km, so 1.2345 becomes
			// "1.23km" and 3.0 becomes "3km".
			mNearByGroup.setJuli(new DecimalFormat("###.##").format(Double
					.parseDouble(soap3.getProperty("Juli").toString()))+ "km");
			mNearByGroup.setLastUpdateTimeMinutes(soap3.getProperty(
					"LastUpdateTimeMinutes").toString());
			mNearByGroup.setLastUpdateTimeDays(soap3.getProperty(
					"LastUpdateTimeDays").toString());
			mNearByGroup.setLastUpdateTimeHours(soap3.getProperty(
					"LastUpdateTimeHours").toString());
			mNearByGroup.setGroupType(soap3.getProperty("GroupType").toString());
			mNearByGroup.setGroupName(soap3.getProperty("GroupsNickname")
					.toString());
			mNearByGroup.setManagerId(soap3.getProperty("ManagerID").toString());
			mNearByGroup.setImageUrl(soap3.getProperty("Picture").toString());
			mNearByGroup.setOnlineNum(soap3.getProperty("OnlineNum").toString());

			// A signature whose text is "anyType{}" is stored as an empty description.
			if (!("anyType{}").equals(soap3.getProperty("Signature").toString())) {
				mNearByGroup.setDescription("" + soap3.getProperty("Signature"));
			} else {
				mNearByGroup.setDescription("");
			}
			if (mGroup == null) {
				mGroup = new ArrayList<NearByGroup>();
			} else {
				mGroup.add(mNearByGroup);
			}
			mNearByGroups.add(mNearByGroup);
		}
		// Returns true when at least one row was added to mGroup; the handler ignores this value.
		return mGroup.size() > 0;
	}
	@Override
	public void onRefresh() {
		// Unlike the first load, the arguments are filled on the calling thread before the task is
		// queued, and no location update precedes this query.
		final Map<String, Object> map = new HashMap<String, Object>();
		
			map.put("LinjieNo", MainTabActivity.linjieID);
			map.put("Number", 50);
		
		putAsyncTask(new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					mResultObject = WebService.callWebService(
							METHOD_NAME_GetDisGroupsT, map,
							SOAP_ACTION_GetDisGroupsT);
					if (mResultObject != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = mResultObject;
						handler.sendMessage(msg);
						return true;
					} else {
						return false;
					}

				} catch (Exception e) {

				}
				return null;

			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if (result != null && result) {

					NearByGroupmyAdapter mAdapter = new NearByGroupmyAdapter(
							getActivity(), mNearByGroups);
					mMmrelvList.setAdapter(mAdapter);
				} else {
					// Failure shows an update-failed toast; either way the pull indicator is
					// stopped afterwards.
					showCustomToast("更新失败");
				}
				// 刷新pull组件进度条
				mMmrelvList.onRefreshComplete();
			}

		});
	}

	@Override
	public void onCancel() {
		// Drops queued tasks and ends the pull progress so the list does not stay in its
		// refreshing state.
		clearAsyncTask();
		mMmrelvList.onRefreshComplete();
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		NearByGroup mGroup = (NearByGroup) arg0.getAdapter().getItem(position);
		
		// The tapped group's fields are passed to the detail screen under fixed extra keys that
		// the receiving screen reads.
		Intent intent = new Intent(getActivity(), OtherGroupInfo.class);
		intent.putExtra("id", mGroup.getGroupNo());
		intent.putExtra("imageurl", mGroup.getImageUrl());
		intent.putExtra("name", mGroup.getGroupName());
		intent.putExtra("managerid", mGroup.getManagerId());
		intent.putExtra("type", mGroup.getGroupType());
		intent.putExtra("description", mGroup.getDescription());
		intent.putExtra("onlinenum", mGroup.getOnlineNum());
		startActivity(intent);
	}
}
