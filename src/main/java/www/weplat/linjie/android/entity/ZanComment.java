/*
 * Holds three status values, zan, comment and transit, as strings; they are stored as given, so
 * callers decide how each is encoded.
 */
package www.weplat.linjie.android.entity;

/**
 * 点赞、评论、转发的状态
 */
public class ZanComment {
	private String zan;
	private String comment;
	private String transit;

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getTransit() {
		return transit;
	}

	public void setTransit(String transit) {
		this.transit = transit;
	}

}
