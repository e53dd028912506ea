/*
 * Holds one image string for a post; it reads null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 说说的图片
 */
public class UserImgs {
	private String urls;

	public String getUrls() {
		return urls;
	}

	public void setUrls(String urls) {
		this.urls = urls;
	}

}
