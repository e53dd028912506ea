package www.weplat.linjie.android.activity.maintabs;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConversationType;
import www.weplat.linjie.android.BaseActivity;
import www.weplat.linjie.android.R;

/**
 * 聊天：列出开始过的私聊、群聊和聊天室（标题及最后发出的消息），点击重新进入会话
 */
public class SessionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView mListView;
	private List<RongIM.Record> mSessions = new ArrayList<RongIM.Record>();
	private List<Map<String, String>> mRows = new ArrayList<Map<String, String>>();
	private SimpleAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sessionlist);
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		mListView = (ListView) findViewById(R.id.sessionlist_lv_sessions);
		mListView.setEmptyView(findViewById(R.id.sessionlist_tv_empty));
		mAdapter = new SimpleAdapter(this, mRows, android.R.layout.simple_list_item_2,
				new String[] { "title", "content" }, new int[] { android.R.id.text1, android.R.id.text2 });
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initEvents() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每个会话（类型+目标）一行：标题取最近一次开始会话时的标题，内容取最后发出的消息
		Map<String, Integer> index = new HashMap<String, Integer>();
		List<RongIM.Record> records = new ArrayList<RongIM.Record>(RongIM.chats);
		int chatCount = records.size();
		records.addAll(RongIM.sentMessages);
		mSessions.clear();
		mRows.clear();
		for (int i = 0; i < records.size(); i++) {
			RongIM.Record record = records.get(i);
			Integer position = index.get(record.type + record.targetId);
			if (position == null) {
				position = mSessions.size();
				index.put(record.type + record.targetId, position);
				mSessions.add(record);
				mRows.add(new HashMap<String, String>());
				mRows.get(position).put("title", record.targetId);
			}
			mRows.get(position).put(i < chatCount ? "title" : "content", record.text);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RongIM.Record record = mSessions.get(position);
		String title = mRows.get(position).get("title");
		if (record.type == ConversationType.GROUP) {
			RongIM.getInstance().startGroupChat(this, record.targetId, title);
		} else if (record.type == ConversationType.CHATROOM) {
			RongIM.getInstance().startChatroom(this, record.targetId, title);
		} else {
			RongIM.getInstance().startPrivateChat(this, record.targetId, title);
		}
	}
}
