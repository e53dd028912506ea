/*
 * Holds one note as listed in the app. Its fields cover the viewer and author ids, the author's
 * name and head image, text and creation time, three counters with matching state strings,
 * distance, a list of image URLs, and city, type name and url. The fifteen-argument constructor
 * sets every field except city, typeName and url, which only their setters fill. Fields line up
 * with columns of DBHelper's note tables: fujinlinjienote has juli, thesamecitynote has city and
 * url, and alllinjienote has typename and url. zfno, zfstate and imageurls have no column there.
 */
package www.weplat.linjie.android.entity;

import java.util.List;

public class LinjieNote {
	private String city;
	private String typeName;
	private String url;
	private String mylinjieno;
	private String id;
	private String linjieno;
	private String name;
	private String headimageurl;
	private String content;
	private String createtime;
	/**
	 * plno, dzno and zfno are kept as strings, so any arithmetic on them needs parsing first and
	 * fails on null or non-numeric text.
	 */
	private String plno;
	private String dzno;
	private String zfno;
	/**
	 * Both the constructor and the setter store the caller's list reference, so later changes to
	 * that list show through getImageurls; it may be null.
	 */
	private List<String> imageurls;
	private String plstate;
	private String dzstate;
	private String zfstate;
	private String juli;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Leaves all fields null, including imageurls.
	 */
	public LinjieNote() {

	}

	/**
	 * city, typeName and url are not parameters here and stay null after this constructor.
	 */
	public LinjieNote(String mylinjieno, String id, String linjieno,
			String name, String headimageurl, String content,
			String createtime, String plno, String dzno, String zfno,
			List<String> imageurls, String plstate, String dzstate,
			String zfstate, String juli) {
		super();
		this.mylinjieno = mylinjieno;
		this.id = id;
		this.linjieno = linjieno;
		this.name = name;
		this.headimageurl = headimageurl;
		this.content = content;
		this.createtime = createtime;
		this.plno = plno;
		this.dzno = dzno;
		this.zfno = zfno;
		this.imageurls = imageurls;
		this.plstate = plstate;
		this.dzstate = dzstate;
		this.zfstate = zfstate;
		this.juli = juli;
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

	public String getLinjieno() {
		return linjieno;
	}

	public void setLinjieno(String linjieno) {
		this.linjieno = linjieno;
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

	public String getPlno() {
		return plno;
	}

	public void setPlno(String plno) {
		this.plno = plno;
	}

	public String getDzno() {
		return dzno;
	}

	public void setDzno(String dzno) {
		this.dzno = dzno;
	}

	public String getZfno() {
		return zfno;
	}

	public void setZfno(String zfno) {
		this.zfno = zfno;
	}

	public List<String> getImageurls() {
		return imageurls;
	}

	public void setImageurls(List<String> imageurls) {
		this.imageurls = imageurls;
	}

	public String getPlstate() {
		return plstate;
	}

	public void setPlstate(String plstate) {
		this.plstate = plstate;
	}

	public String getDzstate() {
		return dzstate;
	}

	public void setDzstate(String dzstate) {
		this.dzstate = dzstate;
	}

	public String getZfstate() {
		return zfstate;
	}

	public void setZfstate(String zfstate) {
		this.zfstate = zfstate;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	@Override
	public String toString() {
		// Prints only id, linjieno, name, headimageurl, content, createtime, plno, dzno and
		// imageurls; a null field or list prints as the text null.
		return "LinjieNote [id=" + id + ", linjieno=" + linjieno + ", name="
				+ name + ", headimageurl=" + headimageurl + ", content="
				+ content + ", createtime=" + createtime + ", plno=" + plno
				+ ", dzno=" + dzno + ", imageurls=" + imageurls + "]";
	}

}
