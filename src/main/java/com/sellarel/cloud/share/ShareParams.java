/*
 * Mutable holder for one share: content fields, mail and SMS texts, and either a single platform
 * code or a list of codes, filled through setters. parseUrl updates the link from a server
 * response JSON object.
 */
package com.sellarel.cloud.share;

import org.json.JSONObject;

import java.util.List;

/**
 * 分享内容：标题、描述、链接、缩略图，邮件与短信的文字，以及分享平台（268435456使用平台列表，
 * 268435457微信，268435458朋友圈，268435459邮件，268435460短信，268435461云分享，268435462全部平台，
 * 268435464数据解读）。
 */
public class ShareParams {

	private String title;
	private String description;
	private String url;
	private byte[] imageByteArray;
	private int platform;
	private List<Integer> platformList;
	private String emailSubject;
	private String emailContent;
	private String emailFootTitle;
	private String emailFootContent;
	private String smsDescription;

	/**
	 * 从分享记录的应答中读取链接"url"；没有链接时保留原来的。
	 */
	public static void parseUrl(ShareParams params, JSONObject result) {
		// isNull is true for both a missing key and an explicit JSON null, so either case leaves
		// the existing url unchanged. A null result does the same.
		if (result != null && !result.isNull("url")) {
			// optString turns a non-string value into text, so a number 5 becomes "5".
			params.url = result.optString("url");
		}
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The array itself is stored and returned, not copied, so callers share it.
	 */
	public byte[] getImageByteArray() {
		return imageByteArray;
	}

	public void setImageByteArray(byte[] imageByteArray) {
		this.imageByteArray = imageByteArray;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	/**
	 * The list is kept exactly as given, so later changes made by the caller show through here.
	 */
	public List<Integer> getPlatformList() {
		return platformList;
	}

	public void setPlatformList(List<Integer> platformList) {
		this.platformList = platformList;
	}

	public String getEmailSubject() {
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject) {
		this.emailSubject = emailSubject;
	}

	public String getEmailContent() {
		return emailContent;
	}

	public void setEmailContent(String emailContent) {
		this.emailContent = emailContent;
	}

	public String getEmailFootTitle() {
		return emailFootTitle;
	}

	public void setEmailFootTitle(String emailFootTitle) {
		this.emailFootTitle = emailFootTitle;
	}

	public String getEmailFootContent() {
		return emailFootContent;
	}

	public void setEmailFootContent(String emailFootContent) {
		this.emailFootContent = emailFootContent;
	}

	public String getSmsDescription() {
		return smsDescription;
	}

	public void setSmsDescription(String smsDescription) {
		this.smsDescription = smsDescription;
	}
}
