/*
 * Takes attachments from the shared queue one at a time on its own thread. An entity that has no
 * account, or whose account has no token, gets the current account; it is then uploaded
 * synchronously by UploadManager.upload. If the upload fails or throws, the entity is written back
 * as pending (-1). The loop ends only after quit() sets mQuit and interrupts a blocked take().
 */
package com.sellarel.mcloud.upload;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;

import java.util.concurrent.BlockingQueue;

/**
 * 上传线程：从UploadClient的队列逐个取出附件，交给{@link UploadManager#upload}，直到quit()。
 */
public class UploadExecutor extends Thread {

	private final BlockingQueue<UploadEntity> mQueue;
	/**
	 * volatile so the loop sees the flag that quit() sets from another thread.
	 */
	private volatile boolean mQuit;

	public UploadExecutor(BlockingQueue<UploadEntity> queue) {
		mQueue = queue;
	}

	public boolean isRunning() {
		return isAlive() && !mQuit;
	}

	public void quit() {
		mQuit = true;
		interrupt();
	}

	@Override
	public void run() {
		while (!mQuit) {
			UploadEntity entity = null;
			try {
				entity = mQueue.take();
				// 从表中读出的附件只带账号ID；队列里的附件都是按当前账号取出的，用它的令牌上传
				if (entity.getBelongAccount() == null || entity.getBelongAccount().getAccessToken() == null) {
					entity.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
				}
				UploadManager.upload(entity);
				// 没有传上的附件留在表中待传，下次扫描（或重启后登录）时再传
				if (entity.getState() == 3) {
					entity.setState(-1);
					new UploadCache().flush(entity);
				}
			} catch (InterruptedException e) {
				// quit()
			} catch (RuntimeException e) {
				// 出错的附件留在表中待传，线程继续处理后面的附件
				if (entity != null) {
					entity.setState(-1);
					new UploadCache().flush(entity);
				}
			}
		}
	}
}
