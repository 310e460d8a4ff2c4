/*
 * Shares a single urinalysis record. preLoad picks up the Urinalysis stored in TemporaryData, such
 * as the one UrinalysisResultDetailsController.doShare saves. It fills ShareParams with a title,
 * an image chosen from the record's abnormal value, a text listing the first three shown factors,
 * and email and SMS texts. doShare requests a share link for the record ID through GroupHelper and
 * then calls the base doShare. doShare depends on uls, which only preLoad sets.
 */
package com.sellarel.cloud.measure.urinalysis.share.external;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.GroupHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.share.AbstractCloudShare;
import com.sellarel.cloud.share.ShareParams;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.framework.util.ImageUtil;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class UlsSingleShare extends AbstractCloudShare {

    /**
     * Package-visible, and filled only by preLoad.
     */
    Urinalysis uls;

    public UlsSingleShare(Context context) {
        super(context);
    }

    @Override
    protected void preLoad() {
        if (TemporaryData.containsKey(Urinalysis.class.getName())) {
            uls = (Urinalysis) TemporaryData.get(Urinalysis.class.getName());
            // Writes the record back under the same key, so it remains in TemporaryData after this
            // read.
            TemporaryData.save(Urinalysis.class.getName(), uls);
            mShareParams = new ShareParams();
            mShareParams.setTitle(mContext.getString(R.string.share_title,
                    mContext.getString(R.string.urinalysis)));
            // The image resource is chosen by UrinalysisModule.resourcesMatch2Share from the
            // record's getAbnormal() value.
            mShareParams.setImageByteArray(ImageUtil.drwable2ByteArray(mContext, UrinalysisModule
                    .resourcesMatch2Share(uls.getAbnormal()), 30));
            mShareParams.setDescription(mContext.getString(R.string.share_uls_single_wx_descriptions, getWXShareString()));
            
            mShareParams.setEmailSubject(mContext.getString(R.string.share_single_email_subject,
                    mContext.getString(R.string.urinalysis)));
            mShareParams.setEmailFootTitle(mContext.getString(R.string.share_single_email_foot_title,
                    account.getNickname(), mContext.getString(R.string.urinalysis)));
            mShareParams.setEmailContent(mContext.getString(R.string.share_email_contenet));

            mShareParams.setSmsDescription(mContext.getString(R.string.share_single_sms_description,
                    account.getNickname(), mContext.getString(R.string.urinalysis)));

            mShareParams.setPlatform(268435462);
        }
    }

    private String getWXShareString() {
		// Requires at least three items from getShowAbnormalList, or IndexOutOfBoundsException is
		// thrown, and items after the third are left out. Example: items A:1, B:2 and C:3 give
		// "A:1,B:2,C:3".
		List<Urinalysis.FactorItem> lFactorItems = uls.getShowAbnormalList();
		StringBuilder build = new StringBuilder();
		build.append(lFactorItems.get(0).cname + ":" + lFactorItems.get(0).display + ",");
		build.append(lFactorItems.get(1).cname + ":" + lFactorItems.get(1).display + ",");
		build.append(lFactorItems.get(2).cname + ":" + lFactorItems.get(2).display);
		return build.toString();
	}

	@Override
    public void doShare() {
        String token = account.getAccessToken();
        String tag = MCloudDevice.URINE.getTag();
        // UrinalysisResultDetailsController creates this share only when the record ID is set.
        Integer recordId = uls.getRecordID();
        CustomDialogProgress progress = new CustomDialogProgress(mContext,
                mContext.getString(R.string.share_progress_hint));
        GroupHelper.doShareUrlRecordTask(mContext, token, tag, recordId, null, null, progress, taskHost);
        super.doShare();
    }

}
