/*
 * Counts unread items for one id on a background thread started by the constructor and publishes
 * the count as a string in result.
 */
package www.weplat.linjie.android.util;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 后台取"与我相关"的未读动态数（GetListByLinjieNo中NewState为0的条数），结果放在result
 */
public class UpdateInfoNumber {
	/**
	 * volatile, so a read on another thread sees the worker's write. It stays null until the call
	 * finishes, and it stays null if the call fails.
	 */
	public volatile String result;

	public UpdateInfoNumber(final String linjieID) {
		new Thread() {
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("LinjieNo", linjieID);
				SoapObject soap = WebService.callWebService("GetListByLinjieNo", map,
						"http://tempuri.org/GetListByLinjieNo");
				try {
					SoapObject diffgram = (SoapObject) ((SoapObject) soap.getProperty("GetListByLinjieNoResult")).getProperty(1);
					int count = 0;
					// An empty dataset prints as anyType{}, which leaves the count at 0.
					if (!"anyType{}".equals(diffgram.toString())) {
						SoapObject rows = (SoapObject) diffgram.getProperty(0);
						for (int i = 0; i < rows.getPropertyCount(); i++) {
							// Prefixing an empty string turns any property value into text; rows
							// with NewState 0, 1 and 0 give 2.
							if ("0".equals("" + ((SoapObject) rows.getProperty(i)).getProperty("NewState"))) {
								count++;
							}
						}
					}
					result = String.valueOf(count);
				} catch (Exception e) {
					System.out.println("获取动态个数异常" + e);
				}
			}
		}.start();
	}

	public String getInfoNumber() {
		return result;
	}
}
