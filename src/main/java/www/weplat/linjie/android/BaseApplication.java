/*
 * Sets up the application at startup: it initializes the image loader singleton used by the
 * screens, then creates and starts the location client. That client's listener writes each fix
 * into the static mLatitude and mLongitude. RongIM and DemoContext are initialized last.
 */
package www.weplat.linjie.android;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imkit.RongIM;
import www.weplat.linjie.android.activity.maintabs.DemoContext;

/**
 * 应用：定位、图片加载、即时通讯的初始化
 */
public class BaseApplication extends Application {
	/** 未定位时为Double.MIN_VALUE（4.9E-324） */
	public static double mLatitude = Double.MIN_VALUE;
	public static double mLongitude = Double.MIN_VALUE;
	public static LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null fix is ignored, so the last known coordinates, or the unset marker, stay
				// in place.
				if (location == null) {
					return;
				}
				mLongitude = location.getLongitude();
				mLatitude = location.getLatitude();
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}
		});
		mLocationClient.start();
		RongIM.init(this);
		DemoContext.init(this);
	}
}
