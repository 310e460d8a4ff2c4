/*
 * Shares an article. When an ArticEntity has been staged in TemporaryData under its class name,
 * preLoad turns its title, content, link and image into share parameters, and doShare leaves the
 * rest to the base share. If nothing is staged, no parameters are built here.
 */
package com.sellarel.cloud.measure.bloodsugar.share.external;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.ViewUtil;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.widget.R;

public class ArticleShare extends AbstractCloudShare {

	public ArticleShare(Context context) {
		super(context);
	}

	@Override
	protected void preLoad() {
		if (TemporaryData.containsKey(ArticEntity.class.getName())) {
			ArticEntity model = (ArticEntity) TemporaryData.get(ArticEntity.class.getName());
			mShareParams = new ShareParams();
			// An empty or null title falls back to a fixed default title.
			mShareParams.setTitle(TextUtils.isEmpty(model.title) ? "心云孕期阅读推荐" : model.title);
			mShareParams.setDescription(model.content);
			mShareParams.setUrl(model.shareUrl);
			// Without a bitmap the launcher icon is used, and either image goes through its byte
			// conversion with the argument 30.
			if(model.bitmap == null){
				mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, R.drawable.ic_launcher, 30));
			}else{
				mShareParams.setImageByteArray(ViewUtil.bmpToByteArray(model.bitmap, true, 30));
			}
			mShareParams.setPlatform(268435463);
		}
	}

	@Override
	public void doShare() {
		super.doShare();
	}
	
	private void getTitle(){
		
	}

	
	/**
	 * 用于分享的文章实体类
	 */
	public static class ArticEntity{
		/**
		 * Set by the caller before staging; bitmap may be left null.
		 */
		public String title;
		public String content;
		public String shareUrl;
		public Bitmap bitmap;
	}
}
