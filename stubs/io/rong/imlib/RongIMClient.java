// Stand-in for the RongCloud IM library's client types (callbacks, conversation types, user and
// group info) that the app names. The IM service itself is not rebuilt: see io.rong.imkit.RongIM.
package io.rong.imlib;

public class RongIMClient {

	public interface ConnectCallback {
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);

		enum ErrorCode {
			TOKEN_INCORRECT
		}
	}

	public interface SendMessageCallback {
		void onSuccess(int messageId);

		void onError(int messageId, ErrorCode errorCode);

		void onProgress(int messageId, int percent);

		enum ErrorCode {
			UNKNOWN
		}
	}

	public interface SetConversationNotificationQuietHoursCallback {
	}

	/**
	 * Only three conversation types exist in this stub, whereas the library's ConversationType
	 * also has others, such as DISCUSSION and SYSTEM.
	 */
	public enum ConversationType {
		PRIVATE, GROUP, CHATROOM
	}

	public static class Message {
	}

	public static class UserInfo {
		private final String userId, name, portraitUrl;

		public UserInfo(String userId, String name, String portraitUrl) {
			this.userId = userId;
			this.name = name;
			this.portraitUrl = portraitUrl;
		}

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}
	}

	public static class Group {
		private final String id, name, portraitUrl;

		public Group(String id, String name, String portraitUrl) {
			this.id = id;
			this.name = name;
			this.portraitUrl = portraitUrl;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPortraitUrl() {
			return portraitUrl;
		}
	}
}
