/*
 * Holds one group activity's text, time, location, counters and picture URL as plain strings, with
 * no logic or checks.
 */
package www.weplat.linjie.android.entity;

/**
 * 群活动
 */
public class GroupActivityEntity {
	private String content;
	private String time;
	private String location;
	/**
	 * The counters are text, so arithmetic needs parsing, and an unset counter reads null rather
	 * than 0.
	 */
	private String applyNumber;
	private String pageViews;
	private String praise;
	private String pictureUrl;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getApplyNumber() {
		return applyNumber;
	}

	public void setApplyNumber(String applyNumber) {
		this.applyNumber = applyNumber;
	}

	public String getPageViews() {
		return pageViews;
	}

	public void setPageViews(String pageViews) {
		this.pageViews = pageViews;
	}

	public String getPraise() {
		return praise;
	}

	public void setPraise(String praise) {
		this.praise = praise;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

}
