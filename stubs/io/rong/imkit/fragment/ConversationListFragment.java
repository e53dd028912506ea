// Stand-in for the RongCloud IM kit's conversation list fragment, which a layout hosts. Each time it
// is shown (onResume) it lists one row per conversation the stand-in knows (type and target, from
// RongIM.chats and RongIM.sentMessages): the title of the latest start of that conversation (its
// target id if it was never started) and the text of the last message sent to it. A tap on a row
// starts that conversation again (RongIM's startPrivateChat, startGroupChat or startChatroom).
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConversationType;

public class ConversationListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("暂无会话");
	}

	@Override
	public void onResume() {
		super.onResume();
		Map<String, Map<String, Object>> rows = new LinkedHashMap<String, Map<String, Object>>();
		for (RongIM.Record record : RongIM.chats) {
			row(rows, record).put("title", record.text);
		}
		for (RongIM.Record record : RongIM.sentMessages) {
			row(rows, record).put("content", record.text);
		}
		setListAdapter(new SimpleAdapter(getActivity(), new ArrayList<Map<String, Object>>(rows.values()),
				android.R.layout.simple_list_item_2, new String[] { "title", "content" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private static Map<String, Object> row(Map<String, Map<String, Object>> rows, RongIM.Record record) {
		Map<String, Object> row = rows.get(record.type + " " + record.targetId);
		if (row == null) {
			row = new HashMap<String, Object>();
			row.put("type", record.type);
			row.put("targetId", record.targetId);
			row.put("title", record.targetId);
			rows.put(record.type + " " + record.targetId, row);
		}
		return row;
	}

	@Override
	public void onListItemClick(ListView list, View view, int position, long id) {
		Map<?, ?> row = (Map<?, ?>) list.getItemAtPosition(position);
		String targetId = (String) row.get("targetId");
		String title = (String) row.get("title");
		if (row.get("type") == ConversationType.GROUP) {
			RongIM.getInstance().startGroupChat(getActivity(), targetId, title);
		} else if (row.get("type") == ConversationType.CHATROOM) {
			RongIM.getInstance().startChatroom(getActivity(), targetId, title);
		} else {
			RongIM.getInstance().startPrivateChat(getActivity(), targetId, title);
		}
	}
}
