/*
 * Holds one "my dynamic" entry in fourteen string fields. They are filled either through setters
 * after the no-argument constructor or all at once through the fourteen-argument constructor, then
 * read back through getters. The first twelve fields follow the column order of the mynote table
 * in DBHelper; linjieQContent and essayCommentid have no column there. No method checks or
 * converts its input, so any field may be null.
 */
package www.weplat.linjie.android.entity;

/**
 * 我的动态
 */
public class Dynamic {
	private String mylinjieno;
	private String id;
	private String fromid;
	private String toid;
	private String linjieQid;
	private String newTypeid;
	private String newState;
	private String time;
	private String name;
	private String url;
	private String linjieQimg;
	private String content;
	private String linjieQContent;
	private String essayCommentid;

	/**
	 * Leaves every field null until its setter is called.
	 */
	public Dynamic() {

	}

	public String getEssayCommentid() {
		return essayCommentid;
	}

	public void setEssayCommentid(String essayCommentid) {
		this.essayCommentid = essayCommentid;
	}

	public String getLinjieQContent() {
		return linjieQContent;
	}

	public void setLinjieQContent(String linjieQContent) {
		this.linjieQContent = linjieQContent;
	}

	public String getMylinjieno() {
		return mylinjieno;
	}

	public void setMylinjieno(String mylinjieno) {
		this.mylinjieno = mylinjieno;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFromid() {
		return fromid;
	}

	public void setFromid(String fromid) {
		this.fromid = fromid;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public String getLinjieQid() {
		return linjieQid;
	}

	public void setLinjieQid(String linjieQid) {
		this.linjieQid = linjieQid;
	}

	public String getNewTypeid() {
		return newTypeid;
	}

	public void setNewTypeid(String newTypeid) {
		this.newTypeid = newTypeid;
	}

	public String getNewState() {
		return newState;
	}

	public void setNewState(String newState) {
		this.newState = newState;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLinjieQimg() {
		return linjieQimg;
	}

	public void setLinjieQimg(String linjieQimg) {
		this.linjieQimg = linjieQimg;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String toString() {
		// Leaves out linjieQContent and essayCommentid, so two entries that differ only in those
		// print the same text.
		return "Dynamic [mylinjieno=" + mylinjieno + ", id=" + id + ", fromid="
				+ fromid + ", toid=" + toid + ", linjieQid=" + linjieQid
				+ ", newTypeid=" + newTypeid + ", newState=" + newState
				+ ", time=" + time + ", name=" + name + ", url=" + url
				+ ", linjieQimg=" + linjieQimg + ", content=" + content + "]";
	}

	/**
	 * Arguments follow field declaration order, with linjieQContent and essayCommentid last;
	 * because all fourteen are String, swapped arguments still compile.
	 */
	public Dynamic(String mylinjieno, String id, String fromid, String toid,
			String linjieQid, String newTypeid, String newState, String time,
			String name, String url, String linjieQimg, String content,String linjieQContent, String essayCommentid) {
		super();
		this.mylinjieno = mylinjieno;
		this.id = id;
		this.fromid = fromid;
		this.toid = toid;
		this.linjieQid = linjieQid;
		this.newTypeid = newTypeid;
		this.newState = newState;
		this.time = time;
		this.name = name;
		this.url = url;
		this.linjieQimg = linjieQimg;
		this.content = content;
		this.linjieQContent=linjieQContent;
		this.essayCommentid = essayCommentid;
	}

}
