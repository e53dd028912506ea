// Stand-in for the RongCloud IM kit's information notification message: it only holds its text
// (the app builds one and never sends it).
package io.rong.message;

public class InformationNotificationMessage {
	private String message;

	public InformationNotificationMessage(String message) {
		this.message = message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
