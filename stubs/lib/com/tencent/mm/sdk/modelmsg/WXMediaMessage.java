package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): what a shared
 * message shows: title, description, thumbnail and its object (a web page here).
 */
public class WXMediaMessage {

	/** What the message carries. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;
}
