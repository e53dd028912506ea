/*
 * Requests one location fix through Baidu's LocationClient and stores the coordinates in static
 * fields that any code can read. get replaces any earlier client, and the listener stops the
 * client after the first fix arrives.
 */
package www.weplat.linjie.android.util;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 定位
 * 
 */
public class Location {
	Context mContext;
	/**
	 * Static, so it holds the latest fix from any instance, and it is 0.0 until the first
	 * callback.
	 */
	public static double mLatitude;
	public static double mLongitude;
	public LocationClient mLocationClient;

	public Location(Context context) {
		this.mContext = context;
	}

	public void get() {
		// Stops the previous client so that repeated calls do not leave several clients running.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = new LocationClient(mContext);
		// 收到一次定位结果后保存经纬度并停止定位
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
				Log.i("地理位置",
						"经度:" + mLongitude + ",纬度:" + mLatitude);
				System.out.println("经度--:" + location.getLongitude() + ",纬度--:"
						+ location.getLatitude());

				// Stopping here limits each call to get to a single fix.
				mLocationClient.stop();
			}
		});
		mLocationClient.start();
		mLocationClient.requestOfflineLocation();
		System.out.println("开始获取");
	}
}
