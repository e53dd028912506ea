/*
 * Holds one user as shown in a people list. String fields cover distance, age, sex, signature,
 * nickname, images and counts; there is also an int last-update value and a boolean checkbox flag.
 * It is filled field by field through setters after the no-argument constructor, or all at once
 * through the eighteen-argument constructor. Several fields mirror columns of the friend-style
 * tables in DBHelper, such as juli, the three lastupdate parts and fansnum. Nothing validates or
 * converts input, so any string may be null.
 */
package www.weplat.linjie.android.entity;

/**
 * 附近的人
 */
public class Friend extends Entity {
	private String LiejieNo;
	private String Juli;
	/**
	 * Elapsed time since the last update is split into separate minutes, days and hours strings;
	 * nothing here keeps them consistent with each other or with LastUpdateTime.
	 */
	private String LastUpdateTimeMinutes;
	private String LastUpdateTimeDays;
	private String LastUpdateTimeHours;
	/**
	 * The only int field; it stays 0 unless the full constructor or its setter sets it.
	 */
	private int LastUpdateTime;
	private String Age;
	private String Sex;
	private String Signature;
	private String Nickname;
	/**
	 * UpdateTime and time are separate strings with their own accessors; setting one leaves the
	 * other unchanged.
	 */
	private String UpdateTime;
	/**
	 * ImageUrl and HeadImgUrl are likewise independent, and one is not filled from the other.
	 */
	private String ImageUrl;
	private String HeadImgUrl;
	private String friendlinjie;
	private String time;
	private String fansNum;
	private String linjieQNum;
	/**
	 * False on an instance built with the no-argument constructor until setCheckbox changes it.
	 */
	private boolean checkbox;

	public boolean isCheckbox() {
		return checkbox;
	}

	public void setCheckbox(boolean checkbox) {
		this.checkbox = checkbox;
	}

	public String getHeadImgUrl() {
		return HeadImgUrl;
	}

	public void setHeadImgUrl(String headImgUrl) {
		// Capitalised fields are assigned without this. because the lower-case parameter names
		// differ only in case, so there is no shadowing.
		HeadImgUrl = headImgUrl;
	}

	public Friend() {

	}

	public String getFansNum() {
		return fansNum;
	}

	public void setFansNum(String fansNum) {
		this.fansNum = fansNum;
	}

	public String getLinjieQNum() {
		return linjieQNum;
	}

	public void setLinjieQNum(String linjieQNum) {
		this.linjieQNum = linjieQNum;
	}

	/**
	 * Takes all eighteen fields in declaration order; since most are String, an argument placed in
	 * the wrong slot still compiles.
	 */
	public Friend(String liejieNo, String juli,
			String lastUpdateTimeMinutes, String lastUpdateTimeDays,
			String lastUpdateTimeHours, int lastUpdateTime, String age,
			String sex, String signature, String nickname, String updateTime,
			String imageUrl, String headImgUrl, String friendlinjie,
			String time, String fansNum, String linjieQNum, boolean checkbox) {
		super();
		LiejieNo = liejieNo;
		Juli = juli;
		LastUpdateTimeMinutes = lastUpdateTimeMinutes;
		LastUpdateTimeDays = lastUpdateTimeDays;
		LastUpdateTimeHours = lastUpdateTimeHours;
		LastUpdateTime = lastUpdateTime;
		Age = age;
		Sex = sex;
		Signature = signature;
		Nickname = nickname;
		UpdateTime = updateTime;
		ImageUrl = imageUrl;
		HeadImgUrl = headImgUrl;
		this.friendlinjie = friendlinjie;
		this.time = time;
		this.fansNum = fansNum;
		this.linjieQNum = linjieQNum;
		this.checkbox = checkbox;
	}

	public String getFriendlinjie() {
		return friendlinjie;
	}

	public void setFriendlinjie(String friendlinjie) {
		this.friendlinjie = friendlinjie;
	}

	public String getLiejieNo() {
		return LiejieNo;
	}

	public void setLiejieNo(String liejieNo) {
		LiejieNo = liejieNo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLastUpdateTime() {
		return LastUpdateTime;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
		LastUpdateTime = lastUpdateTime;
	}

	public String getImageUrl() {
		return ImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}

	public String getSignature() {
		return Signature;
	}

	public void setSignature(String signature) {
		Signature = signature;
	}

	public String getUpdateTime() {
		return UpdateTime;
	}

	public void setUpdateTime(String updateTime) {
		UpdateTime = updateTime;
	}

	public String getJuli() {
		return Juli;
	}

	public void setJuli(String juli) {
		Juli = juli;
	}

	public String getLastUpdateTimeMinutes() {
		return LastUpdateTimeMinutes;
	}

	public void setLastUpdateTimeMinutes(String lastUpdateTimeMinutes) {
		LastUpdateTimeMinutes = lastUpdateTimeMinutes;
	}

	public String getLastUpdateTimeDays() {
		return LastUpdateTimeDays;
	}

	public void setLastUpdateTimeDays(String lastUpdateTimeDays) {
		LastUpdateTimeDays = lastUpdateTimeDays;
	}

	public String getLastUpdateTimeHours() {
		return LastUpdateTimeHours;
	}

	public void setLastUpdateTimeHours(String lastUpdateTimeHours) {
		LastUpdateTimeHours = lastUpdateTimeHours;
	}

	public String getAge() {
		return Age;
	}

	public void setAge(String age) {
		Age = age;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		Nickname = nickname;
	}

}
