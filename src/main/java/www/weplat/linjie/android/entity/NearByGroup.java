/*
 * Holds one nearby group as twelve string fields: identity, number, name, type, description,
 * image, manager, online count, juli, and the last update time split into minutes, hours and days.
 * There is no logic, and any field reads null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 群组
 */
public class NearByGroup {
	private String linjieid;
	private String groupNo;
	private String groupName;
	private String groupType;
	private String description;
	private String imageUrl;
	private String managerId;
	/**
	 * Kept as text, so it can be shown directly, but sorting or comparing by it needs parsing
	 * first.
	 */
	private String onlineNum;
	private String juli;
	/**
	 * The last update time is split into three fields that are set independently; nothing here
	 * keeps them consistent with one another.
	 */
	private String lastUpdateTimeMinutes;
	private String lastUpdateTimeDays;
	private String lastUpdateTimeHours;

	public String getLinjieid() {
		return linjieid;
	}

	public void setLinjieid(String linjieid) {
		this.linjieid = linjieid;
	}

	public String getGroupNo() {
		return groupNo;
	}

	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getManagerId() {
		return managerId;
	}

	public void setManagerId(String managerId) {
		this.managerId = managerId;
	}

	public String getOnlineNum() {
		return onlineNum;
	}

	public void setOnlineNum(String onlineNum) {
		this.onlineNum = onlineNum;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public void setLastUpdateTimeMinutes(String lastUpdateTimeMinutes) {
		this.lastUpdateTimeMinutes = lastUpdateTimeMinutes;
	}

	public void setLastUpdateTimeDays(String lastUpdateTimeDays) {
		this.lastUpdateTimeDays = lastUpdateTimeDays;
	}

	public void setLastUpdateTimeHours(String lastUpdateTimeHours) {
		this.lastUpdateTimeHours = lastUpdateTimeHours;
	}

}
