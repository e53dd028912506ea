/*
 * Pairs a replyCode with a replyLinjieNumber, both strings. It is built empty and filled by
 * setters, or set in one step through the two-argument constructor, with no checks on either
 * value.
 */
package www.weplat.linjie.android.entity;

public class Reply {

	private String replyCode;
	private String replyLinjieNumber;

	public Reply() {
		super();
	}

	public Reply(String replyCode, String replyLinjieNumber) {
		super();
		this.replyCode = replyCode;
		this.replyLinjieNumber = replyLinjieNumber;
	}

	public String getReplyCode() {
		return replyCode;
	}

	public void setReplyCode(String replyCode) {
		this.replyCode = replyCode;
	}

	public String getReplyLinjieNumber() {
		return replyLinjieNumber;
	}

	public void setReplyLinjieNumber(String replyLinjieNumber) {
		this.replyLinjieNumber = replyLinjieNumber;
	}

}
