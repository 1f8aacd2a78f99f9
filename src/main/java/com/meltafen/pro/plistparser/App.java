package com.meltafen.pro.plistparser;

/**
 * One entry of the more-apps list: name, store link, icon URL and subtitle.
 */
public class App {

	/**
	 * Fields stay null until set. The adapter shows name and desc and opens url.
	 */
	private String name;
	private String url;
	private String image;
	private String desc;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
