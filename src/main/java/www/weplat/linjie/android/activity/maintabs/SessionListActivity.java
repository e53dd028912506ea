/*
 * Screen that only inflates activity_sessionlist, whose layout supplies the conversation list; it
 * sets up no views or listeners of its own.
 */
package www.weplat.linjie.android.activity.maintabs;

import android.os.Bundle;
import android.view.KeyEvent;

import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

/**
 * 聊天：布局中的融云会话列表（ConversationListFragment）列出私聊、群聊和聊天室，点击重新进入会话
 */
public class SessionListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sessionlist);
	}

	@Override
	protected void initViews() {
	}

	@Override
	protected void initEvents() {
	}

	/**
	 * Returning false without calling super skips Activity's default key handling, so every key,
	 * back included, is reported as unhandled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
}
