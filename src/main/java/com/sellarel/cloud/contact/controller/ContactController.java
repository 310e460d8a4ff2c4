/*
 * Manages the contact persons of the attached account, held in a ContactCache that this class
 * creates and refreshes. Each server operation builds a task and attaches a TaskHost. That host's
 * onPostExecute parses the result, updates the contact and the cache where needed, and passes the
 * error code and a payload to the caller's ITaskCallback. Every server method except
 * getNewItemsFromServer returns false when isControllerValid fails, and otherwise returns true
 * once the work is started. Local edits (add, update, delete, care toggle, tags) invalidate the
 * ContactPerson and then push it through the base controller's cache helpers. Tag changes route
 * through manageSingleLocalTag to delete, update or add.
 */
package com.sellarel.cloud.contact.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractBaseIdUseTaskCacheController;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.AddContactTask;
import com.sellarel.cloud.base.task.ApplyPermTask;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.DelContactTask;
import com.sellarel.cloud.base.task.EditContactTask;
import com.sellarel.cloud.base.task.GetAllContactTask;
import com.sellarel.cloud.base.task.GetOtherContactTask;
import com.sellarel.cloud.base.task.MarkContactTagTask;
import com.sellarel.cloud.base.task.ProcessNewItemsTaskHost;
import com.sellarel.cloud.base.util.Utils;
import com.sellarel.cloud.comp.chatroom.cache.MessageSessionCache;
import com.sellarel.cloud.contact.cache.ContactCache;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.task.progress.CustomDialogProgress;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.CustomDialogProgressWithImage;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人相关业务的控制器Controller
 */
public class ContactController extends AbstractBaseIdUseTaskCacheController<ContactPerson, ContactCache> {

    /**
     * Log tag for the tag-handling methods; the private tag helpers write this.tag because their
     * own parameter named tag shadows this field.
     */
    private final String tag = ContactController.class.getSimpleName();

    /**
     * Read through isSearchProcessing(); volatile, so a read from any thread sees the most recent
     * write.
     */
    private volatile boolean isSearchProcessing = false;

    @Override
    protected ContactCache createCache() {
        // Called by the base controller to obtain its cache; starts empty until firstReadLocalData
        // or a download fills it.
        return new ContactCache();
    }

    @Override
    protected void onAccountChanged(Account newAttachedAccount) {
        super.onAccountChanged(newAttachedAccount);
        // After the base class switches account, the previous account's contacts are dropped and
        // local contacts are read again for the new account.
        getCache().clear();
        firstReadLocalData();
    }


    @Override
    protected void onDetached() {
        super.onDetached();
        // Detaching itself is done by the base class; this override only adds a log line.
        Log.i("contact_debug", "ContactPersonController--->清空了联系人的缓存");
    }

    // 获取已用户下全部拥有的联系人数据
    @Override
    protected BaseGetControllerDataTask<ContactPerson> createGetDataTask(Object... params) {
        // The task is built for AccountProxy's current account rather than getAccountAttached(),
        // with its two other arguments null; any params passed in are ignored.
        return new GetAllContactTask(AccountProxy.getInstance().getCurrentAccount(), null, null);
    }

    /**
     * 获取最新的联系人数据，强制同步总开关方法
     */
    @Override
    public synchronized boolean getNewItemsFromServer(Progress progress, PullToRefreshBase<?> pullToRefreshBase,
                                                      TaskHost priority) {

        // A new download starts only when isTaskCanExec accepts the previous task held in
        // mBaseGetControllerDataTask; otherwise the caller's UI indicator is released and nothing
        // is queued.
        boolean isTaskRunAvailable = isTaskCanExec(mBaseGetControllerDataTask);
        if (!isTaskRunAvailable) {

            // Exactly one indicator is closed: the progress if one was given, otherwise the
            // pull-to-refresh view, so a caller passing both sees only the progress finished.
            if (progress != null) {
                progress.finishProgress();
            }
            if (progress == null && pullToRefreshBase != null) {
                pullToRefreshBase.onRefreshComplete();
            }

            return false;
        }

        // The field is replaced on every accepted call, so the next isTaskCanExec check always
        // looks at the most recently started download.
        mBaseGetControllerDataTask = createGetDataTask();

        // Progress, refresh view and priority host are handed to the task so it can drive them
        // while it runs and when it finishes.
        mBaseGetControllerDataTask.setProgress(progress);
        mBaseGetControllerDataTask.setRefreshView(pullToRefreshBase);
        mBaseGetControllerDataTask.setPriorityHost(priority);

        // Runs after the download has produced its list; it rebuilds the cache and notifies
        // listeners.
        ProcessNewItemsTaskHost<ContactPerson> processHost = new ProcessNewItemsTaskHost<ContactPerson>() {

            /**
             * 接受一个参数，结果集
             */
            @Override
            public void onPostExecuteCacheChanged(List<ContactPerson> totalNums) {
                super.onPostExecuteCacheChanged(totalNums);

                // A null list leaves the cache untouched, but cacheChanged below still fires, so
                // listeners refresh in either case.
                if (totalNums != null) {
                    // If the account was detached while the task ran, the reload is skipped
                    // because there is no account to read for.
                    if (getAccountAttached() != null) {
                        // 每次最新联系人下载，都会从本地重新读取缓存
                        getCache().clear();
                        // The cache is refilled from getCache().read() rather than from totalNums,
                        // so its size can differ from the download; e.g. 30 downloaded and 32 read
                        // leaves 32 entries, and both numbers are logged.
                        getCache().addAll(getCache().read());

                        Log.d(ContactController.class.getSimpleName(), ">>从服务器最新下载的联系人数量：" + totalNums.size()
                                + ",从本地读取的数量：" + getCache().size());
                        Log.i(getClass().getSimpleName(), "联系人列表总数量:" + getCache().size());
                    }
                }

                // 通知数据变更
                cacheChanged();
            }
        };

        // The host must be set before execute() so the task has somewhere to deliver its results.
        mBaseGetControllerDataTask.setProcessNewItemsTaskHost(processHost);
        mBaseGetControllerDataTask.execute();
        return true;
    }

    /**
     * 更新联系人信息，主要是在服务器上，另外触发本地数据更新。
     *
     * @param context  如果有弹框该参数有用，则传递上下文Context
     * @param contact  待更新的联系人
     * @param callback 执行结果的回调
     * @return true加入了任务执行队列，false未加入任务执行队列
     */
    public synchronized boolean doUpdateItemsFromServer(Context context, final ContactPerson contact,
                                                        final ITaskCallback callback) {

        // Checked first because the task constructor below dereferences getAccountAttached().
        if (!isControllerValid()) {
            return false;
        }

        EditContactTask task = new EditContactTask(getAccountAttached().getAccessToken(), contact);

        // A loading dialog is shown only when a context is supplied; with null the task runs
        // silently.
        if (context != null) {
            task.setProgress(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        }
        // 设置Task的回调事件
        task.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                String json = null;
                if (callback != null) {
                    // Only error code 41201 makes the host read an "errors" object from the
                    // response; for every other code the callback gets json == null.
                    switch (result.getErrorCode()) {
                        case 41201:
                            // This branch casts the result to NetworkClientResult and reads its
                            // response JSON.
                            NetworkClientResult httpResult = (NetworkClientResult) result;
                            JSONObject resultObject = httpResult.getResponseResult();
                            if (resultObject.has("errors") && !resultObject.isNull("errors")) {
                                try {
                                    resultObject = resultObject.getJSONObject("errors");
                                    // The keys are checked in the order iscare, allowtest,
                                    // allowview, and each match overwrites json, so if both iscare
                                    // and allowview are present the callback receives the
                                    // allowview string.
                                    if (resultObject.has("iscare") && !resultObject.isNull("iscare"))
                                        json = resultObject.getString("iscare");
                                    if (resultObject.has("allowtest") && !resultObject.isNull("allowtest"))
                                        json = resultObject.getString("allowtest");
                                    if (resultObject.has("allowview") && !resultObject.isNull("allowview"))
                                        json = resultObject.getString("allowview");
                                } catch (JSONException e) {
                                    // A parse error is only printed; json keeps whatever value was
                                    // assigned before the exception.
                                    e.printStackTrace();
                                }
                            }
                            break;

                        default:
                            break;
                    }
                    // The raw error code is always passed along, with the extracted string or
                    // null.
                    callback.onComplete(result.getErrorCode(), json);
                }
            }
        });
        task.execute();
        return true;
    }

    /**
     * 更新联系人信息，主要是在服务器上，另外触发本地数据更新。
     *
     * @param context       如果有弹框该参数有用，则传递上下文Context
     * @param contactPerson 待更新的联系人
     * @param callback      执行结果的回调
     * @return true加入了任务执行队列，false未加入任务执行队列
     */
    public synchronized boolean getContactsInfo(Context context, final ContactPerson contactPerson,
                                                final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // Sends the same EditContactTask with the given contact as doUpdateItemsFromServer; only
        // the callback payload differs.
        EditContactTask task = new EditContactTask(getAccountAttached().getAccessToken(), contactPerson);

        if (context != null) {
            task.setProgress(new CustomDialogProgress(context, context.getResources().getString(R.string.punlic_loading)));
        }
        // 设置Task的回调事件
        task.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                switch (result.getErrorCode()) {
                    case 0:
                        break;
                    default:
                        break;
                }
                // For every error code the callback receives the same contactPerson object that
                // was passed in; this host does not modify it.
                if (callback != null) {
                    callback.onComplete(result.getErrorCode(), contactPerson);
                }
            }
        });
        task.execute();
        return true;
    }

    /**
     * 向服务器申请某权限。
     *
     * @param targetPerson 目标联系人，权限申请、开放的持有者。
     * @param type         权限申请操作的类型
     * @param title        权限申请操作的标题
     * @param callback     回调事件
     * @return true加入了任务执行队列，false未加入任务执行队列
     */
    public synchronized boolean doRequestPermFromServer(final ContactPerson targetPerson, final String type,
                                                        final String title, final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // The task takes the whole attached Account plus the target, type and title.
        ApplyPermTask mTask = new ApplyPermTask(getAccountAttached(), targetPerson, type, title);
        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);

                String state = null;
                // The response is parsed only for error code 0; on any other code state stays
                // null.
                switch (result.getErrorCode()) {
                    case 0:

                        NetworkClientResult httpResult = (NetworkClientResult) result;
                        JSONObject data = httpResult.getResponseResult();

                        // state is read only when present and non-null; a JSONException leaves it
                        // null, and then the "finished" check below fails.
                        if (data.has("state") && !data.isNull("state")) {
                            try {
                                state = data.getString("state");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // 立即更新本地的标志
                            if (TextUtils.equals(state, "finished")) {
                                // On "finished" the local flag changes by type: allowedit sets
                                // setAlloweditFM(true), allowview sets setAllowViewType(2),
                                // allowtest sets setAllowgaugeFM(true). Any other type changes no
                                // flag, but the contact is still invalidated, flushed and
                                // announced.
                                if (TextUtils.equals(type, "allowedit")) {
                                    targetPerson.setAlloweditFM(true);
                                } else if (TextUtils.equals(type, "allowview")) {
                                    targetPerson.setAllowViewType(2);
                                } else if (TextUtils.equals(type, "allowtest")) {
                                    targetPerson.setAllowgaugeFM(true);
                                }
                                // invalidate, then flush through the cache, then cacheChanged, so
                                // listeners see the new flag as soon as the callback runs.
                                targetPerson.invalidate();
                                getCache().flush(targetPerson);
                                cacheChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }

                if (callback != null) {
                    // The callback receives the state string (for example "finished") or null.
                    callback.onComplete(result.getErrorCode(), state);
                }
            }
        });
        mTask.execute();
        return true;

    }

    /**
     * 获取一个联系人
     *
     * @param itemToGet 操作的联系人对象
     * @param callback  执行结果回调
     * @return true加入了任务执行队列，false未加入任务执行队列
     */

    public synchronized boolean doGetItemFromServer(final ContactPerson itemToGet, final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // 只使用ContactPersonID进行查询
        ContactPerson toQuery = new ContactPerson();
        toQuery.setContactPersonID(itemToGet.getContactPersonID());

        // The query object carries only the ID, so the edit task is used here as a lookup for that
        // contact.
        EditContactTask mTask = new EditContactTask(getAccountAttached().getAccessToken(), toQuery);

        // 设置Task的回调事件
        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                switch (result.getErrorCode()) {
                    case 0:
                        NetworkClientResult httpResult = (NetworkClientResult) result;
                        // On success the response is merged into the caller's own itemToGet, using
                        // that item's belonging account, and is then stored with a cache-changed
                        // notification.
                        Account attached = itemToGet.getBelongAccount();
                        ContactPerson.createOrUpdateContactPerson(httpResult.getResponseResult(), attached, itemToGet);

                        addOrupdateLocalItems(itemToGet);

                        break;
                    default:
                        break;
                }
                if (callback != null) {
                    // The callback gets itemToGet: refreshed on code 0, unchanged otherwise.
                    callback.onComplete(result.getErrorCode(), itemToGet);
                }
            }
        });
        mTask.execute();
        return true;
    }

    /**
     * 从服务器删除一个联系人
     */
    @SuppressLint("NewApi")
    public synchronized boolean doDeleteItemsFromServer(final ContactPerson removeItem, Integer type,
                                                        final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // 如果StateFlag=1，表示此人是未同步到服务器的，无需执行删除，直接返回成功
        if (removeItem.getStateFlag().intValue() == 1) {
            if (callback != null) {
                // Reports success with code 0 and a null payload without any server task; this
                // method never removes the contact from the local cache.
                callback.onComplete(0, null);
            }
            return true;
        }

        // type is passed to the task unchanged and may be null.
        DelContactTask mTask = new DelContactTask(getAccountAttached().getAccessToken(), removeItem.getContactPersonID(), type);

        // 设置Task的回调事件
        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                switch (result.getErrorCode()) {
                    case 0:
                        // 删除对应的会话并通知刷新
                        MessageSessionCache.deleteSessionIfExist(getAccountAttached(), removeItem);

                        // Both events fire with null old and new values, so listeners only learn
                        // that they should reload.
                        PropertyCenter.getInstance().firePropertyChange("property_refresh_chatroom", null, null);
                        PropertyCenter.getInstance().firePropertyChange("property_cp_list", null, null);

                        break;
                    default:
                        break;
                }
                if (callback != null) {
                    callback.onComplete(result.getErrorCode(), null);
                }
            }
        });

        // Honeycomb及以上使用有限线程池执行
        if (Utils.hasHoneycomb()) {
            mTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
        } else {
            mTask.execute();
        }
        return true;
    }

    /**
     * 获取其他联系人信息
     */
    public synchronized boolean doGetOtherContact(final Account toQuery, final Integer skip, final Integer limit, final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // skip and limit are forwarded for paging through the queried account's contacts.
        GetOtherContactTask mTask = new GetOtherContactTask(toQuery, skip, limit);

        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);

                List<ContactPerson> items = null;
                switch (result.getErrorCode()) {
                    case 0:
                        NetworkClientResult httpResult = (NetworkClientResult) result;
                        // The list is built from the response for toQuery; on any non-zero code
                        // the callback receives null.
                        items = ContactPerson.createOrUpdateContactPersonList(httpResult, toQuery);
                        break;
                    default:
                        break;
                }
                if (callback != null) {
                    callback.onComplete(result.getErrorCode(), items);
                }
            }
        });
        mTask.execute();
        return true;
    }

    /**
     * 向服务器添加一个联系人
     */
    @SuppressLint("NewApi")
    public synchronized boolean doAddItemsFromServer(final Context context, final ContactPerson addItem, Integer type, final boolean
            isImmCacheChanged, final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // type may be null; doProcessUnsynchroItemsFromServer passes null.
        AddContactTask mTask = new AddContactTask(getAccountAttached().getAccessToken(), addItem, type);

        // 设置Task的回调事件
        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                switch (result.getErrorCode()) {
                    case 0:

                        NetworkClientResult httpResult = (NetworkClientResult) result;
                        // On code 0 any earlier failure tag set by the default branch is cleared,
                        // and the action flag is set to 1000.
                        addItem.setTag(null);
                        addItem.setActionFlag(1000);

                        // If the error message is anything other than "ok", the response is merged
                        // into addItem and stored. If it is exactly "ok", nothing is stored and
                        // the action flag becomes 1500.
                        if (!TextUtils.equals(httpResult.getErrorMessage(), "ok")) {
                            ContactPerson.createOrUpdateContactPerson(httpResult.getResponseResult(), getAccountAttached(), addItem);
                            synchronized (ContactController.this) {
                                // isImmCacheChanged picks between storing with an immediate
                                // cacheChanged and storing plus flushing without notifying, which
                                // suits callers that batch their updates.
                                if (isImmCacheChanged) {
                                    addOrupdateLocalItems(addItem);
                                } else {
                                    addOrupdateLocalItemsWithoutCacheChanged(addItem);
                                }
                            }
                        } else {
                            addItem.setActionFlag(1500);
                        }
                        break;
                    default:
                        // 记录同步失败信息
                        addItem.setTag("同步失败:" + result.getErrorCode());
                        break;
                }

                if (callback != null) {
                    callback.onComplete(result.getErrorCode(), addItem);
                }
            }
        });

        if (context != null) {
            // The dialog is attached after the host but before execution, and only when a context
            // is given.
            mTask.setProgress(new CustomDialogProgressWithImage(context, context.getString(R.string.conatct_task_run_addcontact),
                    context.getResources().getDrawable(R.drawable.set_ic_load)));
        }

        // Honeycomb及以上使用有限线程池执行
        if (Build.VERSION.SDK_INT >= 11) {
            mTask.executeOnExecutor(LIMITED_TASK_EXECUTOR);
        } else {
            mTask.execute();
        }
        return true;
    }

    /**
     * 修改标签
     */
    public synchronized boolean doMarkContactTagsFromServer(String oldTag,
                                                            String newTag, List<ContactPerson> toSync, final ITaskCallback callback) {

        if (!isControllerValid()) {
            return false;
        }

        // Sends the rename or removal of a tag for the given contacts; no local tag changes happen
        // here, that side is done by manageCollectLocalTag.
        MarkContactTagTask mTask = new MarkContactTagTask(getAccountAttached()
                .getAccessToken(), oldTag, newTag, toSync);

        mTask.setTaskHost(new TaskHost() {

            @Override
            public void onPostExecute(int remoteErrorCode, BaseResult result) {
                super.onPostExecute(remoteErrorCode, result);
                if (callback != null) {
                    // Only the error code is forwarded; the payload is always null.
                    callback.onComplete(result.getErrorCode(), null);
                }
            }
        });

        mTask.execute();
        return true;
    }

    /**
     * 批量同步尚未同步到服务器的联系人。
     */
    public synchronized boolean doProcessUnsynchroItemsFromServer() {

        if (!isControllerValid()) {
            return false;
        }

        // 检查每个联系人，状态标志为1的对象
        List<ContactPerson> processItems = getCache().snapshot();

        // A null or empty snapshot counts as success with nothing to do.
        if (processItems == null || processItems.size() == 0) {
            return true;
        }

        for (ContactPerson item : processItems) {
            // Each contact with StateFlag 1 gets its own add task with no dialog, a null type,
            // immediate cache notification and no callback; e.g. 2 flagged out of 5 start 2 tasks.
            if (item.getStateFlag().intValue() == 1) {
                // Calling the synchronized doAddItemsFromServer from this synchronized method is
                // fine because Java monitors are reentrant on the same object.
                doAddItemsFromServer(null, item, null, true, null);// 使用统一的策略
                Log.d(getClass()
                                .getSimpleName(),
                        "批量处理未同步联系人：" + item.getId());
            }
        }
        return true;
    }

    public boolean isSearchProcessing() {
        return isSearchProcessing;
    }


    private void delLocalGeguaData(int currentAccId, int contactId) {
        // Posts the runnable built for this account and contact ID to the controller manager, then
        // runs the queued actions right away instead of waiting.
        getControllerManager().post(this, GeguaDataController.getInstance().applyDelGeguaRunnable(currentAccId, contactId));
        getControllerManager().executeActions();
    }

    // *******************************分割线********************************
    // *******************************分割线********************************
    // *******************************分割线********************************
    // *******************************分割线********************************
    // *******************************分割线********************************

    /**
     * 删掉一个联系人
     *
     * @param o 待删除的联系人
     * @return true执行了删除，false未执行删除
     */
    public synchronized boolean delLocalItems(ContactPerson o) {

        // A null contact or a null ID means nothing was ever stored, so false is returned with no
        // side effects.
        if (o == null || o.getId() == null) {
            return false;
        }

        // Requires an attached account, since its ID is read here; the related data are deleted
        // before the contact is invalidated and removed from the cache.
        delLocalGeguaData(getAccountAttached().getId(), o.getId());
        o.invalidate();
        removeItemInCache(o);

        return true;
    }

    /**
     * 添加或更新一个联系人
     *
     * @param o 待添加/更新的联系人
     * @return true更新了该联系人，false未更新
     */
    public synchronized boolean addOrupdateLocalItems(ContactPerson o) {

        if (o == null) {
            return false;
        }
        // 放入更新任务
        o.invalidate();
        // The contact is invalidated first, so updateItemInCache stores it in its changed state.
        updateItemInCache(o);
        return true;
    }

    /**
     * 添加或更新一个联系人（不触发Controller内部的 CacheChanged事件）
     *
     * @param o 待添加/更新的联系人
     * @return true更新了该联系人，false未更新
     */
    public synchronized boolean addOrupdateLocalItemsWithoutCacheChanged(ContactPerson o) {

        if (o == null) {
            return false;
        }
        // 放入更新任务
        o.invalidate();
        // The contact is stored in memory, and asyncFlushCacheItem persists it without calling
        // cacheChanged.
        getCache().addOrUpdate(o);
        asyncFlushCacheItem(o);
        return true;
    }

    /**
     * 切换一个联系人的Care
     *
     * @return true切换了，false未切换
     */
    public synchronized boolean toggleCare(ContactPerson contactPerson) {

        if (contactPerson == null || contactPerson.getId() == null) {
            return false;
        }
        // Flips the flag, e.g. care true becomes false, then stores it and notifies through
        // addOrupdateLocalItems.
        contactPerson.setCare(!contactPerson.isCare());
        /** 虽然调用的还是这个方法，但是这里只修改care属性 **/
        addOrupdateLocalItems(contactPerson);
        return true;
    }

    /**
     * 查询一个标签是否存在
     *
     * @param sTag 查询的标签名称
     * @return true存在，false 不存在
     */
    public boolean containTag(String sTag) {
        // A null or empty tag is never looked up and counts as absent.
        if (TextUtils.isEmpty(sTag)) {
            return false;
        }
        return getCache().isHasTag(sTag);
    }

    /**
     * 手动处理更新标签。
     *
     * @param list   待处理的联系人
     * @param oldTag 之前的标签名称
     * @param newTag 之后的标签名称
     * @return true处理了本地标签，false未处理
     */
    public boolean manageCollectLocalTag(List<ContactPerson> list, final String oldTag, final String newTag) {

        // Returns true for any non-empty list, even when every per-contact call returned false.
        if (list == null || list.size() == 0) {
            return false;
        }

        Log.w(tag, "处理标签:oldTag=" + oldTag + ",newTag=" + newTag);

        for (ContactPerson toTag : list) {
            manageSingleLocalTag(toTag, oldTag, newTag);
        }
        return true;
    }

    /**
     * 处理单个人的标签
     *
     * @param contactPerson 待处理的联系人
     * @param oldTag        之前的标签名称
     * @param newTag        之后的标签名称
     * @return true处理了本地标签，false未处理
     */
    public boolean manageSingleLocalTag(ContactPerson contactPerson, final String oldTag, final String newTag) {

        if (contactPerson == null) {
            return false;
        }

        // Both tags empty means there is nothing to do.
        if (TextUtils.isEmpty(oldTag) && TextUtils.isEmpty(newTag)) {
            return false;
        }
        // An empty newTag means delete oldTag; otherwise update or add. E.g. ("family", "")
        // deletes "family", and (null, "friends") adds "friends".
        if (TextUtils.isEmpty(newTag)) {
            Log.w(tag, "执行删除：(oldTag=" + oldTag + "，newTag=" + newTag + ")，对应的Id：" + contactPerson.getId());
            delLocalTag(contactPerson, oldTag);
        } else {
            Log.w(tag, "执行更新或者新增：(oldTag=" + oldTag + "，newTag=" + newTag + ")，对应的Id：" + contactPerson.getId());
            updateLocalTag(contactPerson, oldTag, newTag);
        }
        return true;
    }

    /**
     * 新增一个标签。
     *
     * @param cp  待查询的联系人
     * @param tag 被查询的标签
     */
    private boolean addLocalTag(ContactPerson cp, final String tag) {

        if (cp == null) {
            return false;
        }

        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        // A contact with no tag list gets a fresh one, so adding the first tag works.
        List<String> before = cp.getTagsList();
        if (before == null) {
            before = new ArrayList<String>();
        }
        // A duplicate is not added and the method returns false; e.g. ["a"] plus "a" stays ["a"].
        if (!before.contains(tag)) {
            Log.d(this.tag, "处理新增标签情况:(" + cp.getId() + ")新增标签:" + tag);
            before.add(tag);
            // The edited list is packed back into the contact's tags field, then the contact is
            // invalidated and updated in the cache; e.g. ["a"] plus "b" becomes ["a","b"].
            cp.setTags(ContactPerson.packList2Byte(before));
            cp.invalidate();
            updateItemInCache(cp);
        } else {
            Log.d(this.tag, "待添加的标签已经存在了，忽略本次添加:(" + cp.getId() + ")新增标签:" + tag);
            return false;
        }
        return true;
    }

    /**
     * 删除一个标签
     *
     * @param cp  待删除的联系人
     * @param tag 待删除的标签
     * @return true删除了，false未删除
     */
    private boolean delLocalTag(ContactPerson cp, final String tag) {

        if (cp == null) {
            return false;
        }

        if (TextUtils.isEmpty(tag)) {
            return false;
        }

        List<String> before = cp.getTagsList();
        if (before != null && before.contains(tag)) {
            Log.d(this.tag, "处理删除标签情况:(" + cp.getId() + ")删除标签:" + tag);
            // List.remove(Object) drops only the first matching entry.
            before.remove(tag);
            cp.setTags(ContactPerson.packList2Byte(before));
            cp.invalidate();
            updateItemInCache(cp);
            return true;
        } else {
            Log.d(this.tag, "待删除的联系人中并没有指定的标签:(" + cp.getId() + ")删除标签:" + tag);
        }
        return false;
    }

    /**
     * 更新一个标签(或新增)
     *
     * @param cp     待更新的联系人
     * @param oldTag 之前的标签
     * @param newTag 之后的标签
     * @return true处理了，false未处理
     */
    private boolean updateLocalTag(ContactPerson cp, final String oldTag, final String newTag) {

        if (cp == null) {
            return false;
        }

        if (TextUtils.isEmpty(newTag)) {
            return false;
        }

        // Only null counts as no old tag here. An empty string goes on to the contains check and,
        // when absent, also leads to an add.
        if (oldTag == null) {
            addLocalTag(cp, newTag);
            return true;
        }

        List<String> before = cp.getTagsList();
        if (before == null) {
            addLocalTag(cp, newTag);
            return true;
        }

        // If the contact lacks oldTag, the new tag is added instead. true is returned even when
        // addLocalTag refused a duplicate.
        if (!before.contains(oldTag)) {
            addLocalTag(cp, newTag);
            return true;
        }

        // Identical tags are logged and skipped, but still count as handled.
        if (TextUtils.equals(oldTag, newTag)) {
            Log.d(this.tag, "检查到新旧标签相同，取消更新操作：" + cp.getId() + "（原计划:" + oldTag + "-update->" + newTag
                    + ")");
        } else {
            Log.d(this.tag, "处理更新标签的情况:(" + cp.getId() + ")更新标签:" + oldTag + "-update->" + newTag);
            // The first oldTag is replaced in place, keeping order; e.g. ["a","b"] with old "a"
            // and new "c" becomes ["c","b"].
            before.set(before.indexOf(oldTag), newTag);
            cp.setTags(ContactPerson.packList2Byte(before));
            cp.invalidate();
            updateItemInCache(cp);
        }
        return true;
    }

    /**
     * 用当前账号的信息创建一个联系人对象
     *
     * @return 创建的联系人
     */
    public static ContactPerson initFakeContactPerson() {
        // Static; it copies the current account from AccountProxy into a new ContactPerson with id
        // 0, contactPersonID equal to the account ID, and state flag 2.
        Account currAccount = AccountProxy.getInstance().getCurrentAccount();
        ContactPerson contactPerson = new ContactPerson();
        contactPerson.setId(0);
        contactPerson.setContactPersonID(currAccount.getId());
        contactPerson.setStateFlag(2);
        contactPerson.setBelongAccount(currAccount);
        contactPerson.setNickname(currAccount.getNickname());
        contactPerson.setHeadPortraits(currAccount.getHeadPortRait());
        contactPerson.setPhone(currAccount.getPhone());
        contactPerson.setEmail(currAccount.getEmail());
        contactPerson.setGender(currAccount.isMale());
        // The birthday is formatted as "yyyy-MM-dd" only when the account has one; otherwise it
        // stays unset.
        if (currAccount.getBirthday() != null)
            contactPerson.setBirthday(DateFormat.format("yyyy-MM-dd", currAccount.getBirthday()).toString());
        contactPerson.setAthleteType(currAccount.getAthleteType());
        // The height is turned into a string by concatenation, e.g. 175 becomes "175".
        contactPerson.setHeight(currAccount.getTall() + "");
        return contactPerson;
    }

}
