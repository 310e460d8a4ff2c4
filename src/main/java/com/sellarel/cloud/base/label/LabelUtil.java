/*
 * Checks label text against an 80-byte limit. The length is counted in GB2312 bytes rather than
 * Java characters.
 */
package com.sellarel.cloud.base.label;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class LabelUtil
{
	// 标签是否正确
	public static final int LABEL_OK = 0;
	// 标签是否出错
	public static final int LABEL_FAIL = 1;

	/**
	 * 标签长度检测 0可以输入 1超过长度不可以输入
	 * 
	 * @param content
	 * @return
	 */
	public static int checkLabelLen(String content)
	{

		if (TextUtils.isEmpty(content))
		{
			return LABEL_OK;
		}

		int length = getContentBytesLength(content);

		// The limit is inclusive. For example, 40 Chinese characters (2 bytes each in GB2312) give
		// 80 and pass, while 41 give 82 and fail.
		if (length > 80)
		{
			return LABEL_FAIL;
		}
		return LABEL_OK;
	}

	public static int getContentBytesLength(String content)
	{
		try
		{
			// Encoding as GB2312 and decoding as ISO-8859-1 maps each byte to one char, so the
			// string's length equals the GB2312 byte count. If the encoding is unsupported, the
			// original string is kept and its char count is returned.
			content = new String(content.getBytes("gb2312"), "iso-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return content.length();
	}

}
