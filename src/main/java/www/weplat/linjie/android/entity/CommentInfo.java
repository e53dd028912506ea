/*
 * Carries one comment as nine plain string fields, each with a getter and setter and no checks, so
 * any field reads null until set. The time is kept as text exactly as given, so ordering or
 * formatting comments needs parsing elsewhere.
 */
package www.weplat.linjie.android.entity;

/**
 * 评论
 */
public class CommentInfo {
	/**
	 * All identifiers here are strings, so compare them with equals rather than ==.
	 */
	private String id;
	private String mainId;
	private String replyCommentID;
	private String shuoshuoid;
	private String linjieid;
	private String nickname;
	private String imageurl;
	private String comment;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMainId() {
		return mainId;
	}

	public void setMainId(String mainId) {
		this.mainId = mainId;
	}

	public String getReplyCommentID() {
		return replyCommentID;
	}

	public void setReplyCommentID(String replyCommentID) {
		this.replyCommentID = replyCommentID;
	}

	public String getShuoshuoid() {
		return shuoshuoid;
	}

	public void setShuoshuoid(String shuoshuoid) {
		this.shuoshuoid = shuoshuoid;
	}

	public String getLinjieid() {
		return linjieid;
	}

	public void setLinjieid(String linjieid) {
		this.linjieid = linjieid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

}
