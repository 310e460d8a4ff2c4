/*
 * Plain holder for one article; fields are package-private so the parser in this package fills
 * them directly.
 */
package com.sellarel.mcloud.data.bean.dbtable;

/**
 * 测量结果页推荐阅读中的一篇文章。
 */
public class CommonResultDetailRecoReadingItem {

	String imgUrl;
	String title;
	String note;
	String url;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}
}
