/*
 * Sends SOAP requests through ksoap2 to three .NET ASMX endpoints: the main service, an Activity
 * service and a RongYun service. Each static call method builds a new transport and request
 * object, copies the caller's key/value map into request properties, sends it, and returns either
 * the response body or a single string. Failures are printed and turned into a null result, so
 * callers check for null instead of catching. Instance methods add a distance lookup that blocks
 * on a worker thread, a location update, and timestamp formatting, keeping their results in
 * instance fields that each call overwrites.
 */
package www.weplat.linjie.android.util;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import www.weplat.linjie.android.BaseApplication;

/**
 * Groups these helpers in one class; most members are static, so only SetLocationTime,
 * ComputationTime, fromDateStringToLong and CalculationDistance need an instance.
 */
public class WebService {
	// 命名空间
	public static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Used together with WEB_ACTIVITY_URL by both callWebActivity overloads; requests built with
	 * this namespace must be sent to that endpoint.
	 */
	public static final String NAMESPACE_ACTIVITY = "http://Activity.org/";
	/**
	 * Used only by callWebServiceRongCloud, paired with WEB_SERVER_URL_RongCloud.
	 */
	public static final String NAMESPACE_RongCloud = "http://RongYun.org/";

	// WebService的地址

	public static final String LinjieQImg = "http://api.appserver.example/LinjieQImg/";
	public static final String ShuoshuoImageUrl = "http://api.appserver.example/LinjieQImg/Min";
	public static final String ImageUrl = "http://api.appserver.example/UploadImg/";
	/**
	 * Endpoint for both callWebService overloads, the three image upload methods,
	 * callWebServiceForGroup and the three update methods.
	 */
	public static final String WEB_SERVER_URL = "http://api.appserver.example/Service.asmx";
	public static final String WEB_SERVER_URL_RongCloud = "http://api.appserver.example/RongYun.asmx";
	public static final String WEB_ACTIVITY_URL = "http://api.appserver.example/Activity.asmx";

	// 方法名
	public final String METHOD_NAME_LOGIN = "Login";
	/**
	 * Unlike the update names below, these login and register names are instance fields, so
	 * reading them needs a WebService object.
	 */
	public final String METHOD_NAME_REGISTER = "AddUser";

	/**
	 * Method names and SOAP actions are sent exactly as written, and each action is NAMESPACE
	 * followed by its method name, so changing one means changing its partner too.
	 */
	public static final String METHOD_NAME_UPDATETIME = "UpdateTime";
	public static final String METHOD_NAME_UPDALOCATION = "UpdateLocation ";
	public static final String METHOD_NAME_UPDALOCATIONTIME = "UpdateLocationTime";

	// soap Action
	public static final String SOAP_ACTION_LOGIN = "http://tempuri.org/Login";
	public static final String SOAP_ACTION_REGISTER = "http://tempuri.org/AddUser";

	/**
	 * Only the three update actions are used inside this class; callers supply the SOAP action for
	 * every other method.
	 */
	public static final String SOAP_ACTION_UPDATETIME = "http://tempuri.org/UpdateTime";
	public static final String SOAP_ACTION_UPDALOCATION = "http://tempuri.org/UpdateLocation ";
	public static final String SOAP_ACTION_UPDALOCATIONTIME = "http://tempuri.org/UpdateLocationTime";

	/**
	 * Used only by CalculationDistance, together with the action on the next line.
	 */
	private String METHOD_NAME_SelectFrenidInfoJuli = "SelectFrenidInfoJuli";
	private String SOAP_ACTION_SelectFrenidInfoJuli = "http://tempuri.org/SelectFrenidInfoJuli";
	/**
	 * Written only by the worker thread in CalculationDistance; the static call methods use their
	 * own local variables with this name and never touch this field.
	 */
	private SoapObject resultObject;
	/**
	 * Holds the last distance string from CalculationDistance, read by the calling thread after
	 * join returns.
	 */
	private String FrenidInfoJuli;

	/**
	 * 调用WebServices
	 * 
	 * @param methodName
	 *            方法名
	 * @param properties
	 *            参数
	 * @return
	 */
	public static SoapObject callWebServiceRongCloud(String methodName,
			Map<String, Object> properties, String SOAP_ACTION) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(
				WEB_SERVER_URL_RongCloud);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE_RongCloud, methodName);
		// A null map sends the method with no parameters; entries are added in the map's own
		// iteration order.
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entrys = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entrys.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				// Values are added as they are, so their serialization depends on the envelope;
				// unlike callWebServiceForGroup, no MarshalDouble is registered here.
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		// 创建一个SoapSerializationEnvelope对象，并指定其版本，参数表示SOAP的版本，跟webserice有关
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 设置envelope的传出对象
		envelope.bodyOut = soapObject;
		// 传出是soap对象，所以要调用该方法
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// 打印请求
		httpTransportSE.debug = true;

		// Stays null on transport errors, SOAP faults (which ksoap2 raises from getResponse) or an
		// empty response, and null is what the caller then gets.
		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION, envelope);
			// getResponse yields only the first body property, but the whole body is returned, so
			// callers read the named result property themselves (for example
			// "SelectFrenidInfoJuliResult" in CalculationDistance).
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			// Every exception is caught, including a ClassCastException from the cast above, so
			// none reach the caller.
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * 调用WebServices
	 *
	 * @param methodName
	 *            方法名
	 * @param properties
	 *            参数
	 * @return
	 */
	public static SoapObject callWebService(String methodName,
			Map<String, Object> properties, String SOAP_ACTION) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entrys = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entrys.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		// 创建一个SoapSerializationEnvelope对象，并指定其版本，参数表示SOAP的版本，跟webserice有关
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 设置envelope的传出对象
		envelope.bodyOut = soapObject;
		// 传出是soap对象，所以要调用该方法
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// 打印请求
		httpTransportSE.debug = true;

		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Variant for service methods that take no parameters; it behaves like the map version called
	 * with a null map.
	 */
	public static SoapObject callWebService(String methodName,String SOAP_ACTION) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        envelope.bodyOut = soapObject;

        envelope.setOutputSoapObject(soapObject);

        envelope.dotNet = true;

        httpTransportSE.debug = true;

        SoapObject resultObject = null;

        try {

            httpTransportSE.call(SOAP_ACTION, envelope);
            if (envelope.getResponse() != null) {

                resultObject = (SoapObject) envelope.bodyIn;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return resultObject;
    }


	/**
	 * 调用WebActivity
	 * 
	 * @param methodName
	 *            方法名
	 * @param properties
	 *            参数
	 * @return
	 */
	public static SoapObject callWebActivity(String methodName,
			Map<String, Object> properties, String SOAP_ACTION) {
		// WebActivity 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_ACTIVITY_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE_ACTIVITY, methodName);
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entrys = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entrys.iterator(); it
					.hasNext(); ) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		// 创建一个SoapSerializationEnvelope对象，并指定其版本，参数表示SOAP的版本，跟webserice有关
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 设置envelope的传出对象
		envelope.bodyOut = soapObject;
		// 传出是soap对象，所以要调用该方法
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// 打印请求
		httpTransportSE.debug = true;

		SoapObject resultObject = null;
		try {
			// 调用WebActivity
			httpTransportSE.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebActivity方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * Parameterless variant of callWebActivity, sending only the method name to the Activity
	 * endpoint.
	 */
	public static SoapObject callWebActivity(String methodName,
											 String SOAP_ACTION) {
		// WebActivity 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_ACTIVITY_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE_ACTIVITY, methodName);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);

        envelope.bodyOut = soapObject;

        envelope.setOutputSoapObject(soapObject);

        envelope.dotNet = true;

        httpTransportSE.debug = true;

        SoapObject resultObject = null;

        try {

            httpTransportSE.call(SOAP_ACTION, envelope);
            if (envelope.getResponse() != null) {

                resultObject = (SoapObject) envelope.bodyIn;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return resultObject;
    }


	/**
	 * 上传图片信息
	 * @param Img
	 * @return
	 */
	public static String connectWebService(String methodName, String SOAP_ACTION,
			String Img) {

		// Stays null unless the service returns a non-null first response property.
		String str = null;
		// 调用的方法名称
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置需调用WebService接口需要传入的参数

		rpc.addProperty("fileBytes", Img);
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		// These upload methods use a SOAP 1.0 envelope, while the map-based methods use 1.1.
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE httpTranstation = new HttpTransportSE(WEB_SERVER_URL);

		try {

			// 调用WebService
			httpTranstation.call(SOAP_ACTION, envelope);

			if (envelope.getResponse() != null) {

				// Returns the string form of the first response property, not the body object the
				// map-based methods return.
				Object result = envelope.getResponse();

				str = result.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return str;

	}

	/**
	 * Sends two parameters, the full image under "fileBytes" and the smaller one under
	 * "MinfileBytes"; otherwise it works like connectWebService.
	 */
	public static String connectWebServiceImage(String methodName,
			String SOAP_ACTION, String AbImg,String MinAbImg) {

		String str = null;
		// 调用的方法名称
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置需调用WebService接口需要传入的参数

		rpc.addProperty("fileBytes", AbImg);

		// Properties appear in the request in the order they are added.
		rpc.addProperty("MinfileBytes", MinAbImg);
		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE httpTranstation = new HttpTransportSE(WEB_SERVER_URL);

		try {

			// 调用WebService
			httpTranstation.call(SOAP_ACTION, envelope);

			if (envelope.getResponse() != null) {

				Object result = envelope.getResponse();

				str = result.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return str;

	}

	/**
	 * 上传修改图片
	 * @param methodName
	 * @param SOAP_ACTION
	 * @param id
	 * @param Img
	 * @return
	 */
	public static String connectWebServiceModifyIcon(String methodName,
			String SOAP_ACTION, String id, String Img) {

		String str = null;
		// 调用的方法名称
		SoapObject rpc = new SoapObject(NAMESPACE, methodName);
		// 设置需调用WebService接口需要传入的参数

		rpc.addProperty("fileBytes", Img);

		// "id" is added after "fileBytes", so it follows it in the request body.
		rpc.addProperty("id", id);

		// 生成调用WebService方法的SOAP请求信息,并指定SOAP的版本

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER10);
		envelope.dotNet = true;

		envelope.setOutputSoapObject(rpc);

		HttpTransportSE httpTranstation = new HttpTransportSE(WEB_SERVER_URL);

		// Of the three upload methods, only this one turns on transport debugging.
		httpTranstation.debug = true;

		try {

			// 调用WebService
			httpTranstation.call(SOAP_ACTION, envelope);

			if (envelope.getResponse() != null) {

				Object result = envelope.getResponse();

				str = result.toString();

			}

		} catch (Exception e) {

			e.printStackTrace();

		}
		return str;

	}

	/**
	 * 调用WebServicesForGroup
	 * @param methodName
	 * @param properties
	 * @return
	 */
	public static SoapObject callWebServiceForGroup(String methodName,
			Map<String, Object> properties, String SOAP_ACTION) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entrys = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entrys.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		// 创建一个SoapSerializationEnvelope对象，并指定其版本，参数表示SOAP的版本，跟webserice有关
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// 设置envelope的传出对象
		envelope.bodyOut = soapObject;
		// 传出是soap对象，所以要调用该方法
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
        // The marshal is registered on the envelope before call, since the envelope serializes the
        // request body during call.
        MarshalDouble marshalDouble = new MarshalDouble();
        marshalDouble.register(envelope);
		// 打印请求
		httpTransportSE.debug = true;

		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * 调用WebServiceForUpdateTime
	 *
	 * @param properties
	 * @return
	 */
	public static SoapObject callWebServiceForUpdateTime(
			Map<String, Object> properties) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE, METHOD_NAME_UPDATETIME);
		// The method name and SOAP action are fixed, so the map supplies only the parameters.
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entries = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entries.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// 打印请求
		httpTransportSE.debug = true;
		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION_UPDATETIME, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}

		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 *
	 * 调用WebServiceForUpdateLocation
	 *
	 * @param properties
	 * @return
	 */
	public static SoapObject callWebServiceForUpdateLocation(
			Map<String, Object> properties) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_UPDALOCATION);
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entries = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entries.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// Registered so double-valued properties, such as coordinates, can be serialized.
		MarshalDouble marshalDouble = new MarshalDouble();
		marshalDouble.register(envelope);
		// 打印请求
		httpTransportSE.debug = true;
		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION_UPDALOCATION, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
			}

		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 *
	 * 调用WebServiceForUpdateLocationtime
	 *
	 * @param properties
	 * @return
	 */
	public static SoapObject callWebServiceForUpdateLocationtime(
			Map<String, Object> properties) {
		// WebService 的地址
		HttpTransportSE httpTransportSE = new HttpTransportSE(WEB_SERVER_URL);
		// 指定要调用的方法
		SoapObject soapObject = new SoapObject(NAMESPACE,
				METHOD_NAME_UPDALOCATIONTIME);
		if (properties != null) {
			// 指定方法的参数
			Set<Entry<String, Object>> entries = properties.entrySet();
			for (Iterator<Entry<String, Object>> it = entries.iterator(); it
					.hasNext();) {
				Entry<String, Object> entry = it.next();
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.bodyOut = soapObject;
		envelope.setOutputSoapObject(soapObject);
		// 指定是否是.net 开发的WebService
		envelope.dotNet = true;
		// SetLocationTime passes double longitude and latitude into this method, which is why the
		// marshal is registered.
		MarshalDouble marshalDouble = new MarshalDouble();
		marshalDouble.register(envelope);
		// 打印请求
		httpTransportSE.debug = true;
		SoapObject resultObject = null;
		try {
			// 调用WebService
			httpTransportSE.call(SOAP_ACTION_UPDALOCATIONTIME, envelope);
			if (envelope.getResponse() != null) {
				// 获得调用WebService方法返回的结果
				resultObject = (SoapObject) envelope.bodyIn;
				// Logs the response body to standard output on each successful call.
				System.out.println(resultObject+"resultSoapObject");
			}

		} catch (HttpResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return resultObject;
	}

	/**
	 * 调用SetLocationTime
	 */
	public void SetLocationTime(double mLongitude, double mLatitude,
			String LinjieNo) {
		// Starts the location client on every call, before and regardless of the coordinate check.
		BaseApplication.mLocationClient.start();
		// 排除无效坐标（Double.MIN_VALUE）
		if (!("4.9E-324".equals(String.valueOf(mLongitude))) && !("4.9E-324".equals(String.valueOf(mLatitude)))) {
			// The server's parameter names are "longitude", "dimension" and "LinjieNo", with the
			// latitude sent under "dimension".
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("longitude", mLongitude);
			map.put("dimension", mLatitude);
			map.put("LinjieNo", LinjieNo);
			// Runs the SOAP call on the calling thread and blocks until it finishes; the result is
			// discarded.
			WebService.callWebServiceForUpdateLocationtime(map);
		}

	}

	/**
	 * State written by ComputationTime on each call and kept between calls.
	 */
	private String lastLoginTime;
	private String currentTime;
	private long millionSeconds;
	private long millionSeconds2;



	/**
	 * Expects LastTime in the form date, 'T', time, optionally followed by '+' and an offset; it
	 * returns the time part when less than 24 hours have passed, otherwise the date part.
	 */
	public String ComputationTime(String LastTime) {

		 // Replacing 'T' lets the pattern below parse the value; parse reads from the start and
		 // ignores trailing text such as "+08:00", so the offset is dropped and the device's time
		 // zone is used.
		 lastLoginTime = LastTime.replace('T', ' ');

		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    // Formatting the current time and parsing it again truncates it to whole seconds.
	    currentTime=sdf.format(date);

		try {//24×60×60×1000
			millionSeconds=sdf.parse(currentTime).getTime()-sdf.parse(currentTime).getTime()%86400000-28800000;  //毫秒
			millionSeconds=sdf.parse(currentTime).getTime();
			millionSeconds2=sdf.parse(lastLoginTime).getTime();  //毫秒
		} catch (ParseException e) {
			// If LastTime cannot be parsed, the elapsed time is measured from the epoch, so dd is
			// large and the date part is returned.
			millionSeconds2 = 0;
			e.printStackTrace();
		}


			System.out.println("{"+millionSeconds+"}{"+millionSeconds2+"}2015.1.08");
			System.out.println("{"+currentTime+"}{"+lastLoginTime+"}2015.1.08");
			// Elapsed whole seconds; a negative value means LastTime is later than the device
			// clock.
			long ss=(millionSeconds-millionSeconds2)/1000;

			// 分、时、天、年
			 int MM=(int)ss/60;
			 // Example: ss = 90061 gives MM = 1501, hh = 25, dd = 1, yy = 0; the cast to int
			 // happens before each division.
			 int hh=(int)ss/3600;
			 int dd=hh/24;
			 int yy=dd/365;

			System.out.println("共" + dd + "天 " + "准确时间是：" + yy + "年" + hh
					+ " 小时 " + MM + " 分钟" + ss + " 秒 " + "共计：" + ss * 1000
					+ " 毫秒");

		System.out.println("currentTime:" + currentTime + "|lastLoginTime"
				+ lastLoginTime + "|");
		// LastTime must contain 'T', otherwise bb has one element and bb[1] throws
		// ArrayIndexOutOfBoundsException.
		String[] bb = LastTime.split("T");
		String ff = bb[0];
		String cc = bb[1];
		// Example: "<date>T09:30:00+08:00" gives cc = "09:30:00+08:00" and time = "09:30:00".
		String time = cc.split("\\+")[0];
		// 不足一天时只显示时间
		if (dd <= 0) {
			// dd counts whole 24-hour spans, not calendar days, so a login 23 hours ago on the
			// previous day still shows only the time; negative differences also land here.
			ff = time;
		}
		return ff;
	}
	// 根据字符日期转换为：毫秒数（String --> long）
	public long fromDateStringToLong(String inVal) { // 此方法计算时间毫秒
		Date date = null; // 定义时间类型
		// Seconds are not in the pattern; parse stops after the minutes and ignores anything that
		// follows.
		SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			date = inputFormat.parse(inVal); // 将字符型转换成日期型
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing failed, date is still null and this call throws NullPointerException, so the
		// input must start with the pattern above.
		return date.getTime(); // 返回毫秒数
	}
	/**
	 * 计算距离
	 */
	public String CalculationDistance(final String LinjieId,final String UserId) {

		// The request runs on a new thread, but the join below makes the caller wait, so the
		// method behaves synchronously; results come back through the resultObject and
		// FrenidInfoJuli fields.
		Thread thread = new Thread() {
			@Override
			public void run() {

				Map<String, Object> map_2 = new HashMap<String, Object>();
				map_2.put("LinjieNo", LinjieId);
				map_2.put("FrenidNo", UserId);
				resultObject = WebService.callWebService(
						METHOD_NAME_SelectFrenidInfoJuli, map_2,
						SOAP_ACTION_SelectFrenidInfoJuli);
				// A null response gives a null result; otherwise the named result property is
				// converted to a string.
				FrenidInfoJuli = resultObject == null ? null : resultObject.getProperty(
						"SelectFrenidInfoJuliResult").toString();
				System.out.println(FrenidInfoJuli);

			};
		};
		thread.start();
		try {
			// Returning from join ensures the worker's writes to the fields are visible to this
			// thread.
			thread.join();
		} catch (InterruptedException e) {
			// On interruption the flag is restored and whatever FrenidInfoJuli holds is returned,
			// which may be null or the previous call's value.
			Thread.currentThread().interrupt();
			e.printStackTrace();
		}
		return FrenidInfoJuli;
	}


	private static double rad(double d)
	{
		// Converts degrees to radians, for example 180 to π.
		return d * Math.PI / 180.0;
	}
	/**
	 * Takes degrees with longitude before latitude for each point and returns the great-circle
	 * distance in meters on a sphere, rounded to four decimal places.
	 */
	public static double GetShortDistance(double lng1, double lat1, double lng2, double lat2)
	{
		// Earth's equatorial radius in meters, applied as the radius of a sphere.
		double EARTH_RADIUS = 6378137.0;
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine formula, with a as the latitude difference and b as the longitude difference;
		// for points (0,0) and (0,1) the angle is 0.0174533 rad, which times the radius gives
		// about 111319.49 m.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Keeps four decimals: 111319.490793 times 10000 rounds to 1113194908, and dividing by
		// 10000.0 gives 111319.4908.
		s = Math.round(s * 10000) / 10000.0;
		return s;
	}
	private final ExecutorService executorService = Executors
			.newFixedThreadPool(1);
}
