/*
 * Holds one group member's ids, name, avatar URL and signature as plain strings; each field reads
 * null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 群成员
 */
public class Grouppeoples {
	private String id;
	private String userID;
	private String linjieid;
	private String name;
	private String headimageurl;
	private String signature;

	/**
	 * The accessors are spelled getID and setID while the field is id, so callers must use this
	 * spelling.
	 */
	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getLinjieid() {
		return linjieid;
	}

	public void setLinjieid(String linjieid) {
		this.linjieid = linjieid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadimageurl() {
		return headimageurl;
	}

	public void setHeadimageurl(String headimageurl) {
		this.headimageurl = headimageurl;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

}
