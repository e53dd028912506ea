// Stand-in for the RongCloud IM kit's conversation fragment, which a layout hosts. It reads the
// conversation from its activity's intent data (rong://<package>/conversation/<type>?targetId=<id>);
// a chat room is joined when the fragment is created and left when it is destroyed: recorded in
// RongIM.joinedChatrooms / RongIM.quitChatrooms, and told to the back-end replacement, whose RongYun
// service answers the room's members as the IM service would. It shows no messages.
package io.rong.imkit.fragment;

import android.support.v4.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.ConversationType;
import server.LinjieServer;

public class ConversationFragment extends Fragment {
	private String chatroomId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getActivity().getIntent().getData();
		if (uri != null && "chatRoom".equals(uri.getLastPathSegment())) {
			chatroomId = uri.getQueryParameter("targetId");
			RongIM.joinedChatrooms.add(new RongIM.Record(ConversationType.CHATROOM, chatroomId, null));
			if (RongIM.connectedUserId != null) {
				LinjieServer.store().joinChatroom(chatroomId, RongIM.connectedUserId);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(inflater.getContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (chatroomId != null) {
			RongIM.quitChatrooms.add(new RongIM.Record(ConversationType.CHATROOM, chatroomId, null));
			if (RongIM.connectedUserId != null) {
				LinjieServer.store().quitChatroom(chatroomId, RongIM.connectedUserId);
			}
		}
	}
}
