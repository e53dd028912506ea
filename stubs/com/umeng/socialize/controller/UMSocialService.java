// Stand-in for the Umeng social SDK's sign-in and share service. Sign-in (doOauthVerify) calls
// onStart and then onCancel, unless a test or run has given the platform an account with
// setPlatformAccount: then onStart and onComplete(authResult, platform); getPlatformInfo then
// calls onStart and onComplete(200, info) (onComplete(0, null) without info). openShare only
// records the share content in sharesOpened.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	public static final List<String> sharesOpened = new ArrayList<String>();
	private static final Map<SHARE_MEDIA, Bundle> authResults = new HashMap<SHARE_MEDIA, Bundle>();
	private static final Map<SHARE_MEDIA, Map<String, Object>> infos = new HashMap<SHARE_MEDIA, Map<String, Object>>();
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;

	/** The account to sign in with on the platform; a null authResult makes sign-in cancel again. */
	public static void setPlatformAccount(SHARE_MEDIA platform, Bundle authResult, Map<String, Object> info) {
		authResults.put(platform, authResult);
		infos.put(platform, info);
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareMedia(UMImage image) {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
		sharesOpened.add(shareContent);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle authResult = authResults.get(platform);
		if (authResult == null) {
			listener.onCancel(platform);
		} else {
			listener.onComplete(authResult, platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = infos.get(platform);
		listener.onComplete(info == null ? 0 : 200, info);
	}
}
