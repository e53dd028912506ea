/*
 * Holds a chat room member's id and image URL as plain strings, both null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 聊天室成员
 */
public class ChatRoomMember {
	private String id;
	private String imageUrl;

	public void setId(String id) {
		this.id = id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
