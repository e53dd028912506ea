// Stand-in for the Umeng social SDK's platform list (the platforms the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN, SINA, RENREN, DOUBAN
}
