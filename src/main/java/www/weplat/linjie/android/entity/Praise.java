/*
 * Holds one praise record as four plain strings with getters and setters and no logic.
 */
package www.weplat.linjie.android.entity;

/**
 * 点赞
 */
public class Praise {
	private String id;
	private String linjieQid;
	private String praiseID;
	/**
	 * The name is stored next to praiseID, so showing it needs no second lookup.
	 */
	private String praiseName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinjieQid() {
		return linjieQid;
	}

	public void setLinjieQid(String linjieQid) {
		this.linjieQid = linjieQid;
	}

	public String getPraiseID() {
		return praiseID;
	}

	public void setPraiseID(String praiseID) {
		this.praiseID = praiseID;
	}

	public String getPraiseName() {
		return praiseName;
	}

	public void setPraiseName(String praiseName) {
		this.praiseName = praiseName;
	}

}
