// Stand-in for the Umeng social SDK's single-sign-on handler: it adds and answers nothing.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void addToSocialSDK() {
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
