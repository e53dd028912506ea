/*
 * Holds the id, name and text of a post being sent as three plain strings with no checks; each
 * reads null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 发送的说说
 */
public class UserInfo {
	private String linjieid;
	private String name;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
