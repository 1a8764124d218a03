/*
 * Mutable holder for one grid item, filled through setters; of its fields, only the image can be
 * read back, since this class has no other getters.
 */
package com.pelsalor.livetv.util;

/**
 * 网格中的一项：图片、节目ID、分类与说明
 */
public class PageInfo {
	private String image;
	private int showId;
	private int iconId;
	private int categoryId;
	private String title;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setShowId(int showId) {
		this.showId = showId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
