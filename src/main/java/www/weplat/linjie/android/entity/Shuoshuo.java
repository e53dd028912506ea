/*
 * Holds one post's ids, author name and avatar, text, creation time and attached images. The
 * scalar fields are plain strings that read null until set. The image list is created with the
 * object and handed out directly.
 */
package www.weplat.linjie.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说（邻友圈的一条动态）
 */
public class Shuoshuo {
	private String id;
	private String linjieid;
	private String mylinjieid;
	private String name;
	private String headimageurl;
	private String content;
	private String createtime;
	/**
	 * Starts empty rather than null and has no setter, so callers fill it through getUi().add; the
	 * getter returns this same list, not a copy.
	 */
	private List<UserImgs> ui = new ArrayList<UserImgs>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLinjieid() {
		return linjieid;
	}

	public void setLinjieid(String linjieid) {
		this.linjieid = linjieid;
	}

	public String getMylinjieid() {
		return mylinjieid;
	}

	public void setMylinjieid(String mylinjieid) {
		this.mylinjieid = mylinjieid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public List<UserImgs> getUi() {
		return ui;
	}

}
