/*
 * Feeds pending file uploads for the current account into a shared queue that an UploadExecutor
 * consumes. putAttachment stores a new UploadEntity through UploadCache and then calls start().
 * start() starts or restarts the executor on mQueue and makes sure a Handler-driven polling loop
 * is running. Each scan first enqueues what the three-argument retrieveAttachment call returns,
 * then passes the remaining records through processAttachment(List), which fills in missing file
 * names by reflectively loading the owning record. The executor, handler and polling runnable are
 * shared state set up lazily by start(), so stop() has to come after a start().
 */
package com.sellarel.cloud.upload;

import android.os.Handler;
import android.text.TextUtils;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.IUpoadAttachment;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadExecutor;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class UploadClient {

    public static final String TAG = "UploadClient";

    /**
     * Created on the first getInstance() call; every caller then shares the same queue, executor
     * and handler through it.
     */
    private static UploadClient instance;

    /**
     * 该队列是传递请求写入到UploadExecutor的桥梁。
     */
    public BlockingQueue<UploadEntity> mQueue = new LinkedBlockingQueue<>();

    public static UploadClient getInstance() {
        if (instance == null) {
            instance = new UploadClient();
        }
        return instance;
    }

    private UploadExecutor executor;
    Handler handler = null;
    private Runnable pollingRunnable;
    /**
     * Delay between polling scans in milliseconds: 50*1000*10 = 500000 ms (500 s) in developer
     * mode, otherwise 30*1000*10 = 300000 ms (300 s).
     */
    long pollingDuration = Config.isDeveloperMode ? 50 * 1000 * 10 : 30 * 1000 * 10;

    /**
     * Can be called repeatedly. When the executor is missing or has stopped, a new one is built on
     * the same mQueue, so entities already queued are still consumed; otherwise only an extra
     * one-off scan is posted.
     */
    public void start() {
        /**
         * 如果已经初始化，检学，则不需要再初始化，否则重新初始化。
         */
        if (executor == null || !executor.isRunning()) {
            executor = new UploadExecutor(mQueue);
            executor.start();
            // After a stop() the handler still exists but its polling runnable was removed, so the
            // runnable is reposted here; initAutoPolling() below then does nothing because handler
            // is non-null.
            if (handler != null) {
                handler.removeCallbacks(pollingRunnable);
                handler.post(pollingRunnable);
            }
            initAutoPolling();
        } else {
            Log.d(TAG, "have been initialized");
            initAutoPolling();
            // handler is non-null here because initAutoPolling() just ran; this runnable performs
            // the same two scan steps as the polling loop once, without rescheduling itself, so a
            // scan runs without waiting up to pollingDuration.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    processAttachment();
                    List<UploadEntity> currentAccountUploadEntities = UploadCache
                            .retrieveAttachment(
                                    AccountProxy.getInstance().getCurrentAccount(), -1);
                    if (currentAccountUploadEntities == null) {
                        Log.d(TAG, "未发现可上传的附件");
                    } else {
                        Log.d(TAG, "本次放入上传队列的个数：" + currentAccountUploadEntities.size());
                        processAttachment(currentAccountUploadEntities);
                    }
                }
            });
        }
    }

    /**
     * Its body runs only once per instance. The no-argument Handler binds to the Looper of the
     * calling thread, so the first start() must run on a thread that has one; the runnable is
     * posted at once and then repeats every pollingDuration.
     */
    private void initAutoPolling() {
        if (handler == null) {
            handler = new Handler();
            // The runnable reposts itself every pollingDuration until stop() removes it; a later
            // start() posts it again.
            pollingRunnable = new Runnable() {
                @Override
                public void run() {
                    //第一步，将附件状态有变化的处理
                    processAttachment();

                    //第二步，将待处理的附件请求
                    List<UploadEntity> currentAccountUploadEntities = UploadCache
                            .retrieveAttachment(
                                    AccountProxy.getInstance().getCurrentAccount(), -1);
                    if (currentAccountUploadEntities == null) {
                        Log.d(TAG, "未发现可上传的附件");
                    } else {
                        Log.d(TAG, "本次放入上传队列的个数：" + currentAccountUploadEntities.size());
                        processAttachment(currentAccountUploadEntities);
                    }


                    //插入定时传输

                    handler.postDelayed(this, pollingDuration);
                }
            };
            handler.removeCallbacks(pollingRunnable);
            handler.post(pollingRunnable);
        }
    }

    public void stop() {
        // Precondition: start() has run at least once, since executor is only assigned there. The
        // handler is kept, so a later start() reposts the polling loop through it.
        executor.quit();
        if (handler != null) {
            handler.removeCallbacks(pollingRunnable);
        }
    }

    /**
     * 将只有文件地址的附件放入上传队列
     */
    final void processAttachment() {
        // This is the three-argument form with true; its results are enqueued as they are, without
        // the file-name and declaring-class checks that processAttachment(List) applies.
        List<UploadEntity> currentAccountUploadEntities = UploadCache
                .retrieveAttachment(
                        AccountProxy.getInstance().getCurrentAccount(), -1, true);
        if (currentAccountUploadEntities == null) {
            Log.d(TAG, "只有文件地址的附件==>未发现可上传的附件");
        } else {
            Log.d(TAG, "只有文件地址的附件==>本次放入上传队列的个数：" + currentAccountUploadEntities.size());

            int count = 0;
            for (UploadEntity entity : currentAccountUploadEntities) {
                mQueue.add(entity);
                count++;
            }
            Log.d(TAG, "只有文件地址的附件==>本次处理了" + currentAccountUploadEntities.size() + ",处理成功的数据有:" + count
                    + "个");
        }
    }

    /**
     * 补全附件的文件名后将其放入上传队列
     *
     * @param list 待处理的附件
     * @return 列表为空时返回false
     */
    final boolean processAttachment(List<UploadEntity> list) {

        // Returns true for any non-empty list, even when no entity ended up in the queue.
        if (list == null || list.size() == 0)
            return false;

        UploadCache cache = new UploadCache();
        int count = 0;
        for (UploadEntity entity : list) {
            //跳过无效的请求
            if (entity == null) {
                continue;
            }

            // Entities without a declaring class are skipped, including those created by the
            // Account overload of putAttachment, which never sets one.
            if (entity.getDeclareClazz() == null) {
                continue;
            }

            try {
                // declareClazz must name a class with a static queryForId(long), since it is
                // invoked with a null receiver. The lookup runs even when the entity already has a
                // file name, so a missing class or method sends the entity to the catch block and
                // it is not queued.
                Class<?> cls = Class.forName(entity.getDeclareClazz());
                Method method = cls.getDeclaredMethod("queryForId", long.class);
                IUpoadAttachment upoadAttachment = (IUpoadAttachment) method.invoke(null, entity.getLocalRecordId());
                //查询对应的文件名是否存在
                if (entity.getFileName() == null) {
                    if (upoadAttachment == null || upoadAttachment.getUploadName() == null) {
                        Log.e(TAG, "不能上传该文件,请检查该附件是否存在，并对应的数据是否上传到服务器");
                    } else {
                        // 存进去，并放入队列
                        entity.setFileName(upoadAttachment.getUploadName());
                        // The entity is written back through UploadCache before it is queued, so
                        // the resolved name is stored and a later pass takes the direct path for a
                        // non-null file name.
                        entity.invalidate();
                        cache.flush(entity);
                        Log.d(TAG, "使用重新组装的附件名称：" + upoadAttachment.getUploadName());
                        mQueue.add(entity);
                        count++;
                    }
                } else {//直接放入队列
                    Log.d(TAG, "使用已有的文件名上传");
                    mQueue.add(entity);
                    count++;
                }

            } catch (Exception e) {
                // A failure in reflection, in the cast or in the cache write skips only this
                // entity; the loop goes on with the next one.
                Log.e(TAG, "error:" + e.getMessage());
            }

        }

        Log.d(TAG, "本次处理了" + list.size() + ",处理成功的数据有:" + count + "个");
        return true;
    }

    /**
     * 为测量数据的附件创建上传记录并启动上传
     *
     * @param measureData   所属设备，为空时不处理
     * @param localRecordId 本地记录ID
     * @param localFilePath 文件在本机的路径
     * @param declareClazz  提供queryForId方法的类名
     * @return 是否新建了上传记录
     */
    public boolean putAttachment(MCloudDevice measureData, int belongDirection, long localRecordId, String localFilePath, String declareClazz) {

        // A null measureData returns false without calling start(); every other path calls
        // start(), so a scan is scheduled whether or not a record was created.
        if (measureData != null) {
            UploadCache cache;

            // The duplicate check uses the current account, type 0 and localRecordId, matching the
            // type set on new records below.
            if (UploadCache.isExist(AccountProxy.getInstance().getCurrentAccount(), 0, localRecordId)) {
                Log.e(TAG, "检查到上传事件表中存在该条数据的上传记录，不再新建上传事件");
                start();
                return false;
            } else if (TextUtils.isEmpty(localFilePath)) {
                Log.e(TAG, "本地对应的地址为空" + localRecordId + "," + declareClazz);
                start();
                return false;
            } else {
                Log.d(TAG, "上传" + localFilePath + "==>" + declareClazz);
                // 创建一个记录并存起来
                UploadEntity entity = new UploadEntity();
                entity.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
                entity.setType(0);
                entity.setLocalFilePath(localFilePath);
                entity.setLocalRecordId(localRecordId);
                entity.setDeclareClazz(declareClazz);
                // The new record is marked with state -1 and type 0. It is stored here and not
                // added to mQueue directly; start() then schedules a scan of UploadCache.
                entity.setState(-1);
                entity.invalidate();

                Log.d(TAG, "将待上传的附件保存到数据库");

                cache = new UploadCache();
                cache.flush(entity);
                start();
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 将对应的文件加入到上传对列
     *
     * @param account
     *            所属用户
     * @param fileName
     *            文件保存的默认名称
     * @param localFilePath
     *            文件在本机的路径
     */
    public boolean putAttachment(Account account, String fileName, String localFilePath) {
        // Unlike the device overload, this checks the path before the duplicate lookup, and it
        // keys duplicates by account, file name and path.
        if (TextUtils.isEmpty(localFilePath)) {
            Log.e(TAG, "本地对应的地址为空");
            start();
            return false;
        } else if (UploadCache.isExist(account, fileName, localFilePath)) {
            Log.e(TAG, "本地记录表中已经存在");
            start();
            return false;
        } else {
            Log.d(TAG, "上传" + localFilePath);
            // 创建一个记录并存起来
            UploadEntity entity = new UploadEntity();
            entity.setBelongAccount(account);
            entity.setLocalFilePath(localFilePath);
            // No type or declaring class is set and the record id is -1, so the file name has to
            // come from the caller; processAttachment(List) would skip this entity at its
            // declaring-class check.
            entity.setLocalRecordId(-1);
            entity.setFileName(fileName);
            entity.setState(-1);
            entity.invalidate();

            Log.d(TAG, "将待上传的附件保存到数据库");

            UploadCache cache = new UploadCache();
            cache.flush(entity);
            start();
            return true;
        }
    }
}
