/*
 * Holds one album picture's id and image string; both read null until set.
 */
package www.weplat.linjie.android.entity;

/**
 * 相册图片
 */
public class Photo {
	private String id;
	private String image;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
