// Stand-in for the RongCloud IM kit's RongIM. The IM service and its chat screens are not rebuilt:
// connect answers at once through the callback (onSuccess with the token's text before its first
// ':', or the whole token if it has none; onError for a null or empty token), and what the app
// asks for (chats started, text messages sent, groups joined or quit, chat rooms joined or left by
// fragment.ConversationFragment, providers and listeners set, disconnect) is only recorded in the
// public static fields below, for a run or a test to read.
// getTotalUnreadCount() answers totalUnreadCount, which a run may set.
package io.rong.imkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConversationType;

public class RongIM {

	/** One thing the app asked for: a conversation type, a target id and a text (title, message text or group name). */
	public static class Record {
		public final ConversationType type;
		public final String targetId;
		public final String text;

		public Record(ConversationType type, String targetId, String text) {
			this.type = type;
			this.targetId = targetId;
			this.text = text;
		}

		@Override
		public String toString() {
			return type + " " + targetId + " " + text;
		}
	}

	public static Context context;
	public static String connectedUserId;
	public static boolean disconnected;
	public static int totalUnreadCount;
	public static int lastMessageId;
	public static GetUserInfoProvider userInfoProvider;
	public static GetGroupInfoProvider groupInfoProvider;
	public static ConversationBehaviorListener conversationBehaviorListener;
	public static ConnectionStatusListener connectionStatusListener;
	public static final List<Record> chats = new ArrayList<Record>();
	public static final List<Record> sentMessages = new ArrayList<Record>();
	public static final List<Record> joinedGroups = new ArrayList<Record>();
	public static final List<Record> quitGroups = new ArrayList<Record>();
	public static final List<Record> joinedChatrooms = new ArrayList<Record>();
	public static final List<Record> quitChatrooms = new ArrayList<Record>();
	private static RongIM instance;

	/** Forgets the instance and everything recorded (for tests). */
	public static void reset() {
		instance = null;
		context = null;
		connectedUserId = null;
		disconnected = false;
		totalUnreadCount = 0;
		lastMessageId = 0;
		userInfoProvider = null;
		groupInfoProvider = null;
		conversationBehaviorListener = null;
		connectionStatusListener = null;
		chats.clear();
		sentMessages.clear();
		joinedGroups.clear();
		quitGroups.clear();
		joinedChatrooms.clear();
		quitChatrooms.clear();
	}

	public static void init(Context context) {
		RongIM.context = context;
		if (instance == null) {
			instance = new RongIM();
		}
	}

	/** null before init. */
	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
			return;
		}
		int colon = token.indexOf(':');
		connectedUserId = colon < 0 ? token : token.substring(0, colon);
		disconnected = false;
		callback.onSuccess(connectedUserId);
	}

	public static void setGetUserInfoProvider(GetUserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
	}

	public static void setGetGroupInfoProvider(GetGroupInfoProvider provider) {
		groupInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		conversationBehaviorListener = listener;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		connectionStatusListener = listener;
	}

	public int getTotalUnreadCount() {
		return totalUnreadCount;
	}

	public void startPrivateChat(Context context, String userId, String title) {
		chats.add(new Record(ConversationType.PRIVATE, userId, title));
	}

	public void startGroupChat(Context context, String groupId, String title) {
		chats.add(new Record(ConversationType.GROUP, groupId, title));
	}

	public void startChatroom(Context context, String chatroomId, String title) {
		chats.add(new Record(ConversationType.CHATROOM, chatroomId, title));
	}

	public void sendTextMessage(ConversationType type, String targetId, String text,
			RongIMClient.SendMessageCallback callback) {
		sentMessages.add(new Record(type, targetId, text));
		callback.onSuccess(++lastMessageId);
	}

	public void joinGroup(String groupId, String groupName, OperationCallback callback) {
		joinedGroups.add(new Record(ConversationType.GROUP, groupId, groupName));
		callback.onSuccess();
	}

	public void quitGroup(String groupId, OperationCallback callback) {
		quitGroups.add(new Record(ConversationType.GROUP, groupId, null));
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void disconnect(boolean receivePush) {
		connectedUserId = null;
		disconnected = true;
	}

	public interface OperationCallback {
		void onSuccess();

		void onError(ErrorCode errorCode);

		enum ErrorCode {
			UNKNOWN
		}
	}

	public interface ConnectionStatusListener {
		void onChanged(ConnectionStatus status);

		enum ConnectionStatus {
			CONNECTED, DISCONNECTED
		}
	}

	public interface GetUserInfoProvider {
		RongIMClient.UserInfo getUserInfo(String userId);
	}

	public interface GetGroupInfoProvider {
		RongIMClient.Group getGroupInfo(String groupId);
	}

	public interface ConversationBehaviorListener {
		boolean onClickUserPortrait(Context context, ConversationType type, RongIMClient.UserInfo user);

		boolean onClickMessage(Context context, RongIMClient.Message message);
	}
}
