// Stand-in for the Testin crash-report agent: exceptions are printed, not uploaded.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {
	public static void setUserInfo(String userInfo) {
	}

	public static void uploadException(Context context, String tag, Exception e) {
		System.err.println(tag);
		e.printStackTrace();
	}
}
