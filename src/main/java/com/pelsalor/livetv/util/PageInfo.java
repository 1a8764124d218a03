package com.pelsalor.livetv.util;

/**
 * 网格中的一项：图片、节目ID、分类与说明
 */
public class PageInfo {
	private String title;
	private int pageSize;
	private int pageNumber;
	private int totalPages;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
