package com.zalritix.istouch.client.screenmoving.data;

import java.util.List;

/**
 * One local photo album: folder name, number of images, cover path and the first four paths
 * (padded with " ").
 */
public class AblumImageBean {

	private String folderName;
	private int imageCounts;
	private String topImagePath;
	private List<String> imageFour;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public List<String> getImageFour() {
		return imageFour;
	}

	public void setImageFour(List<String> imageFour) {
		this.imageFour = imageFour;
	}
}
