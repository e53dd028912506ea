/*
 * Holds one process-wide Context, set by init and read through getInstance, and broadcasts the
 * RongIM total unread count with it; getInstance returns null until init runs, and each init
 * replaces the held context.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.RongIM;

/**
 * 即时通讯的全局上下文：连接成功后把未读消息数广播给主界面（"send_noread_message"，int extra "rongCloud"）
 */
public class DemoContext {
	private static DemoContext mDemoContext;
	private Context mContext;

	private DemoContext(Context context) {
		mContext = context;
	}

	public static void init(Context context) {
		mDemoContext = new DemoContext(context);
	}

	public static DemoContext getInstance() {
		return mDemoContext;
	}

	public void receiveMessage() {
		Intent intent = new Intent("send_noread_message");
		intent.putExtra("rongCloud", RongIM.getInstance().getTotalUnreadCount());
		mContext.sendBroadcast(intent);
	}
}
