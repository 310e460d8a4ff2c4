/*
 * Builds the content for recommending the app. preLoad reads the current account, derives a
 * recommendation URL from its nickname, and fills a new ShareParams with title, description, email
 * and SMS texts plus platform codes. When no account is signed in, preLoad leaves mShareParams
 * untouched. doShare only delegates to the base class.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.network.NetworkClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppShare extends AbstractCloudShare {

	public AppShare(Context context) {
		super(context);
	}

	/**
	 * Returns null for an empty or null name, or when encoding fails. Otherwise the account
	 * nickname is URL-encoded as UTF-8 into the nickname query parameter, so spaces become plus
	 * signs.
	 */
	private String obtainAppShareUrl(String appName) {

		String scheme = null;

		if (!TextUtils.isEmpty(appName)) {
			try {
				scheme = NetworkClient.getWebSitePath("/app/recommend?nickname=%s&app=kidney", URLEncoder.encode(account.getNickname(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return scheme;
	}

	@Override
	protected void preLoad() {

		account = AccountProxy.getInstance().getCurrentAccount();

		if (account != null) {
			String url = obtainAppShareUrl(account.getNickname());

			// The same URL serves as the link, the email footer and part of the SMS text, so a
			// null URL reaches all three.
			mShareParams = new ShareParams();
			mShareParams.setTitle(mContext.getString(R.string.share_setting_mcloud));
			mShareParams.setDescription(mContext.getString(R.string.share_setting_wx_dec, account.getNickname()));
			mShareParams.setUrl(url);

			mShareParams.setEmailSubject(mContext.getString(R.string.share_setting_mcloud));
			mShareParams.setEmailFootContent(url);
			mShareParams.setEmailFootTitle(mShareParams.getDescription());
			mShareParams.setEmailContent(mContext.getString(R.string.share_setting_email_content));

			mShareParams.setSmsDescription(mContext.getString(R.string.share_setting_sms_des, account.getNickname(), url));

			mShareParams.setPlatform(268435456);

			List<Integer> sharePlatformList = new ArrayList<Integer>();
			sharePlatformList.add(268435458);
			sharePlatformList.add(268435457);
			sharePlatformList.add(268435460);
			sharePlatformList.add(268435459);
			mShareParams.setPlatformList(sharePlatformList);

		}

	}

	@Override
	public void doShare() {
		super.doShare();
	}
}
